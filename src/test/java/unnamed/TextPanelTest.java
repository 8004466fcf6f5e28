/*
 * Tests text layout and scrolling in the game's panel class, both from a message opened in the
 * running game and from panels built directly. A panel is built with game.view as its renderer, a
 * height of 200 and a width from the caller, then laid out. Its lines vector holds colour runs,
 * each with its segments, the row of each segment, and where the run ends.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TextPanelTest {
    private static GameHost game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameHost.start();
    }

    @AfterClass
    public static void stopGame() throws Exception {
        game.stop();
    }

    private static int width(String text) throws Exception {
        // Measures text with the game's own font metrics, so the widths match layout exactly.
        return ((Integer) GameHost.call(game.gameClass("unnamed.TextRenderer"), "stringWidth", text)).intValue();
    }

    /**
     * A panel of the game's own class, laid out as the game lays out its messages.
     */
    private static Object panel(int width, String text, int maxLines) throws Exception {
        Class type = game.gameClass("unnamed.TextPanel");
        Constructor constructor = type.getConstructor(game.gameClass("unnamed.TextRenderer"), int.class, int.class);
        // The view itself serves as the TextRenderer argument.
        Object panel = constructor.newInstance(game.view, width, 200);
        GameHost.call(panel, "layout", text, maxLines);
        return panel;
    }

    private static Object line(Object panel, int index) throws Exception {
        return ((Vector) GameHost.get(panel, "lines")).elementAt(index);
    }

    @Test
    public void aMessageWrapsInsideItsFrameAndScrollsToItsEnd() throws Exception {
        game.key(GameHost.FIRE);
        Object screen = game.screen();
        // From the game screen these keys open a message that is longer than its frame.
        game.key(GameHost.SOFT_LEFT);
        game.key(GameHost.FIRE);
        game.key(GameHost.FIRE);
        Object message = GameHost.get(screen, "message");
        // The usable width is the panel width less marginX on each side.
        int right = GameHost.getInt(message, "width") - 2 * GameHost.getInt(message, "marginX");
        Vector lines = (Vector) GameHost.get(message, "lines");
        for (int i = 0; i < lines.size(); i++) {
            String[] segments = (String[]) GameHost.get(lines.elementAt(i), "segments");
            for (int k = 0; k < segments.length; k++) {
                assertTrue(segments[k], width(segments[k]) <= right);
            }
        }
        assertTrue(GameHost.getInt(message, "lineCount") > GameHost.getInt(message, "visibleLines"));
        assertTrue(((Boolean) GameHost.get(message, "showArrow")).booleanValue());
        // Each FIRE scrolls by exactly one row until the last rows show; one more FIRE closes the
        // message.
        while (!((Boolean) GameHost.call(message, "isAtEnd")).booleanValue()) {
            int first = GameHost.getInt(message, "firstLine");
            game.key(GameHost.FIRE);
            assertEquals(first + 1, GameHost.getInt(message, "firstLine"));
        }
        game.key(GameHost.FIRE);
        assertNull(GameHost.get(screen, "message"));
    }

    @Test
    public void colourRunsContinueOnTheRowWhereTheRunBeforeEnded() throws Exception {
        // Six runs: the default colour, then red after #r, back to the default after a bare #,
        // blue after #b, the default again and white after #w. All of them stay on row 0.
        Object panel = panel(200, "甲乙#r丙#丁#b戊#己#w庚#", 3);
        int[] colors = {0x752337, 0xFF0000, 0x752337, 0x00AAF1, 0x752337, 0xFFFFFF};
        int x = 0;
        for (int i = 0; i < colors.length; i++) {
            Object line = line(panel, i);
            assertEquals(colors[i], GameHost.getInt(line, "color"));
            assertArrayEquals(new int[] {0}, (int[]) GameHost.get(line, "rows"));
            x += width(((String[]) GameHost.get(line, "segments"))[0]);
            // Each run starts where the previous one ended, so endX is the running sum of the
            // widths.
            assertEquals(x, GameHost.getInt(line, "endX"));
        }
        assertEquals(1, GameHost.getInt(panel, "lineCount"));
    }

    @Test
    public void aRunEndingMidRowCountsItsRowAndAFullRowDoesNot() throws Exception {
        // A throwaway panel supplies marginX, which is needed before the real width can be
        // computed.
        int marginX = GameHost.getInt(panel(100, "", 3), "marginX");
        // Three characters to a row: five of them fill one row and end mid-row on the next.
        int width = 3 * width("甲") + 2 * marginX;
        Object panel = panel(width, "甲乙丙丁戊", 3);
        Object line = line(panel, 0);
        assertArrayEquals(new String[] {"甲乙丙", "丁戊"}, (String[]) GameHost.get(line, "segments"));
        assertArrayEquals(new int[] {0, 1}, (int[]) GameHost.get(line, "rows"));
        assertEquals(width("丁戊"), GameHost.getInt(line, "endX"));
        // Five characters at three per row leave row 1 part full, so both rows count.
        assertEquals(2, GameHost.getInt(panel, "lineCount"));

        // Both runs exactly fill a row, so the red run ends at x 0 of row 2, and that empty row is
        // not counted.
        panel = panel(width, "甲乙丙#r丁戊己#", 3);
        line = line(panel, 1);
        assertEquals(0, GameHost.getInt(line, "endX"));
        assertEquals(2, GameHost.getInt(line, "endRow"));
        assertEquals(2, GameHost.getInt(panel, "lineCount"));
    }

    @Test
    public void isAtEndWhenTheLastRowsAreShown() throws Exception {
        Object panel = panel(200, "甲", 3);
        assertTrue(((Boolean) GameHost.call(panel, "isAtEnd")).booleanValue());
        int marginX = GameHost.getInt(panel, "marginX");
        // The panel is one character wide, so three characters need three rows but only two are
        // visible.
        panel = panel(width("甲") + 2 * marginX, "甲乙丙", 2);
        assertFalse(((Boolean) GameHost.call(panel, "isAtEnd")).booleanValue());
        GameHost.call(panel, "onKey", 16);
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(200, 200).getGraphics();
        // The end is checked only after several render calls following the key.
        for (int i = 0; i < 8; i++) {
            GameHost.call(panel, "render", g);
        }
        assertTrue(((Boolean) GameHost.call(panel, "isAtEnd")).booleanValue());
    }
}
