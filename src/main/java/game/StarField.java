/*
 * Draws a background image stretched over the surface and, while running, thirty stars flying
 * toward the viewer. Each star stores its x, y and spawn time in starData. render derives a star's
 * depth from the renders passed since spawn and projects it through a perspective matrix. A star
 * is respawned once it comes too close or leaves the screen margin. init must run before render to
 * size the background, set the projection and scatter the first stars.
 */
package game;

import mojo.AppHost;
import mojo.Buffer;
import mojo.FixedMath;
import mojo.GlRenderer;
import mojo.Matrix4;
import mojo.Sprite;
import mojo.Transform2D;
import mojo.Vector4;
import mojo.util.MathUtil;
import mojo.util.Resources;

public final class StarField {
    boolean running = true;
    /**
     * Three ints per star: x and y within the spawn ranges, and the zOffset value at spawn.
     */
    private final int[] starData = new int[90];
    private int width;
    private int height;
    /**
     * Counts render calls while running; it starts at 60 so that stars seeded with random(60)
     * begin at different depths.
     */
    private int zOffset;
    private int yRange;
    private int xRange;
    private Matrix4 tmpMatrix = new Matrix4();
    private Transform2D tmpVec = new Transform2D();
    private Vector4 tmpTransform = new Vector4();
    private Transform2D viewMatrix = new Transform2D();
    private Sprite brush;
    private Buffer camera;

    private void initStar(int index, int depth) {
        int offset = index * 3;
        int rx = MathUtil.randomRange(-this.xRange, this.xRange);
        int ry = MathUtil.randomRange(-this.yRange, this.yRange);

        this.starData[offset] = rx;
        this.starData[offset + 1] = ry;
        this.starData[offset + 2] = depth;
    }

    public final void init() {
        this.width = AppHost.getSurfaceWidth();
        this.height = AppHost.getSurfaceHeight();
        this.camera = Resources.getImage(13);
        // Scale factors stretch the background to the surface, in 65536 units.
        int sx = this.width * 65536 / this.camera.getWidth();
        int sy = this.height * 65536 / this.camera.getHeight();

        this.viewMatrix.setScale(sx, sy);
        this.brush = Sprite.get(27);

        int ratio = FixedMath.divide(this.width, this.height);
        int scale = FixedMath.getDegreeScale(20016);
        int xMax = FixedMath.multiply(655360, scale);
        int yMax = FixedMath.multiply(xMax, ratio);

        this.tmpMatrix.setPerspective(xMax, yMax, 655360, 3276800);
        // The spawn ranges grow with the far distance that was passed to setPerspective.
        this.yRange = FixedMath.multiply(3276800, scale);
        this.xRange = FixedMath.multiply(this.yRange, ratio);
        this.zOffset = 60;

        for (int i = 0; i < 30; i++) {
            this.initStar(i, MathUtil.random(60));
        }
    }

    public final void render() {
        GlRenderer renderer = GlRenderer.instance;

        game.Sprite.setBlend(renderer, 0);
        this.camera.draw(this.viewMatrix);

        if (this.running) {
            game.Sprite.setBlend(renderer, 1);

            for (int i = 0; i < 30; i++) {
                int z = this.zOffset;
                int offset = i * 3;
                int sx = this.starData[offset];
                int sy = this.starData[offset + 1];
                int dz = z - this.starData[offset + 2];
                // For example, dz 0 gives depth -3276800, and each step adds 21845, so at dz 121
                // the depth passes -655360 and the star respawns.
                int depth = -3276800 + dz * 21845;

                // Stars that came too close are respawned at the back
                if (depth > -655360) {
                    this.initStar(i, this.zOffset);
                } else {
                    // Rotation and size grow with age, so stars spin and swell as they approach.
                    int rotation = dz * 1143;
                    int scale = dz * 655 + 10922;
                    this.tmpTransform.set(sx, sy, depth, 65536);
                    this.tmpTransform.multiply(this.tmpMatrix, this.tmpTransform);
                    int color = GameUtil.replicateChannel(Math.min(MathUtil.lerp(500, 0, this.tmpTransform.z), 255));
                    int halfWidth = this.width / 2;
                    int halfHeight = this.height / 2;
                    // Maps the projected x and y to pixels in 65536 units, flipping y so that up
                    // points toward the top of the screen.
                    int screenX = (halfWidth << 16) + halfWidth * this.tmpTransform.x;
                    int screenY = (halfHeight << 16) - halfHeight * this.tmpTransform.y;

                    // Stars more than 50 px beyond the screen edges are respawned.
                    if (!GameUtil.inRect(screenX >> 16, screenY >> 16, -50, -50, this.width + 100, this.height + 100)) {
                        this.initStar(i, this.zOffset);
                    } else {
                        this.tmpVec.setRotationScale(rotation, scale);
                        this.tmpVec.setTranslation(screenX, screenY);
                        this.brush.setColor(color);
                        this.brush.draw(this.tmpVec);
                    }
                }
            }

            // One step per render ages every star at once.
            this.zOffset++;
            game.Sprite.setBlend(renderer, 0);
        }
    }
}
