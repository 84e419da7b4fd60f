import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The engine: the full-screen canvas and its loop, the resources of GameResources.layoutTable,
 * wrapped text rows, the items that pages are built from, and the actions of the menu entries.
 *
 * Each frame hands the keys pressed since the last one to the screen's handleCommand, then the
 * time since the last frame to its tick, and repaints.
 */
public final class GameEngine extends Canvas implements Runnable {
    /**
     * The screen height, as in ScreenSize.
     */
    public static int height;

    private static final int FRAME_MILLIS = 50;
    /**
     * The path of the music in GameResources.resourcePaths.
     */
    private static final int MUSIC_PATH = 81;
    private static final int PANEL_COLOUR = 0x101830;

    public Settings flags = new Settings();
    public boolean canEdit = true;
    public boolean editDone = false;

    private MIDlet midlet;
    private Screen screen;
    private Vector keys = new Vector();
    private boolean running;
    private String[] texts;
    private Animation[] images = new Animation[GameResources.layoutTable.length];
    private Vector rows = new Vector();
    private boolean paused = true;
    private boolean playing;
    private boolean favorite;
    private MidiPlayer music;

    public GameEngine(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        ScreenSize.width = getWidth();
        ScreenSize.height = getHeight();
        height = ScreenSize.height;
        flags.load();
        loadTexts();
    }

    /**
     * Starts the loop that runs the given screen.
     */
    public final void start(Screen screen) {
        this.screen = screen;
        running = true;
        new Thread(this).start();
    }

