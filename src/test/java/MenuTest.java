/*
 * Drives the running MIDlet through Phone, with a fresh phone for each test from @Before. The
 * tests press key codes, then check the navigator's page id, the selected row's text, item
 * positions and whether items are shown. press runs frames until the selection animation page 20
 * has ended, so most checks see the page that follows it. FIRE selects, and SOFT_RIGHT goes back,
 * cancels a question, or opens the quit question on the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The menu jobs, pressed through the running MIDlet.
 */
public class MenuTest {
    private Phone phone;

    @Before
    public void start() throws InterruptedException {
        phone = Phone.start();
    }

    @Test
    public void mainMenuShowsFiveRowsWithTheCursorOnTheMiddleRow() {
        MenuPage page = phone.current();
        // Page 0 is the main menu, which starts on "New game".
        assertEquals(0, phone.page());
        assertEquals(5, page.rowIds.length);
        assertEquals("New game", phone.selected());
        // The cursor's y lies 11 pixels below the y of the middle of the five rows, rowIds[2].
        assertEquals(page.items[page.rowIds[2]].y + 11, page.items[page.cursorId].y);
        assertEquals("Select", Phone.text(page, page.labelId));
        assertEquals("Exit", Phone.text(page, page.valueId));
    }

    @Test
    public void listsWrapAroundAndShowFiveRowsAtATime() {
        // From "New game", two UP presses wrap to the options entry, and FIRE opens page 2.
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        MenuPage options = phone.current();
        assertEquals(2, phone.page());
        int shown = 0;
        for (int row = 0; row < options.textIds.length; row++) {
            shown += Phone.shown(options, options.textIds[row]) ? 1 : 0;
        }
        assertEquals(7, options.textIds.length);
        // Options has seven rows, but only five of their texts are shown at once.
        assertEquals(5, shown);
        // From the first row, "Sound on", UP wraps to the last row, "Keys", and DOWN wraps back.
        phone.press(Phone.UP);
        assertEquals("Keys", phone.selected());
        phone.press(Phone.DOWN);
        assertEquals("Sound on", phone.selected());
    }

    @Test
    public void selectAnimatesFirstAndBackReturnsToThePageAndRowItCameFrom() {
        phone.press(Phone.DOWN);
        // This calls keyPressed directly with a single frame, so the animation page 20 is still
        // showing before finishSelection runs.
        phone.engine.keyPressed(Phone.FIRE);
        phone.frames(1);
        assertEquals(20, phone.page());
        phone.finishSelection();
        assertEquals(14, phone.page());
        // From page 14, these presses reach help page 5, whose text starts "Blocks fall".
        phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(5, phone.page());
        assertTrue(Phone.text(phone.current(), phone.current().scrollId).startsWith("Blocks fall"));
        phone.press(Phone.FIRE);
        assertEquals(4, phone.page());
        assertEquals("How to play", phone.selected());
        // Two backs return to page 0 with "Help & About" still selected, the row the walk started
        // from.
        phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
        assertEquals(0, phone.page());
        assertEquals("Help & About", phone.selected());
    }

