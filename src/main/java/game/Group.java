package game;

import mojo.DataReader;
import mojo.Sprite;
import mojo.TileSet;

/**
 * Groups other objects on the sprite tile map
 */
public final class Group extends GameObject
{

	private Group[] children;
	private short[] ids;

	private TileSet sprite;
	private boolean[] usedFrames;

	/**
	 * Marks child groups first, then this group's own sprites. children must not refer back to an
	 * ancestor.
	 */
	private void mark(boolean[] flags)
	{
		for (int n = 0; n < this.children.length; n++)
			this.children[n].mark(flags);
		for (int n = 0; n < this.ids.length; n++)
			Sprite.get(this.ids[n]).markVertices(flags);
	}

	public final void readFrom(DataReader dis)
	{
		short len = dis.readShort();
		this.children = new Group[len];
		for (int n = 0; n < len; n++)
			this.children[n] = (Group)ObjectFactory.getObject(dis.readShort());
		this.ids = dis.readShortArray();
	}

	/** Marks the frames used by this group and updates the loaded sprite frames */
	public final void render()
	{
		// The tile set is looked up once. usedFrames keeps its marks across calls.
		if (this.sprite == null)
		{
			this.sprite = TileSet.findByName("sprite");
			this.usedFrames = new boolean[this.sprite.getFrameCount()];
		}
		this.mark(this.usedFrames);
		this.sprite.updateLoaded(this.usedFrames);
	}
	
}
