/*
 * A pooled projectile sprite whose positions count 65536 per pixel. launch stores position and
 * velocity, and onAdd applies them; for type 1 it also turns the acceleration values into homing
 * settings. update moves the missile each tick and, for homing missiles, steers toward a target
 * every cooldown ticks. The missile goes back to the shared pool when it detonates, outlives
 * maxAge or leaves the scene bounds. It listens to its target, and an onEvent with id 4 clears
 * that target.
 */
package game;

import mojo.DataReader;
import mojo.FixedMath;
import mojo.util.MathUtil;

public final class Missile extends Sprite {
    /**
     * Adds speedScale/8 of the launch velocity; 0 leaves it unchanged and 8 doubles it.
     */
    static int speedScale;
    /**
     * One pool for all missiles: getChild takes from it, and detonate, recycle and out-of-bounds
     * removal return to it.
     */
    private static ObjectPool pool = new ObjectPool();
    int damage;
    private int x;
    private int y;
    private int velocityX;
    private int velocityY;
    private int ax;
    private int ay;
    private int startTick;
    private int steer;
    private int type;
    private int maxAge;
    private int lastRetarget;
    private int cooldown;
    private int homingRadius;
    private int minFlight;
    private int maxTurn;
    private GameObject spawnPool;
    private Sprite tracked;

    /**
     * Missiles flagged 32 call markHit(16) and target the player. Others pick the object flagged
     * with any of bits 2, 4 or 8 that has the smallest weighted distance; dead candidates get 1000
     * added, so a live one within that margin wins. Returns null when nothing matches.
     */
    private Sprite findTarget() {
        Sprite best;

        if (this.getType() == 32) {
            this.markHit(16);
            best = GameScene.instance.player;
        } else {
            int count = GameScene.instance.getObjectCount();
            GameObject[] objs = GameScene.instance.getObjects();
            best = null;
            int i = 0;

            for (int bestDist = Integer.MAX_VALUE; i < count; i++) {
                GameObject obj = objs[i];
                int dist;

                if ((obj.getType() & 14) != 0) {
                    Sprite candidate = (Sprite) obj;
                    // Horizontal distance weighs three times as much as vertical
                    dist = (Math.abs(candidate.transform.tx - this.x) >> 16) * 3;
                    dist += Math.abs(candidate.transform.ty - this.y) >> 16;
                    if (!candidate.isAlive()) dist += 1000;

                    if (dist < bestDist) {
                        bestDist = dist;
                        best = candidate;
                    }
                }
            }
        }

        return best;
    }

    /**
     * Values take effect in onAdd; for type 1, ax and ay carry packed steering settings.
     */
    public final void launch(int x, int y, int vx, int vy, int ax, int ay) {
        // For example, speedScale 4 and vx 65536 give 98304.
        int scaledVx = speedScale * vx / 8 + vx;
        int scaledVy = speedScale * vy / 8 + vy;

        this.x = x;
        this.y = y;
        this.velocityX = scaledVx;
        this.velocityY = scaledVy;
        this.ax = ax;
        this.ay = ay;
    }

    @Override
    public final void handleMessage(int id, Object o) {
        if (id == 5) {
            GameObject other = (GameObject) o;
            // When hit by a missile flagged 16, this one detonates with its spawn and the other is
            // removed without spawning.
            if ((other.getType() & 16) != 0) {
                this.detonate(true);
                ((Missile) other).detonate(false);
            }
        }

        super.handleMessage(id, o);
    }

    @Override
    public final void onEvent(int id, Object o, Object o1) {
        // Id 4 drops the target; update searches again after the next cooldown.
        if (id == 4) {
            this.tracked = null;
        }
    }

    @Override
    public final void copyTo(GameObject target) {
        super.copyTo(target);
        Missile copy = (Missile) target;
        copy.type = this.type;
        copy.damage = this.damage;
        copy.maxAge = this.maxAge;
        copy.spawnPool = this.spawnPool;
        // Targets belong to each missile, so copies start with none; position and velocity come
        // later from launch.
        copy.tracked = null;
    }

    @Override
    public final void readFrom(DataReader in) {
        this.type = in.readByte();
        this.damage = in.readShort();
        this.maxAge = in.readShort();

        // A maxAge of 0 in the data means no age limit.
        if (this.maxAge == 0) {
            this.maxAge = Integer.MAX_VALUE;
        }

        this.setFrameSet(mojo.Sprite.get(in.readShort()));
        this.spawnPool = ObjectFactory.getObject(in.readShort());
    }

