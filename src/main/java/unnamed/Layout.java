package unnamed;

/**
 * The menu panel, centred on the screen: five sixths of its width and two thirds of its height,
 * so a 240-wide screen gets a 200-wide panel at x 20.
 */
public final class Layout {
    /**
     * Read on first use of the class; the TextRenderer must be built by then, or all four are 0.
     */
    public static int panelWidth = TextRenderer.screenWidth() * 5 / 6;
    public static int panelHeight = TextRenderer.screenHeight() * 2 / 3;
    /**
     * The shift binds after the minus: (240 - 200) >> 1 = 20.
     */
    public static int panelX = TextRenderer.screenWidth() - panelWidth >> 1;
    public static int panelY = TextRenderer.screenHeight() - panelHeight >> 1;
}
