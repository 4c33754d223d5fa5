package com.norletra.core;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Sound effects through a SoundPool and one music track at a time through a MediaPlayer. While
 * sound is disabled no effect plays; disabling music stops the track and no other starts.
 */
public class SoundManager {
	private static final String TAG = SoundManager.class.getSimpleName();
	private static final int MAX_STREAMS = 4;
	
	private static Context mContext = null;
	private static SoundPool mSoundPool = null;
	private static MediaPlayer mMusic = null;
	private static boolean mSoundEnabled = true;
	private static boolean mMusicEnabled = true;
	private static boolean mMusicPaused = false;
	
	public static int init(Context context) {
		mContext = context;
		mSoundPool = new SoundPool.Builder()
				.setMaxStreams(MAX_STREAMS)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build())
				.build();
		Debug.inf(TAG, "SoundManager initialized");
		return 0;
	}
	
	
	public static int term() {
		stopMusic();
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		Debug.inf(TAG, "SoundManager terminated");
		return 0;
	}
	
	
	/**
	 * Returns the id to give playSound.
	 */
	public static int loadSound(int resId) {
		return mSoundPool.load(mContext, resId, 1);
	}
	
	
	/**
	 * loop is the SoundPool loop count: 0 plays once, -1 loops for ever.
	 */
	public static void playSound(int soundId, int loop) {
		if (mSoundEnabled && mSoundPool != null) {
			mSoundPool.play(soundId, 1.0f, 1.0f, 1, loop, 1.0f);
		}
	}
	
	
	/**
	 * Replaces the current track with the raw resource resId.
	 */
	public static void playMusic(int resId, boolean loop) {
		stopMusic();
		if (mMusicEnabled) {
			mMusic = MediaPlayer.create(mContext, resId);
			if (mMusic == null) {
				Debug.err(TAG, "Problem with loading music: " + resId);
				return;
			}
			mMusic.setLooping(loop);
			mMusic.start();
		}
	}
	
	
	public static void stopMusic() {
		if (mMusic != null) {
			mMusic.stop();
			mMusic.release();
			mMusic = null;
		}
		mMusicPaused = false;
	}
	
	
	public static void pauseMusic() {
		if (mMusic != null && mMusic.isPlaying()) {
			mMusic.pause();
			mMusicPaused = true;
		}
	}
	
	
	public static void resumeMusic() {
		if (mMusic != null && mMusicPaused && mMusicEnabled) {
			mMusic.start();
		}
		mMusicPaused = false;
	}
	
	
	public static void setEnabledSound(boolean enabled) {
		mSoundEnabled = enabled;
	}
	
	
	public static void setEnabledMusic(boolean enabled) {
		mMusicEnabled = enabled;
		if (!enabled) {
			stopMusic();
		}
	}
}
