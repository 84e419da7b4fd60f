import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator's headless phone, presses its keys and reads what the menu
 * shows.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * The phone started last: it quits before the next one starts, or its settings would be
     * stored in the next phone's record store when that one ends it.
     */
    private static Phone last;

    final GameEngine engine;
    final MainMenu menu;

    private Phone(MIDlet midlet) throws InterruptedException {
        // the display shows the canvas from its own event thread
        for (int wait = 0; wait < 100 && Display.getDisplay(midlet).getCurrent() == null; wait++) {
            Thread.sleep(20);
        }
        engine = (GameEngine) Display.getDisplay(midlet).getCurrent();
        menu = (MainMenu) field(engine, "screen");
        last = this;
    }

    /**
     * A new phone with an empty record store.
     */
    static Phone start() throws InterruptedException {
        if (last != null && ((Boolean) field(last.engine, "running")).booleanValue()) {
            last.engine.exit();
        }
        Headless.main(new String[] { "--appclassloader", "system", "GameMidlet" });
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Starts the MIDlet again on the same phone, as after quitting it.
     */
    Phone restart() throws Exception {
        GameMidlet midlet = new GameMidlet();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        MIDletBridge.setThreadMIDletContext(null);
        return new Phone(midlet);
    }

    /**
     * Presses each key in turn and runs frames until the selection animation is over.
     */
    void press(int... keys) {
        for (int key : keys) {
            engine.keyPressed(key);
            frames(1);
            finishSelection();
        }
    }

    void finishSelection() {
        for (int frame = 0; page() == 20; frame++) {
            if (frame == 100) {
                throw new AssertionError("the selection animation does not end");
            }
            frames(1);
        }
    }

    void frames(int count) {
        for (int frame = 0; frame < count; frame++) {
            engine.step(50);
        }
    }

    int page() {
        return ((Navigator) field(menu, "navigator")).pageId;
    }

    MenuPage slot(int index) {
        return ((MenuPage[]) field(menu, "pages"))[index];
    }

    MenuPage current() {
        return slot(((Integer) field(menu, "activeIndex")).intValue());
    }

    static boolean shown(MenuPage page, int id) {
        return page.items[id].isShown();
    }

    static String text(MenuPage page, int id) {
        return String.join("\n", page.items[id].lines);
    }

    /**
     * The text of the selected row of the list that is shown.
     */
    String selected() {
        return text(current(), current().textIds[current().selected]);
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
