import java.util.Vector;

/**
 * Hands the events of the page that is shown to the screen. Event types: -9 right, -8 left,
 * -7 down, -6 up, -5 back, -4 select, -3 page entered, -2 page left, -1 frame tick (value =
 * elapsed milliseconds), 0 raw key code, 1 confirm.
 *
 * One event is handled at a time. Events sent while one is handled wait in a queue and are
 * handled after it, in order. A page change asked for while an event is handled is carried out
 * once that handler has returned, so pageId still names the old page until then; asked for from
 * outside any handler, it is carried out at once.
 */
public final class Navigator {
    /**
     * The page that is shown; starts at 0.
     */
    public int pageId = 0;

    private Screen screen;
    private Vector queue = new Vector();
    private boolean handling;
    private int nextPage = -1;

    public Navigator(Screen screen) {
        this.screen = screen;
    }

    public final void sendEvent(int type, int value) {
        queue.addElement(new int[] { type, value });
        dispatch();
    }

    /**
     * The old page gets a -2 event, pageId changes and the new page gets a -3 event.
     */
    public final void showPage(int id) {
        nextPage = id;
        dispatch();
    }

    public final boolean isShown(int id) {
        return pageId == id;
    }

    private void dispatch() {
        if (handling) {
            return;
        }
        handling = true;
        do {
            if (queue.size() > 0) {
                int[] event = (int[]) queue.elementAt(0);
                queue.removeElementAt(0);
                screen.handleEvent(pageId, event[0], event[1]);
            }
            // a -2 or -3 handler may ask for yet another page
            while (nextPage != -1) {
                int id = nextPage;
                nextPage = -1;
                screen.handleEvent(pageId, -2, 0);
                pageId = id;
                screen.handleEvent(pageId, -3, 0);
            }
        } while (queue.size() > 0);
        handling = false;
    }
}