    /**
     * Does nothing while the frame set has index 31. Otherwise it optionally spawns the spawnPool
     * child at the current position with a sound, stops listening to its target and returns to the
     * pool.
     */
    public final void detonate(boolean explode) {
        boolean isExplosion = this.frameSet.getIndex() == 31;

        if (!isExplosion) {
            if (explode && this.spawnPool != null) {
                Sprite spawned = (Sprite) this.spawnPool.getChild();
                spawned.setPosition(this.x, this.y);
                GameScene.instance.addObject(spawned);
                GameUtil.playSoundOffset(882, 3);
            }

            if (this.tracked != null) {
                // Stops the target from notifying a missile that is back in the pool.
                this.tracked.removeListener(this);
            }
            GameScene.instance.removeObject(this);
            pool.release(this);
        }
    }

    @Override
    public final void onAdd() {
        super.onAdd();
        this.startAnim(0);
        this.startTick = GameScene.instance.tick;
        this.transform.setTranslation(this.x, this.y);
        this.tracked = null;

        // Homing missiles reuse the acceleration values as steering parameters
        if (this.type == 1) {
            // High 16 bits of ax give the ticks before the first target search, and high bits of
            // ay the ticks between retargets. Low bits of ay scale 205887 into the turn
            // limit; 0x4000 gives a quarter of it.
            this.minFlight = this.ax >> 16;
            this.cooldown = this.ay >> 16;
            this.maxTurn = FixedMath.multiply(205887, this.ay & '\uffff');
            this.ax = this.ay = 0;
            // The launch velocity sets the initial heading and a speed that stays fixed while the
            // missile turns.
            this.steer = FixedMath.atan2(this.velocityY, this.velocityX);
            this.homingRadius = FixedMath.length(this.velocityY, this.velocityX);
            this.lastRetarget = GameScene.instance.tick;
            // Rotation is the heading plus the same fixed offset that update uses.
            this.transform.setRotation(this.steer + 102944);

            if (this.minFlight == 0) {
                this.tracked = this.findTarget();
                if (this.tracked != null) {
                    // Removing before adding leaves a single registration if the missile was
                    // already listening.
                    this.tracked.removeListener(this);
                    this.tracked.addListener(this);
                }
            }

        }

        this.blendMode = 1;
    }

    @Override
    public final void update() {
        if (GameScene.instance.tick - this.startTick > this.maxAge) {
            this.detonate(true);
        } else {
            // Breaking out of this block skips the turn but still moves the missile.
            steering:
            if (this.type == 1 && GameScene.instance.tick - this.lastRetarget >= this.cooldown) {
                this.lastRetarget = GameScene.instance.tick;

                if (this.tracked == null) {
                    if (GameScene.instance.tick - this.startTick < this.minFlight) {
                        break steering;
                    }

                    this.tracked = this.findTarget();

                    if (this.tracked == null) {
                        break steering;
                    }

                    this.tracked.removeListener(this);
                    this.tracked.addListener(this);
                }

                int fx = this.x;
                int fy = this.y;
                int tx = this.tracked.transform.tx;
                int ty = this.tracked.transform.ty;
                int heading = FixedMath.atan2(this.velocityY, this.velocityX);
                // The missile turns toward the target by at most maxTurn per retarget; angleDiff
                // gives the signed gap from the current heading.
                this.steer = MathUtil.clamp(MathUtil.angleDiff(heading, FixedMath.atan2(ty - fy, tx - fx)), -this.maxTurn, this.maxTurn) + heading;
                this.velocityX = FixedMath.multiply(this.homingRadius, FixedMath.cos(this.steer));
                this.velocityY = FixedMath.multiply(this.homingRadius, FixedMath.sin(this.steer));
                this.transform.setRotation(this.steer + 102944);
            }

            this.x += this.velocityX;
            this.y += this.velocityY;
            // Acceleration is added after the move, so it shows from the next tick; homing
            // missiles have it zeroed.
            this.velocityX += this.ax;
            this.velocityY += this.ay;
            // The box reaches 8 px left and up and 16 px right and down of the position.
            if (!GameScene.inBounds(this.x - 524288, this.y - 524288, this.x + 1048576, this.y + 1048576)) {
                boolean removed = false;

                // Type 0 missiles and missiles with no age limit are removed on leaving the
                // bounds; others are removed only once they are below the bottom edge.
                if (this.type == 0 || this.maxAge == Integer.MAX_VALUE) {
                    removed = true;
                } else if (this.y >> 16 > GameScene.screenHeight) {
                    removed = true;
                }

                if (removed) {
                    GameScene.instance.removeObject(this);
                    pool.release(this);
                    return;
                }
            }

            this.transform.setTranslation(this.x, this.y);
            super.update();
        }
    }

    @Override
    public final GameObject allocate() {
        return new Missile();
    }

    @Override
    public final void recycle() {
        pool.release(this);
    }

    @Override
    public final GameObject getChild() {
        // Takes a pooled or new missile and copies this prototype's settings into it.
        return pool.acquire(this);
    }
}
