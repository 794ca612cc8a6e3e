/*
 * A sprite held at a fixed point that pulses its scale by looping curve 852. It takes damage from
 * colliding missiles (flag 32) and debris (flag 8), detonating the missile or exploding the
 * debris. Each hit vibrates the device and then either removes the wingman or makes it draw
 * blended for three draws.
 */
package game;

import mojo.Curve;

public final class Wingman extends Sprite {
    int x;
    int y;
    int hp;
    private int flashTicks;
    private int animTick;
    private Curve anim;

    /**
     * Every hit calls vibrate(100). At 0 hp or below the wingman is removed; otherwise it flashes
     * for 3 draws.
     */
    private void takeDamage(int amount) {
        this.hp -= amount;
        GameUtil.vibrate(100);
        if (this.hp <= 0) {
            GameScene.instance.removeObject(this);
        } else {
            this.flashTicks = 3;
        }
    }

    @Override
    public final void handleMessage(int id, Object o) {
        if (id == 5) {
            GameObject other = (GameObject) o;
            int type = other.getType();

            if ((type & 32) != 0) {
                Missile missile = (Missile) other;
                // Missile damage and debris points serve as damage.
                this.takeDamage(missile.damage);
                missile.detonate(true);
            } else if ((type & 8) != 0) {
                DebrisSprite debris = (DebrisSprite) other;
                this.takeDamage(debris.points);
                debris.explode();
            }
        }

        super.handleMessage(id, o);
    }

    @Override
    public final void onAdd() {
        super.onAdd();
        this.setFrameSet(mojo.Sprite.get(36));
        this.setCollision(1, 40);
        this.startAnim(0);
        this.transform.setTranslation(this.x, this.y);
        this.anim = (Curve) ObjectFactory.getType(852);
    }

    @Override
    public final void update() {
        // animTick keeps counting while the modulo loops the curve.
        int frame = this.animTick++ % this.anim.getEndKey();
        int[] values = this.anim.evaluate(frame);

        this.transform.setUniformScale(values[0]);
        // The sprite is drawn 50 px above its stored y.
        this.transform.setTranslation(this.x, this.y - 3276800);
        super.update();
    }

    @Override
    public final void draw() {
        // The flash counts down in draw rather than update, so it lasts three rendered frames.
        if (this.flashTicks > 0) {
            this.flashTicks--;
            this.drawBlended();
        } else {
            super.draw();
        }
    }
}
