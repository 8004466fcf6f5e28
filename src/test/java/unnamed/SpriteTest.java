/*
 * Tests the game's sprite class through one GameHost that is started before the class and stopped
 * after it, reaching every sprite member reflectively by name. Sprites are loaded by the name
 * "player", either as the registered instance or as a clone, and draw paints one at (32, 48) on a
 * white 64x64 image and returns its pixels for at to index. All tests share that single game, so
 * the registered sprite and the screen a test leaves behind carry over into later tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped player sprite: frame 0 is a 16x24 body over a 16x8 part; frame 1 turns that part
 * a quarter and stands it 8 wide and 16 tall right of the centre, leaving the bottom left empty.
 */
public class SpriteTest {
    /**
     * Opaque ARGB, since getRGB returns alpha; the white fill reads back as BACKGROUND for the
     * same reason.
     */
    private static final int PART = 0xFF3050C8;
    private static final int BACKGROUND = 0xFFFFFFFF;
    private static GameHost game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameHost.start();
    }

    @AfterClass
    public static void stopGame() throws Exception {
        game.stop();
    }

    private static Object sprite(boolean clone) throws Exception {
        // With clone false the same registered object comes back on each call; with true a new
        // object comes back.
        return GameHost.call(game.gameClass("unnamed.Sprite"), "loadSprite", "player", null, Boolean.valueOf(clone), Byte.valueOf((byte) 0));
    }

    /**
     * Draws the sprite with the given method at (32, 48) on white and reads back the pixels.
     */
    private static int[] draw(Object sprite, String method) throws Exception {
        Image image = Image.createImage(64, 64);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 64, 64);
        // The method takes the anchor point first and the Graphics last.
        GameHost.call(sprite, method, 32, 48, g);
        int[] pixels = new int[64 * 64];
        // Fills the array row by row with a scan length of 64, which is the layout at relies on.
        image.getRGB(pixels, 0, 64, 0, 0, 64, 64);
        return pixels;
    }

    private static int at(int[] pixels, int x, int y) {
        // For example, (26, 20) reads index 20 * 64 + 26 = 1306.
        return pixels[y * 64 + x];
    }

    @Test
    public void theGameScreenMovesTurnsAndAnimatesThePlayer() throws Exception {
        // FIRE on the main menu opens the game screen.
        game.key(GameHost.FIRE);
        Object screen = game.screen();
        Object player = GameHost.get(screen, "player");
        int x = GameHost.getInt(screen, "playerX");
        int y = GameHost.getInt(screen, "playerY");
        // The screen buffer is row-major with screenWidth as its stride, so this reads the pixel
        // 20 above the player's anchor.
        assertEquals(PART, game.pixels()[(y - 20) * GameHost.getInt(screen, "screenWidth") + x]);
        // One RIGHT press moves 4 pixels and shows frame 1; LEFT returns, mirrors and shows frame
        // 0.
        game.key(GameHost.RIGHT);
        assertEquals(x + 4, GameHost.getInt(screen, "playerX"));
        assertEquals(1, GameHost.getInt(player, "frame"));
        game.key(GameHost.LEFT);
        assertEquals(x, GameHost.getInt(screen, "playerX"));
        assertEquals(Boolean.TRUE, GameHost.get(player, "mirrored"));
        assertEquals(0, GameHost.getInt(player, "frame"));
        game.key(GameHost.DOWN);
        assertEquals(y + 4, GameHost.getInt(screen, "playerY"));
        game.key(GameHost.RIGHT);
        assertEquals(Boolean.FALSE, GameHost.get(player, "mirrored"));
    }

    @Test
    public void theComposedFrameIsKeyedAndMirroredAboutItsCentre() throws Exception {
        Object sprite = sprite(true);
        GameHost.call(sprite, "setFrame", Byte.valueOf((byte) 1));
        int[] pixels = draw(sprite, "paint");
        // Relative to the anchor: 6 left and 28 up is covered, 4 right and 4 up is covered, 6 left
        // and 4 up is empty, and nothing is drawn below the anchor row.
        assertEquals(PART, at(pixels, 26, 20));
        assertEquals(PART, at(pixels, 36, 44));
        assertEquals(BACKGROUND, at(pixels, 26, 44));
        assertEquals(BACKGROUND, at(pixels, 32, 49));
        setMirrored(sprite);
        pixels = draw(sprite, "paint");
        // Mirroring moves the lower part to the left of the centre and empties the right side.
        assertEquals(PART, at(pixels, 26, 44));
        assertEquals(BACKGROUND, at(pixels, 36, 44));
        assertEquals(BACKGROUND, at(pixels, 23, 20));
    }

    private static void setMirrored(Object sprite) throws Exception {
        // getField only finds public fields, so mirrored must stay public.
        sprite.getClass().getField("mirrored").setBoolean(sprite, true);
    }

    @Test
    public void paintDirectBoundsAndImagesFollowTheParts() throws Exception {
        Object sprite = sprite(true);
        GameHost.call(sprite, "setFrame", Byte.valueOf((byte) 1));
        int[] pixels = draw(sprite, "paintDirect");
        assertEquals(PART, at(pixels, 36, 44));
        assertEquals(BACKGROUND, at(pixels, 26, 44));
        // The same bounds come back for both frames; they span 16 across and 32 up from the
        // anchor, matching the 16x32 icon.
        assertArrayEquals(new int[] {-8, 8, -32, 0}, (int[]) GameHost.call(sprite, "getBounds", Byte.valueOf((byte) 1)));
        assertArrayEquals(new int[] {-8, 8, -32, 0}, (int[]) GameHost.call(sprite, "getBounds", Byte.valueOf((byte) 0)));
        Image part = (Image) GameHost.call(sprite, "toImage");
        assertEquals(8, part.getWidth());
        assertEquals(16, part.getHeight());
        Image icon = (Image) GameHost.call(sprite, "getIcon");
        assertEquals(16, icon.getWidth());
        assertEquals(32, icon.getHeight());
    }

    @Test
    public void clonesShareTheDataButNotTheFrame() throws Exception {
        Object registered = sprite(false);
        Object clone = sprite(true);
        assertNotSame(registered, clone);
        assertSame(registered, sprite(false));
        assertSame(GameHost.get(registered, "parts"), GameHost.get(clone, "parts"));
        // Two steps from frame 1 return to 0 and a third reaches 1 again, so the frames wrap.
        GameHost.call(clone, "nextFrame");
        GameHost.call(clone, "nextFrame");
        assertEquals(0, GameHost.getInt(clone, "frame"));
        GameHost.call(clone, "nextFrame");
        assertEquals(1, GameHost.getInt(clone, "frame"));
        assertEquals(0, GameHost.getInt(registered, "frame"));
    }

    @Test
    public void clearSpritesDropsTheTablesUntilTheNextLoad() throws Exception {
        Object old = sprite(false);
        Class type = game.gameClass("unnamed.Sprite");
        // Clearing also empties the parts of sprites already handed out, not only the name table.
        GameHost.call(type, "clearSprites");
        assertNull(GameHost.call(type, "getSprite", "player", Boolean.FALSE));
        assertNull(GameHost.get(old, "parts"));
        Object fresh = sprite(false);
        assertNotSame(old, fresh);
        // A new load draws again: the pixel 8 above the anchor is the part.
        assertEquals(PART, at(draw(fresh, "paint"), 32, 40));
    }
}
