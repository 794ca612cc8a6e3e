/*
 * Holds a 4x4 fixed-point matrix, where mRC is row R and column C and 65536 on the diagonal forms
 * the identity. The set methods overwrite only the rotation, translation or projection entries
 * they name. multiply, translate, scale and flipY combine with the current contents, so calls
 * compose in the order they are made. Products go through FixedMath. multiply builds all sixteen
 * results in locals before storing them, so this may safely be either operand.
 */
package mojo;

public final class Matrix4 {
    public int m01;
    public int m02;
    public int m03;
    public int m10;
    public int m12;
    public int m13;
    public int m20;
    public int m21;
    public int m23;
    public int m30;
    public int m31;
    public int m32;
    /**
     * The diagonal starts at 65536, so a new matrix already equals what setIdentity produces.
     */
    public int m00 = 65536;
    public int m11 = 65536;
    public int m22 = 65536;
    public int m33 = 65536;

    static {
        new Matrix4();
        new FixedVector3();
        new FixedVector3();
        new FixedVector3();
    }

    public final void setIdentity() {
        this.m00 = 65536;
        this.m01 = 0;
        this.m02 = 0;
        this.m03 = 0;
        this.m10 = 0;
        this.m11 = 65536;
        this.m12 = 0;
        this.m13 = 0;
        this.m20 = 0;
        this.m21 = 0;
        this.m22 = 65536;
        this.m23 = 0;
        this.m30 = 0;
        this.m31 = 0;
        this.m32 = 0;
        this.m33 = 65536;
    }

    /**
     * Writes only the upper-left 3x3 block, so translation and the bottom row keep their values; Y
     * stays fixed while X and Z turn by the FixedMath.cos and sin of radians.
     */
    public final void setRotationY(int radians) {
        int cos = FixedMath.cos(radians);
        int sin = FixedMath.sin(radians);
        this.m00 = cos;
        this.m01 = 0;
        this.m02 = sin;
        this.m10 = 0;
        this.m11 = 65536;
        this.m12 = 0;
        this.m20 = -sin;
        this.m21 = 0;
        this.m22 = cos;
    }

    /**
     * Takes cos and sin already computed, unlike setRotationY, and writes only the upper-left 3x3
     * block; X and Y turn in their plane and Z keeps unit scale.
     */
    public final void setRotationZ(int cos, int sin) {
        this.m00 = cos;
        this.m01 = -sin;
        this.m02 = 0;
        this.m10 = sin;
        this.m11 = cos;
        this.m12 = 0;
        this.m20 = 0;
        this.m21 = 0;
        this.m22 = 65536;
    }

    /**
     * Replaces the translation column outright; translate instead moves within the matrix's
     * current frame.
     */
    public final void setTranslation(int x, int y, int z) {
        this.m03 = x;
        this.m13 = y;
        this.m23 = z;
    }

    /**
     * Builds a perspective projection: m22 is -(far+near)/(far-near), m23 is
     * -2*near*far/(far-near) with the doubling done by the left shift, and m32 of -65536 copies
     * negated z into w.
     */
    public final void setPerspective(int scaleX, int scaleY, int nearPlane, int farPlane) {
        int scaleFactor = farPlane - nearPlane;
        this.m00 = FixedMath.divide(nearPlane, scaleX);
        this.m01 = 0;
        this.m02 = 0;
        this.m03 = 0;
        this.m10 = 0;
        this.m11 = FixedMath.divide(nearPlane, scaleY);
        this.m12 = 0;
        this.m13 = 0;
        this.m20 = 0;
        this.m21 = 0;
        this.m22 = -FixedMath.divide(farPlane + nearPlane, scaleFactor);
        this.m23 = (-FixedMath.multiply(nearPlane, FixedMath.divide(farPlane, scaleFactor))) << 1;
        this.m30 = 0;
        this.m31 = 0;
        this.m32 = -65536;
        this.m33 = 0;
    }

    /**
     * With 131072 as 2.0, m00 is 2/(right-left) and m03 is -(right+left)/(right-left), with the
     * same pattern for rows from top and bottom. m22 and m23 come from constants, not from zNear
     * or zFar.
     */
    public final void setOrtho(int left, int right, int top, int bottom, int zNear, int zFar) {
        int hw = right - left;
        int hh = bottom - top;
        this.m00 = FixedMath.divide(131072, hw);
        this.m01 = 0;
        this.m02 = 0;
        this.m03 = -FixedMath.divide(right + left, hw);
        this.m10 = 0;
        this.m11 = FixedMath.divide(131072, hh);
        this.m12 = 0;
        this.m13 = -FixedMath.divide(bottom + top, hh);
        this.m20 = 0;
        this.m21 = 0;
        this.m22 = -FixedMath.divide(131072, 131072);
        this.m23 = -FixedMath.divide(0, 131072);
        this.m30 = 0;
        this.m31 = 0;
        this.m32 = 0;
        this.m33 = 65536;
    }

