// Stand-in for the app's modified ijkplayer example view
// tv.danmaku.ijk.media.example.widget.media.IjkVideoView: Android's VideoView with the members the
// app calls. It has no separate tracks and no background play.
package tv.danmaku.ijk.media.example.widget.media;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkVideoView extends VideoView {

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The screen that shows the view; the stand-in needs none. */
	public void setActivity(Activity activity) {
	}

	public void setFragmentActivity(FragmentActivity activity) {
		setActivity(activity);
	}

	public ITrackInfo[] getTrackInfo() {
		return new ITrackInfo[0];
	}

	public void selectTrack(int stream) {
	}

	public void deselectTrack(int stream) {
	}

	public int getSelectedTrack(int trackType) {
		return -1;
	}

	public boolean isBackgroundPlayEnabled() {
		return false;
	}

	public void enterBackground() {
	}

	public void stopBackgroundPlay() {
	}

	public void release(boolean clearTargetState) {
		suspend();
	}

	/** The playing position in ms. */
	public int getCurrentTime() {
		return getCurrentPosition();
	}
}
