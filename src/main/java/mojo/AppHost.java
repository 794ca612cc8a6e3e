package mojo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings.Secure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Static utility class which aggregates platform APIs.
 */
public final class AppHost {

	private static GlRenderer renderer;
	private static SpriteRenderer glWrapper;

	private static int features;
	static int musicVolume = 100;
	static int soundVolume = 100;
	private static int flags;

	private static Vibrator vibrator;
	private static SharedPreferences preferences;
	private static ConnectivityManager connectivity;
	private static Resources resources;
	private static String packageName;
	private static String language;
	private static String androidId;
	
	private static String osVersion;
	private static MessageDigest md5Digest;

	/** Runnables queued until runPendingRunnables is called. */
	private static mojo.util.ObjectList pendingRunnables = new mojo.util.ObjectList();

	/** For managing object finalization. */
	private static final ReferenceQueue refQueue = new ReferenceQueue();
	/**
	 * Keys are the PhantomReference objects themselves; holding them here keeps them reachable,
	 * which a phantom reference needs in order to be enqueued. Values are the actions run by
	 * processCleanupQueue.
	 */
	private static final HashMap cleanupMap = new HashMap();

	/**
	 * Built lazily by getDecodeOptions and then shared by every decode.
	 */
	private static BitmapFactory.Options decodeOptions;

	/**
	 * Cached bitmap decode options with density scaling turned off.
	 */
	private static BitmapFactory.Options getDecodeOptions() {
		BitmapFactory.Options opts = decodeOptions;
		if (opts != null) {
			return opts;
		}

		opts = new BitmapFactory.Options();

		/* The inScaled field is set reflectively; failures are ignored. */
		try {
			// Set by reflection so the code does not depend on the field at compile time; where it
			// is missing, decoding keeps its default density scaling. With inScaled false, bitmap
			// pixel sizes match the resource as stored.
			opts.getClass().getField("inScaled").setBoolean(opts, false);
		} catch (Exception e) {
			/* Ignore. */
		}
		decodeOptions = opts;
		return opts;
	}

	public static int identityHashOf(Object obj) {
		return System.identityHashCode(obj);
	}

	public static String getAndroidId() {
		return androidId;
	}

	public static String resolveString(String str) {
		return ResourceStrings.localize(str);
	}

	/**
	 * Opens the text-entry dialog with a fixed length limit of 20; minLength and maxLength are not used.
	 */
	public static DialogResult showInputDialog(String title, String message, String text, int minLength, int maxLength) {
		return InputDialog.create(title, message, text, 20);
	}

	/**
	 * Creates a sound for the given raw resource; mode 0 and 1 select the implementation.
	 */
	public static Sound createSound(int mode, String identifier) {
		// getIdentifier returns 0 for an unknown name, so an unknown identifier gives null, as
		// does any mode other than 0 or 1.
		int id = getResourceId(identifier);
		if (id == 0) {
			return null;
		}

		return mode == 0
			? new SoundPlayer(id)
			: mode == 1
				? new SoundEffect(id)
				: null;
	}

	/**
	 * Sets the volume in percent of channel 0 (music) or 1 (sound effects).
	 */
	public static void setVolume(int channel, int volume) {
		// Any channel other than 0 or 1 is ignored.
		switch (channel) {
			case 0:
				musicVolume = volume;
				// Only the music volume is pushed to the SoundPlayer that is currently playing.
				if (SoundPlayer.current != null)
					SoundPlayer.current.applyVolume();
				break;
			case 1:
				soundVolume = volume;
				break;
		}
	}

