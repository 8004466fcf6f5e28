/*
 * Turns a byte screen type code into a Screen instance.
 */
package unnamed;

public interface ScreenFactory {
    public Screen createScreen(byte screenType);
}
