package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that TextRenderer runs: it is drawn each frame, handed the key state each tick and,
 * while touch is enabled, the pointer taps.
 */
public interface Screen {
    public void render(Graphics g);

    public void tick(int keyState);

    /**
     * TextRenderer calls this only while GameMIDlet.touchEnabled is set.
     */
    public void pointerPressed(int x, int y);
}
