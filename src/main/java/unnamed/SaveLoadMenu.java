/*
 * Draws a modal panel over the game scene: a save/load chooser with three slot rows when mode is
 * nonzero, otherwise a two-item special-services list. paint lays out the title, the optional
 * save/load toggle row with arrows, and the option rows from top to bottom, and records each row's
 * y in itemYs. handleTouch hit-tests rows against those recorded values, so row touches only land
 * after a paint has run. Arrow touches change no state directly; they queue the same 0x4/0x8 key
 * codes that handleKey consumes, and handleKey also advances the animTick phase that makes the
 * arrows blink.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SaveLoadMenu extends Panel implements Interactive {
    private TextRenderer host;
    private GameScreen canvas;

    public String[] options;   // 选项列表：存档槽位或特别服务项
    private String[] labels;   // 保存/载入切换标签

    private String title = "";

    byte mode = 0;             // 菜单模式：0=特别服务，非0=保存/读取

    private int[] itemYs;      // 选项行的 Y 坐标/范围
    /**
     * Stays at 0 or 1 through handleKey, since 0x8 raises it only from 0 and 0x4 lowers it only
     * from above 0; it indexes labels.
     */
    byte buttonIndex;          // 切换项，0=保存，其它=读取
    byte selectedIndex;        // 当前选项索引

    private byte animTick;
    private int originX;
    private int originY;

    public SaveLoadMenu(GameScreen canvas, TextRenderer host, int width, int height, byte mode) {
        this.host = host;
        this.canvas = canvas;

        setPosition(Layout.panelX, Layout.panelY);
        setSize(width, height);

        // Because - binds tighter than >>, this is (screenWidth - panelWidth) / 2, which centers
        // the panel; for example 240 - 200 gives 20.
        originX = canvas.screenWidth - Layout.panelWidth >> 1;
        originY = canvas.screenHeight - Layout.panelHeight >> 1;

        this.mode = mode;
        if (mode != 0) {
            labels = new String[] {"保存進度", "載入進度"};
            // 三个存档槽
            options = new String[] {GameScreen.slotNames[0], GameScreen.slotNames[1], GameScreen.slotNames[2]};
            title = "讀取存檔";
        } else {
            options = new String[] {"隨時保存功能", "觸摸功能"};
            title = "特別服務";
        }

        // 分配每项的坐标缓存
        if (itemYs == null) {
            itemYs = new int[options.length];
        }
    }

    /**
     * paint and handleKey dereference options afterwards, so release only suits a panel that will
     * no longer be shown.
     */
    public final void release() {
        options = null;
        labels = null;
    }

    public final void paint(Graphics g) {
        // 先画主场景背景
        canvas.paint(g);

        // 重置裁剪区域为全屏
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);

        // 外描边与主体填充
        drawFrame(originX - border, originY - border, width + border * 2, height + border * 2, g);

        // 标题条
        int curY = Layout.panelY;
        // The title text is centered as if it were four characters wide; the box starts one
        // character to the left of it and spans six, leaving one character of margin on each side.
        Panel.drawBox(Layout.panelX + (width - TextRenderer.stringWidth("一二三四") >> 1) - TextRenderer.stringWidth("一"), curY,
                TextRenderer.stringWidth("一二三四五六"), TextRenderer.lineHeight + 3, g);
        // 标题文案
        TextRenderer.drawString(title, Layout.panelX + (width - TextRenderer.stringWidth("一二三四") >> 1), curY + 2, 0x752337, 0xFFFFFF, Graphics.TOP | Graphics.LEFT, g);

        // 重置裁剪区
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);

        curY += TextRenderer.lineHeight + 10;

        // 保存/载入切换
        if (mode != 0) {
            TextRenderer.drawString(labels[buttonIndex], Layout.panelX + (width - TextRenderer.stringWidth(labels[buttonIndex]) >> 1), curY, 0x752337,
                    0xFFFFFF, Graphics.TOP | Graphics.LEFT, g);
            // 左右箭头，随 animTick 闪烁
            if (animTick < 8) {
                // Only the arrow pointing toward the other label is drawn: icon 4 on the left
                // while on load, icon 5 on the right while on save.
                if (buttonIndex > 0) {
                    g.drawImage(TextRenderer.icons[4], Layout.panelX + (width - TextRenderer.stringWidth("保存進度一一") >> 1) - TextRenderer.stringWidth("一"), curY, Graphics.TOP | Graphics.LEFT);
                }
                if (buttonIndex <= 0) {
                    g.drawImage(TextRenderer.icons[5], Layout.panelX + (width - TextRenderer.stringWidth("保存進度一一") >> 1) + TextRenderer.stringWidth("保存進度一一") + TextRenderer.stringWidth("一"),
                            curY, Graphics.TOP | Graphics.RIGHT);
                }
            }
        }
        curY += TextRenderer.lineHeight + 8;

        // 选项列表
        for (byte t = 0; t < options.length; t++) {
            // handleTouch reads this value, so it must be stored before the row is drawn or
            // skipped.
            itemYs[t] = curY; // 记录起点，用于触控命中
            if (t == selectedIndex) {
                Panel.drawHighlightBox(left + (width - TextRenderer.stringWidth("一二三四五六七 八九") >> 1), curY, TextRenderer.stringWidth("一二三四五六七 八九 "),
                        TextRenderer.lineHeight + 3, g);
                TextRenderer.drawString(options[t], left + (width >> 1), curY + 2, 0, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP, g);
            } else {
                Panel.drawBox(left + (width - TextRenderer.stringWidth("一二三四五六七 八九") >> 1), curY, TextRenderer.stringWidth("一二三四五六七 八九 "),
                        TextRenderer.lineHeight + 3, g);
                TextRenderer.drawString(options[t], left + (width >> 1), curY + 2, 0xFFFFFF, 0, Graphics.HCENTER | Graphics.TOP, g);
            }
            curY += TextRenderer.lineHeight + 8;
        }
    }

    public final void onEnter(Panel p) {
    }

    public final void onExit(Panel p) {
    }

    public final void onRefresh(Panel p) {
    }

    public final boolean handleTouch(int px, int py) {
        // 左右箭头命中区
        if (mode != 0) {
            // The left-arrow hit box is 22 pixels wide, starting at the left arrow's anchor x. Its
            // y range, lineHeight+10 to lineHeight+35 below panelY, covers the toggle row at curY.
            // Returning false leaves the queued key to be processed later.
            if (px > Layout.panelX + (width - TextRenderer.stringWidth("保存進度一一") >> 1) - TextRenderer.stringWidth("一")
                    && px < Layout.panelX + (width - TextRenderer.stringWidth("保存進度一一") >> 1) - TextRenderer.stringWidth("一") + 22
                    && py > Layout.panelY + TextRenderer.lineHeight + 10 && py < Layout.panelY + TextRenderer.lineHeight + 35) {
                host.pendingKey = 0x4;
                return false;
            }

            // The right-arrow hit box is the 22 pixels ending at the right arrow's anchor x, which
            // matches the arrow being drawn with its top right corner at that x; a hit queues key 0x8.
            if (px > Layout.panelX + (width - TextRenderer.stringWidth("保存進度一一") >> 1) + TextRenderer.stringWidth("保存進度一一") + TextRenderer.stringWidth("一") - 22
                    && px < Layout.panelX + (width - TextRenderer.stringWidth("保存進度一一") >> 1) + TextRenderer.stringWidth("保存進度一一") + TextRenderer.stringWidth("一")
                    && py > Layout.panelY + TextRenderer.lineHeight + 10 && py < Layout.panelY + TextRenderer.lineHeight + 35) {
                host.pendingKey = 0x8;
                return false;
            }
        }

        // 选项命中
        if (itemYs == null) return false;
        // Each row band is lineHeight+8 tall, the same as the row spacing in paint, so the bands
        // tile without gaps. A tap on an unselected row selects it and returns false; a tap on the
        // already selected row returns true. For example, with row 0 selected, the first tap on
        // row 1 selects it and the second tap returns true.
        if (px >= left && px <= left + width) {
            for (int r = 0; r < itemYs.length; r++) {
                int top = itemYs[r];
                int bottom = top + TextRenderer.lineHeight + 8;
                if (py >= top && py < bottom) {
                    if (selectedIndex != r) {
                        selectedIndex = (byte) r;
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final boolean handleKey(int key) {
        // 动画相位
        animTick++;
        if (animTick > 16) {
            animTick = 0;
        }

        // 水平切换（保存/读取）
        if (key == 0x4) {
            if (buttonIndex > 0) {
                buttonIndex--;
                GameScreen.sleep(100L);
                return true;
            }
        } else if (key == 0x8) {
            if (buttonIndex <= 0) {
                buttonIndex++;
                GameScreen.sleep(100L);
                return true;
            }
        } // 垂直切换（槽位/选项）
        else if (key == 0x1) {
            // Keeps selectedIndex within 0..options.length-1. With three slots, 0x2 pressed at
            // index 2 fails because 2 > 1.
            if (selectedIndex > 0 && selectedIndex <= options.length - 1) {
                selectedIndex--;
                GameScreen.sleep(100L);
                return true;
            }
        } else if (key == 0x2) {
            if (selectedIndex >= 0 && selectedIndex <= options.length - 2) {
                selectedIndex++;
                GameScreen.sleep(100L);
                return true;
            }
        }
        return false;
    }
}
