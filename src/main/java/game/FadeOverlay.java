/*
 * Fills the whole surface with a colour whose alpha byte moves from a start value to an end value,
 * one step per update, and reports when that run is over. start must set the values before the
 * object is updated or drawn.
 */
package game;

import mojo.AppHost;
import mojo.GlRenderer;
import mojo.SpriteRenderer;
import mojo.util.MathUtil;

public final class FadeOverlay extends GameObject {
    private int fromAlpha;
    private int toAlpha;
    private int duration;
    private int elapsed;
    private int alpha;
    private boolean loop;

    public final void start(int fromAlpha, int toAlpha, int duration, boolean isLooped) {
        loop = isLooped;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        this.duration = duration;
        alpha = fromAlpha;
        elapsed = 0;
    }

    @Override
    public final void update() {
        // With duration 30, elapsed runs from 0 to 30, so 31 updates interpolate before this
        // branch is reached and alpha then holds its last value.
        if (elapsed > duration) {
            if (loop) {
                // Only a fade started with the loop flag removes itself here; otherwise the
                // overlay stays and keeps drawing at its final alpha.
                GameScene.instance.removeObject(this);
            }

        } else {
            alpha = MathUtil.lerp(fromAlpha, toAlpha, elapsed, duration);
            elapsed++;
        }
    }

    @Override
    public final void draw() {
        int w = AppHost.getSurfaceWidth();
        int h = AppHost.getSurfaceHeight();
        Sprite.setBlend(GlRenderer.instance, 0);
        SpriteRenderer g2d = AppHost.getGlWrapper();
        // Alpha goes into the top byte and the colour bits stay zero; for example 128 gives
        // 0x80000000.
        g2d.setColorWithAlpha(alpha << 24);
        g2d.fillRect(0, 0, w, h);
    }

    public final boolean isFinished() {
        return elapsed > duration;
    }

}
