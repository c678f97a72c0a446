// Stand-in for the ijkplayer example's tv.danmaku.ijk.media.example.fragments.TracksFragment: only
// the interface of the activities that hold the tracks.
package tv.danmaku.ijk.media.example.fragments;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class TracksFragment {

	public interface ITrackHolder {
		ITrackInfo[] getTrackInfo();

		int getSelectedTrack(int trackType);

		void selectTrack(int stream);

		void deselectTrack(int stream);
	}
}
