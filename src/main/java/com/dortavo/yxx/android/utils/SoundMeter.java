/*
 * Records microphone audio to an AMR narrowband file and reports loudness. start, getAmplitude and
 * stop share one recorder, which is null whenever nothing is recording; a second start while
 * recording is ignored.
 */
package com.dortavo.yxx.android.utils;

import android.media.MediaRecorder;

import java.io.File;

/**
 * 录音(AMR)，getAmplitude给出0..12的音量级别
 */
public class SoundMeter {

	private MediaRecorder mRecorder;

	public void start(String dir, String fileName) {
		if (mRecorder != null) {
			return;
		}
		new File(dir).mkdirs();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(new File(dir, fileName).getPath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			mRecorder.release();
			// The field is cleared so a later start can try again.
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	public double getAmplitude() {
		// getMaxAmplitude peaks at 32767, and 32767 / 2700 is about 12.1, which gives the 0..12
		// range. It reports the peak since the previous call, so polling resets it.
		return mRecorder == null ? 0 : mRecorder.getMaxAmplitude() / 2700.0;
	}
}
