/*
 * Reads a placed transform: a position, a rotation and a 2x2 matrix. From the matrix's first row
 * it derives a length and a direction, radius and angle, and every value is stored in public
 * fields.
 */
package game;

import mojo.DataObject;
import mojo.DataReader;
import mojo.FixedMath;

public final class SpriteTransform extends DataObject {

    public int x;

    public int y;

    public int radius;

    public int angle;

    public int rotation;

    public int m00;

    public int m01;

    public int m10;

    public int m11;

    @Override
    public final void readFrom(DataReader reader) {
        int x = reader.readInt();
        int y = reader.readInt();
        // The short is scaled by 205887/360 with integer division; 90 gives 51471.
        int rotation = reader.readShort() * 205887 / 360;
        int m00 = reader.readInt();
        int m01 = reader.readInt();
        int m10 = reader.readInt();
        int m11 = reader.readInt();
        // radius is the length of the row (m00, m01) and angle its direction from atan2; m10 and
        // m11 play no part in either.
        int radius = FixedMath.fixedSqrt(FixedMath.multiply(m00, m00) + FixedMath.multiply(m01, m01));
        int angle = FixedMath.atan2(m01, m00);
        // Every value is read into locals first, so if a read fails partway no field is changed.
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.angle = angle;
        this.rotation = rotation;
        this.m00 = m00;
        this.m01 = m01;
        this.m10 = m10;
        this.m11 = m11;
    }
}
