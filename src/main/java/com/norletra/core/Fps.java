package com.norletra.core;

import java.text.DecimalFormat;

public class Fps {
	private static final String TAG = Fps.class.getSimpleName();

	private static final int STAT_INTERVAL = 1000; // milliseconds; test stats
													// at this interval
	private static final int FPS_HISTORY_NR = 10; // average over the last 10
													// interval
	private static DecimalFormat df = new DecimalFormat("0.##");

	private static long mLastStatusStore = 0; // last time the status was stored
	private static long mStatusIntervalTimer = 0; // the status time counter
	private static long mTotalFramesSkipped = 0; // number of frames being
													// skipped
	public static long mFramesSkippedPerStatCycle = 0; // number of frames
														// skipped since the
														// last FPS calculation
														// cycle
	private static int mFrameCountPerStatCycle = 0; // number of rendered frames
													// in an interval
	private static long mTotalFrameCount = 0; // total number frames rendered
												// during the game
	private static long mStatsCount = 0; // number of times FPS data has been
											// calculated
	private static float mAverageFps = 0; // the average FPS over the stored
											// intervals
	private static float mFpsStore[];

	/**
	 * Call once per rendered frame, after init. Roughly once a second the interval's frame count
	 * goes into a ring of 10 slots. STAT_INTERVAL / 1000 is integer 1, so 58 frames gives 58.
	 */
	public static void updateStats() {
		mFrameCountPerStatCycle++;
		mTotalFrameCount++;

		// check the actual time
		mStatusIntervalTimer += (System.currentTimeMillis() - mStatusIntervalTimer);

		// check update FPS every 1 sec
		if (mStatusIntervalTimer >= mLastStatusStore + STAT_INTERVAL) {
			// calculate the actual frames per status check interval
			float actualFps = (mFrameCountPerStatCycle / (STAT_INTERVAL / 1000));

			// stores the latest fps in the array
			mFpsStore[(int) mStatsCount % FPS_HISTORY_NR] = actualFps;

			// increase the number of times statistics were calculated
			mStatsCount++;

			// sum up the stored fps values
			float totalFps = 0.0F;
			// Unfilled slots stay 0, so dividing by mStatsCount averages only stored values: 30,
			// 32 and 28 give 90 / 3 = 30. mStatsCount is already incremented, so it is never 0.
			for (int i = 0; i < FPS_HISTORY_NR; i++) {
				totalFps += mFpsStore[i];
			}

			// obtain the average FPS
			if (mStatsCount < FPS_HISTORY_NR) {
				// in case of the first 10 intervals, divide sum by number of
				// intervals only
				mAverageFps = totalFps / mStatsCount;
			} else {
				mAverageFps = totalFps / FPS_HISTORY_NR;
			}

			// The skip count comes in from outside through the public field and is folded into the
			// total here.
			mTotalFramesSkipped += mFramesSkippedPerStatCycle;
			// reset the number of frames skipped
			mFramesSkippedPerStatCycle = 0;
			// reset the last time the status was checked
			mStatusIntervalTimer = 0;
			mFrameCountPerStatCycle = 0;
			mStatusIntervalTimer = System.currentTimeMillis();
			mLastStatusStore = mStatusIntervalTimer;
		}
	}

	public static void init() {
		mFpsStore = new float[FPS_HISTORY_NR];
		// The first interval is measured from here, not from time 0.
		mLastStatusStore = System.currentTimeMillis();
		for (int i = 0; i < FPS_HISTORY_NR; i++) {
			mFpsStore[i] = 0.0f;
		}
	}

	public static float get() {
		return mAverageFps;
	}

	public static String getString() {
		return df.format(mAverageFps);
	}
}
