package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A framed area of the screen: the base of the text panel and the menus.
 */
public class Panel {
    public int left;
    public int top;
    public int width;
    public int height;
    public int border = 2;
    public int marginX = 8;
    public int marginY = 4;

    public final void setPosition(int x, int y) {
        left = x;
        top = y;
    }

    public final void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * A panel that uses the key itself returns true; this one uses none.
     */
    public boolean handleKey(int key) {
        // Subclasses that take keys override this.
        return false;
    }

    /**
     * The panel body with an outline border pixels thick, inside the given rectangle.
     */
    public final void drawFrame(int x, int y, int w, int h, Graphics g) {
        g.setColor(0x752337);
        g.fillRect(x, y, w, h);
        g.setColor(0xF4E8C8);
        // The inner fill is border pixels in on every side: a 100 by 40 frame with border 2 leaves
        // 96 by 36.
        g.fillRect(x + border, y + border, w - (border << 1), h - (border << 1));
    }

    /**
     * The full-screen-wide body: bands along the top and bottom edges only.
     */
    public final void drawFullFrame(int x, int y, int w, int h, Graphics g) {
        // The fill comes first so the bands stay on top; the left and right sides get no outline.
        g.setColor(0xF4E8C8);
        g.fillRect(x, y, w, h);
        g.setColor(0x752337);
        g.fillRect(x, y, w, border);
        g.fillRect(x, y + h - border, w, border);
    }

    /**
     * A row's box.
     */
    public static void drawBox(int x, int y, int w, int h, Graphics g) {
        g.setColor(0x8C5A3C);
        g.fillRect(x, y, w, h);
        g.setColor(0x3C2414);
        // drawRect covers w + 1 by h + 1 pixels, so w - 1 and h - 1 keep the outline on the fill's
        // edge.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * The selected row's box.
     */
    public static void drawHighlightBox(int x, int y, int w, int h, Graphics g) {
        g.setColor(0xFFD24A);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
    }
}
