/*
 * Controls the player object that slides left and right along the bottom of the screen, driven by
 * held key bits or by touching either half of the screen, and emits from the current Weapon while
 * active. Positions and speeds are 16.16 fixed point: updateOffsets turns heldBits into a per-tick
 * acceleration (offsetX) and a braking limit (offsetY), which update applies each tick. Collisions
 * arrive in handleMessage and either apply a pickup's action or cost health and lives through
 * takeDamage. Weapon sets are rows of Weapon levels read in readFrom; indices holds the owned
 * level of each set (-1 for none), and selectFrame makes one level current. A touch on the hero
 * opens a half-ring of set markers, and state 4 plays a rise off the top before play resumes in
 * state 1.
 */
package game;

public final class Hero extends Sprite {
    /**
     * Added to baseJumps when restoreState sets power.
     */
    static int bonus;
    private Weapon[][] frames;
    /**
     * 0 after resetAll, 1 in play, 3 while the final death animation runs, 4 during the phased
     * rise started by die.
     */
    private int state;
    /**
     * One bit per mapped key; bits 1 and 17 push toward smaller x, bits 0 and 18 toward larger x.
     */
    private int heldBits;
    private int offsetX;
    /**
     * Largest amount of speed that update removes in one tick: 1.0 px when no direction wins, 0
     * while accelerating.
     */
    private int offsetY;
    /**
     * Pixels per tick in 16.16, held within plus or minus power pixels by update and applyJump.
     */
    private int speed;
    private int width;
    private int health;
    private int frameCounter;
    /**
     * Top speed in whole pixels per tick and also the acceleration per tick; action 2 raises it to
     * at most 6.
     */
    private int power;
    /**
     * Number of draw calls still to use drawBlended after a hit that did not cost a life.
     */
    private int hurtTimer;
    /**
     * Scene tick at which the last life was lost; update blinks the hero for 100 ticks after it.
     */
    private int lastTick;
    private int lastIndex;
    /**
     * Per set, the sprite id drawn as that set's marker in draw.
     */
    private int[] counts;
    /**
     * Owned level per set, -1 while the set is not owned; always at most the row's last index.
     */
    private int[] indices;
    private Weapon currentFrame;
    private Wingman sprite;
    private int phase;
    private int phaseTicks;
    private AnimCursor phaseAnim;
    /**
     * 0 while steering; 1 after a press on the hero opens the markers; 2 after one release on the
     * hero; reaching 3 pauses the scene and returns to 0.
     */
    private int trackingMode;
    /**
     * Marker centres in screen pixels, x and y for set i at 2i and 2i+1.
     */
    private int[] targets;
    int posX;
    int posY;
    int lives;
    int cash;
    boolean active;
    boolean invulnerable;
    boolean bombing;
    private int baseJumps;
    private int maxHealth;

    /**
     * True when the point lies less than 25 px across and less than 45 px up or down from the
     * hero's pixel position.
     */
    private boolean isNear(int px, int py) {
        int cx = posX >> 16;
        int cy = posY >> 16;
        int dx = px - cx;
        int dy = py - cy;
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        return dx < 25 && dy < 45;
    }
    
    /**
     * Codes below 32 pass through; the characters of "1qa" become bit 17 and those of "0pd" bit
     * 18; every other code stays 32 or more, so setFlag and clearFlag ignore it.
     */
    private static int mapKey(int key) {
        int k;
        if(key < 32) {
            k = key;
        } else if("1qa".indexOf(key) != -1) {
            k = 17;
        } else if("0pd".indexOf(key) != -1) {
            k = 18;
        } else {
            k = key;
        }
        return k;
    }
    
    /**
     * Replaces all held bits with one direction: a touch right of the screen centre sets bit 18,
     * any other sets bit 17.
     */
    private void updateCamera(int targetX) {
        if(targetX > GameScene.screenWidth >> 1) {
            heldBits = 262144;
        } else {
            heldBits = 131072;
        }
        updateOffsets();
    }
    
    /**
     * Ignored while invulnerable. A hit that empties health, or any hit while the scene is in mode
     * 2, costs a life; the last life starts the death state, while any other refills health and
     * starts the invulnerable blink. A hit that leaves health above zero only gives a short
     * vibration and three blended draws.
     */
    private void takeDamage(int amount) {
        if(!invulnerable) {
            health -= amount;
            if(health <= 0 || GameScene.instance.mode == 2) {
                lives--;
                if(lives <= 0) {
                    state = 3;
                    startAnim(3);
                    GameUtil.playSound(887);
                    GameUtil.vibrate(500);
                } else {
                    health = maxHealth;
                    invulnerable = true;
                    GameScene gameScene = GameScene.instance;
                    int tick = gameScene.tick;
                    this.lastTick = tick;
                    GameUtil.playSound(891);
                    GameUtil.vibrate(300);
                }
            } else {
                GameUtil.vibrate(100);
                hurtTimer = 3;
            }
        }
    }
    
