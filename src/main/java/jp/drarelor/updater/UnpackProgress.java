/*
 * Immutable snapshot of an extraction, published by the unpack worker: entries finished out of the
 * archive's count, bytes written out of the summed declared sizes, and the current entry name,
 * which is null in the first report before any entry.
 */
package jp.drarelor.updater;

/**
 * パッケージの展開状況を格納するクラス.
 *
 */
public class UnpackProgress {

	private int entryCount;

	private String entryName;

	private int progressEntryCount;

	private long progressBytes;

	private long totalSize;

	public UnpackProgress(String entryName, int progressEntryCount, int entryCount, long progressBytes, long totalSize) {
		super();
		this.entryName = entryName;
		this.progressEntryCount = progressEntryCount;
		this.entryCount = entryCount;
		this.progressBytes = progressBytes;
		this.totalSize = totalSize;
	}

	public int getEntryCount() {
		return entryCount;
	}

	public String getEntryName() {
		return entryName;
	}

	public int getProgressEntryCount() {
		return progressEntryCount;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getProgressBytes() {
		return progressBytes;
	}
}
