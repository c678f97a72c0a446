/*
 * Reports progress for one stream, keyed by id: a start, then done and total byte counts while it
 * runs, then either a finish or an interruption.
 */
package eb.io;

/**
 * 数据流(上传/下载)进度
 */
public interface StreamMonitor {

	void fireStreamStart(String id);

	void fireStreamProcess(String id, long total, long done);

	void fireStreamFinish(String id, long total);

	void fireInterruped(String id, long total, long done);
}
