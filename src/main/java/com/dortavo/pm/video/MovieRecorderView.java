/*
 * Stacks a SurfaceView, a cover ImageView and a seconds counter. record opens the camera, hands it
 * to a MediaRecorder that writes MPEG-4 to the path, and starts a once-a-second tick. The
 * recording ends when the tick reaches MAX_TIME, when clickPay is called while recording, or when
 * setup fails. Every one of these ends goes through finishRecord, which releases the camera and
 * recorder and calls the listener once. Playback uses a MediaPlayer on the same surface, and
 * starting either recording or playback first releases the other.
 */
package com.dortavo.pm.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Records a video with the camera and microphone into the given file, counting the seconds (at
 * most MAX_TIME), and plays a file back; the camera preview and the playback show in a SurfaceView,
 * the cover picture (setImg) over it while neither runs. A tap through clickPay while recording
 * ends the recording.
 */
public class MovieRecorderView extends FrameLayout {

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	public static final int MAX_TIME = 30;

	private final SurfaceView surface;
	private final ImageView cover;
	private final TextView time;
	/**
	 * The Handler is created on the constructing thread, so tick also runs there.
	 */
	private final Handler handler = new Handler();
	private Camera camera;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private File recordFile;
	private int timeCount;
	private OnRecordFinishListener recordListener;

	private final Runnable tick = new Runnable() {
		public void run() {
			// This counts whole seconds since the start; the thirtieth tick ends the recording
			// instead of posting again.
			timeCount++;
			time.setText(timeCount + "秒");
			if (timeCount >= MAX_TIME) {
				finishRecord();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surface = new SurfaceView(context);
		cover = new ImageView(context);
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		time = new TextView(context);
		time.setTextColor(Color.WHITE);
		time.setShadowLayer(2, 1, 1, Color.BLACK);
		addView(surface);
		addView(cover);
		addView(time, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
	}

	/** Starts recording into path; listener hears when the recording ends (time up or a tap). */
	public void record(OnRecordFinishListener listener, String path) {
		// Any player and any earlier recorder are released first, so the camera and the surface
		// are free.
		stopPlaying();
		releaseRecorder();
		recordListener = listener;
		recordFile = new File(path);
		timeCount = 0;
		time.setText("0秒");
		cover.setVisibility(View.GONE);
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surface.getHolder());
			camera.startPreview();
			// The camera must be unlocked before MediaRecorder.setCamera can use it;
			// releaseRecorder locks it again.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			// Sources come before the output format, and the format before the encoders and the
			// output file, because MediaRecorder requires that order before prepare.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setVideoSize(640, 480);
			// This matches the 90 degree display turn, so the file plays upright in portrait.
			recorder.setOrientationHint(90);
			recorder.setPreviewDisplay(surface.getHolder().getSurface());
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			// The first tick arrives one second after recording starts.
			handler.postDelayed(tick, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure at any step of setup still ends through finishRecord, so any camera or
			// recorder already opened is released and the listener hears the end.
			finishRecord();
		}
	}

	public int getTimeCount() {
		return timeCount;
	}

	public File getmRecordFile() {
		return recordFile;
	}

	/** Ends recording and playback, releases camera and recorder, and shows the cover; path is the current video. */
	public void stop(String path) {
		handler.removeCallbacks(tick);
		releaseRecorder();
		stopPlaying();
		// stop does not call the record listener; only finishRecord does.
		recordFile = new File(path);
		cover.setVisibility(View.VISIBLE);
	}

	/** While recording: ends the recording. Otherwise plays path (isStart) or stops playing it; listener hears the end of play. */
	public void clickPay(final OnRecordFinishListener listener, String path, boolean isStart) {
		// While recording, a tap ends the recording whatever isStart says.
		if (recorder != null) {
			finishRecord();
			return;
		}
		stopPlaying();
		// Without isStart, or when the file does not exist, the call only stops playback.
		if (!isStart || !new File(path).exists()) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDisplay(surface.getHolder());
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// At the end of playback the player is released and the cover shown before the
					// listener is told.
					stopPlaying();
					listener.onRecordFinish();
				}
			});
			player.prepare();
			// The cover is hidden only after prepare succeeds, so a file that cannot be played
			// leaves the picture showing.
			cover.setVisibility(View.GONE);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlaying();
		}
	}

	public void setImg(Bitmap bm) {
		cover.setImageBitmap(bm);
		cover.setVisibility(View.VISIBLE);
	}

	/** Shows bm as the cover of the video at path, and plays it when isStart. */
	public void setImg(Bitmap bm, OnRecordFinishListener listener, String path, boolean isStart) {
		setImg(bm);
		recordFile = new File(path);
		if (isStart) {
			clickPay(listener, path, true);
		}
	}

	private void finishRecord() {
		handler.removeCallbacks(tick);
		releaseRecorder();
		cover.setVisibility(View.VISIBLE);
		if (recordListener != null) {
			// The listener is cleared before it is called, so a second end cannot notify it again,
			// and a record started from inside it keeps its own listener.
			OnRecordFinishListener l = recordListener;
			recordListener = null;
			l.onRecordFinish();
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			try {
				// MediaRecorder.stop throws when nothing has been recorded yet; the recorder is
				// released either way.
				recorder.stop();
			} catch (RuntimeException e) {
				// stopped before any frame was written
			}
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			// Locking again takes the camera back from the recorder before the preview stops and
			// the camera is released.
			camera.lock();
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void stopPlaying() {
		if (player != null) {
			// The cover reappears only if something was playing.
			player.release();
			player = null;
			cover.setVisibility(View.VISIBLE);
		}
	}
}