    /**
     * Sets this to other times other2, with other on the left. Each entry is a row of other dotted
     * with a column of other2. The stores wait until all sixteen are computed, so passing this as
     * other or other2 never reads a half-updated entry.
     */
    public final void multiply(Matrix4 other, Matrix4 other2) {
        int _m00 = FixedMath.multiply(other.m00, other2.m00) + FixedMath.multiply(other.m01, other2.m10) + FixedMath.multiply(other.m02, other2.m20) +
                FixedMath.multiply(other.m03, other2.m30);
        int _m01 = FixedMath.multiply(other.m00, other2.m01) + FixedMath.multiply(other.m01, other2.m11) + FixedMath.multiply(other.m02, other2.m21) +
                FixedMath.multiply(other.m03, other2.m31);
        int _m02 = FixedMath.multiply(other.m00, other2.m02) + FixedMath.multiply(other.m01, other2.m12) + FixedMath.multiply(other.m02, other2.m22) +
                FixedMath.multiply(other.m03, other2.m32);
        int _m03 = FixedMath.multiply(other.m00, other2.m03) + FixedMath.multiply(other.m01, other2.m13) + FixedMath.multiply(other.m02, other2.m23) +
                FixedMath.multiply(other.m03, other2.m33);
        int _m10 = FixedMath.multiply(other.m10, other2.m00) + FixedMath.multiply(other.m11, other2.m10) + FixedMath.multiply(other.m12, other2.m20) +
                FixedMath.multiply(other.m13, other2.m30);
        int _m11 = FixedMath.multiply(other.m10, other2.m01) + FixedMath.multiply(other.m11, other2.m11) + FixedMath.multiply(other.m12, other2.m21) +
                FixedMath.multiply(other.m13, other2.m31);
        int _m12 = FixedMath.multiply(other.m10, other2.m02) + FixedMath.multiply(other.m11, other2.m12) + FixedMath.multiply(other.m12, other2.m22) +
                FixedMath.multiply(other.m13, other2.m32);
        int _m13 = FixedMath.multiply(other.m10, other2.m03) + FixedMath.multiply(other.m11, other2.m13) + FixedMath.multiply(other.m12, other2.m23) +
                FixedMath.multiply(other.m13, other2.m33);
        int _m20 = FixedMath.multiply(other.m20, other2.m00) + FixedMath.multiply(other.m21, other2.m10) + FixedMath.multiply(other.m22, other2.m20) +
                FixedMath.multiply(other.m23, other2.m30);
        int _m21 = FixedMath.multiply(other.m20, other2.m01) + FixedMath.multiply(other.m21, other2.m11) + FixedMath.multiply(other.m22, other2.m21) +
                FixedMath.multiply(other.m23, other2.m31);
        int _m22 = FixedMath.multiply(other.m20, other2.m02) + FixedMath.multiply(other.m21, other2.m12) + FixedMath.multiply(other.m22, other2.m22) +
                FixedMath.multiply(other.m23, other2.m32);
        int _m23 = FixedMath.multiply(other.m20, other2.m03) + FixedMath.multiply(other.m21, other2.m13) + FixedMath.multiply(other.m22, other2.m23) +
                FixedMath.multiply(other.m23, other2.m33);
        int _m30 = FixedMath.multiply(other.m30, other2.m00) + FixedMath.multiply(other.m31, other2.m10) + FixedMath.multiply(other.m32, other2.m20) +
                FixedMath.multiply(other.m33, other2.m30);
        int _m31 = FixedMath.multiply(other.m30, other2.m01) + FixedMath.multiply(other.m31, other2.m11) + FixedMath.multiply(other.m32, other2.m21) +
                FixedMath.multiply(other.m33, other2.m31);
        int _m32 = FixedMath.multiply(other.m30, other2.m02) + FixedMath.multiply(other.m31, other2.m12) + FixedMath.multiply(other.m32, other2.m22) +
                FixedMath.multiply(other.m33, other2.m32);
        int _m33 = FixedMath.multiply(other.m30, other2.m03) + FixedMath.multiply(other.m31, other2.m13) + FixedMath.multiply(other.m32, other2.m23) +
                FixedMath.multiply(other.m33, other2.m33);
        this.m00 = _m00;
        this.m01 = _m01;
        this.m02 = _m02;
        this.m03 = _m03;
        this.m10 = _m10;
        this.m11 = _m11;
        this.m12 = _m12;
        this.m13 = _m13;
        this.m20 = _m20;
        this.m21 = _m21;
        this.m22 = _m22;
        this.m23 = _m23;
        this.m30 = _m30;
        this.m31 = _m31;
        this.m32 = _m32;
        this.m33 = _m33;
    }