    @Test
    public void levelPageCountsFromOneToNineAndStartsTheGame() {
        // FIRE on "New game" opens level page 3 at level 1, where only the up arrow shows.
        phone.press(Phone.FIRE);
        MenuPage level = phone.current();
        assertEquals(3, phone.page());
        assertEquals("Level 1", Phone.text(level, level.infoTextId));
        assertTrue(Phone.shown(level, level.upArrowId));
        assertFalse(Phone.shown(level, level.downArrowId));
        // From 1, eight UP presses reach 9. The ninth leaves it at 9, and the up arrow hides.
        phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP);
        assertEquals("Level 9", Phone.text(level, level.infoTextId));
        assertFalse(Phone.shown(level, level.upArrowId));
        phone.press(Phone.DOWN);
        assertEquals("Level 8", Phone.text(level, level.infoTextId));
        assertTrue(Phone.shown(level, level.upArrowId) && Phone.shown(level, level.downArrowId));
        // Starting the game opens game menu page 1 with "End game" selected.
        phone.press(Phone.FIRE);
        assertEquals(1, phone.page());
        assertEquals("End game", phone.selected());
    }

    @Test
    public void newGameFromTheGameMenuAsksFirst() {
        // New game and FIRE at level 1 reach page 1. DOWN and FIRE then ask on page 19 before a
        // new game starts.
        phone.press(Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(19, phone.page());
        // SOFT_RIGHT cancels the question, and two FIREs then reach the level page.
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, phone.page());
        phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals(3, phone.page());
    }

    @Test
    public void helpTextScrollsAndHidesItsArrowsAtTheEnds() {
        // These presses open help page 5, whose scroll offset starts at 0 with only the down arrow
        // shown.
        phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        MenuPage help = phone.current();
        assertEquals(0, help.items[help.scrollId].offset);
        assertFalse(Phone.shown(help, help.upArrowId));
        assertTrue(Phone.shown(help, help.downArrowId));
        phone.press(Phone.DOWN);
        // One DOWN moves the text up by one line unit of font 0.
        assertEquals(-phone.engine.getUnit(0), help.items[help.scrollId].offset);
        // The cap of 50 presses stops the loop if the arrow never hides.
        for (int press = 0; press < 50 && Phone.shown(help, help.downArrowId); press++) {
            phone.press(Phone.DOWN);
        }
        assertTrue(help.items[help.scrollId].offset < 0);
        assertTrue(Phone.shown(help, help.upArrowId));
        assertFalse(Phone.shown(help, help.downArrowId));
        for (int press = 0; press < 50 && Phone.shown(help, help.upArrowId); press++) {
            phone.press(Phone.UP);
        }
        assertEquals(0, help.items[help.scrollId].offset);
        // Back from help, two rows down, then FIRE opens tips page 21, which also starts with only
        // the down arrow.
        phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        MenuPage tips = phone.current();
        assertEquals(21, phone.page());
        assertFalse(Phone.shown(tips, tips.upArrowId));
        assertTrue(Phone.shown(tips, tips.downArrowId));
        phone.press(Phone.DOWN);
        assertTrue(Phone.shown(tips, tips.upArrowId));
    }

    @Test
    public void aboutShowsTheVersion() {
        // About is page 8, and its scroll item holds the version text.
        phone.press(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(8, phone.page());
        assertEquals("Version 1.8.29", Phone.text(phone.current(), phone.current().scrollId));
    }

    @Test
    public void bonusBrowserShowsOneBonusAtATime() {
        // These presses reach bonus page 7.
        phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        MenuPage bonuses = phone.current();
        assertEquals(7, phone.page());
        String first = Phone.text(bonuses, bonuses.scrollId);
        phone.press(Phone.LEFT);
        assertFalse(first.equals(Phone.text(bonuses, bonuses.scrollId)));
        int shown = 0;
        // Exactly one track icon may be shown, the one for the bonus in view.
        for (int icon = 0; icon < bonuses.trackIconIds.length; icon++) {
            shown += Phone.shown(bonuses, bonuses.trackIconIds[icon]) ? 1 : 0;
        }
        assertEquals(1, shown);
        // RIGHT undoes LEFT and shows the first bonus again.
        phone.press(Phone.RIGHT);
        assertEquals(first, Phone.text(bonuses, bonuses.scrollId));
    }

    @Test
    public void endingAGameAsksForANameThatTheTableShows() {
        // New game, level 1 and "End game" lead to name entry page 11.
        phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals(11, phone.page());
        phone.press(Phone.UP, Phone.RIGHT, Phone.UP, Phone.FIRE);
        assertEquals(9, phone.page());
        // The name is stored padded to five characters. Table page 9 lists it in row 1, and the
        // next slot moves from 1 to 2.
        assertEquals("Ba   ", phone.engine.flags.names[0]);
        assertTrue(Phone.text(phone.current(), phone.current().timeTextId).startsWith("1. Ba "));
        assertEquals(2, phone.engine.flags.getSlot());
        phone.press(Phone.FIRE);
        assertEquals(0, phone.page());
    }

    @Test
    public void quitAsksFirstThenEndsTheMidlet() {
        // On the main menu, SOFT_RIGHT opens quit question page 10, and SOFT_RIGHT again cancels
        // it.
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(10, phone.page());
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, phone.page());
        // SOFT_RIGHT and then FIRE confirm quitting: the engine stops running and drops its music
        // player.
        phone.press(Phone.SOFT_RIGHT, Phone.FIRE);
        assertFalse(((Boolean) Phone.field(phone.engine, "running")).booleanValue());
        assertNull(Phone.field(phone.engine, "music"));
    }
}
