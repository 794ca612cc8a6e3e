/*
 * Drives one pooled boss through a phase machine once per tick, moving it and deciding when it
 * fires. readFrom loads the template values and getChild takes an instance from the shared pool.
 * init places the instance and starts its entry path, and onAdd resets its timers, so init has to
 * come first. update moves the boss by phase and calls updateAim, which fires missiles on a random
 * schedule that speeds up as the formation empties. Missile hits reach applyDamage through
 * handleMessage, and a kill ends in explode, which removes the boss and returns it to the pool.
 */
package game;

import mojo.Curve;
import mojo.DataReader;
import mojo.FixedMath;
import mojo.util.MathUtil;

/**
 * Boss enemy. Phase 1 follows its entry path and phase 2 a follow-up path. Phase 3 sits at an
 * offset from formation, phase 4 flies to that slot, phase 5 pulses its scale, and phase 6 is
 * stunned.
 */
public final class BossSprite extends Sprite {

    /**
     * Shared by all bosses and added to the per-tick path advance of 20 in update, so raising it
     * speeds up every boss on a path.
     */
    static int lastSpawnTick;
    /**
     * Frame of the last fire sound from any boss, so a volley of bosses plays the sound at most
     * once per 10 frames. lastSfxTickB does the same for the dive sound, with a 30-frame gap.
     */
    private static int lastSfxTickA;
    private static int lastSfxTickB;

    private static ObjectPool pool = new ObjectPool();

    /**
     * Ticks between dive checks while in formation. readFrom treats 0 as marking a static boss.
     */
    private int moveInterval;
    private int diveChance;
    private Spawner formation;
    private int shotInterval;
    private int shotChance;
    /**
     * Values as loaded by readFrom. onAdd, and the return to formation, restore shotInterval and
     * shotChance from these after a dive has changed them.
     */
    private int baseShotInterval;
    private int baseShotChance;
    private GameObject shotType;
    int points;
    private int health;
    private GameObject deathEffect1;
    private GameObject deathEffect2;
    private int deathType;

    private Chooser deathEffect3;

    private SoundEffect sound1;
    private SoundEffect sound2;
    int phase; // 6 = stunned
    /**
     * Position in 16.16 fixed point. It is copied into the transform at the end of every update
     * that is not frozen by a stun.
     */
    int posX;
    int posY;
    private Curve path;
    private int pathIndex;
    /**
     * Origin that path offsets are added to. startPath sets it from the current position.
     */
    private int startX;
    private int startY;
    private int pathStep;
    /**
     * Slot relative to the formation position, in 16.16. Phases 3, 4 and 5 aim for or hold this
     * slot.
     */
    private int offsetX;
    private int offsetY;
    private int nextShotTick;
    private int nextMoveTick;
    int row;
    private int flashTimer;
    private int colour;
    /**
     * Scale curve for the phase 5 pulse, fetched in onAdd and sampled with pathStep.
     */
    private Curve animFrames;
    /**
     * Tick at which a stun ends. savedPhase holds the phase to resume then.
     */
    private int phaseEnd;
    private int savedPhase;
    /**
     * True when moveInterval is 0. A static boss never joins formation: it loops on follow-up
     * paths, is drawn at double scale and aims its shots at the player.
     */
    boolean isStatic;

    /**
     * Restarts the curve at key 0 and uses the present position as its origin. Each path evaluated
     * later is relative to where the boss was when the path began.
     */
    private void startPath(Curve newPath) {
        this.pathIndex = 0;
        this.startX = posX;
        this.startY = posY;
        this.path = newPath;
    }

