/**
 * The argument of a start request of MidiPlayer: the priority in the upper 16 bits and the loop
 * count in the lower 16 bits, so that a loop count of -1 (forever) survives the packing.
 */
public final class SoundFlags {
    public static int pack(int priority, int loopCount) {
        return (priority << 16) | (loopCount & 0xFFFF);
    }

    public static int getPriority(int flags) {
        return flags >> 16;
    }

    public static int getLoopCount(int flags) {
        return (short) flags;
    }
}
