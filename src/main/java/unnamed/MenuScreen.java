package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The main menu: start the game or leave it. Up and down choose the item, fire takes it.
 */
public final class MenuScreen implements Screen {
    private String[] items = new String[] {"開始遊戲", "離開遊戲"};
    private byte selectedIndex = 0;
    private int lastKeys;

    public final void render(Graphics g) {
        int w = TextRenderer.screenWidth();
        int h = TextRenderer.screenHeight();
        g.setColor(0x3C2414);
        g.fillRect(0, 0, w, h);
        // Each box is six full-width characters wide, so both four-character items fit with room
        // to spare.
        int boxWidth = TextRenderer.stringWidth("一二三四五六");
        // Centres the list, with each row taking lineHeight + 8: with a 16-pixel font, (320 - 2 *
        // 24) >> 1 = 136.
        int y = h - items.length * (TextRenderer.lineHeight + 8) >> 1;
        // Each item is drawn like a SaveLoadMenu row.
        for (byte t = 0; t < items.length; t++) {
            if (t == selectedIndex) {
                Panel.drawHighlightBox(w - boxWidth >> 1, y, boxWidth, TextRenderer.lineHeight + 3, g);
                // The selected item is black over a white outline; the others are white over
                // black.
                TextRenderer.drawString(items[t], w >> 1, y + 2, 0, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP, g);
            } else {
                Panel.drawBox(w - boxWidth >> 1, y, boxWidth, TextRenderer.lineHeight + 3, g);
                TextRenderer.drawString(items[t], w >> 1, y + 2, 0xFFFFFF, 0, Graphics.HCENTER | Graphics.TOP, g);
            }
            y += TextRenderer.lineHeight + 8;
        }
    }

    public final void tick(int keyState) {
        // Only keys that were not held at the last tick count.
        int pressed = keyState & ~lastKeys;
        lastKeys = keyState;
        // Up stops at the first item and down at the last; the selection does not wrap.
        if ((pressed & 1) != 0 && selectedIndex > 0) {
            selectedIndex--;
        } else if ((pressed & 2) != 0 && selectedIndex < items.length - 1) {
            selectedIndex++;
        } else if ((pressed & 16) != 0) {
            if (selectedIndex == 0) {
                TextRenderer.instance.showScreen((byte) 4);
            } else {
                TextRenderer.instance.midlet.exitGame();
            }
        }
    }

    /**
     * Taps do nothing on this screen.
     */
    public final void pointerPressed(int x, int y) {
    }
}
