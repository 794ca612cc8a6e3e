/*
 * Shows image 4 centred on screen. Its tint fades in over the first 100 scene ticks, and after
 * that its size pulses by looping scale curve 850 on the ticks since the fade ended. onAdd records
 * the start tick and calls update once, so the first draw already has a colour.
 */
package game;

import mojo.Buffer;
import mojo.Curve;
import mojo.Transform2D;
import mojo.util.MathUtil;
import mojo.util.Resources;

public final class EndBanner extends GameObject {
    private int centerX;
    private int centerY;
    private int startTick;
    private Buffer sprite;
    private Curve scaleCurve;
    private Transform2D scaling = new Transform2D();

    @Override
    public final void onAdd() {
        super.onAdd();
        this.centerX = GameScene.screenWidth / 2;
        this.centerY = GameScene.screenHeight / 2;
        this.scaling.setIdentity();
        this.startTick = GameScene.instance.tick;
        this.sprite = Resources.getImage(4);
        this.scaleCurve = (Curve) ObjectFactory.getType(850);
        this.update();
    }

    @Override
    public final void update() {
        int elapsed = GameScene.instance.tick - this.startTick;
        // Brightness is capped at 100 ticks; at 50 ticks the lerped level is about 127, and from
        // 100 on it stays at 255.
        int color = GameUtil.replicateChannel(MathUtil.lerp(0, 255, Math.min(elapsed, 100), 100));

        this.sprite.setColor(color);

        // After the fade-in, loop the scale curve
        if (elapsed > 100) {
            int endKey = this.scaleCurve.getEndKey();
            // Modulo endKey makes the curve repeat; for example, with endKey 40 and elapsed 150 it
            // samples key 10.
            int[] values = this.scaleCurve.evaluate((elapsed - 100) % endKey);
            this.scaling.setUniformScale(values[0]);
        }
    }

    @Override
    public final void draw() {
        this.sprite.draw(this.centerX, this.centerY, 48, this.scaling);
    }
}
