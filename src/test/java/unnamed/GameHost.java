package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet inside MicroEmulator's windowless host, as a phone would, and drives it
 * through the host's bridge. The game's classes live in the host's MIDlet class loader, so they
 * are reached by name.
 */
final class GameHost {
    /**
     * Raw key codes that the emulated device maps to its game actions; -6 and -7 match the soft
     * keys toKeyBit reads.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final MIDletAccess access;
    final Object view;

    private GameHost(MIDletAccess access, Object view) {
        this.access = access;
        this.view = view;
    }

    /**
     * Starts the game and waits for the splash to end and the main menu to show.
     */
    static GameHost start() throws Exception {
        return start(null);
    }

    /**
     * Starts the game again on the record store that the game before it used, as a phone keeps
     * its storage between starts.
     */
    static GameHost restart() throws Exception {
        return start(MIDletBridge.getRecordStoreManager());
    }

    private static GameHost start(RecordStoreManager store) throws Exception {
        // The game of an earlier start, so the loop below does not take it for the new one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        new Thread(new Runnable() {
            public void run() {
                // Runs on its own thread, so this one can poll for the new game's view.
                Headless.main(new String[] {"talradex.GameMIDlet"});
            }
        }).start();
        // The splash plays for seconds before the store is read.
        while (store != null && MIDletBridge.getMicroEmulator() == host) {
            Thread.sleep(10);
        }
        // Once the new host has replaced the old one, it gets the earlier store before the splash
        // ends.
        if (store != null) {
            ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(store);
        }
        // Up to 300 polls 100 ms apart, about 30 seconds.
        for (int i = 0; i < 300; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet != before) {
                Displayable current = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() == null ? null
                        : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
                // Compared by name, as the game's classes come from the MIDlet class loader.
                if (current != null && current.getClass().getName().equals("unnamed.TextRenderer")) {
                    return new GameHost(MIDletBridge.getMIDletAccess(midlet), current);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the game's view never showed");
    }

    DisplayAccess display() {
        return access.getDisplayAccess();
    }

    /**
     * A short key press, then time for the game's loop to take it. The release goes to the same
     * display, as a key that ends the game may take effect before it is let go.
     */
    void key(int keyCode) throws InterruptedException {
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        // Held 30 ms, less than one 50 ms tick, so the press may reach the game only through
        // pressedKeys.
        Thread.sleep(30);
        display.keyReleased(keyCode);
        // Leaves several ticks for the game to act and repaint.
        Thread.sleep(300);
    }

    void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        Thread.sleep(30);
        display().pointerReleased(x, y);
        Thread.sleep(300);
    }

    Object screen() throws Exception {
        return get(view, "screen");
    }

    /**
     * What the game shows now, painted into an image.
     */
    int[] pixels() {
        Displayable current = display().getCurrent();
        int w = current.getWidth();
        int h = current.getHeight();
        Image image = Image.createImage(w, h);
        // Painting the current view into an image gives the frame without a window.
        display().paint(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }

    Class gameClass(String name) throws ClassNotFoundException {
        // The game's own loader; the same class loaded by the test's loader would have separate
        // statics.
        return Class.forName(name, true, view.getClass().getClassLoader());
    }

    static Object get(Object target, String name) throws Exception {
        Class type = target instanceof Class ? (Class) target : target.getClass();
        // Walks up to the declaring class, such as Panel for a menu's left. A name no class
        // declares ends in a NullPointerException.
        while (!hasField(type, name)) {
            type = type.getSuperclass();
        }
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A Class target reads a static field.
        return field.get(target instanceof Class ? null : target);
    }

    private static boolean hasField(Class type, String name) {
        for (Field field : type.getDeclaredFields()) {
            if (field.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    static int getInt(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        Class type = target instanceof Class ? (Class) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            // Takes the first declared method with that name and argument count; inherited methods
            // are not searched.
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Stops the game's loop so that the next start runs alone.
     */
    void stop() throws Exception {
        // Ends the game's loop; the MIDlet is not destroyed.
        call(view, "hideNotify");
    }
}
