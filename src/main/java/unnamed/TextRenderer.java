package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import talradex.GameMIDlet;

/**
 * The game's full-screen view. Its loop hands the keys to the current screen each tick and
 * repaints it; the static helpers draw text and images for the screens and panels.
 */
public final class TextRenderer extends Canvas implements Runnable {
    /**
     * Set last in the constructor, so it stays null if an image fails to load.
     */
    public static TextRenderer instance = null;
    public static Font font = Font.getDefaultFont();
    public static int lineHeight = font.getHeight();
    /**
     * icons[4] and icons[5] are the left and right arrows.
     */
    public static Image[] icons;
    /**
     * uiImages[2] is the more-text arrow, uiImages[6] the bobbing mark.
     */
    public static Image[] uiImages;
    /**
     * Static so screenWidth works without the instance. Both are 0 until the constructor runs, and
     * Layout and GameScreen read them when created.
     */
    private static int width;
    private static int height;

    /**
     * Held keys: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 the left soft key, 64 the right one.
     */
    public int keyState;
    /**
     * A key queued once, handed on at the next tick with the held keys.
     */
    public int pendingKey;
    /**
     * Keys pressed since the last tick, kept even if released before it.
     */
    private int pressedKeys;
    GameMIDlet midlet;
    private ScreenFactory factory;
    /**
     * run and paint use it unchecked, so showScreen must set it before the view is shown.
     */
    private Screen screen = null;
    private Thread loop = null;

    public TextRenderer(GameMIDlet midlet) throws IOException {
        this.midlet = midlet;
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        icons = new Image[6];
        icons[4] = Image.createImage("/sprite/icon4.png");
        icons[5] = Image.createImage("/sprite/icon5.png");
        uiImages = new Image[7];
        uiImages[2] = Image.createImage("/sprite/ui2.png");
        uiImages[6] = Image.createImage("/sprite/ui6.png");
        instance = this;
    }

    public final void setScreenFactory(ScreenFactory factory) {
        this.factory = factory;
    }

    /**
     * Creates the screen and makes the view current; the display's showNotify starts the loop.
     */
    public final void showScreen(byte screenType) {
        // The loop ticks the new screen from its next tick on.
        screen = factory.createScreen(screenType);
        Display display = Display.getDisplay(midlet);
        if (display.getCurrent() != this) {
            display.setCurrent(this);
            // The display may switch later. Setting the view again meanwhile would hide it once
            // more, after it is shown, and stop the loop.
            while (display.getCurrent() != this) {
                GameScreen.sleep(10L);
            }
        }
    }

    /**
     * Starts the loop, or goes on with the same screen after hideNotify stopped it.
     */
    public final void showNotify() {
        // hideNotify only clears the field, so a later show starts a new thread with the same
        // screen.
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public final void hideNotify() {
        loop = null;
    }

    public final void run() {
        // A thread no longer held in loop ends here, after its current tick.
        while (loop == Thread.currentThread()) {
            // A key pressed and released between two ticks is still handed on once.
            int keys = keyState | pressedKeys | pendingKey;
            // Cleared after each read, so a single press is handed on once.
            pressedKeys = 0;
            pendingKey = 0;
            screen.tick(keys);
            repaint();
            // Waits for the paint, so the next tick never runs during it.
            serviceRepaints();
            // At most 20 ticks a second, fewer when tick and paint take time.
            GameScreen.sleep(50L);
        }
    }

    protected final void paint(Graphics g) {
        screen.render(g);
    }

    protected final void keyPressed(int keyCode) {
        int key = toKeyBit(keyCode);
        keyState |= key;
        // Also kept as pressed, so a press released before the tick still reaches the screen.
        pressedKeys |= key;
    }

    protected final void keyReleased(int keyCode) {
        keyState &= ~toKeyBit(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        if (GameMIDlet.touchEnabled) {
            screen.pointerPressed(x, y);
            // The key 16 that a tap on a TextPanel posts counts as pressed.
            pressedKeys |= keyState;
        }
    }

    /**
     * Ends a tap's key 16.
     */
    protected final void pointerReleased(int x, int y) {
        keyState &= ~16;
    }

    private int toKeyBit(int keyCode) {
        // -6 and -7 are the soft keys.
        if (keyCode == -6) {
            return 32;
        }
        if (keyCode == -7) {
            return 64;
        }
        // Other keys go by the device's game actions; a key with no action gives 0 and is ignored.
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16;
            default:
                return 0;
        }
    }

    public static int screenWidth() {
        return width;
    }

    public static int screenHeight() {
        return height;
    }

    public static int stringWidth(String text) {
        return font.stringWidth(text);
    }

    /**
     * Draws the text in color over a one-pixel outline in outlineColor.
     */
    public static void drawString(String text, int x, int y, int color, int outlineColor, int anchor, Graphics g) {
        g.setFont(font);
        g.setColor(outlineColor);
        // Four one-pixel offsets form the outline, and the text drawn last sits on top.
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static Image createBlankImage(int w, int h) {
        // A mutable image, white when created, that can be drawn into.
        return Image.createImage(w, h);
    }

    /**
     * Draws the region at (x, y), top-left. Transform -1 is none, -4 and -6 the two quarter turns;
     * mirror flips the result left to right.
     */
    public static void drawRegion(Image image, int srcX, int srcY, int w, int h, int transform, boolean mirror, int x, int y, Graphics g) {
        g.drawRegion(image, srcX, srcY, w, h, toTransform(transform, mirror), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static Image createRegionImage(Image image, int srcX, int srcY, int w, int h, int transform, boolean mirror) {
        return Image.createImage(image, srcX, srcY, w, h, toTransform(transform, mirror));
    }

    /**
     * A copy of the image in which the pixels of the given colour are transparent.
     */
    public static Image applyColorKey(Image image, int color) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Only the RGB part is compared. Matching pixels become 0, which is fully transparent
            // because createRGBImage is told to use alpha.
            if ((pixels[i] & 0xFFFFFF) == (color & 0xFFFFFF)) {
                pixels[i] = 0;
            }
        }
        // A new immutable image; the one passed in is not changed.
        return Image.createRGBImage(pixels, w, h, true);
    }

    /**
     * MIDP's transforms: 0 none, 5 and 6 the turns by 90 and 270 degrees, 2 the mirror, and 4 and
     * 7 the mirror turned by 270 and 90, which a turn by 90 and 270 followed by the flip give.
     */
    private static int toTransform(int transform, boolean mirror) {
        if (transform == -4) {
            return mirror ? 4 : 5;
        }
        if (transform == -6) {
            return mirror ? 7 : 6;
        }
        // Any other transform value counts as none.
        return mirror ? 2 : 0;
    }
}
