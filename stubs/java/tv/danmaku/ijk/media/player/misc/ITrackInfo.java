// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.ITrackInfo: the type only.
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
}
