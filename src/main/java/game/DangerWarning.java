/*
 * Shows a centred warning bar with a text label whose shared alpha pulses along a curve, then
 * removes itself after a fixed number of updates. onAdd resets the counter and renders the label
 * once, update counts frames, and draw samples the curve at the current frame.
 */
package game;

import mojo.AppHost;
import mojo.Buffer;
import mojo.Curve;
import mojo.FontRegistry;
import mojo.TextDrawer;
import mojo.util.Resources;

public final class DangerWarning extends GameObject {
    private int frames;
    private Buffer bar;
    private Curve pattern;
    private TextDrawer label;

    @Override
    public final void onAdd() {
        super.onAdd();
        frames = 0;
        bar = Resources.getImage(0);
        pattern = (Curve) ObjectFactory.getType(843);
        label = FontRegistry.getFont(13).createRenderable();
        label.drawText(AppHost.resolveString("DANGER"), 0);
    }

    @Override
    public final void update() {
        frames++;
        // The check runs after the increment, so removal happens on the 151st update.
        if (frames > 150) {
            GameScene.instance.removeObject(this);
        }
    }

    @Override
    public final void draw() {
        int t = frames % pattern.getEndKey();
        // The curve's first component is scaled to the 0 to 255 range; for example 32768 becomes
        // 32768 * 255 / 65536 = 127.
        int alpha = pattern.evaluate(t)[0] * 255 / 65536;
        alpha = GameUtil.replicateChannel(alpha);

        int x = GameScene.screenWidth / 2;
        int y = GameScene.screenHeight / 2;
        bar.setColor(alpha);
        bar.draw(x, y, 48, GameUtil.sharedTransform);
        label.setColor(alpha);
        label.setPosition(x, y, 48);
    }

}
