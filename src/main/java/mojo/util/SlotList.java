package mojo.util;

/**
 * Keeps objects in numbered slots. add returns a handle that is never 0 and stays valid while
 * other entries come and go; a removed slot is reused by a later add.
 */
public final class SlotList
{
	private Object[] slots;
	private int[] free;
	private int freeCount;
	private int used;
	private int count;

	public SlotList(int capacity)
	{
		slots = new Object[capacity];
		free = new int[capacity];
	}

	public int add(Object item)
	{
		int slot;
		if (freeCount > 0) {
			slot = free[--freeCount];
		} else {
			if (used == slots.length) {
				Object[] grown = new Object[used * 2 + 1];
				System.arraycopy(slots, 0, grown, 0, used);
				slots = grown;
				free = new int[grown.length];
			}
			slot = used++;
		}
		slots[slot] = item;
		count++;
		return slot + 1;
	}

	public void removeAt(int handle)
	{
		slots[handle - 1] = null;
		free[freeCount++] = handle - 1;
		count--;
	}

	/**
	 * The number of live entries.
	 */
	public int size()
	{
		return count;
	}

	/**
	 * Copies up to n live entries, packed together in slot order, into dst from off.
	 */
	public void copyInto(Object[] dst, int off, int n)
	{
		for (int i = 0; i < used && n > 0; i++) {
			if (slots[i] != null) {
				dst[off++] = slots[i];
				n--;
			}
		}
	}

	public void clear()
	{
		for (int i = 0; i < used; i++)
			slots[i] = null;
		used = 0;
		freeCount = 0;
		count = 0;
	}
}