	/**
	 * Saves an array of bytes to the app's file storage.
	 */
	public static void saveBytes(int slot, byte[] data) {
		// A null array throws NullPointerException here, outside the try, so it reaches the
		// caller.
		int len = data.length;
		try {
			// The file name is the slot in decimal, so slot 3 writes file "3"; MODE_PRIVATE
			// replaces any earlier contents. Write failures are dropped silently.
			FileOutputStream fileOutput =
				MainActivity.instance.openFileOutput(String.valueOf(slot), Context.MODE_PRIVATE);
			fileOutput.write(data, 0, len);
			fileOutput.flush();
			fileOutput.close();
		} catch (Exception e) {
			/* ignore. */
		}
	}

	/**
	 * Register an object to be cleaned up when it's no longer referenced.
	 */
	public static void registerCleanup(Object gced, Updatable action) {
		// The map holds the action strongly, so an action that refers to gced keeps it reachable
		// and never runs. The map is unsynchronized, so registration and processCleanupQueue must
		// share one thread.
		cleanupMap.put(new PhantomReference(gced, refQueue), action);
	}

	/**
	 * Queues a <tt>Runnable</tt> to be executed by runPendingRunnables.
	 */
	static void queueRunnable(Runnable runnable) {
		// Same lock as runPendingRunnables, so any thread may queue work.
		synchronized (pendingRunnables) {
			pendingRunnables.add(runnable);
		}
	}

	/**
	 * Sets up the renderers and caches platform services.
	 */
	static void initialize(GL10 gl) {
		// setupGl reads display and surface sizes from GameView, so those must be set
		// before initialize runs.
		GlRenderer renderer = new GlRenderer();
		renderer.setupGl(gl);
		AppHost.renderer = renderer;
		glWrapper = new SpriteRenderer(renderer);
		new BufferPool();

		Activity activity = MainActivity.instance;
		// MainActivity.instance must already be set; androidId may still come back null.
		androidId = Secure.getString(MainActivity.instance.getContentResolver(), Secure.ANDROID_ID);
		language = Locale.getDefault().getLanguage();

		PackageManager pm = activity.getPackageManager();
		activity.getAssets();
		packageName = activity.getPackageName();
		try {
			pm.getPackageInfo(packageName, 0);
			pm.getApplicationInfo(packageName, 0);
		} catch (Exception e) {
			// ignore
		}
		resources = activity.getResources();

		vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		preferences = activity.getPreferences(Context.MODE_PRIVATE);

		// Makes the volume keys adjust the music stream while this activity is in front.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		activity.getSystemService(Context.AUDIO_SERVICE);

		connectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Sets bits 0 to 2; hasMode tests bit 0.
		features = 7;
		
		ResourceStrings.loadStrings();
	}

	/**
	 * Performs the HTTP request and fills in its response.
	 */
	public static void performRequest(mojo.net.Request request, mojo.net.Response response) {
		Http.execute(request, response);
	}

	public static void copyBytes(byte[] source, int srcOffset, byte[] target, int dstOffset, int length) {
		System.arraycopy(source, srcOffset, target, dstOffset, length);
	}

	public static void copyChars(char[] source, int srcOffset, char[] target, int dstOffset, int length) {
		System.arraycopy(source, srcOffset, target, dstOffset, length);
	}

	/**
	 * Copies from the start of both arrays; the offsets are not used.
	 */
	public static void copyInts(int[] source, int srcOffset, int[] target, int dstOffset, int length) {
		System.arraycopy(source, 0, target, 0, length);
	}

	/**
	 * Copies from the start of both arrays; the offsets are not used.
	 */
	public static void copyObjects(Object[] source, int srcOffset, Object[] target, int dstOffset, int length) {
		System.arraycopy(source, 0, target, 0, length);
	}

	public static boolean isFeatureSet(int featureFlag) {
		// Java masks int shift counts to five bits, so featureFlag 35 tests the same bit as 3,
		// mask 8.
		return (flags & (1 << featureFlag)) != 0;
	}

