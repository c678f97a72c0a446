// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (native player, not served
// by any registry): the statics the app calls; there are no native libraries to load or profile.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

	public static void loadLibrariesOnce(Object libLoader) {
	}

	public static void native_profileBegin(String libName) {
	}

	public static void native_profileEnd() {
	}
}