    private void updateAim() {
        if (GameScene.instance.tick >= nextShotTick) {
            int remaining = formation.remainingFraction();
            // 65536 is the full scale for the remaining fraction. For example, shotInterval 120
            // yields an interval between 60 and 120 ticks.
            int effectiveShotInterval = MathUtil.lerp(shotInterval / 2, shotInterval, remaining, 65536);
            int effectiveShotChance = MathUtil.lerp(shotChance * 3 / 2, shotChance, remaining, 65536);
            // The current tick is captured so the random interval becomes an absolute tick. The
            // timer is rescheduled even if this turn fires nothing.
            int interval = GameScene.instance.tick;
            nextShotTick = MathUtil.randomVariance(effectiveShotInterval, 30);
            nextShotTick += interval;
            // A static boss stops firing once it is lower than 110 pixels above the screen bottom.
            // posY is 16.16, so it is shifted to pixels.
            int maxY = GameScene.screenHeight - 110;
            // A local copy in whole pixels that shadows the field. The 16.16 field is still read
            // through this.posY below.
            int posY = this.posY >> 16;
            if (!isStatic || posY <= maxY) {
                if (MathUtil.chance(effectiveShotChance)) {
                    Missile missile = (Missile) shotType.getChild();
                    missile.setType(32);
                    int vx;
                    int vy;
                    if (isStatic) {
                        Hero player = GameScene.instance.player;
                        // Aims within 20 pixels left or right of the player, shifted to 16.16, so
                        // shots spread instead of all hitting one spot.
                        int aimX = player.posX + (MathUtil.randomRange(-20, 20) << 16);
                        int aimY = player.posY + 0;
                        int x = aimX - this.posX;
                        int y = aimY - this.posY;
                        // The offset is scaled to unit length and then multiplied by 4, so the
                        // missile travels 4 units per tick toward the aim point whatever the
                        // distance.
                        int dist = FixedMath.length(x, y);
                        vx = FixedMath.divide(x, dist) * 4;
                        vy = (FixedMath.divide(y, dist)) * 4;
                    } else {
                        vx = 0;
                        // A boss that is not static fires straight down at 4 units per tick.
                        vy = 4 << 16;
                    }
                    missile.launch(this.posX, this.posY, vx, vy, 0, 0);
                    GameScene.instance.addObject(missile);
                    // Checked against a static frame counter shared by every boss, so several
                    // bosses firing at once produce one sound.
                    if (GameApp.frameCount - lastSfxTickA > 10) {
                        lastSfxTickA = GameApp.frameCount;
                        sound1.play();
                    }
                }
            }
        }
    }

    /**
     * Subtracts damage and, when health reaches 0 or less, scores and explodes the boss. Otherwise
     * it only starts a 3-frame hit flash. For example, health 5 hit for 2 leaves 3 and flashes,
     * and a later hit for 3 leaves 0 and kills it.
     */
    public final void applyDamage(int damage) {
        health -= damage;
        if (health <= 0) {
            // Scores its points, doubled when killed in phase 2.
            int bonusScore = points;
            if (phase == 2) {
                bonusScore += points;
            }

            if (isStatic || phase == 2) {
                GameScene.instance.showPoints(bonusScore, posX >> 16, posY >> 16);
            }

            GameScene.instance.addScore(bonusScore);
            // explode removes the boss from the scene and releases it to the pool, so nothing here
            // should touch it afterwards.
            explode();
        } else {
            // impact flash for 3 frames
            flashTimer = 3;
        }
    }

    @Override
    public final void handleMessage(int message, Object data) {
        // Only message 5 from an object whose type has bit 16 set counts as a hit. It is cast to
        // Missile and its damage applied.
        if (message == 5) {
            GameObject other = (GameObject) data;
            int type = other.getType();
            if ((type & 16) != 0) {
                Missile missile = (Missile) other;
                // A stunned boss takes 1000 damage per missile, whatever damage the missile carries.
                int damage = 1000;
                int effectType = this.phase;
                if (effectType != 6) {
                    damage = missile.damage;
                }

                applyDamage(damage);
                // Tells the missile whether the boss survived the hit.
                missile.detonate(this.health > 0);
            }
        }
        // The base handler runs for every message, whether a hit or not.
        super.handleMessage(message, data);
    }

    /**
     * Must be called before onAdd, since update reads path and formation. Positions are 16.16.
     */
    public final void init(Spawner formation, int offsetX, int offsetY, int x, int y, Curve path) {
        this.formation = formation;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        posX = x;
        posY = y;
        // The path starts from the x and y just set, so its offsets are added to the spawn point.
        startPath(path);
        // Phase 1 makes update follow the entry path from the next tick.
        phase = 1;
    }

    /**
     * shotInterval and shotChance are not copied because onAdd restores them from the base values.
     * Phase and path come from init.
     */
    @Override
    public final void copyTo(GameObject other) {
        super.copyTo(other);
        BossSprite clone = (BossSprite) other;
        clone.posX = posX;
        clone.posY = posY;
        clone.isStatic = isStatic;
        clone.colour = colour;
        clone.moveInterval = moveInterval;
        clone.diveChance = diveChance;
        clone.baseShotInterval = baseShotInterval;
        clone.baseShotChance = baseShotChance;
        clone.shotType = shotType;
        clone.points = points;
        clone.health = health;
        clone.deathEffect1 = deathEffect1;
        clone.deathEffect2 = deathEffect2;
        clone.deathType = deathType;
        clone.deathEffect3 = deathEffect3;
        clone.sound1 = sound1;
        clone.sound2 = sound2;
    }