    public final void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            step((int) (now - last));
            last = now;
            repaint();
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
            }
        }
    }

    final synchronized void step(int elapsed) {
        while (keys.size() > 0) {
            int key = ((Integer) keys.elementAt(0)).intValue();
            keys.removeElementAt(0);
            screen.handleCommand(key);
        }
        screen.tick(elapsed);
        // after exit the music stays closed
        playMusic(running && flags.isMusicOn());
    }

    protected final synchronized void keyPressed(int keyCode) {
        keys.addElement(new Integer(keyCode));
    }

    protected final synchronized void paint(Graphics g) {
        screen.paint(g);
    }

    /**
     * Ends the loop and the music and stores the settings.
     */
    final synchronized void stop() {
        running = false;
        playMusic(false);
        flags.save();
    }

    /**
     * Opens the music and starts it looping while on is true, closes it when on turns false.
     */
    private void playMusic(boolean on) {
        if (on && music == null) {
            music = new MidiPlayer();
            music.open(GameResources.resourcePaths[MUSIC_PATH]);
            music.start(0, -1);
        } else if (!on && music != null) {
            music.close();
            music = null;
        }
    }

    // resources

    /**
     * The layout array of an entry for the current language, or of slot 6 where that is null.
     */
    private int[] layout(int entry) {
        int[] spec = GameResources.layoutTable[entry][flags.getLanguage()];
        if (spec == null) {
            spec = GameResources.layoutTable[entry][6];
        }
        return spec;
    }

    private InputStream openResource(int path) throws IOException {
        InputStream in = getClass().getResourceAsStream(GameResources.resourcePaths[path]);
        if (in == null) {
            throw new IOException("missing " + GameResources.resourcePaths[path]);
        }
        return in;
    }

    /**
     * An image (type 1) or an animation over an image entry (type 3), loaded once.
     */
    public final Animation loadImage(int entry) {
        if (images[entry] == null) {
            int[] spec = layout(entry);
            try {
                if (spec[0] == 1) {
                    images[entry] = new Animation(Image.createImage(openResource(spec[1])), null);
                } else {
                    images[entry] = new Animation(loadImage(spec[2]).image, openResource(spec[1]));
                }
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage());
            }
        }
        return images[entry];
    }

    public final int getWidth(int entry) {
        return loadImage(entry).image.getWidth();
    }

    public final int getHeight(int entry) {
        return loadImage(entry).image.getHeight();
    }

    /**
     * A font entry (type 4): {4, 0, colour, face, style, size, 0}.
     */
    final Font getFont(int entry) {
        int[] spec = layout(entry);
        return Font.getFont(spec[3], spec[4], spec[5]);
    }

    final int getColour(int entry) {
        return layout(entry)[2];
    }

    public final int getUnit(int font) {
        return getFont(font).getHeight();
    }

    public final int measureText(String s, int font) {
        return getFont(font).stringWidth(s);
    }

    /**
     * Reads the text table (entry 3, type 5: {5, path, count}) of the current language: one
     * UTF-8 line a text.
     */
    private void loadTexts() {
        int[] spec = layout(3);
        texts = new String[spec[2]];
        try {
            InputStreamReader in = new InputStreamReader(openResource(spec[1]), "UTF-8");
            StringBuffer line = new StringBuffer();
            int count = 0;
            for (int c = in.read(); c != -1 && count < texts.length; c = in.read()) {
                if (c == '\n') {
                    texts[count++] = line.toString();
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public final String getText(int id) {
        return texts[id];
    }

    // text rows

    /**
     * Splits text at each separator, wraps every part at spaces to width in font 0 and keeps the
     * lines as a row; returns the row's id.
     */
    public final int addText(String text, int width, String separator) {
        Font font = getFont(0);
        Vector lines = new Vector();
        int start = 0;
        int end;
        do {
            end = text.indexOf(separator, start);
            String part = end < 0 ? text.substring(start) : text.substring(start, end);
            String line = "";
            int wordStart = 0;
            while (wordStart <= part.length()) {
                int wordEnd = part.indexOf(' ', wordStart);
                if (wordEnd < 0) {
                    wordEnd = part.length();
                }
                String word = part.substring(wordStart, wordEnd);
                if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = line.length() > 0 ? line + " " + word : word;
                }
                wordStart = wordEnd + 1;
            }
            lines.addElement(line);
            start = end + separator.length();
        } while (end >= 0);
        String[] row = new String[lines.size()];
        lines.copyInto(row);
        rows.addElement(row);
        return rows.size() - 1;
    }

    public final int addTextById(int id, int width, String separator) {
        return addText(getText(id), width, separator);
    }

    final String[] getRow(int row) {
        return (String[]) rows.elementAt(row);
    }

    /**
     * The step by which the row's text scrolls: the height of one of its lines, in font 0, in
     * which addText wraps it.
     */
    public final int getLineHeight(int row) {
        return getUnit(0);
    }

    public final int getRowHeight(int row) {
        return getRow(row).length * getUnit(0);
    }

    // page building

    /**
     * Gives the page its background, the menu image (entry 6), filling the screen.
     */
    public final void addPage(MenuPage page) {
        page.addImageItem(this, 6, 0, 0, ScreenSize.width, ScreenSize.height, Graphics.LEFT | Graphics.TOP, 0);
    }

    /**
     * Gives the page the title image (entry 7) at the top.
     */
    public final void registerPage(MenuPage page) {
        page.addImageItem(this, 7, ScreenSize.width / 2, 10, getWidth(7), getHeight(7), Graphics.HCENTER | Graphics.TOP, 10);
    }

    /**
     * The left soft key's label, in font 2 at the bottom left corner.
     */
    public final int addLabel(MenuPage page, String s) {
        return page.addTextItemLayered(this, s, 2, 2, height - 2, ScreenSize.width / 2, getUnit(2), Graphics.LEFT | Graphics.BOTTOM, 500);
    }

    /**
     * The right soft key's label, at the bottom right corner.
     */
    public final int addValue(MenuPage page, String s) {
        return page.addTextItemLayered(this, s, 2, ScreenSize.width - 2, height - 2, ScreenSize.width / 2, getUnit(2), Graphics.RIGHT | Graphics.BOTTOM, 500);
    }

    /**
     * An animated item: the given animation of an animation entry, with its top left at x, y.
     */
    public final int addButton(MenuPage page, int entry, int animation, int x, int y, int layer) {
        ImageLayer item = new ImageLayer(this, loadImage(entry), x, y);
        item.sequence = animation;
        int id = page.add(item, layer);
        page.registerItem(id);
        return id;
    }

    /**
     * A panel across the screen behind the text that starts at y and is height high.
     */
    public final void moveRow(MenuPage page, int height, int y) {
        ImageLayer panel = new ImageLayer(this, null, 0, y);
        panel.w = ScreenSize.width;
        panel.h = height;
        panel.colour = PANEL_COLOUR;
        page.add(panel, 50);
    }

    /**
     * The lines of a row from x, y, shown height high and moved by offset.
     */
    public final int addScrollText(MenuPage page, int row, int x, int y, int offset, int height) {
        int id = page.addTextItemLayered(this, "", 0, x, y, ScreenSize.width - x, height, Graphics.LEFT | Graphics.TOP, 100);
        page.setTextBlock(id, row);
        page.setPos(id, offset);
        return id;
    }

    // state and actions

    /**
     * The level, 1 to 9.
     */
    public final void levelUp() {
        if (flags.level < 9) {
            flags.level++;
        }
    }

    public final void levelDown() {
        if (flags.level > 1) {
            flags.level--;
        }
    }

    /**
     * false starts a game; true pauses it.
     */
    public final void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            playing = true;
        }
    }

    /**
     * A game that was started and is now paused ends here, and its player enters a name for the
     * high-score table.
     */
    public final void refresh() {
        if (paused && playing) {
            playing = false;
            ((MainMenu) screen).openNameEntry();
        }
    }

    public final void exit() {
        stop();
        midlet.notifyDestroyed();
    }

    /**
     * Switches the text table to language i of GameData.LANGUAGES at once.
     */
    public final void setLanguage(int i) {
        flags.language = i;
        loadTexts();
    }

    public final int getChoice() {
        return flags.choice;
    }

    public final void setChoice(int choice) {
        flags.choice = choice;
    }

    public final boolean isEffectOn() {
        return flags.effectOn;
    }

    public final void setEffectOn(boolean on) {
        flags.effectOn = on;
    }

    /**
     * Vibrates the phone for the given time.
     */
    public final void vibrate(int millis) {
        Display.getDisplay(midlet).vibrate(millis);
    }

    /**
     * A copy of the key table, for page 17 to edit.
     */
    public final int[][] loadOptions() {
        int[][] table = new int[flags.optionTable.length][];
        for (int row = 0; row < table.length; row++) {
            table[row] = new int[] { flags.optionTable[row][0], flags.optionTable[row][1] };
        }
        return table;
    }

    /**
     * Binds code to the action key; the action that had code before is left without a key (0).
     */
    public static void setOption(int[][] table, int key, int code) {
        for (int row = 0; row < table.length; row++) {
            if (table[row][1] == code) {
                table[row][1] = 0;
            }
        }
        for (int row = 0; row < table.length; row++) {
            if (table[row][0] == key) {
                table[row][1] = code;
            }
        }
    }

    /**
     * Puts the default keys in place and stores them.
     */
    public final void restoreDefaultKeys() {
        flags.optionTable = Settings.defaultOptions();
        flags.save();
    }

    /**
     * Empties the high-score table.
     */
    public final void reset() {
        for (int index = 0; index < Settings.SLOTS; index++) {
            flags.names[index] = "";
            flags.times[index] = 0;
        }
        flags.slot = 1;
        flags.save();
    }

    public final void saveName(int slot, String name) {
        flags.names[slot - 1] = name;
        flags.times[slot - 1] = System.currentTimeMillis();
    }

    /**
     * Stores the table, and the next name goes to the next row.
     */
    public final void commitName() {
        flags.slot = flags.slot % Settings.SLOTS + 1;
        flags.save();
    }

    /**
     * Per row of the high-score table its number, name and time of day.
     */
    public final String getTimeText() {
        StringBuffer text = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        for (int index = 0; index < Settings.SLOTS; index++) {
            if (index > 0) {
                text.append('\n');
            }
            text.append(index + 1).append(". ");
            if (flags.times[index] != 0) {
                calendar.setTime(new Date(flags.times[index]));
                text.append(flags.names[index]).append(" ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(':').append(twoDigits(calendar.get(Calendar.MINUTE)));
            }
        }
        return text.toString();
    }

    /**
     * Per row of the high-score table the date its name was entered.
     */
    public final String getDateText() {
        StringBuffer text = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        for (int index = 0; index < Settings.SLOTS; index++) {
            if (index > 0) {
                text.append('\n');
            }
            if (flags.times[index] != 0) {
                calendar.setTime(new Date(flags.times[index]));
                text.append(twoDigits(calendar.get(Calendar.DAY_OF_MONTH))).append('.').append(twoDigits(calendar.get(Calendar.MONTH) + 1)).append('.').append(calendar.get(Calendar.YEAR));
            }
        }
        return text.toString();
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public final void save() {
        flags.save();
    }

    /**
     * Asks the phone to show the page at target.
     */
    public final void open(String target) {
        try {
            midlet.platformRequest(target);
            favorite = true;
        } catch (ConnectionNotFoundException e) {
        }
    }

    public final void stopPlayback() {
        flags.setMusicOn(false);
    }

    public final void clearQueue() {
        keys.removeAllElements();
    }

    /**
     * True once the page of open was shown.
     */
    public final boolean isFavorite() {
        return favorite;
    }
}
