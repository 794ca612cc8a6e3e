/*
 * Holds three integers compared by value, with a hash that agrees with equals.
 */
package mojo;

final public class FixedVector3
{
	private int x, y, z;

	//----------------------------------------------
	
	static
	{
		new FixedVector3(0, 0, 0);
		new FixedVector3(65536, 0, 0);
		new FixedVector3(0, 65536, 0);
		new FixedVector3(0, 0, 65536);
		new FixedVector3(-65536, 0, 0);
		new FixedVector3(0, -65536, 0);
		new FixedVector3(0, 0, -65536);
	}

	//----------------------------------------------
	
	public FixedVector3()
	{
	}

	private FixedVector3(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final boolean equals(Object obj)
	{
		if (!(obj instanceof FixedVector3))
			return false;
		
		FixedVector3 v3 = (FixedVector3) obj;
		return (x == v3.x) && (y == v3.y) && (z == v3.z); 
	}
	
	public final int hashCode()
	{
		// XOR gives equal vectors equal hashes but collides often: (1,2,3) and (0,0,0) both hash
		// to 0.
		return x ^ y ^ z; 
	}

}