	/**
	 * MD5 hash of the first <tt>length</tt> bytes of the given data.
	 */
	public static byte[] computeMd5(byte[] data, int offset, int length) {
		// The digest is cached and reused, and is not synchronized. digest() resets it, so each
		// call starts fresh. Returns null when MD5 is unavailable.
		if (md5Digest == null) {
			try {
				md5Digest = MessageDigest.getInstance("MD5");
			} catch (Exception exc) {
				return null;
			}
		}
		md5Digest.update(data, 0, length);
        return md5Digest.digest();
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		MainActivity.instance.startActivity(intent);
	}

	public static boolean hasMode(int feature) {
		return (features & 1) != 0;
	}
	
	public static String getOsVersion() {
		StringBuilder builder;
		// Built once as "Android " plus Build.VERSION.RELEASE, then cached.
		String value = osVersion;
		if (value == null) {
			builder = new StringBuilder();
			builder.append("Android ").append(Build.VERSION.RELEASE);
			osVersion = value = builder.toString();
		}
		return value;
	}

	public static DataReader loadRawResource(String identifier) {
		int id = getResourceId(identifier);
		if (id == 0) {
			return null;
		}
		try {
			InputStream input = resources.openRawResource(id);
			// The buffer is sized from available(). If the stream ends first, the unread tail
			// stays zero while the reader still spans the full length.
			int length = input.available();
			int remaining = length;
			int index = 0;
			byte[] contents = new byte[remaining];
			while (remaining > 0) {
				int count = input.read(contents, index, remaining);
				if (count == -1) {
					break;
				}
				remaining -= count;
				index += count;
			}
			input.close();
			return new DataReader(contents, 0, length);
		} catch (Exception e) {
			// ignore
		}
		return null;
	}

	/**
	 * Sets flag bit 3; the argument is not used.
	 */
	public static void enableOption(int optionId) {
		// GameView is told only when the bit actually changes, so repeat calls do
		// nothing.
		int after = flags | 8;
		if (flags != after) {
			flags = after;
			GameView.instance.setOption(3);
		}
	}

	public static String getLanguage() {
		return language;
	}

	public static Buffer loadTexture(String identifier) {
		int id = getResourceId(identifier);
		if (id == 0) {
			return null;
		}

		BitmapFactory.Options options = getDecodeOptions();
		Bitmap source = BitmapFactory.decodeResource(resources, id, options);
		if (source == null) {
			return null;
		}

		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		int width = mojo.util.BitUtil.nextPowerOfTwo(srcWidth);
		int height = mojo.util.BitUtil.nextPowerOfTwo(srcHeight);

		Texture texture = GlRenderer.createTexture(width, height, 4);
		// Clamping stops linear filtering at the edges from blending in texels from the opposite
		// side.
		texture.setWrapS(GL10.GL_CLAMP_TO_EDGE);
		texture.setWrapT(GL10.GL_CLAMP_TO_EDGE);
		texture.setMinFilter(GL10.GL_LINEAR);
		texture.setMagFilter(GL10.GL_LINEAR);
		// The bitmap is recycled right after upload and must not be used afterwards.
		texture.upload(source);
		source.recycle();

		Buffer buffer = new Buffer();
		buffer.x = 0;
		buffer.y = 0;
		// The Buffer records the source size, not the rounded texture size, so it covers only the
		// decoded image.
		buffer.width = srcWidth;
		buffer.height = srcHeight;
		buffer.texture = texture;
		return buffer;
	}

	/**
	 * Clears flag bit 3; the argument is not used.
	 */
	public static void disableOption(int optionId) {
		int after = flags & ~8;
		if (flags != after) {
			flags = after;
			GameView.instance.clearOption(3);
		}
	}

	public static void flushRenderer() {
		GameView.instance.flush();
	}

	public static void vibrate(int duration) {
		// vibrator is null until initialize has run.
		vibrator.vibrate(duration);
	}

	public static void logMessage(String message) {
		System.out.println(message);
	}

