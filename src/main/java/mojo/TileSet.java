/*
 * Describes sets of image frames whose pixels sit in numbered textures at basePath + index +
 * ".png". Each frame names a texture and a four-short rectangle. loadAll reads every set into a
 * static array, which findByName scans by base path. Textures load either all at once or through
 * updateLoaded, which keeps only those used by flagged frames. getFrameTexture caches a per-frame
 * sub-rectangle on first use.
 */
package mojo;

public final class TileSet extends DataObject
{
	private Buffer frameTextures[];
	private short frameRects[];
	private short frameIndices[];
	private String basePath;
	private Buffer textures[];
	private boolean loaded[];
	private boolean needed[];
	
	private static TileSet[] sets;

	public static TileSet findByName(String path)
	{
		for (int i = 0; i < sets.length; i++)
		{
			TileSet tileset = sets[i];
			if (path.equals(tileset.basePath))
				return tileset;
		}
		return null;
	}

	public static void loadAll(DataReader reader)
	{
		int count = reader.readShort();
		TileSet.sets = new TileSet[count];
		
		for (int i = 0; i < count; i++)
		{
			reader.readShort(); // typeId, not used.
		}

		for (int i = 0; i < count; i++)
		{
			TileSet tileset = new TileSet();			
			tileset.readFrom(reader);
			sets[i] = tileset;
		}
	}
	
	private Buffer loadTexture(int index)
	{
		return AppHost.loadTexture(basePath + index + ".png");
	}
	
	public final Buffer getTexture(int frame)
	{
		return textures[frameIndices[frame]];
	}
	
	@Override
	public final void readFrom(DataReader src)
	{
		int maxIndex = 0;
		
		basePath = src.readString();
		// The name list is read only to advance the reader.
		src.readStrings();
		
		short frameCount = src.readShort();
		frameIndices = new short[1 * frameCount];
		frameRects = new short[4 * frameCount];
		
		for (int i = 0; i < frameCount; i++)
		{
			src.readString();
			
			short index = src.readShort();
			src.readShorts(frameRects, 4 * i, 4);
			
			frameIndices[i] = index;
			maxIndex = Math.max(maxIndex, index);
		}
		
		// There is one slot per texture index up to the largest, so frame indices 0, 2 and 2 give
		// three slots, and slot 1 is never needed.
		textures = new Buffer[maxIndex + 1];
		needed = new boolean[textures.length];
		loaded = new boolean[textures.length];
	}

	public final void updateLoaded(boolean[] loadedFrames)
	{
		int n = textures.length;

		for (int i = 0; i < n; i++)
			needed[i] = false;

		// loadedFrames is indexed by frame, so it must be no longer than the frame count.
		for (int i = 0; i < loadedFrames.length; i++)
		{
			if (loadedFrames[i])
			{
				int index = frameIndices[i];
				needed[index] = true;
			}
		}

		// Unneeded textures are released before new ones load, so the old and new sets are never
		// held together.
		for (int i = 0; i < n; i++)
		{
			if (loaded[i] && !needed[i])
			{
				textures[i].release();
				textures[i] = null;
				loaded[i] = false;
			}
		}

		for (int i = 0; i < n; i++)
		{
			if (!loaded[i] && needed[i])
			{
				textures[i] = loadTexture(i);
				loaded[i] = true;
			}
		}
		
	}
	
	public final Buffer getFrameTexture(int frameIndex) 
	{
		// The cache starts empty and fills frame by frame, so each frame's rectangle is built
		// once.
		if (frameTextures == null)
			frameTextures = new Buffer[frameIndices.length];
		
		Buffer value = frameTextures[frameIndex];
		if (value == null)
		{
			int i;
			Buffer texture = getTexture(frameIndex);
			
			i = 4 * frameIndex;
			int x = frameRects[i + 0];
			int y = frameRects[i + 1];
			int w = frameRects[i + 2];
			int h = frameRects[i + 3];

			value = SpriteRenderer.translatedRect(texture, x, y, w, h);

			frameTextures[frameIndex] = value;
		}
		
		return value;
	}

	public final void loadAllTextures()
	{
		int n = textures.length;
		for (int i = 0; i < n; i++)
		{
			if (!loaded[i])
			{
				textures[i] = loadTexture(i);
				loaded[i] = true;
			}
		}
	}
	
	
	public final int getFrameCount()
	{
		return frameIndices.length;
	}

	public final short[] getFrameRects()
	{
		return frameRects;
	}
}
