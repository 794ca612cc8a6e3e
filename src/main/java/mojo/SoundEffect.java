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
			// Percent of percent, as in SoundPlayer, e.g. volume 100 at sound volume 50 gives 0.5.
			float vol = (volume * AppHost.soundVolume / 100) / 100.0f;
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
