/*
 * Moves a pooled, rotating sprite with capped downward acceleration and removes it once it fails
 * an expanded bounds test, returning it to a static pool. readFrom loads its fields, copyTo
 * duplicates them into pooled instances, and getChild hands out such instances. explode spawns a
 * child of the spawn target at the current position, then removes and recycles the pickup.
 */
package game;

import mojo.AppHost;
import mojo.DataReader;

public final class Pickup extends Sprite {
    private static ObjectPool pool = new ObjectPool();
    String name;
    short[] shape;
    private int id;
    private int kind;
    private GameObject spawnTarget;
    private int x;
    private int y;
    private int velocityX;
    private int velocityY;
    private int angle;

    @Override
    public final void copyTo(GameObject that) {
        super.copyTo(that);
        Pickup pickup = (Pickup) that;
        pickup.id = id;
        pickup.name = name;
        // The copy gets the same shape array, not a clone.
        pickup.shape = shape;
        pickup.kind = kind;
        pickup.spawnTarget = spawnTarget;
        pickup.x = x;
        pickup.y = y;
        pickup.velocityX = velocityX;
        pickup.velocityY = velocityY;
        pickup.angle = angle;
    }

    public final void launch(int startX, int startY, int unusedFirst, int unusedSecond) {
        x = startX;
        y = startY;
        velocityX = 0;
        velocityY = 0;
        // Velocity is zeroed, so motion starts from rest; onAdd later applies the stored position
        // to the transform.
        GameScene.instance.level.attach(this);
    }

    @Override
    public final void readFrom(DataReader reader) {
        // Fields are read in a fixed order (id byte, name string, shape, sprite id, kind, spawn
        // target id), and the data must match that order.
        id = reader.readUnsignedByte();
        name = AppHost.resolveString(reader.readString());
        shape = reader.readShortArray();
        mojo.Sprite sprite = mojo.Sprite.get(reader.readShort());
        kind = reader.readShort();
        spawnTarget = ObjectFactory.getObject(reader.readShort());
        setFrameSet(sprite);
    }

    @Override
    public final void onAdd() {
        super.onAdd();
        setCollision(64, 0);
        startAnim(0);
        transform.setTranslation(x, y);
    }

    @Override
    public final void update() {
        int cap = 3 << 16;
        // Vertical speed grows by 2048 per update and stops at 196608 (3 << 16), which it reaches
        // after 96 updates.
        velocityY = Math.min(velocityY + 2048, cap);
        x += velocityX;
        y += velocityY;
        angle += 3431;
        int padding = 30 << 16;
        if (!GameScene.inBounds(x - padding, y - padding, x + padding * 2, y + padding * 2)) {
            GameScene.instance.removeObject(this);
            // The instance goes back to the pool right after leaving the scene, so a later
            // getChild can reuse it.
            pool.release(this);
        } else {
            transform.setRotation(angle);
            transform.setTranslation(x, y);
            super.update();
        }
    }

    public final int getId() {
        return id;
    }

    public final void explode() {
        // The spawn target supplies a fresh instance placed at the impact point. This pickup
        // then leaves the scene and goes back to the pool.
        Sprite explosion = (Sprite) spawnTarget.getChild();
        explosion.setPosition(x, y);
        GameScene.instance.addObject(explosion);
        GameScene.instance.removeObject(this);
        pool.release(this);
        GameUtil.playSound(853);
    }

    @Override
    public final GameObject allocate() {
        return new Pickup();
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
