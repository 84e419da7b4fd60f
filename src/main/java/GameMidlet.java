import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the engine and the menu, builds every page and shows the engine's canvas
 * full screen, whose loop then runs the menu.
 */
public final class GameMidlet extends MIDlet {
    private GameEngine game;

    protected void startApp() {
        if (game == null) {
            game = new GameEngine(this);
            MainMenu menu = new MainMenu(game);
            menu.buildScreen();
            game.start(menu);
        }
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        game.stop();
    }
}
