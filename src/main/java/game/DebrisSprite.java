/*
 * Moves a pooled debris piece in a straight line while it spins, and removes it once it has been
 * on screen and left, or once it is shot to death. init sets its motion and must run before onAdd
 * places it. Missile hits subtract health, and a kill may drop a pickup, adds the points and calls
 * explode. explode spawns the death effect, disables collision and either plays death animation 1
 * (state 1, removed when it ends) or removes the piece at once.
 */
package game;

import mojo.DataReader;
import mojo.util.MathUtil;

public final class DebrisSprite extends Sprite {

    private static ObjectPool pool = new ObjectPool();
    private int baseSpeed;
    private int health;
    int points;
    private GameObject deathSprite;
    private int state;
    private int x;
    private int y;
    private int velocityX;
    private int velocityY;
    private int rotation;
    private int spinSpeed;
    private int flashTicks;
    /**
     * Becomes true the first time the piece is on screen. Debris spawned off screen is kept until
     * it has entered the screen at least once.
     */
    private boolean wasVisible;
    private short dropChance;

    public final void init(int x, int y, int velocityX, int velocityY, int dropChance) {
        wasVisible = false;
        this.x = x;
        this.y = y;
        int speed = baseSpeed;
        // horizontal speed stays zero
        this.velocityX = 0 / 100;
        speed = baseSpeed;
        // velocityY is a percentage of baseSpeed. For example, baseSpeed 150 and velocityY 2<<16
        // give 3<<16 per tick.
        this.velocityY = (speed * velocityY) / 100;
        // The cast to short keeps only the low 16 bits, so values outside -32768..32767 wrap.
        this.dropChance = (short) dropChance;
        rotation = 0;
        // Random spin in the range -2287..2287 per tick, scaled by baseSpeed percent, so faster
        // debris spins faster.
        spinSpeed = (baseSpeed * MathUtil.randomRange(-2287, 2287)) / 100;
    }

    @Override
    public final void handleMessage(int message, Object data) {
        if (message == 5) {
            GameObject other = (GameObject) data;
            int type = other.getType();
            if ((type & 16) != 0) {
                Missile missile = (Missile) other;
                int damage = missile.damage;
                health -= damage;
                if (health <= 0) {
                    if (MathUtil.chance(dropChance)) {
                        // The dropped pickup comes from a fixed object type rather than from data
                        // on this debris.
                        GameObject crate = ObjectFactory.getObject(6);
                        Pickup drop1 = (Pickup) crate.getChild();
                        drop1.launch(x, y, 0, 0);
                        GameScene.instance.addObject(drop1);
                    }

                    GameScene.instance.addScore(points);
                    explode();
                } else {
                    flashTicks = 3;
                }
                // Tells the missile whether the debris survived the hit.
                missile.detonate(health > 0);
            }
        }
        super.handleMessage(message, data);
    }

    @Override
    public final void copyTo(GameObject other) {
        super.copyTo(other);
        DebrisSprite clone = (DebrisSprite) other;
        clone.baseSpeed = baseSpeed;
        clone.health = health;
        clone.points = points;
        // Motion, spin and dropChance are not cloned, because init sets them.
        clone.deathSprite = deathSprite;
    }

    @Override
    public final void readFrom(DataReader reader) {
        int resource = reader.readShort();
        mojo.Sprite sprite = mojo.Sprite.get(resource);
        color = reader.readInt();
        baseSpeed = reader.readShort();
        health = reader.readShort();
        points = reader.readShort();
        int effect = reader.readShort();
        deathSprite = ObjectFactory.getObject(effect);
        setFrameSet(sprite);
    }

    @Override
    public final void onAdd() {
        super.onAdd();
        // setCollision is called again here because explode sets it to 0,0 and pooled instances
        // are reused.
        setCollision(8, 16);
        state = 0;
        startAnim(0);
        transform.setTranslation(x, y);
        flashTicks = 0;
    }

    @Override
    public final void update() {
        // Movement and spin continue in every state, so the debris keeps drifting while its death
        // animation plays.
        x += velocityX;
        y += velocityY;
        rotation += spinSpeed;
        transform.setRotation(rotation);
        transform.setTranslation(x, y);
        switch (state) {
            case 0:
                boolean visible = isOnScreen(x, y);
                // Removes the piece only on the step from visible to not visible, so a piece still
                // waiting to enter the screen survives.
                if (wasVisible && !visible) {
                    GameScene.instance.removeObject(this);
                    pool.release(this);
                    return;
                }

                wasVisible |= visible;
                break;
            case 1:
                if (!isAnimRunning()) {
                    GameScene.instance.removeObject(this);
                    pool.release(this);
                    return;
                }
                break;
            default:
                break;
        }

        super.update();
    }

    @Override
    public final void draw() {
        if (flashTicks > 0) {
            --flashTicks;
            drawBlended();
        } else {
            super.draw();
        }
    }

    public final void explode() {
        // The state 1 guard means a second kill or explode call spawns no second effect or sound.
        if (state == 1) {
            return;
        }
        // Points are zeroed so the piece cannot score again.
        points = 0;
        setCollision(0, 0);
        Sprite explosion = (Sprite) deathSprite.getChild();
        explosion.setPosition(x, y);
        GameScene.instance.addObject(explosion);
        state = 1;
        GameUtil.playSoundOffset(869, 6);
        // Debris whose frame set has only one frame has no death animation, so it is removed
        // straight away.
        if (getFrameSet().getFrameCount() > 1) {
            startAnim(1);
        } else {
            GameScene.instance.removeObject(this);
            pool.release(this);
        }
    }

    @Override
    public final GameObject allocate() {
        return new DebrisSprite();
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
