/*
 * Drops debris in timed stages read as data. Each update of the current stage may pick an object
 * from a Chooser and launch it at a random x above the screen, subscribing to it so that its event
 * 4 lowers the live count. Once every stage has passed and no children remain, the emitter removes
 * itself.
 */
package game;

import mojo.DataReader;
import mojo.util.MathUtil;

public final class Emitter extends GameObject {

    private int dropChance;

    // five shorts per entry: spread, stage length, period, chance, object id
    private short[] data;

    private int lastTime;

    private int countdown;

    private int index;

    private int activeChildren;

    @Override
    public final void onEvent(int event, Object source, Object param) {
        if (event == 4) {
            activeChildren--;
        }
    }

    @Override
    public final void readFrom(DataReader reader) {
        // Passed to each debris as its last init argument.
        dropChance = reader.readShort();
        // The entry count is read first, then five shorts are read per entry.
        data = new short[reader.readShort() * 5];
        reader.readShorts(data, 0, data.length);
    }

    @Override
    public final void onAdd() {
        super.onAdd();
        lastTime = GameScene.instance.tick;
        activeChildren = 0;
        index = 0;
        int base = index * 5;
        // Starting at the period makes the first update of the first stage already exceed it and
        // try a drop at once.
        countdown = data[base + 2];
    }

    @Override
    public final void update() {
        int count = data.length / 5;
        if (index >= count) {
            if (activeChildren <= 0) {
                GameScene.instance.removeObject(this);
            }
            return;
        }
        int base = index * 5;
        short spread = data[base++];
        short stageLength = data[base++];
        short period = data[base++];
        short chance = data[base++];
        short objectId = data[base++];
        int elapsed = GameScene.instance.tick - lastTime;
        // With period 10, a drop is tried on the first update and then every 10th update; the
        // countdown carries across stages rather than resetting.
        countdown++;
        if (countdown > period) {
            countdown -= period;
            if (MathUtil.chance(chance)) {
                Chooser chooser = (Chooser) ObjectFactory.getObject(objectId);
                DebrisSprite debris = (DebrisSprite) chooser.pick();
                // The spread is shifted into the upper 16 bits before being varied.
                int fallSpeed = MathUtil.randomVariance(spread << 16, 30);
                // x is random across the screen width shifted by 16, and y starts above the top by
                // the frame's maxY.
                debris.init(MathUtil.randomRange(0, GameScene.screenWidth) << 16, 0 - debris.getFrameSet().maxY, 0, fallSpeed, dropChance);
                GameScene.instance.addObject(debris);
                debris.addListener(this);
                activeChildren++;
            }
        }
        // The stage ends once ticks since its start reach its length; a drop attempt has still
        // happened in that same update.
        if (elapsed >= stageLength) {
            index++;
            lastTime = GameScene.instance.tick;
        }
    }
}
