/*
 * Declares the refresh, enter and exit callbacks that receive a Panel.
 */
package unnamed;

public interface Interactive {
    public void onRefresh(Panel panel);

    public void onEnter(Panel panel);

    public void onExit(Panel panel);
}
