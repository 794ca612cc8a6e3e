package gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the OpenGL ES 1.1 renderer, which has no device here. It hands out texture and
 * buffer names, answers glGetError with 0 (no error) and counts draw calls; it draws nothing.
 */
public final class GlStandIn implements InvocationHandler
{
	private int nextName = 1;
	private int drawCalls;

	/** A GL10 that is also a GL11, as GlRenderer casts it. */
	public static GL11 create(GlStandIn handler)
	{
		return (GL11)Proxy.newProxyInstance(GL11.class.getClassLoader(),
				new Class[] { GL10.class, GL11.class }, handler);
	}

	/** Draw calls since the last call of this method. */
	public int takeDrawCalls()
	{
		int count = drawCalls;
		drawCalls = 0;
		return count;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		String name = method.getName();
		if (name.startsWith("glGen"))
		{
			int n = (Integer)args[0];
			for (int i = 0; i < n; i++)
			{
				if (args[1] instanceof int[])
					((int[])args[1])[(Integer)args[2] + i] = nextName++;
				else
					((IntBuffer)args[1]).put(nextName++);
			}
		}
		else if (name.equals("glDrawArrays") || name.equals("glDrawElements"))
			drawCalls++;
		Class<?> type = method.getReturnType();
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		if (type == String.class)
			return "";
		if (name.equals("toString"))
			return "GlStandIn";
		return null;
	}
}
