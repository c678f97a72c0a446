// Stand-in for the app's modified ijkplayer example class
// tv.danmaku.ijk.media.example.widget.media.MediaController: its full-screen listener only.
package tv.danmaku.ijk.media.example.widget.media;

public class MediaController {

	/** Told when the controller's full-screen button is tapped. */
	public interface onClickIsFullScreenListener {
		void setOnClickIsFullScreen();
	}
}
