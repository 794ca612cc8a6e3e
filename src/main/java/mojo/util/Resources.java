package mojo.util;

import mojo.Buffer;
import mojo.TileSet;

/**
 * Looks resources up by number: images are frames of the "image" tile set, and files are res/raw
 * names from a fixed table. The two kinds have separate numbers.
 */
public final class Resources
{
	private static final String[] PATHS = new String[43];

	static {
		PATHS[0] = "music_title";
		PATHS[1] = "music_boot";
		PATHS[2] = "sfx_click";
		PATHS[3] = "sfx_shot";
		PATHS[4] = "sfx_boom";
		PATHS[5] = "sfx_pickup";
		PATHS[6] = "sfx_beep";
		PATHS[39] = "splash1.png";
		PATHS[40] = "splash2.png";
		PATHS[41] = "background.png";
		PATHS[42] = "card0.png";
	}

	/**
	 * Frame id of the "image" tile set, which is loaded at boot; the frame is cached there.
	 */
	public static Buffer getImage(int id)
	{
		return TileSet.findByName("image").getFrameTexture(id);
	}

	/**
	 * The res/raw file name for id, or null when id has none.
	 */
	public static String getPath(int id)
	{
		return id >= 0 && id < PATHS.length ? PATHS[id] : null;
	}
}
