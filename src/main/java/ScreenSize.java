/**
 * The size of the screen in pixels, set by the engine once the canvas is full screen.
 */
public final class ScreenSize {
    public static int width;
    public static int height;
}
