/*
 * Places each pooled enemy at a fixed offset from its Wave and lets it fire missiles on a timer
 * with a random chance. readFrom loads the template, including the shot pattern (shots) and the
 * per-frame fire settings (fireFrames). A clone then needs setWave before onAdd. Each update
 * recomputes the position from the wave. In state 0 the enemy may fire, at once or after its
 * attack animation (state 1). Hits go through takeDamage to die, which reports the loss to the
 * wave and plays the death animation in state 2.
 */
package game;

import mojo.DataReader;
import mojo.FixedMath;
import mojo.util.MathUtil;

/**
 * Enemy anchored to its wave at a fixed offset. The state is 0 while idle, 1 while the attack
 * animation plays, and 2 once dying.
 */
public final class EnemySprite extends Sprite {

    private static ObjectPool pool = new ObjectPool();
    private Chooser deathEffect;
    private GameObject deathEffectType;
    private int deathEffectFlag;
    private SoundEffect hitSound;
    private SoundEffect fireSound;
    private int state;
    private int originX;
    private int originY;
    private int fireInterval;
    private int fireChance;
    /**
     * One entry per missile in a volley. Each gives an offset from the enemy and the values passed
     * to launch.
     */
    private SpriteTransform[] shots;
    /**
     * Pairs of fire interval (x) and fire chance (y), chosen by setFrame.
     */
    private Point[] fireFrames;
    private int frameIndex;
    private int deathAnim;
    private int idleAnim;
    private int attackAnim;
    /**
     * Tick the fire interval is measured from. Setting it to tick - baseTick makes the first shot
     * come baseTick ticks early.
     */
    private int lastFireTick;
    private int flashTicks;
    private int baseTick;
    private int health;
    private GameObject bulletType;
    private int points;
    private Wave wave;
    /**
     * World position in 16.16, wave position plus origin, used for drawing, shots and effects.
     */
    private int drawX;
    private int drawY;

    /**
     * Recomputed every update so the enemy follows its wave as it moves. originX and originY are
     * 16.16 values; readFrom shifts them left by 16.
     */
    private void updateOrigin() {
        int x = wave.x + originX;
        int y = wave.y + originY;
        drawX = x;
        drawY = y;
    }

    private void fireBullets() {
        // An empty shots array fires nothing and plays no sound.
        int count = shots.length;
        for (int i = 0; i < count; ++i) {
            SpriteTransform shot = shots[i];
            int m00 = shot.m00;
            int m01 = shot.m01;
            int m10 = shot.m10;
            int m11 = shot.m11;
            int rotation = shot.rotation;
            // When rotation is positive, the first two launch values are rebuilt as radius times
            // the cosine and sine of the angle, jittered by up to rotation either way. m10 and m11
            // are always passed as stored.
            if (rotation > 0) {
                int angle = shot.angle + MathUtil.randomRange(-rotation, rotation);
                int sin = FixedMath.sin(angle);
                int cos = FixedMath.cos(angle);
                m00 = FixedMath.multiply(shot.radius, cos);
                m01 = FixedMath.multiply(shot.radius, sin);
            }
            Missile missile = (Missile) bulletType.getChild();
            missile.setType(32);
            // Missiles start at the shot offset from the enemy's current position.
            int x = drawX + shot.x;
            int y = drawY + shot.y;
            missile.launch(x, y, m00, m01, m10, m11);
            GameScene.instance.addObject(missile);
        }
        if (count > 0) {
            fireSound.play();
        }
    }

    public final void setFrame(int frame) {
        // Requests for the current index, and indices at or past the end of fireFrames, are
        // ignored.
        if (frameIndex != frame && frame < fireFrames.length) {
            frameIndex = frame;
            Point fireFrame = fireFrames[frame];
            fireInterval = fireFrame.x;
            fireChance = fireFrame.y;
            // Restarts the fire timer with the baseTick lead. For example, interval 60 and
            // baseTick 20 give the next check 40 ticks later.
            lastFireTick = GameScene.instance.tick - baseTick;
        }
    }

    @Override
    public final void handleMessage(int message, Object data) {
        if (message == 5) {
            GameObject other = (GameObject) data;
            int type = other.getType();
            if ((type & 16) != 0) {
                Missile missile = (Missile) other;
                int damage = missile.damage;
                takeDamage(damage);
                // Unlike the boss and debris, an enemy always detonates the missile with true,
                // even on a killing hit.
                missile.detonate(true);
            }
        }
        super.handleMessage(message, data);
    }

    public final void setWave(Wave wave) {
        this.wave = wave;
    }

    /**
     * shots and fireFrames are shared by reference. state, frameIndex and the timers are not
     * copied because onAdd resets them. wave is not copied, so setWave must run before onAdd
     * dereferences it.
     */
    @Override
    public final void copyTo(GameObject other) {
        super.copyTo(other);
        EnemySprite enemy = (EnemySprite) other;
        enemy.drawX = drawX;
        enemy.drawY = drawY;
        enemy.originX = originX;
        enemy.originY = originY;
        enemy.idleAnim = idleAnim;
        enemy.attackAnim = attackAnim;
        enemy.deathAnim = deathAnim;
        enemy.baseTick = baseTick;
        enemy.fireInterval = fireInterval;
        enemy.fireChance = fireChance;
        enemy.bulletType = bulletType;
        enemy.points = points;
        enemy.health = health;
        enemy.deathEffectType = deathEffectType;
        enemy.deathEffectFlag = deathEffectFlag;
        enemy.deathEffect = deathEffect;
        enemy.fireSound = fireSound;
        enemy.hitSound = hitSound;
        enemy.shots = shots;
        enemy.fireFrames = fireFrames;
    }