    /**
     * indices[index] must already be 0 or more. A new Weapon is reset only when it differs from
     * the current one, so selecting the current level again keeps its state.
     */
    private void selectFrame(int index) {
        Weapon emitter = frames[index][indices[index]];
        if(currentFrame != emitter) {
            lastIndex = index;
            currentFrame = emitter;
            currentFrame.reset();
        }
    }
    
    /**
     * Raises the set's level by one, capped at the row's last entry, and selects it; an unowned
     * set goes from -1 to level 0, so buying an upgrade also switches to that set.
     */
    private void advanceFrame(int index) {
        Weapon[] row = frames[index];
        int next = Math.min(indices[index] + 1, row.length - 1);
        indices[index] = next;
        selectFrame(index);
    }
    
    /**
     * An unowned set with at least one level counts as having a next level.
     */
    private boolean hasNextFrame(int index) {
        Weapon[] row = frames[index];
        return indices[index] < row.length - 1;
    }
    
    // Turns the held direction bits into an acceleration, or into braking when none is held.
    private void updateOffsets() {
        int xx0;
        int yy0;
        // Mask 131074 tests bits 1 and 17, and mask 262145 bits 0 and 18; when both directions are
        // held they cancel to 0.
        if ((heldBits & 131074) != 0) {
            int p = power << 16;
            xx0 = 0 - p;
        } else {
            xx0 = 0;
        }
        if ((heldBits & 262145) != 0) {
            int step = power << 16;
            xx0 += step;
        }
        offsetX = xx0;
        // With no net push, speed is braked by up to 1.0 px per tick; while pushing there is no
        // braking.
        if (xx0 == 0) {
            yy0 = 65536;
        } else {
            yy0 = 0;
        }
        offsetY = yy0;
    }
    
    /**
     * shape is the price table: empty costs 0 and a single entry is a fixed price. Upgrade pickups
     * 10 to 15 cost the entry for the next level, capped at the last entry; other ids use entry 0.
     * Example: with indices[2] = 0 and three entries, pickup 12 costs shape[1].
     */
    public final int getPrice(Pickup pickup) {
        short[] shape = pickup.shape;
        short value;
        if (shape.length == 0) {
            value = 0;
        } else if (shape.length == 1) {
            value = shape[0];
        } else {
            int index;
            switch (pickup.getId()) {
                case 10:
                    index = indices[0] + 1;
                    break;
                case 11:
                    index = indices[1] + 1;
                    break;
                case 12:
                    index = indices[2] + 1;
                    break;
                case 13:
                    index = indices[3] + 1;
                    break;
                case 14:
                    index = indices[4] + 1;
                    break;
                case 15:
                    index = indices[5] + 1;
                    break;
                default:
                    index = 0;
                    break;
            }
            value = shape[Math.min(index, shape.length - 1)];
        }
        return value;
    }
    
    /**
     * Sets the mapped bit and recomputes the push at once.
     */
    public final void setFlag(int flag) {
        int bit = mapKey(flag);
        if (bit < 32) {
            heldBits = 1 << bit | heldBits;
            updateOffsets();
        }
    }

    @Override
    public final void handleMessage(int msg, Object data) {
        if (msg == 5) {
            GameObject obj = (GameObject) data;
            int objType = obj.getType();
            if ((objType & 64) != 0) {
                Pickup pickup = (Pickup) obj;
                // The pickup's name appears 50 px above the hero before its action is applied.
                GameScene.instance.showMessage(pickup.name, posX >> 16, (posY >> 16) - 50);
                applyAction(pickup.getId());
                pickup.explode();
            } else {
                if ((objType & 2) != 0) {
                    BossSprite boss = (BossSprite) obj;
                    int maxHealth = this.maxHealth;
                    // Bosses and enemies cost the hero a tenth of maxHealth and take the same
                    // amount themselves.
                    int damage = maxHealth / 10;
                    takeDamage(damage);
                    boss.applyDamage(damage);
                } else if ((objType & 4) != 0) {
                    EnemySprite enemy = (EnemySprite) obj;
                    int maxHealth = this.maxHealth;
                    int damage = maxHealth / 10;
                    takeDamage(damage);
                    enemy.takeDamage(damage);
                    enemy.stun();
                } else if ((objType & 32) != 0) {
                    Missile missile = (Missile) obj;
                    takeDamage(missile.damage);
                    // false only when this hit left health at zero or below, which happens only
                    // when no life was left to refill it.
                    boolean flag = health > 0;
                    missile.detonate(flag);
                } else if ((objType & 8) != 0) {
                    DebrisSprite debris = (DebrisSprite) obj;
                    takeDamage(debris.points);
                    debris.explode();
                }
            }
        }
        super.handleMessage(msg, data);
    }
    
