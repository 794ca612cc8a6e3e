package mojo;

import android.media.SoundPool;

public final class SoundEffect extends Sound
{
	static SoundPool soundPool;
	private int soundId = -1;

	SoundEffect(int id)
	{
		MainActivity context = MainActivity.instance;
		soundId = soundPool.load(context, id, 0);
	}

	@Override
	public final void play()
	{
		// A soundId of -1 means no sound is loaded.
		if (soundId != -1) {
			// Integer arithmetic, e.g. volume 20 with a limit of 100 gives 1.
			int vol = volume * AppHost.secondaryLimit / 100 / 20;
			soundPool.play(soundId, vol, vol, 0, 0, (float)1);
		}
	}
	
	@Override
	public final void stop()
	{
		if (soundId == -1) {
		}
	}
}
