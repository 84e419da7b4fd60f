/*
 * Keeps the player's settings and a five-row high-score table in memory and stores them as one
 * record. load reads record 1 field by field, and save writes the same fields in the same order,
 * so the two methods must change together. Only the bound-key column of optionTable is stored, one
 * int per row. The action column always comes from defaultOptions. Any exception is printed and
 * swallowed, so a load that fails partway keeps the fields it had already read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The player's settings and the names of the high-score table, kept in the record store
 * "settings" as one record.
 */
public final class Settings {
    private static final String STORE = "settings";
    /**
     * Rows of the high-score table.
     */
    static final int SLOTS = 5;

    /**
     * Per action of GameData.SELECTABLE_KEYS a row {action, bound key}; 0 is no key.
     */
    public int[][] optionTable = defaultOptions();
    public boolean turnLeft;
    int level = 1;
    boolean soundOn = true;
    boolean musicOn = true;
    int language;
    int slot = 1;
    int choice = GameData.CHOICE_IDS[0];
    boolean effectOn;
    String[] names = new String[SLOTS];
    long[] times = new long[SLOTS];

    public Settings() {
        // Each name starts as an empty string so that save can pass every entry to writeUTF, which
        // throws on null.
        for (int index = 0; index < SLOTS; index++) {
            names[index] = "";
        }
    }

    /**
     * Each action bound to its own key.
     */
    static int[][] defaultOptions() {
        // There is one row per selectable key, so the stored record holds one int per entry of
        // GameData.SELECTABLE_KEYS.
        int[][] table = new int[GameData.SELECTABLE_KEYS.length][];
        for (int row = 0; row < table.length; row++) {
            // Both columns start equal, so key 52 gives the row {52, 52}.
            table[row] = new int[] { GameData.SELECTABLE_KEYS[row], GameData.SELECTABLE_KEYS[row] };
        }
        return table;
    }

    public final int getLevel() {
        return level;
    }

    public final boolean isSoundOn() {
        return soundOn;
    }

    public final void setSoundOn(boolean on) {
        soundOn = on;
    }

    public final boolean isMusicOn() {
        return musicOn;
    }

    public final void setMusicOn(boolean on) {
        musicOn = on;
    }

    public final int getLanguage() {
        return language;
    }

    /**
     * The row of the high-score table that the next name goes to, from 1.
     */
    public final int getSlot() {
        return slot;
    }

    /**
     * Reads the stored record; without one the defaults stay.
     */
    final void load() {
        try {
            // The second argument true creates the store when it does not exist yet, so a first
            // run reads nothing and keeps the defaults.
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                level = in.readInt();
                soundOn = in.readBoolean();
                musicOn = in.readBoolean();
                language = in.readInt();
                slot = in.readInt();
                choice = in.readInt();
                effectOn = in.readBoolean();
                turnLeft = in.readBoolean();
                // The loop count comes from optionTable.length and not from the record. A record
                // written with a different number of rows would be misread from here on.
                for (int row = 0; row < optionTable.length; row++) {
                    optionTable[row][1] = in.readInt();
                }
                for (int index = 0; index < SLOTS; index++) {
                    names[index] = in.readUTF();
                    times[index] = in.readLong();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(level);
            out.writeBoolean(soundOn);
            out.writeBoolean(musicOn);
            out.writeInt(language);
            out.writeInt(slot);
            out.writeInt(choice);
            out.writeBoolean(effectOn);
            out.writeBoolean(turnLeft);
            for (int row = 0; row < optionTable.length; row++) {
                // Only column 1 is written, in row order, which matches the read loop in load.
                out.writeInt(optionTable[row][1]);
            }
            for (int index = 0; index < SLOTS; index++) {
                out.writeUTF(names[index]);
                out.writeLong(times[index]);
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The first save adds the record, and in a new store it gets id 1. Later loads and the
            // setRecord below rely on that id.
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
