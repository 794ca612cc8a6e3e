/*
 * Fires bursts of missiles from records that readFrom loads, seven ints per record. emit spawns
 * one missile per record from the target prototype, flags it 16 and offsets its position by the
 * first two arguments. Each missile is launched with its record's velocity and acceleration.
 * Firing needs interval ticks since the last shot, plus a startDelay wait when cursor is below the
 * record count. reset zeroes cursor and restarts the timing.
 */
package game;

import mojo.DataObject;
import mojo.DataReader;

public final class Weapon extends DataObject {
    private int totalFrames;
    private int startDelay;
    private int interval;
    private SoundEffect effect;
    private GameObject target;
    private int[] data;
    private int cursor;
    private int lastTick;

    public final void emit(int velX, int velY, int angle) {
        int elapsed = GameScene.instance.tick - lastTick;
        if (elapsed >= interval) {
            int count = data.length / 7;
            if (cursor < count) {
                if (elapsed < startDelay) return;
                cursor = totalFrames;
            }
            effect.play();
            cursor -= count;
            lastTick = GameScene.instance.tick;
            for (int i = 0; i < count; i++) {
                int base = i * 7;
                int x = data[base], y = data[base+1];
                // data[base + 2] is stored but not passed on
                int speed = data[base+3], vy = data[base+4], accelX = data[base+5], accelY = data[base+6];
                Missile m = (Missile) target.getChild();
                // Flag 16 is the bit Missile.handleMessage tests for missile-against-missile hits.
                m.setType(16);
                m.launch(x + velX, y + velY, speed, vy, accelX, accelY);
                GameScene.instance.addObject(m);
            }
        }
    }

    @Override
    public final void readFrom(DataReader in) {
        totalFrames = in.readShort();
        effect = (SoundEffect) ObjectFactory.getObject(in.readShort());
        interval = in.readShort();
        startDelay = in.readShort();
        target = ObjectFactory.getObject(in.readShort());
        short count = in.readShort();
        int idx = 0;

        // Each record holds x, y, the short that emit skips, x and y velocity, and x and y
        // acceleration.
        data = new int[count * 7];

        for (int i = 0; i < count; i++) {
            data[idx++] = in.readInt();
            data[idx++] = in.readInt();
            data[idx++] = in.readShort();
            data[idx++] = in.readInt();
            data[idx++] = in.readInt();
            data[idx++] = in.readInt();
            data[idx++] = in.readInt();
        }
    }

    public final void reset() {
        cursor = 0;
        lastTick = GameScene.instance.tick;
    }

    public final int getSize() {
        // Four units per record; for example, 3 records give 12.
        return data.length / 7 * 4;
    }
}