    /**
     * Post-multiplies by a translation: (x, y, z) runs through the current upper 3x4 rows, and the
     * result becomes the new translation column, so the move happens in local space.
     */
    public final void translate(int x, int y, int z) {
        int x2 = FixedMath.multiply(this.m00, x) + FixedMath.multiply(this.m01, y) + FixedMath.multiply(this.m02, z) + this.m03;
        int y2 = FixedMath.multiply(this.m10, x) + FixedMath.multiply(this.m11, y) + FixedMath.multiply(this.m12, z) + this.m13;
        int z2 = FixedMath.multiply(this.m20, x) + FixedMath.multiply(this.m21, y) + FixedMath.multiply(this.m22, z) + this.m23;
        this.m03 = x2;
        this.m13 = y2;
        this.m23 = z2;
    }

    // Negates the second row; the arguments are ignored.
    public final void flipY(int xScale, int yScale, int zScale) {
        this.m00 = FixedMath.multiply(this.m00, 65536);
        this.m01 = FixedMath.multiply(this.m01, 65536);
        this.m02 = FixedMath.multiply(this.m02, 65536);
        this.m03 = FixedMath.multiply(this.m03, 65536);
        this.m10 = FixedMath.multiply(this.m10, -65536);
        this.m11 = FixedMath.multiply(this.m11, -65536);
        this.m12 = FixedMath.multiply(this.m12, -65536);
        this.m13 = FixedMath.multiply(this.m13, -65536);
        this.m20 = FixedMath.multiply(this.m20, 65536);
        this.m21 = FixedMath.multiply(this.m21, 65536);
        this.m22 = FixedMath.multiply(this.m22, 65536);
        this.m23 = FixedMath.multiply(this.m23, 65536);
    }

    /**
     * Scales columns, not rows: column 0 by xScale, column 1 by yScale, column 2 by zScale. This
     * is the current matrix times a diagonal scale, so scaling happens in local space, and
     * translation and the bottom row stay untouched.
     */
    public final void scale(int xScale, int yScale, int zScale) {
        this.m00 = FixedMath.multiply(this.m00, xScale);
        this.m01 = FixedMath.multiply(this.m01, yScale);
        this.m02 = FixedMath.multiply(this.m02, zScale);
        this.m10 = FixedMath.multiply(this.m10, xScale);
        this.m11 = FixedMath.multiply(this.m11, yScale);
        this.m12 = FixedMath.multiply(this.m12, zScale);
        this.m20 = FixedMath.multiply(this.m20, xScale);
        this.m21 = FixedMath.multiply(this.m21, yScale);
        this.m22 = FixedMath.multiply(this.m22, zScale);
    }

    @Override
    public final boolean equals(Object obj) {
        // A null argument or any object that is not a Matrix4 gives false.
        Matrix4 other = obj instanceof Matrix4 ? (Matrix4) obj : null;
        return other != null &&
                this.m00 == other.m00 && this.m01 == other.m01 && this.m02 == other.m02 && this.m03 == other.m03 &&
                this.m10 == other.m10 && this.m11 == other.m11 && this.m12 == other.m12 && this.m13 == other.m13 &&
                this.m20 == other.m20 && this.m21 == other.m21 && this.m22 == other.m22 && this.m23 == other.m23 &&
                this.m30 == other.m30 && this.m31 == other.m31 && this.m32 == other.m32 && this.m33 == other.m33;
    }

    /**
     * Each entry is widened to long and folded as in Long.hashCode, then all sixteen are XORed. A
     * sign-extended int has a high half of 0 or -1, so each term is the entry itself or its
     * bitwise complement. The hash uses the same fields as equals, so equal matrices hash alike.
     */
    @Override
    public final int hashCode() {
        long _m00 = this.m00;
        long _m01 = this.m01;
        long _m02 = this.m02;
        long _m03 = this.m03;
        long _m10 = this.m10;
        long _m11 = this.m11;
        long _m12 = this.m12;
        long _m13 = this.m13;
        long _m20 = this.m20;
        long _m21 = this.m21;
        long _m22 = this.m22;
        long _m23 = this.m23;
        long _m30 = this.m30;
        long _m31 = this.m31;
        long _m32 = this.m32;
        long _m33 = this.m33;
        return  (int)(_m00 ^ (_m00 >> 32)) ^ (int)(_m01 ^ (_m01 >> 32)) ^ (int)(_m02 ^ (_m02 >> 32)) ^ (int)(_m03 ^ (_m03 >> 32)) ^
                (int)(_m10 ^ (_m10 >> 32)) ^ (int)(_m11 ^ (_m11 >> 32)) ^ (int)(_m12 ^ (_m12 >> 32)) ^ (int)(_m13 ^ (_m13 >> 32)) ^
                (int)(_m20 ^ (_m20 >> 32)) ^ (int)(_m21 ^ (_m21 >> 32)) ^ (int)(_m22 ^ (_m22 >> 32)) ^ (int)(_m23 ^ (_m23 >> 32)) ^
                (int)(_m30 ^ (_m30 >> 32)) ^ (int)(_m31 ^ (_m31 >> 32)) ^ (int)(_m32 ^ (_m32 >> 32)) ^ (int)(_m33 ^ (_m33 >> 32));
    }
}
