import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * One item of a page: a frame of an animation, lines of text, or, with neither, a filled panel.
 * x and y are the anchor point; the item draws inside its box of width w and height h around it,
 * and text lines move by the scroll offset within that box.
 *
 * update advances the animation one frame and runs the two effects of the selection animation:
 * a blink (startBlink, blinking while it runs) and a slide out to the left (setState(2)) or to the
 * right (setState(3), sliding while it runs).
 */
public final class ImageLayer {
    private static final int BLINK_FRAMES = 6;
    private static final int SLIDE_FRAMES = 8;
    private static final int SLIDE_STEP = 30;

    public boolean blinking;
    public boolean sliding;

    Animation animation;
    int sequence;
    String[] lines;
    Font font;
    int colour;
    int x, y, w, h;
    int anchor = Graphics.LEFT | Graphics.TOP;
    int layer;
    int offset;

    private GameEngine game;
    private boolean shown = true;
    private int step;
    private int blinkFrames;
    private int slide;
    private int slideFrames;

    public ImageLayer(GameEngine game, Animation image, int x, int y) {
        this.game = game;
        this.animation = image;
        this.x = x;
        this.y = y;
        if (image != null) {
            w = getFrame(0)[2];
            h = getFrame(0)[3];
        }
    }

    /**
     * The region and drawing offset of frame n: {x, y, width, height, dx, dy}.
     */
    public final int[] getFrame(int n) {
        return animation.frames[n];
    }

    final void setText(String text) {
        lines = new String[] { text };
    }

    final void setFont(int entry) {
        font = game.getFont(entry);
        colour = game.getColour(entry);
    }

    /**
     * Shows the lines of a text row of the engine.
     */
    final void setRow(int row) {
        lines = game.getRow(row);
    }

    public final void setShown(boolean shown) {
        this.shown = shown;
    }

    public final boolean isShown() {
        return shown;
    }

    public final void startBlink() {
        blinking = true;
        blinkFrames = BLINK_FRAMES;
    }

    public final void setState(int state) {
        slide = state == 2 ? -SLIDE_STEP : SLIDE_STEP;
        slideFrames = SLIDE_FRAMES;
        sliding = true;
    }

    /**
     * Ends both effects and puts the item back at its place.
     */
    public final void stopAnimation() {
        blinking = false;
        sliding = false;
        shown = true;
        slide = 0;
    }

    /**
     * Starts the animation again at its first frame.
     */
    public final void refresh() {
        step = 0;
    }

    public final void highlight() {
        shown = true;
        refresh();
    }

    final void update() {
        if (animation != null) {
            step = (step + 1) % animation.sequences[sequence].length;
        }
        if (blinking) {
            blinkFrames--;
            shown = blinkFrames % 2 == 0;
            blinking = blinkFrames > 0;
        }
        if (sliding) {
            slideFrames--;
            sliding = slideFrames > 0;
        }
    }

    final void paint(Graphics g) {
        if (!shown) {
            return;
        }
        int left = x + slide * (SLIDE_FRAMES - slideFrames);
        int top = y;
        int[] frame = null;
        if (animation != null) {
            frame = getFrame(animation.sequences[sequence][step]);
            left += frame[4];
            top += frame[5];
        }
        int boxX = left;
        if ((anchor & Graphics.HCENTER) != 0) {
            boxX -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            boxX -= w;
        }
        int boxY = (anchor & Graphics.BOTTOM) != 0 ? top - h : top;
        g.setClip(boxX, boxY, w, h);
        if (frame != null) {
            g.drawRegion(animation.image, frame[0], frame[1], frame[2], frame[3], Sprite.TRANS_NONE, left, top, anchor);
        } else if (lines != null) {
            g.setFont(font);
            g.setColor(colour);
            for (int line = 0; line < lines.length; line++) {
                g.drawString(lines[line], left, top + offset + line * font.getHeight(), anchor);
            }
        } else {
            g.setColor(colour);
            g.fillRect(boxX, boxY, w, h);
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }
}