    @Override
    public final void readFrom(DataReader reader) {
        mojo.Sprite sprite = mojo.Sprite.get(reader.readShort());
        blendMode = reader.readByte();
        // Origins are stored in whole pixels and shifted to 16.16 here.
        originX = reader.readShort() << 16;
        originY = reader.readShort() << 16;
        idleAnim = reader.readByte();
        attackAnim = reader.readByte();
        deathAnim = reader.readByte();
        baseTick = reader.readShort();
        fireInterval = reader.readShort();
        fireChance = reader.readShort();
        bulletType = lookup(reader.readShort());
        points = reader.readShort();
        health = reader.readShort();
        deathEffectType = lookup(reader.readShort());
        deathEffectFlag = reader.readShort();
        deathEffect = (Chooser) lookup(reader.readShort());
        fireSound = (SoundEffect) lookup(reader.readShort());
        hitSound = (SoundEffect) lookup(reader.readShort());
        // Each shot entry reads its own fields through SpriteTransform.readFrom, so the counts
        // must match the data exactly.
        int shotCount = reader.readShort();
        shots = new SpriteTransform[shotCount];
        for (int j = 0; j < shotCount; ++j) {
            SpriteTransform shot = new SpriteTransform();
            shot.readFrom(reader);
            shots[j] = shot;
        }
        int frameCount = reader.readShort();
        fireFrames = new Point[frameCount];
        for (int j = 0; j < frameCount; ++j) {
            Point point = new Point();
            fireFrames[j] = point;
            point.x = reader.readShort();
            point.y = reader.readShort();
        }
        setFrameSet(sprite);
    }

    @Override
    public final void onAdd() {
        super.onAdd();
        state = 0;
        startAnim(idleAnim);
        updateOrigin();
        transform.setTranslation(drawX, drawY);
        // Collision is enabled only when the starting frame has a hull, so an enemy without one
        // can't be hit.
        if (frameSet.hasHull(frame)) {
            setCollision(4, 16);
        } else {
            setCollision(0, 0);
        }
        // -1 matches no index, so the first setFrame call always applies.
        frameIndex = -1;
        flashTicks = 0;
        lastFireTick = GameScene.instance.tick - baseTick;
    }

    @Override
    public final void update() {
        switch (state) {
            case 0:
                updateOrigin();
                // A fireChance of 0 turns firing off. Otherwise one check runs per fireInterval
                // ticks, and the timer restarts even when the chance fails.
                if (fireChance != 0
                        && GameScene.instance.tick - lastFireTick >= fireInterval) {
                    lastFireTick = GameScene.instance.tick;
                    if (MathUtil.chance(fireChance)) {
                        // When the idle and attack animations are the same, the volley fires at
                        // once. Otherwise it fires when the attack animation has finished.
                        if (idleAnim == attackAnim) {
                            fireBullets();
                            state = 0;
                        } else {
                            state = 1;
                            startAnim(attackAnim);
                        }
                    }
                }

                break;
            case 1:
                updateOrigin();
                if (!isAnimRunning()) {
                    fireBullets();
                    state = 0;
                    startAnim(idleAnim);
                }

                break;
            case 2:
                // A dying enemy still follows its wave while the death animation plays.
                updateOrigin();
            default:
                break;
        }

        transform.setTranslation(drawX, drawY);
        super.update();
    }

    public final void takeDamage(int damage) {
        // Hits on an enemy already at 0 health or below are ignored, so it scores and dies only
        // once.
        if (health > 0) {
            health -= damage;
            if (health <= 0) {
                die();
                GameScene.instance.addScore(points);
            } else {
                flashTicks = 3;
            }
        }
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

    @Override
    public final boolean isAlive() {
        return health > 0;
    }

    /**
     * Only flashes the enemy for 3 frames. Its firing and state are unchanged.
     */
    public final void stun() {
        flashTicks = 3;
    }

    @Override
    public final GameObject allocate() {
        return new EnemySprite();
    }

    @Override
    public final void recycle() {
        pool.release(this);
    }

    @Override
    public final GameObject getChild() {
        return pool.acquire(this);
    }

    public final void die() {
        // The state 2 guard keeps the effect, the drop and the wave notice from repeating.
        if (state == 2) {
            return;
        }
        Sprite effect = (Sprite) deathEffectType.getChild();
        effect.setPosition(drawX, drawY);
        GameScene.instance.addObject(effect);
        if (MathUtil.chance(deathEffectFlag)) {
            Pickup pickup = (Pickup) deathEffect.pick();
            pickup.launch(drawX, drawY, 0, 0);
            GameScene.instance.addObject(pickup);
        }

        state = 2;
        setCollision(0, 0);
        // Lets the wave count this part as destroyed.
        wave.partDestroyed();
        GameUtil.playSoundOffset(869, 6);
        // A deathAnim of -1 means no death animation. finishAnim holds the current frame.
        if (deathAnim == -1) {
            finishAnim();
        } else {
            startAnim(deathAnim);
        }
    }
}
