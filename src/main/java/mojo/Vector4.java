/*
 * Holds an integer point with a w component, compared by value. multiply transforms a point by a
 * Matrix4 and divides the result by its w.
 */
package mojo;

final public class Vector4
{
	public int x, y, z;

	private int  w;	//-- projected
	
	//----------------------------------------------
	
	static
	{
		new Vector4(65536, 65536, 65536, 65536);
		new Vector4(0, 0, 0, 0);
	}

	//----------------------------------------------
	
	public Vector4()
	{
	}

	private Vector4(int x, int y, int z, int w)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	public final void set(int X, int Y, int Z, int W)
	{
		x = X;
		y = Y;
		z = Z;
		// w is set to 65536, which stands for one.
		w = 65536;
	}

	public final void multiply(Matrix4 m, Vector4 v)
	{
		// Every sum is kept in locals before any field is written, so v may be this vector. The
		// point is taken with w as one, so m03, m13, m23 and m33 are added unscaled.
		int x2 = FixedMath.multiply(m.m00, v.x) + FixedMath.multiply(m.m01, v.y) + FixedMath.multiply(m.m02, v.z) + m.m03;
		int y2 = FixedMath.multiply(m.m10, v.x) + FixedMath.multiply(m.m11, v.y) + FixedMath.multiply(m.m12, v.z) + m.m13;
		int z2 = FixedMath.multiply(m.m20, v.x) + FixedMath.multiply(m.m21, v.y) + FixedMath.multiply(m.m22, v.z) + m.m23;
		int w2 = FixedMath.multiply(m.m30, v.x) + FixedMath.multiply(m.m31, v.y) + FixedMath.multiply(m.m32, v.z) + m.m33;

		x = FixedMath.divide(x2, w2);
		y = FixedMath.divide(y2, w2);
		z = FixedMath.divide(z2, w2);
		w = w2;
	}

	public final boolean equals(Object obj)
	{
		if (!(obj instanceof Vector4))
			return false;
		
		Vector4 v3 = (Vector4) obj;
		return (x == v3.x) && (y == v3.y) && (z == v3.z) && (w == v3.w); 
	}
	
	public final int hashCode()
	{
		return x ^ y ^ z ^ w; 
	}

}
