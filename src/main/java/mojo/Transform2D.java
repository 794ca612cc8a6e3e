/*
 * Holds a 2D affine transform in fixed point: a 2x2 linear part with 65536 as 1 on the diagonal,
 * plus a translation tx, ty. The rotation and scale setters replace only the linear part, and
 * setTranslation replaces only the translation, so either can change without disturbing the other.
 * translate moves along the current axes, while addTranslation adds directly to the translation.
 */
package mojo;

public final class Transform2D {
    public int m01;
    public int tx;
    public int m10;
    public int ty;
    public int m00 = 65536;
    public int m11 = 65536;

    static {
        new Transform2D();
    }

    public final void setIdentity() {
        this.m00 = 65536;
        this.m01 = 0;
        this.tx = 0;
        this.m10 = 0;
        this.m11 = 65536;
        this.ty = 0;
    }

    /**
     * Both setters clear the off-diagonal entries, so any earlier rotation is discarded, while the
     * translation is kept.
     */
    public final void setUniformScale(int scale) {
        this.m00 = scale;
        this.m01 = 0;
        this.m10 = 0;
        this.m11 = scale;
    }

    public final void setScale(int scaleX, int scaleY) {
        this.m00 = scaleX;
        this.m01 = 0;
        this.m10 = 0;
        this.m11 = scaleY;
    }

    public final void copyFrom(Transform2D copyFrom) {
        this.m00 = copyFrom.m00;
        this.m01 = copyFrom.m01;
        this.tx = copyFrom.tx;
        this.m10 = copyFrom.m10;
        this.m11 = copyFrom.m11;
        this.ty = copyFrom.ty;
    }

    /**
     * Puts -sin in m01 and sin in m10, the same layout Matrix4.setRotationZ uses.
     */
    public final void setRotation(int angle) {
        int cos = FixedMath.cos(angle);
        int sin = FixedMath.sin(angle);
        this.m00 = cos;
        this.m01 = -sin;
        this.m10 = sin;
        this.m11 = cos;
    }

    /**
     * Folds the rotation and a uniform scale into one step by multiplying every rotation entry by
     * scale.
     */
    public final void setRotationScale(int angle, int scale) {
        int cos = FixedMath.cos(angle);
        int sin = FixedMath.sin(angle);
        this.m00 = FixedMath.multiply(cos, scale);
        this.m01 = FixedMath.multiply(-sin, scale);
        this.m10 = FixedMath.multiply(sin, scale);
        this.m11 = FixedMath.multiply(cos, scale);
    }

    public final void setTranslation(int tx, int ty) {
        this.tx = tx;
        this.ty = ty;
    }

    public final void addTranslation(int tx, int ty) {
        this.tx += tx;
        this.ty += ty;
    }

    /**
     * Moves by (x, y) in local space: the offset goes through the linear part before it is added,
     * so a rotated or scaled transform moves along its own axes.
     */
    public final void translate(int x, int y) {
        int newX = FixedMath.multiply(this.m00, x) + FixedMath.multiply(this.m01, y) + this.tx;
        int newY = FixedMath.multiply(this.m10, x) + FixedMath.multiply(this.m11, y) + this.ty;
        this.tx = newX;
        this.ty = newY;
    }

    @Override
    public final boolean equals(Object obj) {
        Transform2D other = (Transform2D) obj;
        return other != null && this.m00 == other.m00 && this.m01 == other.m01 && this.tx == other.tx && this.m10 == other.m10 && this.m11 == other.m11 && this.ty == other.ty;
    }
}