    /**
     * Writes lives, health, power, frameCounter, cash, the current set and all set levels in the
     * order restoreState reads them.
     */
    public final void saveState(mojo.util.DataBuffer out) {
        out.writeByte(lives);
        out.writeByte(health & 127);
        out.writeByte(power);
        out.writeShort(frameCounter);
        out.writeInt(cash);
        out.writeByte(lastIndex);
        int[] buf = indices;
        out.writeIntArray(buf);
    }
    
    @Override
    public final void readFrom(mojo.DataReader r) {
        mojo.Sprite sprite = mojo.Sprite.get(r.readShort());
        baseJumps = r.readShort();
        maxHealth = r.readShort();
        short size = r.readShort();
        counts = new int[size];
        indices = new int[size];
        frames = new Weapon[size][];
        for (int i = 0; i < size; i++) {
            counts[i] = r.readShort();
            Weapon[] row = new Weapon[r.readShort()];
            for (int j = 0; j < row.length; j++) {
                Weapon emitter = new Weapon();
                emitter.readFrom(r);
                row[j] = emitter;
            }
            frames[i] = row;
            indices[i] = -1;
        }
        setFrameSet(sprite);
        this.sprite = new Wingman();
    }
    
    @Override
    public final void onAdd() {
        super.onAdd();
        setCollision(1, 108);
        startAnim(0);
        // width is the right edge for posX clamping in update, in 16.16.
        width = mojo.FixedMath.toFixed(GameScene.screenWidth);
        int x = width / 2;
        this.posX = x;
        // The shift binds looser than the minus, so this is (screenHeight - 4) pixels in 16.16.
        this.posY = GameScene.screenHeight - 4 << 16;
        transform.setTranslation(posX, posY);
        this.active = false;
        this.invulnerable = false;
        lastTick = GameScene.instance.tick;
        this.hurtTimer = 0;
        this.sprite.x = posX;
        this.sprite.y = posY;
        resetAll();
        startLevel();
    }
    
