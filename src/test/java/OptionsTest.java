/*
 * Checks each entry of options page 2 through the running MIDlet. Before each test, UP, UP and
 * FIRE from the main menu open that page. The rows from the top are sound, country, language,
 * music and reset, with vibration and keys reached by wrapping upward from sound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/**
 * The entries of the options page, pressed through the running MIDlet.
 */
public class OptionsTest {
    private Phone phone;

    @Before
    public void openOptions() throws InterruptedException {
        phone = Phone.start();
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(2, phone.page());
    }

    @Test
    public void soundAsksTheFirstTimeAndThenTogglesAtOnce() {
        // The first FIRE on the sound row opens question page 12. Answering it turns sound off and
        // shows page 0.
        phone.press(Phone.FIRE);
        assertEquals(12, phone.page());
        phone.press(Phone.FIRE);
        assertEquals(0, phone.page());
        assertFalse(phone.engine.flags.isSoundOn());
        // FIRE on page 0 opens options again, where the row now reads "Sound off". The next FIRE
        // toggles it back at once, without asking.
        phone.press(Phone.FIRE);
        assertEquals("Sound off", phone.selected());
        phone.press(Phone.FIRE);
        assertEquals(2, phone.page());
        assertEquals("Sound on", phone.selected());
    }

    @Test
    public void languageChangesTheTextsAtOnceAndEveryPageAfterARestart() throws Exception {
        // These presses reach the language row and step it until the row shows German. One more
        // FIRE switches the text to Spanish at once.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals("Sprache Deutsch", phone.selected());
        phone.press(Phone.FIRE);
        assertEquals("Idioma Español", phone.selected());
        phone.press(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT, Phone.FIRE);
        // After the restart, the main menu and its soft label are in Spanish, so the language was
        // read back from the record store.
        phone = phone.restart();
        assertEquals("Nueva partida", phone.selected());
        assertEquals("Salir", Phone.text(phone.current(), phone.current().valueId));
    }

    @Test
    public void countryListShowsTheFlagOfItsRowAndKeepsTheChoice() {
        // DOWN and FIRE open country list page 13, which starts on "United Kingdom".
        phone.press(Phone.DOWN, Phone.FIRE);
        MenuPage countries = phone.current();
        assertEquals(13, phone.page());
        assertEquals("United Kingdom", phone.selected());
        phone.press(Phone.DOWN);
        // Only the flag of the selected row is shown.
        assertTrue(Phone.shown(countries, countries.pickIds[1]));
        assertFalse(Phone.shown(countries, countries.pickIds[0]));
        phone.press(Phone.FIRE);
        assertEquals(2, phone.page());
        // Choosing returns to page 2 and sets the choice to 33. Reopening the list shows "France"
        // selected.
        assertEquals(33, phone.engine.getChoice());
        phone.press(Phone.FIRE);
        assertEquals("France", phone.selected());
    }

    @Test
    public void musicEntryClosesThePlayerAndStartsANewOne() {
        // The engine holds a music player while music is on.
        MidiPlayer first = (MidiPlayer) Phone.field(phone.engine, "music");
        assertNotNull(first);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("Music off", phone.selected());
        // Turning music off closes the player and clears the field.
        assertNull(Phone.field(phone.engine, "music"));
        phone.press(Phone.FIRE);
        assertEquals("Music on", phone.selected());
        MidiPlayer second = (MidiPlayer) Phone.field(phone.engine, "music");
        // Turning music on creates a new player, started with a loop count of -1.
        assertNotSame(first, second);
        assertEquals(Player.STARTED, ((Player) Phone.field(second, "player")).getState());
        assertEquals(-1, ((Integer) Phone.field(second, "loopCount")).intValue());
    }

    @Test
    public void resetEmptiesTheHighScoreTable() {
        // This puts "Anna" in the table directly, without pressing through a game.
        phone.engine.saveName(1, "Anna");
        phone.engine.commitName();
        // Four DOWN presses reach the reset row, and FIRE opens question page 15.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(15, phone.page());
        phone.press(Phone.FIRE);
        assertEquals(0, phone.page());
        assertFalse(phone.engine.getTimeText().contains("Anna"));
        // Confirming empties the names and sets the next slot back to 1.
        assertEquals(1, phone.engine.flags.getSlot());
    }

    @Test
    public void vibrationTurnsOn() {
        // From the first row, UP wraps to Keys and a second UP reaches vibration.
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals("Vibration on", phone.selected());
        assertTrue(phone.engine.isEffectOn());
    }

    @Test
    public void keysBindEachActionAndLeaveTheOneThatHadTheKeyWithout() {
        // Keys submenu page 16: FIRE on its first row switches turning to the left.
        phone.press(Phone.UP, Phone.FIRE);
        assertEquals(16, phone.page());
        phone.press(Phone.FIRE);
        assertEquals("Turn: left", phone.selected());
        assertTrue(phone.engine.flags.turnLeft);
        // DOWN and FIRE open key table page 17, and DOWN selects row 1, shown as "Right".
        phone.press(Phone.DOWN, Phone.FIRE);
        MenuPage keys = phone.current();
        assertEquals(17, phone.page());
        phone.press(Phone.DOWN);
        assertEquals(1, keys.selected);
        // Pressing '4' binds code 52 to row 1, and row 0 loses that key, shown as "_".
        phone.press('4');
        assertEquals("Right 4", Phone.text(keys, keys.textIds[1]));
        assertEquals("Left _", Phone.text(keys, keys.textIds[0]));
        // Back on row 0, RIGHT makes it read "Left 6".
        phone.press(Phone.UP, Phone.RIGHT);
        assertEquals("Left 6", Phone.text(keys, keys.textIds[0]));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(16, phone.page());
        // After SOFT_RIGHT, the bindings appear in the stored table: row 0 has 54 and row 1 has
        // 52.
        assertEquals(54, phone.engine.flags.optionTable[0][1]);
        assertEquals(52, phone.engine.flags.optionTable[1][1]);
    }

    @Test
    public void leavingKeysWithAnActionWithoutAKeyAsksAndCanRestoreTheDefaults() {
        // These presses reach question page 18 when the key page is left.
        phone.press(Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.SOFT_RIGHT);
        assertEquals(18, phone.page());
        assertEquals(53, phone.engine.flags.optionTable[4][1]);
        // Clearing row 4 by hand checks that restoring the defaults also refills rows left without
        // a key.
        phone.engine.flags.optionTable[4][1] = 0;
        phone.press(Phone.FIRE);
        assertEquals(0, phone.page());
        // Confirming restores every default binding and shows page 0.
        assertEquals(52, phone.engine.flags.optionTable[0][1]);
        assertEquals(53, phone.engine.flags.optionTable[4][1]);
    }
}
