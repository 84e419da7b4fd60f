import javax.microedition.lcdui.Canvas;

/**
 * The tables that MainMenu reads. The length and order rules are stated where MainMenu uses
 * them.
 */
public final class GameData {
    /**
     * Page 17: per row the text id of an action, the key that stands for the action and can be
     * bound, and that key's name. The three share one index.
     */
    public static final int[] OPTION_LABELS = { 82, 83, 84, 85, 86 };
    public static final int[] SELECTABLE_KEYS = { Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM5 };
    public static final String[] OPTION_VALUES = { "4", "6", "2", "8", "5" };

    /**
     * {raw, mapped} pairs: left, right and fire bind as their number keys. -1 and -2 are never
     * bound.
     */
    public static final int[][] KEY_MAP = { { -3, Canvas.KEY_NUM4 }, { -4, Canvas.KEY_NUM6 }, { -5, Canvas.KEY_NUM5 } };

    /**
     * Pairs of a bonus image entry and the text id of its description, in the order of
     * TRACK_LABELS.
     */
    public static final int[] BONUS_TABLE = { 71, 67, 72, 68, 73, 69, 74, 70, 75, 71, 76, 72, 77, 73 };

    /**
     * The animation entry of each bonus; its animation 9 is shown on the bonus page.
     */
    public static final int[] TRACK_LABELS = { 78, 79, 80, 81, 82, 83, 84 };

    /**
     * The flag image of each row of the country list.
     */
    public static final int[] LIST_LABELS = { 14, 15, 16, 17, 18, 19 };

    /**
     * The country code that each row of the country list stands for.
     */
    public static final int[] CHOICE_IDS = { 44, 33, 49, 34, 39, 351 };

    public static final String[] LANGUAGES = { "en", "de", "es", "fr", "it", "pt" };

    /**
     * The text id of each language's name.
     */
    public static final int[] DIALOG_IDS = { 30, 31, 32, 33, 34, 35 };

    /**
     * The characters of name entry; '_' stands for a space.
     */
    public static final char[] CHARS_UPPER = "_ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    public static final char[] CHARS_LOWER = "_abcdefghijklmnopqrstuvwxyz".toCharArray();

    /**
     * The page that GameEngine.open asks the phone to show.
     */
    public static final String OPEN_TARGET = "http://localhost/";
}
