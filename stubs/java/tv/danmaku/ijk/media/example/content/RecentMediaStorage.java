// Stand-in for the ijkplayer example's tv.danmaku.ijk.media.example.content.RecentMediaStorage
// (its list of recently played urls): keeps nothing.
package tv.danmaku.ijk.media.example.content;

import android.content.Context;

public class RecentMediaStorage {

	public RecentMediaStorage(Context context) {
	}

	public void saveUrlAsync(String url) {
	}
}
