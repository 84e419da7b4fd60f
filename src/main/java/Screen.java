import javax.microedition.lcdui.Graphics;

/**
 * What the engine and the Navigator call on the screen that is shown. The engine hands it every
 * key press and frame, and asks it to draw; the Navigator hands it the events of a page.
 */
public interface Screen {
    /**
     * Draws the screen.
     */
    void paint(Graphics g);

    /**
     * Takes the code of a pressed key.
     */
    void handleCommand(int command);

    /**
     * Takes one frame tick; elapsed is the time since the last one in milliseconds.
     */
    void tick(int elapsed);

    /**
     * Takes an event of a navigator page: type -9 to 1 as Navigator describes, with its value.
     */
    void handleEvent(int page, int type, int value);
}
