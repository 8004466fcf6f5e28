/*
 * Tests startup, pausing and exit, with each test starting its own GameHost so the menu, the loop
 * and the sprite tables begin fresh. Keys are fed through the host, and the resulting screen and
 * fields are read reflectively.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartupTest {
    @Test
    public void startsToTheMainMenuAndIntoTheGame() throws Exception {
        GameHost game = GameHost.start();
        assertEquals("unnamed.MenuScreen", game.screen().getClass().getName());
        String[] slotNames = (String[]) GameHost.get(game.gameClass("unnamed.GameScreen"), "slotNames");
        // The first and third save slots hold the same placeholder name.
        assertEquals("空白存檔", slotNames[0]);
        assertEquals("空白存檔", slotNames[2]);
        game.key(GameHost.FIRE);
        assertEquals("unnamed.GameScreen", game.screen().getClass().getName());
        game.stop();
    }

    @Test
    public void pauseStopsTheLoopAndResumeKeepsTheScreen() throws Exception {
        GameHost game = GameHost.start();
        game.key(GameHost.FIRE);
        Object screen = game.screen();
        int x = GameHost.getInt(screen, "playerX");
        game.access.pauseApp();
        // The key is pressed while paused, and the 300 ms sleep gives any running loop time to
        // move the player.
        game.display().keyPressed(GameHost.RIGHT);
        Thread.sleep(300);
        assertEquals(x, GameHost.getInt(screen, "playerX"));
        // The key is still held after resuming, so the restarted loop moves the player before the
        // release.
        game.access.startApp();
        Thread.sleep(300);
        game.display().keyReleased(GameHost.RIGHT);
        assertSame(game.view, game.display().getCurrent());
        assertSame(screen, game.screen());
        assertTrue(GameHost.getInt(screen, "playerX") > x);
        game.stop();
    }

    @Test
    public void theSecondItemEndsTheMidlet() throws Exception {
        GameHost game = GameHost.start();
        // DOWN selects the second menu item, and FIRE ends the MIDlet; the asserts check that the
        // loop is gone and the loaded sprite names are cleared.
        game.key(GameHost.DOWN);
        game.key(GameHost.FIRE);
        assertNotSame(game.access.midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(GameHost.get(game.view, "loop"));
        assertTrue(((Hashtable) GameHost.get(game.gameClass("unnamed.Sprite"), "loadedNames")).isEmpty());
    }
}
