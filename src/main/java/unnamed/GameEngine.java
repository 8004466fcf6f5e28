package unnamed;

public final class GameEngine {
    /**
     * Frees what the game holds before the MIDlet is destroyed: the sprite tables and the view's
     * loop.
     */
    public static void cleanup() {
        Sprite.clearSprites();
        // hideNotify drops the loop thread, so run stops after the tick in progress.
        TextRenderer.instance.hideNotify();
    }
}