	/**
	 * Resolves the identifier of a particular resource. Extensions are disregarded.
	 */
	private static int getResourceId(String identifier) {
		// Only the last dot counts: "a.b.png" looks up "a.b", and a name with no dot is used as
		// is. Lookups are always in the "raw" type.
		int end = identifier.lastIndexOf('.');
		String name = end != -1 ? identifier.substring(0, end) : identifier;
		return resources.getIdentifier(name, "raw", packageName);
	}

	public static long getUptimeMillis() {
		return SystemClock.uptimeMillis();
	}

	/**
	 * Reads saved contents of a particular data slot.
	 */
	public static byte[] loadBytes(int slot) {
		// The file wins whenever it can be read; an empty file gives an empty array, not the
		// preferences value. The preferences string is used only when the file is missing or
		// unreadable.
		byte[] contents = readFileBytes(slot);
		if (contents == null) {
			String value = preferences.getString(String.valueOf(slot), null);
			if (value != null) {
				return mojo.util.Hex.decode(value);
			}
		}
		return contents;
	}

	/**
	 * The volume in percent of channel 0 (music) or 1 (sound effects).
	 */
	public static int getVolume(int channel) {
		switch (channel) {
			case 0:
				return musicVolume;
			case 1:
				return soundVolume;
		}
		// Same default as the initial volumes.
		return 100;
	}

	/**
	 * Requests a garbage collection.
	 */
	public static void collectGarbage() {
		System.gc();
	}

	/**
	 * Runs the cleanup actions for all garbage collected objects.
	 */
	static void processCleanupQueue() {
		Reference ref;
		while (true) {
			// Cleanup actions run on the caller's thread, never on a collector thread.
			ref = refQueue.poll();
			if (ref == null) {
				break;
			}
			((Updatable)cleanupMap.remove(ref)).update();
			ref.clear();
		}
	}

	/**
	 * Reads the data for the specified slot.
	 */
	private static byte[] readFileBytes(int slot) {
		try {
			String filename = String.valueOf(slot);
			File file = MainActivity.instance.getFileStreamPath(filename);
			if (file.exists()) {
				FileInputStream fileInput = MainActivity.instance.openFileInput(filename);
				// An empty file gives a zero-length array, not null.
				int length = (int)file.length();
				int index = 0;
				int remaining = length;
				byte[] contents = new byte[remaining];
				while (remaining > 0) {
					int count = fileInput.read(contents, index, remaining);
					if (count == -1) {
						break;
					}
					remaining -= count;
					index += count;
				}
				fileInput.close();
				return contents;
			}
		} catch (Exception e) {
			/* ignore. */
		}
		return null;
	}

	/**
	 * Run all pending Runnable tasks.
	 */
	static void runPendingRunnables() {
		// Checked outside the lock as a fast path; a runnable queued just after this check waits
		// for the next call.
		if (!pendingRunnables.isEmpty()) {
			synchronized (pendingRunnables) {
				// Runs under the lock, so other threads calling queueRunnable block until the
				// whole batch finishes. One that a runnable in the batch queues runs in it too.
				for (int index = 0; index < pendingRunnables.size(); index++) {
					((Runnable)pendingRunnables.get(index)).run();
				}
				pendingRunnables.clear();
			}
		}
	}

	public static boolean isNetworkConnected() {
		boolean connected = false;
		if (androidId != null) {
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			connected = networkInfo == null ? false : networkInfo.isConnected();
		}
		return connected;
	}

	public static SpriteRenderer getGlWrapper() {
		return glWrapper;
	}

	public static GlRenderer getRenderer() {
		return renderer;
	}
	
	public static int getDisplayWidth() {
		return GameView.displayWidth;
	}
	
	public static int getDisplayHeight() {
		return GameView.displayHeight;
	}
	
	public static int getSurfaceWidth() {
		return GameView.surfaceWidth;
	}
	
	public static int getSurfaceHeight() {
		return GameView.surfaceHeight;
	}
}
