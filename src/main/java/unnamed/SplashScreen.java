package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen logo shown while the game starts. GameMIDlet puts each logo frame in images[0].
 */
public final class SplashScreen extends Canvas {
    /**
     * 0 while the logo frames play, 1 for the pause after them.
     */
    public static byte stage = 0;
    /**
     * Holds one frame, which is swapped in from outside; paint reads the field only once.
     */
    public Image[] images = new Image[1];

    public SplashScreen() {
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        // Stage 1, or a missing frame, shows only the white background.
        g.fillRect(0, 0, getWidth(), getHeight());
        // A frame that failed to load, or the array dropped at the end, leaves the plain background.
        Image[] frames = images;
        if (stage == 0 && frames != null && frames[0] != null) {
            // Centred at any screen size.
            g.drawImage(frames[0], getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
