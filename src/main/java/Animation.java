import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * An image cut into frames, with animations that list frames in the order they are shown.
 *
 * An .anu file is a list of whole numbers apart by white space: the frame count, then for each
 * frame x, y, width and height of its region in the image and the offset dx, dy at which it is
 * drawn; then the animation count, and for each animation its length followed by that many frame
 * indices. An image without an .anu file has one frame, the whole image, and one animation.
 */
public final class Animation {
    public Image image;
    /**
     * Per frame {x, y, width, height, dx, dy}.
     */
    public int[][] frames;
    public int[][] sequences;

    public Animation(Image image, InputStream anu) throws IOException {
        this.image = image;
        if (anu == null) {
            frames = new int[][] { { 0, 0, image.getWidth(), image.getHeight(), 0, 0 } };
            sequences = new int[][] { { 0 } };
            return;
        }
        frames = new int[readInt(anu)][6];
        for (int frame = 0; frame < frames.length; frame++) {
            for (int value = 0; value < 6; value++) {
                frames[frame][value] = readInt(anu);
            }
        }
        sequences = new int[readInt(anu)][];
        for (int index = 0; index < sequences.length; index++) {
            sequences[index] = new int[readInt(anu)];
            for (int step = 0; step < sequences[index].length; step++) {
                sequences[index][step] = readInt(anu);
            }
        }
        anu.close();
    }

    private static int readInt(InputStream in) throws IOException {
        int c = in.read();
        while (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
            c = in.read();
        }
        if (c == -1) {
            throw new IOException("end of .anu file");
        }
        boolean negative = c == '-';
        if (negative) {
            c = in.read();
        }
        int result = 0;
        while (c >= '0' && c <= '9') {
            result = result * 10 + c - '0';
            c = in.read();
        }
        return negative ? -result : result;
    }
}
