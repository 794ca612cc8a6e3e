/*
 * Fades a full-surface overlay over another screen. start records the screen and the alpha range,
 * update steps the alpha from start to end over 14 updates, and then it hands control back through
 * setPhase(2, fromScreen). When reverse is set, the covered screen keeps updating under the fade.
 */
package game;

import mojo.AppHost;
import mojo.SpriteRenderer;
import mojo.util.MathUtil;

public final class FadeTransition extends InputAdapter {

    InputAdapter fromScreen;

    boolean reverse;

    private int startValue;

    private int endValue;

    private int duration;

    private int elapsed;

    private int current;

    public final void start(InputAdapter screen, int startAlpha, int endAlpha, int steps) {
        fromScreen = screen;
        startValue = startAlpha;
        endValue = endAlpha;
        elapsed = 0;
        // the step count passed in is not used; the fade always takes 13 steps
        duration = 13;
        current = startValue;
    }

    @Override
    public final void update() {
        // elapsed runs 0 to 13 here, and its last value yields endValue; the next update ends the
        // fade.
        if (elapsed > duration) {
            // Cleared on finish; start sets it again, so start must be called before each reuse.
            duration = 0;
            setPhase(2, fromScreen);
        } else {
            if (reverse) {
                fromScreen.update();
            }
            current = MathUtil.lerp(startValue, endValue, elapsed, duration);
            elapsed++;
        }
    }

    @Override
    public final void draw() {
        fromScreen.draw();
        int width = AppHost.getSurfaceWidth();
        int height = AppHost.getSurfaceHeight();
        SpriteRenderer renderer = AppHost.getGlWrapper();
        // The alpha goes into the top byte over zero colour bits, so the overlay is black at that
        // opacity.
        renderer.setColorWithAlpha(current << 24);
        renderer.fillRect(0, 0, width, height);
    }
}
