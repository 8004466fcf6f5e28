/*
 * Runs the application lifecycle. The first startApp plays a timed splash animation, loads saved
 * data from a record store into GameScreen, then builds the TextRenderer view and asks it for
 * screen type 1. Later startApp calls only resume that view. As the view's ScreenFactory it turns
 * screen type codes into screens, and exitGame tears the engine down before reporting destruction
 * to the platform.
 */
package talradex;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.DataStore;
import unnamed.GameEngine;
import unnamed.GameScreen;
import unnamed.MenuScreen;
import unnamed.Screen;
import unnamed.ScreenFactory;
import unnamed.SplashScreen;
import unnamed.TextRenderer;

public class GameMIDlet extends MIDlet implements ScreenFactory {
    public static boolean touchEnabled = false;
    private Display display;
    private TextRenderer gameView;

    @Override
    protected void startApp() {
        try {
            // A non-null view means the MIDlet is being resumed after pauseApp, so the splash and
            // the data load must not run again; showNotify pairs with the hideNotify in pauseApp.
            if (gameView != null) {
                gameView.showNotify();
                return;
            }
            display = Display.getDisplay(this);
            SplashScreen splash = new SplashScreen();
            long startTime = System.currentTimeMillis();
            display.setCurrent(splash);
            SplashScreen.stage = 0;
            // One pass of the inner loop shows 20 logo frames at 150 ms each and then holds for
            // 1000 ms, about 4000 ms in all, so the 1500 ms test normally ends the loop after a
            // single pass.
            while (System.currentTimeMillis() - startTime < 1500L) {
                try {
                    for (byte i = 0; i <= 19; i++) {
                        try {
                            splash.images[0] = Image.createImage("/sprite/logo" + i + ".png");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        splash.repaint();
                        Thread.sleep(150L);
                    }
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stage 1 keeps repainting the splash every 100 ms for another 1500 ms.
            SplashScreen.stage = 1;
            long pauseStartTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - pauseStartTime < 1500) {
                try {
                    splash.repaint();
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Dropping the logo images and collecting twice, with a short sleep between, frees
            // that memory before the saved data and the game view are allocated.
            splash.images = null;
            System.gc();
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                // ignore
            }
            System.gc();
            // The store is opened only long enough to hand record 1 to GameScreen.loadData, and it
            // is closed before the view is built.
            DataStore.open("EFglobal_003", 1, null);
            GameScreen.loadData(DataStore.getRecord(1));
            DataStore.close();
            gameView = new TextRenderer(this);
            gameView.setScreenFactory(this);
            // Screen type 1 is the one createScreen builds as a MenuScreen.
            this.gameView.showScreen((byte) 1);
            // The display is switched only when the view is not already current.
            if (display.getCurrent() != this.gameView) {
                display.setCurrent(this.gameView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void pauseApp() {
        this.gameView.hideNotify();
    }

    @Override
    protected void destroyApp(boolean unconditional) {
    }

    @Override
    public final Screen createScreen(byte screenType) {
        // Only types 1 and 4 are known; any other code yields null.
        switch (screenType) {
            case 1:
                return new MenuScreen();
            case 4:
                return new GameScreen();
            default:
                return null;
        }
    }

    public final void exitGame() {
        // Engine cleanup runs before destroyApp and notifyDestroyed; any exception is printed and
        // skips the remaining steps.
        try {
            GameEngine.cleanup();
            destroyApp(false);
            notifyDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