    @Override
    public final void update() {
        // The animation is chosen from the speed before this tick's change: 2 for positive, 1 for
        // negative, 0 at rest.
        int dir;
        if (speed > 0) {
            dir = 2;
        } else if (speed < 0) {
            dir = 1;
        } else {
            dir = 0;
        }
        switch (state) {
        case 1: {
            int currentPower = power;
            int limit = currentPower << 16;
            int accelerated = speed + offsetX;
            speed = mojo.util.MathUtil.clamp(accelerated, -limit, limit);
            // Braking is -speed limited to plus or minus offsetY. Example: a speed of 3.5 px with
            // offsetY at 1.0 px drops to 2.5, and 0.5 px drops straight to 0.
            int friction = -speed;
            friction = mojo.util.MathUtil.clamp(friction, -offsetY, offsetY);
            speed += friction;
            int nextX = posX + speed;
            posX = mojo.util.MathUtil.clamp(nextX, 0, width);
            if (active) {
                Weapon emitter = currentFrame;
                int count = 16;
                int y = posY;
                int x = posX;
                emitter.emit(x, y, count);
            }
            startAnimIfNew(dir);
            break;
        }
        // Once the death animation ends, the hero leaves the scene and the level ends; returning
        // skips the position updates below.
        case 3:
            if (!isAnimRunning()) {
                GameScene.instance.removeObject(this);
                GameScene.instance.finishLevel();
                return;
            }
            break;
        // Phase 1 rises 1 px per tick until phaseTicks passes 60, phase 2 waits for the animation
        // range to finish, and phase 3 rises 7 px per tick until the hero is above -50 px, then
        // play resumes.
        case 4:
            phaseTicks++;
            phaseAnim.advance();
            switch (phase) {
            case 1:
                posY -= 65536;
                if (phaseTicks > 60) {
                    phase = 2;
                    phaseAnim.setRange(1);
                }
                break;
            case 2:
                if (!phaseAnim.hasMore()) {
                    phase = 3;
                    phaseAnim.setRange(2);
                }
                break;
            case 3:
                posY -= 458752;
                if (posY < -3276800) {
                    state = 1;
                    phase = 0;
                    sprite.color = -1;
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        sprite.y = posY;
        sprite.x = posX;
        transform.setTranslation(posX, posY);
        color = -1;
        // Blink for a while after losing a life.
        if (invulnerable) {
            int tick = GameScene.instance.tick;
            int last = lastTick;
            int dt = tick - last;
            // The blink stops once 100 ticks have passed, or if the tick count runs backwards.
            invulnerable = dt >= 0 && dt < 100;
            if (invulnerable) {
                // For a 16.16 sine s the shade is 255 - (s / 2 + 32768) * 128 / 65536: s = 65536
                // gives 127, s = 0 gives 191 and s = -65536 gives 255.
                color = GameUtil.replicateChannel(255 - (mojo.FixedMath.sin(dt * 411775 / 25 - 102944) / 2 + 32768) * 128 / 65536);
            }
        }
        super.update();
    }
    
    public final void clearFlag(int flag) {
        int bit = mapKey(flag);
        if (bit < 32) {
            heldBits = ~(1 << bit) & heldBits;
            updateOffsets();
        }
    }
    
    /**
     * Each value is read to keep the stream in step, but health, frameCounter and power are then
     * reset to fresh values, so only lives, cash, the current set and the levels carry over.
     */
    public final void restoreState(mojo.util.DataBuffer in) {
        int read = in.readByte();
        lives = read;
        read = in.readByte();
        this.health = read;
        read = in.readByte();
        this.power = read;
        read = in.readShort();
        this.frameCounter = read;
        read = in.readInt();
        this.cash = read;
        byte savedFrame = in.readByte();
        int[] savedIndices = in.readIntArray();
        // Extra saved levels are dropped, sets missing from the save keep their current level, and
        // every level is capped at its row's last index.
        int min = Math.min(savedIndices.length, indices.length);
        for(int idx = 0; idx < min; idx++) {
            int value = savedIndices[idx];
            int maxIndex = frames[idx].length - 1;
            indices[idx] = Math.min(value, maxIndex);
        }
        health = maxHealth;
        frameCounter = 0;
        power = baseJumps + bonus;
        // Clearing currentFrame makes selectFrame reset the restored Weapon; the saved set must
        // have a level of 0 or more.
        currentFrame = null;
        selectFrame(savedFrame);
    }
    
    /**
     * Ids not listed here, such as the cash, bomb and id 9 pickups, report false.
     */
    public final boolean canApply(Pickup pickup) {
        boolean result;
        switch (pickup.getId()) {
            case 1:
                result = frameCounter < currentFrame.getSize();
                break;
            case 2:
                result = power < 6;
                break;
            case 3:
                result = true;
                break;
            case 7:
                result = lives < 5;
                break;
            case 10:
                result = hasNextFrame(0);
                break;
            case 11:
                result = hasNextFrame(1);
                break;
            case 12:
                result = hasNextFrame(2);
                break;
            case 13:
                result = hasNextFrame(3);
                break;
            case 14:
                result = hasNextFrame(4);
                break;
            case 15:
                result = hasNextFrame(5);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    
    /**
     * Packs the level count in the high 16 bits and the next level number in the low bits.
     * Example: level 1 of 3 gives (3 << 16) | 2. Other ids give -1, because -1 fills every bit of
     * the OR.
     */
    public final int getProgress(Pickup pickup) {
        int inc = -1;
        int max;
        switch(pickup.getId()) {
        default:
            max = -1;
            break;
        case 10:
            inc = indices[0] + 1;
            max = frames[0].length;
            break;
        case 11:
            inc = indices[1] + 1;
            max = frames[1].length;
            break;
        case 12:
            inc = indices[2] + 1;
            max = frames[2].length;
            break;
        case 13:
            inc = indices[3] + 1;
            max = frames[3].length;
            break;
        case 14:
            inc = indices[4] + 1;
            max = frames[4].length;
            break;
        case 15:
            inc = indices[5] + 1;
            max = frames[5].length;
            break;
        }
        return max << 16 | inc;
    }
    
    @Override
    public final void draw() {
        if(trackingMode > 0) {
            int count = counts.length;
            for(int idx = 0; idx < count; idx++) {
                int base = idx * 2;
                int tx = targets[base];
                int ty = targets[base + 1];
                int sid = counts[idx];
                // Unowned sets show sprite 1 instead of their own marker.
                if(indices[idx] == -1) {
                    sid = 1;
                }
                mojo.Sprite marker = mojo.Sprite.get(sid);
                marker.selectFrame(0);
                marker.setPosition(tx, ty);
            }
        }
        // The blended draw replaces the normal one, including the phase animation, while the hurt
        // timer runs.
        if(hurtTimer > 0) {
            hurtTimer--;
            drawBlended();
        } else {
            if(phase != 0) {
                phaseAnim.animation.draw(transform);
            }
            super.draw();
        }
    }
    
    /**
     * Does nothing while the markers are open. A press on the hero opens them and places one
     * marker per set; any other press steers toward that side of the screen.
     */
    public final void onPress(int px, int py) {
        if(trackingMode > 0) {
            return;
        }
        boolean near = isNear(px, py);
        if (near) {
            trackingMode = 1;
            int count = counts.length;
            if(targets == null) {
                // Sized for three ints per set, though only the first two per set are written and
                // read.
                int len = count * 3;
                targets = new int[len];
            }
            int cx = posX >> 16;
            int cy = posY >> 16;
            // Spread the frame-set markers evenly on a half circle above the hero.
            int halfTurn = 11796480;
            int scale = mojo.FixedMath.getRadianScale(halfTurn);
            // Dividing by count + 1 keeps the markers off both ends of the arc: with 6 sets they
            // sit at 1/7 to 6/7 of it.
            int slots = count + 1;
            int step = scale / slots;
            int angle = step;
            for(int idx = 0; idx < count; idx++) {
                int radius = 80;
                int dx = mojo.FixedMath.cos(angle) * radius;
                int dy = mojo.FixedMath.sin(angle) * radius;
                int base = idx * 2;
                // Subtracting the cosine places the first marker on the hero's left and the rest
                // toward the right; subtracting the sine places them above.
                int coord = cx - (dx >> 16);
                targets[base] = coord;
                coord = cy - (dy >> 16);
                targets[base + 1] = coord;
                angle += step;
            }
        } else {
            updateCamera(px);
        }
    }
    
    public final void onMove(int px, int py) {
        if(trackingMode <= 0) {
            updateCamera(px);
        }
    }
    
    /**
     * With the markers open, a release on the hero counts a pass, and the second such release
     * pauses the scene. A release elsewhere closes the markers and selects the first marker box
     * hit, if that set is owned. Outside the marker mode, a release drops all held directions, so
     * the hero brakes.
     */
    public final void onRelease(int px, int py) {
        if(trackingMode > 0) {
            boolean near = isNear(px, py);
            if (near) {
                int pass = trackingMode + 1;
                trackingMode = pass;
                if (pass > 2) {
                    trackingMode = 0;
                    GameScene.instance.pause();
                }
            } else {
                int idle = 0;
                trackingMode = idle;
                int count = counts.length;
                for (int i = 0; i < count; i++) {
                    int base = i * 2;
                    int tx = targets[base];
                    int ty = targets[base + 1];
                    int inset = -24;
                    // inset | (inset << 24) evaluates to -24, so the test box is 48 by 48 and
                    // centred on the marker.
                    if (GameUtil.inRect(px, py, tx + (inset | (inset << 24)), ty + (inset | (inset << 24)), 48, 48)) {
                        if (indices[i] != -1) {
                            Sprite sp = (Sprite) ObjectFactory.getObject(1).getChild();
                            sp.setPosition(tx << 16, ty << 16);
                            GameScene.instance.addObject(sp);
                            GameUtil.playSound(853);
                            selectFrame(i);
                        }
                        // The first box hit ends the search, even when its set is unowned and
                        // nothing is selected.
                        break;
                    }
                }
            }
        } else {
            heldBits = 0;
            updateOffsets();
        }
    }
    
    /**
     * Leaves posX, lives, cash and the set levels unchanged.
     */
    public final void resetAll() {
        this.state = 0;
        this.heldBits = 0;
        this.speed = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.active = false;
        this.posY = GameScene.screenHeight - 4 << 16;
        startAnim(0);
        this.trackingMode = 0;
    }
    
    /**
     * The push is power times 5.0 times strength in 16.16, clamped to plus or minus 1.0 px per
     * tick, and then speed is clamped to plus or minus power px. Braking drops to 1310 per tick,
     * so a speed of 3 px (196608) fades out over about 151 ticks unless a key change restores the
     * offsets.
     */
    public final void applyJump(int strength) {
        int currentPower = power;
        int limit = currentPower << 16;
        int minPush = -65536;
        int scaled = mojo.FixedMath.multiply(327680, strength);
        int push = currentPower * scaled;
        push = mojo.util.MathUtil.clamp(push, minPush, 65536);
        int current = speed;
        int next = push + current;
        speed = mojo.util.MathUtil.clamp(next, -limit, limit);
        offsetX = 0;
        offsetY = 1310;
    }
    
    final void applyAction(int action) {
        switch(action) {
        case 1:
            frameCounter++;
            currentFrame.reset();
            break;
        case 2:
            int min = Math.min(6, power + 1);
            power = min;
            // 393219 joins both direction masks of updateOffsets, so the push is rebuilt only
            // while a direction is held.
            if((heldBits & 393219) != 0) {
                updateOffsets();
            }
            break;
        case 3:
            int hp = maxHealth;
            sprite.hp = hp;
            // The wingman is added to the scene only when it is not already listed, so a second
            // pickup only refills its hp.
            if(!sprite.isListed()) {
                GameScene.instance.addObject(sprite);
            }
            break;
        case 4:
            cash += 25;
            break;
        case 5:
            cash += 50;
            break;
        case 6:
            cash += 100;
            break;
        case 7:
            // Lives are capped at 5, and health refills even when the cap is already reached.
            int l = Math.min(5, lives + 1);
            lives = l;
            health = maxHealth;
            break;
        case 8:
            // bombing is true only while the bomb's explosions run.
            bombing = true;
            // Bosses and debris are exploded in one pass over the scene's objects; count feeds the
            // vibration below.
            int count = 0;
            int objectCount = GameScene.instance.getObjectCount();
            GameObject[] objs = GameScene.instance.getObjects();
            for(int idx = 0; idx < objectCount; idx++) {
                GameObject obj = objs[idx];
                if(obj instanceof BossSprite) {
                    count++;
                    ((BossSprite) obj).explode();
                } else if(obj instanceof DebrisSprite) {
                    count++;
                    ((DebrisSprite) obj).explode();
                }
            }
            if(count > 0) {
                // 100 ms of vibration per destroyed object, at most 500.
                int duration = Math.min(500, count * 100);
                GameUtil.vibrate(duration);
            }
            bombing = false;
            break;
        case 9:
            int total = GameScene.instance.getObjectCount();
            GameObject[] all = GameScene.instance.getObjects();
            for(int idx = 0; idx < total; idx++) {
                GameObject obj = all[idx];
                if(obj instanceof BossSprite) {
                    ((BossSprite) obj).stun();
                } else if(obj instanceof Spawner) {
                    ((Spawner) obj).arm();
                }
            }
            break;
        case 10:
            advanceFrame(0);
            break;
        case 11:
            advanceFrame(1);
            break;
        case 12:
            advanceFrame(2);
            break;
        case 13:
            advanceFrame(3);
            break;
        case 14:
            advanceFrame(4);
            break;
        case 15:
            advanceFrame(5);
            break;
        default:
            break;
        }
    }
    
    public final void startLevel() {
        state = 1;
        trackingMode = 0;
    }
    
    public final boolean isDying() {
        return state == 4;
    }
    
    /**
     * Starts state 4 at phase 1; the phase animation comes from sprite 35 and is made once, then
     * only reset to range 0.
     */
    public final void die() {
        resetAll();
        sprite.color = 0;
        state = 4;
        phase = 1;
        phaseTicks = 0;
        if(phaseAnim == null) {
            phaseAnim = new AnimCursor(mojo.Sprite.get(35));
        }
        phaseAnim.setRange(0);
        GameUtil.playSound(888);
    }
    
    /**
     * New-game values: 3 lives and 250 cash. Every set becomes unowned except set 0 at level 0,
     * which becomes the current frame.
     */
    public final void resetProgress() {
        lives = 3;
        health = maxHealth;
        power = baseJumps;
        frameCounter = 0;
        cash = 50 * 5;
        for(int idx = 0; idx < frames.length; idx++) {
            indices[idx] = -1;
        }
        // Clearing currentFrame makes the selectFrame call in advanceFrame reset the level-0
        // Weapon of set 0.
        currentFrame = null;
        advanceFrame(0);
    }
}
