package com.norletra.magichearts;

import com.norletra.core.SoundManager;

/**
 * The game's sounds and music by the ids the code uses: sounds 3 button click, 4 level finished,
 * 5 level failed, 6 to 8 the blasts of particle styles 0 to 2; music 1 menu, 2 game.
 */
public class Resources
{
	private static final int[] mSoundResIds = {
		0, 0, 0,
		R.raw.click,
		R.raw.level_finished,
		R.raw.level_failed,
		R.raw.blast_0,
		R.raw.blast_1,
		R.raw.blast_2,
	};
	private static final int[] mMusicResIds = {
		0,
		R.raw.music_menu,
		R.raw.music_game,
	};
	
	// SoundManager's id of each sound, by the game's id
	private static int[] mSounds = new int[mSoundResIds.length];

	public static void loadSounds()
	{
		for (int i = 3; i < mSoundResIds.length; i++) {
			mSounds[i] = SoundManager.loadSound(mSoundResIds[i]);
		}
	}

	public static void playSound(int id, int loop)
	{
		SoundManager.playSound(mSounds[id], loop);
	}

	public static void playMusic(int id, boolean loop)
	{
		SoundManager.playMusic(mMusicResIds[id], loop);
	}

	public static void stopMusic()
	{
		SoundManager.stopMusic();
	}
}
