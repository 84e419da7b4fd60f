/*
 * Unit checks for engine text lookup and wrapping, for the text resource files, key binding,
 * Navigator event order and MidiPlayer looping and priority. Most tests start a headless phone
 * with Phone.start to get a live GameEngine. They read private fields through Phone.field, which
 * uses reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The rules that the menu jobs rest on.
 */
public class EngineTest {
    @Test
    public void entriesWithoutALanguageSlotFallBackToSlot6() throws Exception {
        GameEngine engine = Phone.start().engine;
        // The unit of font 0 is taken before the language switch, so the test can show that the
        // switch leaves it unchanged.
        int unit = engine.getUnit(0);
        engine.setLanguage(3);
        assertEquals("Oui", engine.getText(19));
        assertEquals(unit, engine.getUnit(0));
        // The width of entry 20 must stay 184 after the switch to language 3.
        assertEquals(184, engine.getWidth(20));
    }

    @Test
    public void textRowsSplitAtTheSeparatorTheyAreGivenAndWrapAtTheWidth() throws Exception {
        GameEngine engine = Phone.start().engine;
        // The wrap width is exactly the width of "one two", so "three" no longer fits on the first
        // row and starts a new one.
        int width = engine.measureText("one two", 0);
        // In Java source "\\n" is the two characters backslash and n. That pair is the separator
        // here, and the text contains it too. The result is three rows, one from the wrap and one
        // from the separator.
        int row = engine.addText("one two three\\nfour", width, "\\n");
        assertArrayEquals(new String[] { "one two", "three", "four" }, engine.getRow(row));
        assertEquals(3 * engine.getUnit(0), engine.getRowHeight(row));
        assertEquals(engine.getUnit(0), engine.getLineHeight(row));
        // This time the separator is a real newline, which the text does not contain, and 1000
        // pixels is too wide to wrap. The backslash pair therefore stays inside the one row.
        row = engine.addText("one\\ntwo", 1000, "\n");
        assertArrayEquals(new String[] { "one\\ntwo" }, engine.getRow(row));
    }

    @Test
    public void everyLanguageHasTheSameTextsFilled() throws Exception {
        // English is the reference: every language file must leave empty exactly the same line
        // numbers.
        List<Integer> empty = emptyTexts("en");
        for (String language : GameData.LANGUAGES) {
            assertEquals(language, empty, emptyTexts(language));
        }
    }

    private static List<Integer> emptyTexts(String language) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(EngineTest.class.getResourceAsStream("/texts_" + language + ".txt"), StandardCharsets.UTF_8));
        List<Integer> empty = new ArrayList<Integer>();
        int id = 0;
        // id counts lines from 0, so at the end it equals the number of lines read.
        for (String line = in.readLine(); line != null; line = in.readLine(), id++) {
            if (line.isEmpty()) {
                empty.add(id);
            }
        }
        // Each text file must have exactly 96 lines.
        assertEquals(language, 96, id);
        return empty;
    }

    @Test
    public void setOptionLeavesTheActionThatHadTheKeyWithoutOne() {
        int[][] table = { { 52, 52 }, { 54, 54 }, { 50, 50 } };
        // Binding key 52 to action 54 clears the key of action 52, which held it, to 0. The third
        // row stays untouched.
        GameEngine.setOption(table, 54, 52);
        assertArrayEquals(new int[][] { { 52, 0 }, { 54, 52 }, { 50, 50 } }, table);
        // Binding an action to the key it already has leaves the row as it was.
        GameEngine.setOption(table, 50, 50);
        assertArrayEquals(new int[] { 50, 50 }, table[2]);
    }

    /**
     * Records every event with the page it went to; event type 5 asks for page 7 and sends a
     * confirm event, and records the page that is shown right after.
     */
    private static final class Recorder implements Screen {
        Navigator navigator;
        List<String> events = new ArrayList<String>();

        public void handleEvent(int page, int type, int value) {
            events.add(page + ":" + type);
            if (type == 5) {
                navigator.showPage(7);
                navigator.sendEvent(1, 0);
                // This records the page id while the handler is still running. It is still 0,
                // which shows that showPage inside a handler is deferred.
                events.add("still " + navigator.pageId);
            }
        }

        public void paint(Graphics g) {
        }

        public void handleCommand(int command) {
        }

        public void tick(int key) {
        }
    }

    @Test
    public void navigatorChangesThePageAfterTheHandlerAndQueuesEventsSentMeanwhile() {
        Recorder screen = new Recorder();
        Navigator navigator = new Navigator(screen);
        screen.navigator = navigator;
        navigator.sendEvent(5, 0);
        // The order checked is: the handler's event, the page seen inside it, -2 to the old page,
        // -3 to page 7, and last the event queued during the handler.
        assertEquals("[0:5, still 0, 0:-2, 7:-3, 7:1]", screen.events.toString());
        screen.events.clear();
        // Called outside a handler, showPage takes effect at once: -2 goes to page 7 and -3 to
        // page 3.
        navigator.showPage(3);
        assertEquals(3, navigator.pageId);
        assertEquals("[7:-2, 3:-3]", screen.events.toString());
    }

    @Test
    public void midiPlayerLoopsAsAskedYieldsToAHigherPriorityAndClosesItsPlayer() throws Exception {
        Phone phone = Phone.start();
        // Turning music off releases the menu's own player, so the test's players are the only
        // ones running.
        phone.engine.flags.setMusicOn(false);
        // the menu's own player closes on the next frame
        phone.frames(1);
        MidiPlayer music = new MidiPlayer();
        music.open("/music.mid");
        music.start(0, 2);
        Player player = (Player) Phone.field(music, "player");
        assertEquals(Player.STARTED, player.getState());
        int[] states = (int[]) Phone.field(music, "states");
        // Each endOfMedia call while loops remain changes states[2], first to 6 and then to 5.
        music.playerUpdate(player, "endOfMedia", null);
        assertEquals(6, states[2]);
        music.playerUpdate(player, "endOfMedia", null);
        assertEquals(5, states[2]);
        // The loop count of -1 must come through unchanged.
        music.start(0, -1);
        assertEquals(-1, ((Integer) Phone.field(music, "loopCount")).intValue());
        // one of higher priority stops it, and it yields while that one plays
        MidiPlayer higher = new MidiPlayer();
        higher.open("/music.mid");
        higher.start(1, -1);
        // Starting a player of priority 1 pushes the priority-0 player back to PREFETCHED.
        assertEquals(Player.PREFETCHED, player.getState());
        // Restarting the lower player while the higher one plays does nothing, and the higher one
        // keeps STARTED.
        music.start(0, -1);
        assertEquals(Player.PREFETCHED, player.getState());
        assertEquals(Player.STARTED, ((Player) Phone.field(higher, "player")).getState());
        higher.close();
        music.close();
        // close leaves the Player CLOSED and clears the field.
        assertEquals(Player.CLOSED, player.getState());
        assertNull(Phone.field(music, "player"));
    }
}
