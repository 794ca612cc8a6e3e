/*
 * One-shot animated sprite recycled through a static pool shared by every instance. readFrom sets
 * the frame set and blend mode 1, getChild takes an instance from the pool, and copyTo gives it
 * this frame set. onAdd starts animation 0, and update removes the sprite from the scene and
 * releases it once that animation stops.
 */
package game;

import mojo.DataReader;

public final class PoolableSprite extends Sprite {
    private static ObjectPool pool = new ObjectPool();

    @Override
    public final void copyTo(GameObject child) {
        super.copyTo(child);
        ((PoolableSprite) child).setFrameSet(frameSet);
    }

    @Override
    public final void readFrom(DataReader reader) {
        setFrameSet(mojo.Sprite.get(reader.readShort()));
        blendMode = 1;
    }

    @Override
    public final void onAdd() {
        super.onAdd();
        startAnim(0);
    }

    @Override
    public final void update() {
        // Removal comes before release, so a pooled sprite is no longer in the scene when it is
        // handed out again.
        if (!isAnimRunning()) {
            GameScene.instance.removeObject(this);
            pool.release(this);
        } else {
            // The base update runs only while the animation is running.
            super.update();
        }
    }

    @Override
    public final GameObject allocate() {
        return new PoolableSprite();
    }

    @Override
    public final void recycle() {
        pool.release(this);
    }

    @Override
    public final GameObject getChild() {
        return pool.acquire(this);
    }
}