    @Override
    public final void readFrom(DataReader reader) {
        mojo.Sprite sprite = mojo.Sprite.get(reader.readShort());
        colour = reader.readInt();
        // Sets the top 8 bits of the loaded colour, so the top byte always ends up all ones
        // whatever the data held.
        colour |= -16777216;
        moveInterval = reader.readShort();
        diveChance = reader.readShort();
        shotInterval = reader.readShort();
        shotChance = reader.readShort();
        int shotTypeId = reader.readShort();
        shotType = ObjectFactory.getObject(shotTypeId);
        points = reader.readShort();
        health = reader.readShort();
        int deathEffect1Id = reader.readShort();
        deathEffect1 = ObjectFactory.getObject(deathEffect1Id);
        int deathEffect2Id = reader.readShort();
        deathEffect2 = ObjectFactory.getObject(deathEffect2Id);
        deathType = reader.readShort();
        int deathEffect3Id = reader.readShort();
        deathEffect3 = (Chooser) ObjectFactory.getObject(deathEffect3Id);
        int sound1Id = reader.readShort();
        sound1 = (SoundEffect) ObjectFactory.getObject(sound1Id);
        int sound2Id = reader.readShort();
        sound2 = (SoundEffect) ObjectFactory.getObject(sound2Id);
        // Computed after moveInterval is read, so the flag is fixed by the data.
        isStatic = moveInterval == 0;
        // Saved before any phase can change the live values. copyTo clones only these bases.
        baseShotInterval = shotInterval;
        baseShotChance = shotChance;
        setFrameSet(sprite);
    }

    @Override
    public final void onAdd() {
        super.onAdd();
        setCollision(2, 16);
        startAnim(0);
        transform.setTranslation(posX, posY);
        if (isStatic) {
            // 65536 is 1.0 in 16.16, so a static boss is drawn at twice its size.
            transform.setUniformScale(65536 * 2);
        }
        flashTimer = 0;
        shotInterval = baseShotInterval;
        shotChance = baseShotChance;
        // The first shot time is randomised so bosses spawned together do not all fire on the same
        // tick.
        nextShotTick = GameScene.instance.tick + MathUtil.randomVariance(shotInterval, 30);
        animFrames = (Curve) ObjectFactory.getType(77);
    }

    @Override
    public final void update() {
        switch (phase) {
            case 1:
            case 2:
                updateAim();
                // Evaluates the curve at pathIndex into scratch, which holds the x and y offsets
                // added to the start point.
                path.evaluateInto(pathIndex, scratch);
                int f = startX + scratch[0];
                int g = startY + scratch[1];
                posX = f;
                posY = g;
                int key = lastSpawnTick;
                // Each tick moves the curve key 20 plus the shared lastSpawnTick. With
                // lastSpawnTick 0 and an end key of 2000, the path takes 100 ticks.
                pathIndex += key + 20;
                key = path.getEndKey();
                if (pathIndex >= key) {
                    // At the end of the path, a formation boss switches to flying to its slot and
                    // drops any dive fire rates. A static boss picks another curve instead and
                    // never leaves phase 2.
                    if (!isStatic) {
                        phase = 4;
                        shotInterval = baseShotInterval;
                        shotChance = baseShotChance;
                    } else {
                        phase = 2;
                        // The follow-up curve is chosen at random from a small fixed range of
                        // object types and starts at the current position.
                        int shape = MathUtil.randomRange(167, 170);
                        path = (Curve) ObjectFactory.getType(shape);
                        startPath(path);
                    }
                }
                break;
            case 3:
                // Phase 3 pins the boss to its slot, so it moves with the formation.
                int targetX = formation.x + offsetX;
                int targetY = formation.y + offsetY;
                posX = targetX;
                posY = targetY;
                int t = GameScene.instance.tick;
                if (t >= nextMoveTick) {
                    // The next dive check is rescheduled whatever the outcome, with random
                    // variance around moveInterval.
                    nextMoveTick = GameScene.instance.tick + MathUtil.randomVariance(moveInterval, 30);
                    int remaining = formation.remainingFraction();
                    // The dive chance grows as the formation empties. With diveChance 10 it is 10
                    // with the formation full, 15 at half and 20 when empty.
                    int moveCheck = MathUtil.lerp(diveChance * 2, diveChance, remaining, 65536);
                    if (MathUtil.chance(moveCheck)) {
                        phase = 5;
                        pathStep = 0;
                        // From the pulse on, the shot interval halves and the shot chance rises by half. They
                        // stay that way until the boss re-enters formation.
                        shotInterval = (baseShotInterval * 50) / 100;
                        shotChance = (baseShotChance * 150) / 100;
                        if (GameApp.frameCount - lastSfxTickB > 30) {
                            lastSfxTickB = GameApp.frameCount;
                            sound2.play();
                        }
                    }
                }
                // The boss keeps its shot timer running while in formation, and it may fire on the
                // tick it starts a pulse.
                updateAim();
                break;
            case 4:
                targetX = formation.x + offsetX;
                targetY = formation.y + offsetY;
                // Dividing by 16 before squaring keeps FixedMath.multiply within int range for large
                // distances. The 8192 threshold is then 0.125 × 16 = 2 pixels.
                int dx = (targetX - posX) / 16;
                int dy = (targetY - posY) / 16;
                int dist = FixedMath.fixedSqrt(FixedMath.multiply(dx, dx) + FixedMath.multiply(dy, dy));
                if (dist < 8192) {
                    posX = targetX;
                    posY = targetY;
                    phase = 3;
                    // After snapping into the slot, the first dive check waits a full randomised
                    // interval.
                    nextMoveTick = GameScene.instance.tick + MathUtil.randomVariance(moveInterval, 30);
                } else {
                    // dx and dy share the same divide by 16 as dist, so these quotients form a
                    // unit vector. Times 3, the boss moves 3 units per tick toward the slot.
                    dx = FixedMath.divide(dx, dist) * 3;
                    dy = FixedMath.divide(dy, dist) * 3;
                    posX = posX + dx;
                    posY = posY + dy;
                }
                break;
            case 5:
                // The boss stays on its moving slot during the pulse. Only the scale changes.
                posX = formation.x + offsetX;
                posY = formation.y + offsetY;
                ++pathStep;
                int animDuration = animFrames.getEndKey();
                // pathStep counts ticks, and the first value of the curve at that key becomes the
                // uniform scale.
                int[] animValues = animFrames.evaluate(pathStep);
                int scale = animValues[0];
                transform.setUniformScale(scale);
                // After the pulse the boss dives on a random curve in phase 2. A kill during that
                // dive scores double, and at the end of the path it returns through phase 4.
                if (pathStep > animDuration) {
                    phase = 2;
                    int shape = MathUtil.randomRange(231, 234);
                    path = (Curve) ObjectFactory.getType(shape);
                    startPath(path);
                    startAnim(0);
                }
                break;
            case 6:
                // Returning early skips both the translation and super.update, so position,
                // animation and bounds stay frozen for the whole stun.
                if (GameScene.instance.tick < phaseEnd) {
                    return;
                }

                // The stunned boss resumes whatever phase it was in. Its path key, slot and timers
                // continue from where they were.
                phase = savedPhase;
                flashTimer = 0;
                break;
            default:
                break;
        }

        // Position is pushed to the transform before super.update, so the recomputed bounds use
        // this tick's position.
        transform.setTranslation(posX, posY);
        super.update();
    }

