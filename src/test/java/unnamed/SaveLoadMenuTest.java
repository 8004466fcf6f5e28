/*
 * Drives the special services of the game screen through GameHost with key presses and taps, then
 * reads the game's fields by reflection to check the menu's mode, selection and button, the touch
 * flag, messages and slot names. Each test starts its own game and ends by stopping the game's
 * loop. The save test restarts on the same record store to check that a saved slot survives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveLoadMenuTest {
    private static final String EMPTY = "空白存檔";

    /**
     * Starts the game, enters the game screen and opens the special services.
     */
    private static GameHost openServices() throws Exception {
        // Fire takes the main menu's first item; the left soft key (bit 32) then makes GameScreen
        // open a SaveLoadMenu in mode 0.
        GameHost game = GameHost.start();
        game.key(GameHost.FIRE);
        game.key(GameHost.SOFT_LEFT);
        return game;
    }

    private static Object menu(GameHost game) throws Exception {
        return GameHost.get(game.screen(), "menu");
    }

    private static int value(GameHost game, String field) throws Exception {
        return GameHost.getInt(menu(game), field);
    }

    private static boolean touch(GameHost game) throws Exception {
        // touchEnabled is read from the class in the game's loader; the reflected value comes back
        // boxed, hence the equals check.
        return GameHost.get(game.gameClass("talradex.GameMIDlet"), "touchEnabled").equals(Boolean.TRUE);
    }

    private static void closeMessage(GameHost game) throws Exception {
        // Each fire either pages the TextPanel or, once it is at its end, drops it, so this loops
        // until the field is null.
        while (GameHost.get(game.screen(), "message") != null) {
            game.key(GameHost.FIRE);
        }
    }

    @Test
    public void theSpecialServicesOpenAndClose() throws Exception {
        GameHost game = openServices();
        assertEquals(0, value(game, "mode"));
        assertEquals("觸摸功能", ((String[]) GameHost.get(menu(game), "options"))[1]);
        // The right soft key (bit 64) makes GameScreen release the menu and set it to null.
        game.key(GameHost.SOFT_RIGHT);
        assertNull(menu(game));
        game.stop();
    }

    @Test
    public void touchTurnsOnAndOffWithAMessage() throws Exception {
        GameHost game = openServices();
        assertFalse(touch(game));
        game.key(GameHost.DOWN);
        // Fire on row 1 of mode 0 flips touchEnabled and shows a message.
        game.key(GameHost.FIRE);
        assertTrue(touch(game));
        assertNotNull(GameHost.get(game.screen(), "message"));
        // While a message is up, tick hands keys only to it, so it must close before the second
        // fire, which is still on row 1, flips touch back.
        closeMessage(game);
        game.key(GameHost.FIRE);
        assertFalse(touch(game));
        game.stop();
    }

    @Test
    public void aSaveInSlotTwoIsThereAfterARestartAndLoadsBack() throws Exception {
        GameHost game = GameHost.start();
        game.key(GameHost.FIRE);
        int x = GameHost.getInt(game.screen(), "playerX");
        // Each right press moves the player 4 pixels, so the saved x is x + 8.
        game.key(GameHost.RIGHT);
        game.key(GameHost.RIGHT);
        game.key(GameHost.SOFT_LEFT);
        // Fire on row 0 opens mode 1; down picks slot 1, and fire with button 0 saves, putting the
        // position in record 3 and a time-stamped name in record 1 and options[1].
        game.key(GameHost.FIRE);
        game.key(GameHost.DOWN);
        game.key(GameHost.FIRE);
        String name = ((String[]) GameHost.get(menu(game), "options"))[1];
        assertTrue(name, !name.equals(EMPTY));

        game = GameHost.restart();
        String[] slotNames = (String[]) GameHost.get(game.gameClass("unnamed.GameScreen"), "slotNames");
        assertEquals(name, slotNames[1]);
        // Slot 0 was never saved in this store, so it keeps the empty-slot label.
        assertEquals(EMPTY, slotNames[0]);
        game.key(GameHost.FIRE);
        game.key(GameHost.SOFT_LEFT);
        game.key(GameHost.FIRE);
        // With a menu open, tick passes keys to the menu instead of move, so right picks the load
        // button and down picks slot 1 without moving the player.
        game.key(GameHost.RIGHT);
        game.key(GameHost.DOWN);
        assertEquals(x, GameHost.getInt(game.screen(), "playerX"));
        game.key(GameHost.FIRE);
        // Loading reads the x written before the restart, the start x plus 8.
        assertEquals(x + 8, GameHost.getInt(game.screen(), "playerX"));
        assertNotNull(GameHost.get(game.screen(), "message"));
        game.stop();
    }

    @Test
    public void loadingAnEmptySlotIsRefused() throws Exception {
        GameHost game = openServices();
        game.key(GameHost.FIRE);
        game.key(GameHost.RIGHT);
        int y = GameHost.getInt(game.screen(), "playerY");
        // Record 2 is empty, so load shows the refusal message and returns before touching the
        // position.
        game.key(GameHost.FIRE);
        Object message = GameHost.get(game.screen(), "message");
        assertNotNull(message);
        assertEquals(y, GameHost.getInt(game.screen(), "playerY"));
        assertEquals(EMPTY, ((String[]) GameHost.get(menu(game), "options"))[0]);
        game.stop();
    }

    @Test
    public void theToggleAndTheSelectionStopAtTheirEnds() throws Exception {
        GameHost game = openServices();
        game.key(GameHost.UP);
        assertEquals(0, value(game, "selectedIndex"));
        game.key(GameHost.DOWN);
        game.key(GameHost.DOWN);
        assertEquals(1, value(game, "selectedIndex"));
        game.key(GameHost.UP);
        game.key(GameHost.FIRE);
        assertEquals(1, value(game, "mode"));
        game.key(GameHost.DOWN);
        game.key(GameHost.DOWN);
        game.key(GameHost.DOWN);
        assertEquals(2, value(game, "selectedIndex"));
        game.key(GameHost.LEFT);
        assertEquals(0, value(game, "buttonIndex"));
        game.key(GameHost.RIGHT);
        game.key(GameHost.RIGHT);
        assertEquals(1, value(game, "buttonIndex"));
        game.stop();
    }

    @Test
    public void tapsOnTheArrowsQueueKeysAndASecondTapOnARowChoosesIt() throws Exception {
        GameHost game = openServices();
        game.key(GameHost.DOWN);
        game.key(GameHost.FIRE);
        closeMessage(game);
        assertTrue(touch(game));
        Object menu = menu(game);
        int[] rows = (int[]) GameHost.get(menu, "itemYs");
        int middle = GameHost.getInt(menu, "left") + GameHost.getInt(menu, "width") / 2;
        // The menu is on row 1 after the toggle, so the first tap on row 0 only selects it; the
        // second tap on the selected row chooses it and opens mode 1.
        game.tap(middle, rows[0] + 2);
        assertEquals(0, value(game, "selectedIndex"));
        assertEquals(0, value(game, "mode"));
        game.tap(middle, rows[0] + 2);
        assertEquals(1, value(game, "mode"));

        menu = menu(game);
        Class text = game.gameClass("unnamed.TextRenderer");
        // The button label plus one glyph-width arrow on each side, centred in the panel; left is
        // the left arrow's x, and y is the button row below the title.
        int arrows = ((Integer) GameHost.call(text, "stringWidth", "保存進度一一")).intValue();
        int one = ((Integer) GameHost.call(text, "stringWidth", "一")).intValue();
        int left = GameHost.getInt(game.gameClass("unnamed.Layout"), "panelX")
                + (GameHost.getInt(menu, "width") - arrows >> 1) - one;
        int y = GameHost.getInt(game.gameClass("unnamed.Layout"), "panelY")
                + GameHost.getInt(text, "lineHeight") + 20;
        // A tap 11 pixels inside either end lands on an arrow and picks that side; a tap in the
        // middle leaves the button as it is.
        game.tap(left + arrows + 2 * one - 11, y);
        assertEquals(1, value(game, "buttonIndex"));
        game.tap(left + 11, y);
        assertEquals(0, value(game, "buttonIndex"));
        game.tap(middle, y);
        assertEquals(0, value(game, "buttonIndex"));
        game.stop();
    }
}
