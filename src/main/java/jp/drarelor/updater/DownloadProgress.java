/*
 * Immutable snapshot of one package download, published by the download worker: the package, bytes
 * received so far and the expected total, which is -1 when the connection reports no length.
 */
package jp.drarelor.updater;

import jp.drarelor.updater.site.PackageEntry;

/**
 * パッケージのダウンロード進捗状況.
 *
 */
public class DownloadProgress {

	private PackageEntry packageEntry;

	private int downloadProgress;

	private int downloadSize;

	public DownloadProgress(PackageEntry packageEntry, int downloadProgress, int downloadSize) {
		super();
		this.packageEntry = packageEntry;
		this.downloadProgress = downloadProgress;
		this.downloadSize = downloadSize;
	}

	public PackageEntry getPackageEntry() {
		return packageEntry;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}
}