    @Override
    public final void draw() {
        // Each draw call uses up one frame of the flash. Hits set 3 frames and a stun sets 150.
        if (flashTimer > 0) {
            --flashTimer;
            drawBlended();
        } else {
            super.draw();
        }
    }

    /**
     * Spawns two death effects at the boss position: one tinted with the boss colour and one at a
     * random rotation. It then plays a random explosion sound, may drop a pickup, and finally
     * removes the boss and returns it to the pool.
     */
    public final void explode() {
        Sprite sprite = (Sprite) deathEffect2.getChild();
        sprite.setColor(colour);
        sprite.setPosition(posX, posY);
        GameScene.instance.addObject(sprite);
        sprite = (Sprite) deathEffect1.getChild();
        int rotation = MathUtil.random(205887);
        sprite.setRotation(rotation);
        sprite.setPosition(posX, posY);
        GameScene.instance.addObject(sprite);
        // Picks a sound id from a run of 6 ids starting at a fixed base, so explosions vary.
        GameUtil.playSoundOffset(869, 6);
        // deathType is used as a chance value, and a pickup chosen by deathEffect3 is dropped when
        // it succeeds.
        if (MathUtil.chance(deathType)) {
            Pickup pickup = (Pickup) deathEffect3.pick();
            pickup.launch(posX, posY, 0, 0);
            GameScene.instance.addObject(pickup);
        }

        GameScene.instance.removeObject(this);
        pool.release(this);
    }

    @Override
    public final GameObject allocate() {
        return new BossSprite();
    }

    @Override
    public final void recycle() {
        pool.release(this);
    }

    @Override
    public final GameObject getChild() {
        return pool.acquire(this);
    }

    /**
     * Freezes the boss for 150 ticks and flashes it for the same time.
     */
    public final void stun() {
        if (phase != 6) {
            // The phase is saved only when not already stunned. Stunning a stunned boss extends
            // the stun but keeps the original phase instead of saving 6.
            savedPhase = phase;
        }

        phaseEnd = GameScene.instance.tick + 75 * 2;
        phase = 6;
        flashTimer = 75 * 2;
        // Both timers are pushed back by the stun length, so the boss neither fires nor dives the
        // instant the stun ends.
        nextShotTick += 75 * 2;
        nextMoveTick += 75 * 2;
    }
}
