/*
 * Shows a text label at a fixed point that stays opaque for a delay after it is added, then fades
 * out over 10 ticks of the scene's tick counter. show fills in the text and timing before the
 * toast is added, and onAdd fixes the end tick.
 */
package game;

import mojo.FontRegistry;
import mojo.TextBuffer;
import mojo.TextDrawer;
import mojo.util.MathUtil;

public final class Toast extends GameObject {
    private TextDrawer label;
    private int textX;
    private int textY;
    private int baseColor;
    private int startTick;
    private int endTick;

    ObjectPool owner;

    public Toast(int size) {
        label = FontRegistry.getFont(size).createRenderable();
    }

    public final void show(TextBuffer textBuffer, int baseColor, int x, int y, int startTick) {
        textX = x;
        textY = y;
        this.baseColor = baseColor;
        this.startTick = startTick;
        label.drawTextBuffer(textBuffer, 0);
    }

    @Override
    public final void onAdd() {
        super.onAdd();
        // startTick acts as a delay: a toast added at tick 100 with startTick 30 gets an endTick
        // of 130.
        endTick = GameScene.instance.tick + startTick;
    }

    @Override
    public final void update() {
        // Before endTick, the clamp keeps the lerp input at 0; at tick 135 it passes 5 of 10.
        int fade = MathUtil.lerp(255, 0, java.lang.Math.max(GameScene.instance.tick - endTick, 0), 10);
        label.setColor(GameUtil.tint(fade, baseColor));
    }

    @Override
    public final void draw() {
        label.setPosition(textX, textY, 48);
    }

    public final boolean isExpired() {
        // Becomes true ten ticks after endTick, when the fade has finished.
        return GameScene.instance.tick - endTick >= 10;
    }
}
