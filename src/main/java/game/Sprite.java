/*
 * Base sprite class: it holds a frame set, a 2D transform, colour, blend mode and the animation
 * counters. startAnim selects a range of frames. update advances the tick, picks the frame and
 * recomputes the pixel bounding box, so subclasses set their translation before calling
 * super.update. draw uses the blend mode and colour, and getShape gives the transformed collision
 * hull, cached for one frame.
 */
package game;

import javax.microedition.khronos.opengles.GL10;

import mojo.FixedMath;
import mojo.GlRenderer;
import mojo.TextureMode;

public class Sprite extends GameObject {

    private static int[] blendFactors = new int[]{1, 771, 1, 1, 1, 0};
    private int currentAnim = -1;
    protected int color = -1;
    private int animTick;
    private int animStart;
    private int animEnd;
    private int frameCount;
    /**
     * True when the frame set has a hitbox. Only then are bounds computed and a hull buffer
     * allocated.
     */
    private boolean visible;
    private mojo.Polygon cacheBuffer;
    private mojo.Polygon cachedBuffer;
    private int cachedTick;
    protected mojo.Transform2D transform = new mojo.Transform2D();
    protected mojo.Sprite frameSet;
    protected int frame;
    protected int blendMode = 0;

    public static void setBlend(GlRenderer r, int mode) {
        // Reads the pair at index mode*2 from blendFactors, so mode must be 0, 1 or 2.
        r.setBlendFunc(blendFactors[mode * 2], blendFactors[mode * 2 + 1]);
    }

    public final void setPosition(int x, int y) {
        transform.setTranslation(x, y);
    }

    @Override
    public void copyTo(GameObject other) {
        super.copyTo(other);
        Sprite sprite = (Sprite) other;
        sprite.transform.copyFrom(transform);
        sprite.color = color;
        sprite.blendMode = blendMode;
        sprite.setFrameSet(frameSet);
    }

    public final void setFrameSet(mojo.Sprite frameSet) {
        this.frameSet = frameSet;
        // A frame set without a hitbox leaves visible false, and updateBounds then does nothing.
        visible = this.frameSet.hasHitbox();
        if (visible && cacheBuffer == null) {
            cacheBuffer = new mojo.Polygon();
        }
    }

    @Override
    public void onAdd() {
        animTick = 0;
    }

    @Override
    public void update() {
        ++animTick;
        int frame = animTick;
        // The tick is capped at animEnd and wrapped by frameCount. For example, frames 4 to 7 with
        // duration 2 give animEnd 7, so ticks 0 to 7 show frames 4 to 7 twice, then the sprite
        // holds frame 7.
        frame = Math.min(frame, animEnd);
        frame = frame % frameCount;
        this.frame = frame + animStart;
        updateBounds();
    }

    protected final boolean isOnScreen(int x, int y) {
        int halfExtent = frameSet.radius >> 16;
        // + binds tighter than >>, so the frame set's centre offset and x are added in 16.16
        // before the shift to pixels.
        int centerX = (frameSet.minX + frameSet.maxX) / 2 + x >> 16;
        int centerY = (frameSet.minY + frameSet.maxY) / 2 + y >> 16;
        // The sprite counts as on screen unless its centre is more than its radius outside the
        // screen.
        return !(centerX < -halfExtent || centerY < -halfExtent || centerX > GameScene.screenWidth + halfExtent || centerY > halfExtent + GameScene.screenHeight);
    }

    @Override
    public void draw() {
        GlRenderer renderer = GlRenderer.instance;
        setBlend(renderer, blendMode);
        frameSet.setColor(color);
        frameSet.selectFrame(frame);
        frameSet.draw(transform);
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setRotation(int rotation) {
        transform.setRotation(rotation);
    }

    public boolean isAlive() {
        return true;
    }

    public final void startAnim(int anim) {
        int start = frameSet.getFrameX(anim);
        int end = frameSet.getFrameY(anim);
        int duration = frameSet.getFrameDuration(anim);
        int frameCount = end - start + 1;
        // A duration of 0 or less leaves animEnd at Integer.MAX_VALUE, so the animation loops and
        // isAnimRunning stays true.
        int animEnd = Integer.MAX_VALUE;
        if (duration > 0) {
            animEnd = duration * frameCount - 1;
        }

        animStart = start;
        this.animEnd = animEnd;
        this.frameCount = frameCount;
        // -1 makes the first update show the start frame.
        this.animTick = -1;
        frame = animStart;
        currentAnim = anim;
    }

    public final void startAnimIfNew(int anim) {
        if (currentAnim != anim) {
            startAnim(anim);
        }
    }

    // recomputes the screen bounds of the hitbox from the current transform
    @Override
    public final void updateBounds() {
        if (visible) {
            mojo.Transform2D m = transform;
            // Shifting the pixel sum left by 15 halves it and converts it to 16.16. This gives the
            // hitbox centre, and below its half size.
            int midX = (frameSet.hitMinX + frameSet.hitMaxX) << 15;
            int midY = (frameSet.hitMinY + frameSet.hitMaxY) << 15;
            int halfW = (frameSet.hitMaxX - frameSet.hitMinX) << 15;
            int halfH = (frameSet.hitMaxY - frameSet.hitMinY) << 15;
            int cx = FixedMath.multiply(m.m00, midX) + FixedMath.multiply(m.m01, midY) + m.tx;
            int cy = FixedMath.multiply(m.m10, midX) + FixedMath.multiply(m.m11, midY) + m.ty;
            // Adding the absolute products of the matrix with the half sizes gives the half
            // extents of an axis-aligned box around the rotated or scaled hitbox.
            int ex = Math.abs(FixedMath.multiply(m.m00, halfW)) + Math.abs(FixedMath.multiply(m.m01, halfH));
            int ey = Math.abs(FixedMath.multiply(m.m11, halfH)) + Math.abs(FixedMath.multiply(m.m10, halfW));
            // Stores the box as pixel min (minX, minY) and max (maxX, maxY).
            minX = cx - ex >> 16;
            minY = cy - ey >> 16;
            maxX = cx + ex >> 16;
            maxY = cy + ey >> 16;
        }
    }

    public final mojo.Sprite getFrameSet() {
        return frameSet;
    }

    public final void finishAnim() {
        // With animEnd 0, the current frame stays and isAnimRunning turns false.
        animEnd = 0;
        animStart = frame;
    }

    public final boolean isAnimRunning() {
        return animTick < animEnd;
    }

    @Override
    public final mojo.Polygon getShape() {
        // The hull is transformed at most once per frame.
        if (cachedTick == GameApp.frameCount) {
            return cachedBuffer;
        } else {
            cachedTick = GameApp.frameCount;
        }
        // No shape is returned when flags is 0 or the current frame has no hull.
        if (flags == 0) {
            cachedBuffer = null;
        } else if (!frameSet.hasHull(frame)) {
            cachedBuffer = null;
        } else {
            cachedBuffer = cacheBuffer;
            // The hull is written into cacheBuffer, which belongs to this sprite, so callers get
            // the same object each time.
            frameSet.transformHull(cacheBuffer, frame, transform);
        }

        return cachedBuffer;
    }

    public final void drawBlended() {
        GlRenderer renderer = GlRenderer.instance;
        // Draws the frame with an additive texture mode and colour -1 for the hit flash, then
        // restores MODULATE so later sprites draw normally.
        renderer.setTexEnv(0, TextureMode.ADD);
        renderer.setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        frameSet.setColor(-1);
        frameSet.selectFrame(frame);
        frameSet.draw(transform);
        renderer.setTexEnv(0, TextureMode.MODULATE);
    }
}
