package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

import talradex.GameMIDlet;

/**
 * The game: the player's sprite walks over the scene. The left soft key opens the special
 * services; their menus and messages are drawn over the scene.
 */
public final class GameScreen implements Screen {
    /**
     * The names of the three save slots, kept in record 1 of the store.
     */
    public static String[] slotNames = new String[3];
    /**
     * Also the label loadData gives every slot when record 1 cannot be read.
     */
    private static final String EMPTY_SLOT = "空白存檔";
    /**
     * Record 1 holds the three slot names, records 2 to 4 the positions of slots 1 to 3.
     */
    private static final String STORE = "EFglobal_003";

    public int screenWidth = TextRenderer.screenWidth();
    public int screenHeight = TextRenderer.screenHeight();
    private TextRenderer host = TextRenderer.instance;
    private Sprite player = Sprite.loadSprite("player", null, false, (byte) 0);
    private int playerX = screenWidth >> 1;
    /**
     * The player starts centred across and three quarters down: (120, 240) on a 240x320 screen.
     */
    private int playerY = screenHeight * 3 / 4;
    private SaveLoadMenu menu = null;
    private TextPanel message = null;
    private int lastKeys;

    /**
     * An empty record, as on the first start, gives each slot the empty-slot label.
     */
    public static void loadData(byte[] data) {
        try {
            // A null or short record throws; the catch then labels all three slots empty,
            // including any names already read.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 0; i < slotNames.length; i++) {
                slotNames[i] = in.readUTF();
            }
        } catch (Exception e) {
            for (int i = 0; i < slotNames.length; i++) {
                slotNames[i] = EMPTY_SLOT;
            }
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * The scene alone: the background and the player.
     */
    public final void paint(Graphics g) {
        g.setColor(0x5A8C3C);
        g.fillRect(0, 0, screenWidth, screenHeight);
        player.paint(playerX, playerY, g);
    }

    public final void render(Graphics g) {
        // SaveLoadMenu.paint draws the scene under the menu itself.
        if (menu != null) {
            menu.paint(g);
        } else {
            paint(g);
        }
        if (message != null) {
            message.render(g);
        }
    }

    public final void tick(int keyState) {
        // Only keys that were not held at the last tick count as pressed.
        int pressed = keyState & ~lastKeys;
        lastKeys = keyState;
        if (message != null) {
            // Fire closes the message only on its last page; before that the key goes to the
            // message.
            if ((pressed & 16) != 0 && message.isAtEnd()) {
                message = null;
            } else {
                message.onKey(pressed);
                message.showArrow = !message.isAtEnd();
            }
        } else if (menu != null) {
            // The menu gets the held keys, while fire and the right soft key act only on new
            // presses.
            menu.handleKey(keyState);
            if ((pressed & 16) != 0) {
                choose();
            } else if ((pressed & 64) != 0) {
                menu.release();
                menu = null;
            }
        } else if ((pressed & 32) != 0) {
            menu = new SaveLoadMenu(this, host, Layout.panelWidth, Layout.panelHeight, (byte) 0);
        } else if ((keyState & 15) != 0) {
            // Direction keys act on every tick they are held, not only when first pressed.
            move(keyState);
        }
    }

    public final void pointerPressed(int x, int y) {
        if (message != null) {
            message.onPointer(x, y);
        } else if (menu != null && menu.handleTouch(x, y)) {
            choose();
        }
    }

    /**
     * Each step moves the player 4 pixels and shows the next frame; left turns the sprite, right
     * turns it back.
     */
    private void move(int keyState) {
        if ((keyState & 4) != 0) {
            playerX -= 4;
            player.mirrored = true;
        } else if ((keyState & 8) != 0) {
            playerX += 4;
            player.mirrored = false;
        }
        if ((keyState & 1) != 0) {
            playerY -= 4;
        } else if ((keyState & 2) != 0) {
            playerY += 4;
        }
        player.nextFrame();
    }

    /**
     * Takes the selected row of the open menu.
     */
    private void choose() {
        // Mode 0: row 0 opens the save and load menu in mode 1, and any other row switches touch.
        // In mode 1 the row is the slot; button 0 saves and any other loads.
        if (menu.mode == 0) {
            if (menu.selectedIndex == 0) {
                menu.release();
                menu = new SaveLoadMenu(this, host, Layout.panelWidth, Layout.panelHeight, (byte) 1);
            } else {
                GameMIDlet.touchEnabled = !GameMIDlet.touchEnabled;
                showMessage(GameMIDlet.touchEnabled ? "觸摸功能#r已開啟#，可以點擊畫面選擇。" : "觸摸功能#r已關閉#。");
            }
        } else if (menu.buttonIndex == 0) {
            save(menu.selectedIndex);
        } else {
            load(menu.selectedIndex);
        }
    }

    /**
     * The position goes to the slot's own record, 2 to 4, and its new name to record 1.
     */
    private void save(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(playerX);
            out.writeInt(playerY);
            // Ensures records 1 to 4 exist, so setRecord has a record to write into on the first
            // save.
            DataStore.open(STORE, 4, null);
            // Slots 0 to 2 map to records 2 to 4; each holds two ints, 8 bytes.
            DataStore.setRecord(slot + 2, bytes.toByteArray());
            // Set before record 1 is written, so the stored names include the new one.
            slotNames[slot] = timeStamp();
            // Without the reset, record 1 would start with the position's 8 bytes.
            bytes.reset();
            for (int i = 0; i < slotNames.length; i++) {
                out.writeUTF(slotNames[i]);
            }
            DataStore.setRecord(1, bytes.toByteArray());
            DataStore.close();
            menu.options[slot] = slotNames[slot];
            showMessage("進度已保存到#b第" + (slot + 1) + "格#，存檔名稱是#r" + slotNames[slot]
                    + "#。下次開啟遊戲時，可以從特別服務載入這個進度。");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty slot is refused and changes nothing.
     */
    private void load(int slot) {
        try {
            DataStore.open(STORE, 4, null);
            byte[] data = DataStore.getRecord(slot + 2);
            DataStore.close();
            // Only a record never saved is empty, since save always writes 8 bytes.
            if (data == null) {
                showMessage("#b第" + (slot + 1) + "格#是#r" + EMPTY_SLOT + "#，無法載入。");
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            playerX = in.readInt();
            playerY = in.readInt();
            showMessage("已載入#b第" + (slot + 1) + "格#的進度：#r" + slotNames[slot] + "#。");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMessage(String text) {
        message = new TextPanel(host);
        message.layout(text, 2);
        // Placed after layout, so the panel's bottom edge meets the screen's.
        message.setPosition(0, screenHeight - message.height);
    }

    /**
     * The date and time of a save, such as 12/31 23:59:58.
     */
    private static String timeStamp() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1: December is 11 and shows as 12. The year is
        // left out.
        return twoDigits(now.get(Calendar.MONTH) + 1) + "/" + twoDigits(now.get(Calendar.DAY_OF_MONTH)) + " "
                + twoDigits(now.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(now.get(Calendar.MINUTE)) + ":"
                + twoDigits(now.get(Calendar.SECOND));
    }

    private static String twoDigits(int value) {
        // 7 gives "07"; 12 stays "12".
        return (value < 10 ? "0" : "") + value;
    }
}
