/*
 * Downloads one package archive to a file on a SwingWorker background thread, publishing a
 * DownloadProgress once after connecting and again after each chunk is written. The constructor
 * resolves the download URL up front. doInBackground streams the data through downloadArchive and
 * deletes the file unless the copy finished without cancellation.
 */
package jp.drarelor.updater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.SwingWorker;

import jp.drarelor.updater.site.PackageEntry;

/**
 * Swing アプリケーションでバックグランドでパッケージアーカイブのダウンロードを処理するクラス.
 * <br><br>
 * 更新されたパッケージが検出された場合
 * に、このクラスを使用してパッケージをダウンロードする。
 * UI スレッドからの使用を前提にする。
 *
 */
public class PackageDownloadWorker extends SwingWorker<File, DownloadProgress> {

	private PackageEntry packageEntry;

	private File destFile;

	private URL url;

	/**
	 * 新しいダウンロードワーカーを生成する.
	 *
	 * @param packageEntry ダウンロード対象のパッケージ
	 * @param destFile ダウンロードして保存するファイル
	 *
	 * @throws MalformedURLException パッケージの URL が正しくない場合
	 */
	public PackageDownloadWorker(PackageEntry packageEntry, File destFile)
			throws MalformedURLException {
		super();
		this.packageEntry = packageEntry;
		this.destFile = destFile;

		URL baseURL = new URL(packageEntry.getSourceURL());
		// The entry's URL is resolved against its source URL, so a relative path is placed beside
		// the site document while an absolute one replaces it.
		this.url = new URL(baseURL, packageEntry.getURL());
	}

	/**
	 * ダウンロード対象のパッケージのエントリを取得する.
	 *
	 * @return パッケージのエントリ
	 */
	public PackageEntry getPackageEntry() {
		return packageEntry;
	}

	/**
	 * 保存先のファイルを取得する.
	 *
	 * @return 保存先のファイル
	 */
	public File getDestFile() {
		return destFile;
	}

	/**
	 * ダウンロード元の URL を取得する.
	 *
	 * @return ダウンロード元の URL
	 */
	public URL getURL() {
		return url;
	}

	@Override
	protected File doInBackground() throws Exception {
		boolean completed = false;
		try {
			downloadArchive(url, destFile);
			// Stays false when downloadArchive throws or the worker was cancelled, and in either
			// case the finally block removes the partial file.
			completed = !isCancelled();
		} finally {
			// 中断又は失敗したダウンロードの書きかけのアーカイブは残さない
			if (!completed) {
				destFile.delete();
			}
		}
		return destFile;
	}

	private void downloadArchive(URL url, File destFile) throws IOException {
		URLConnection connection = url.openConnection();

		// Remains -1 for non-HTTP connections; HTTP also reports -1 when the length is unknown.
		int contentLength = -1;
		if (connection instanceof HttpURLConnection) {
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			contentLength = httpConnection.getContentLength();
		}

		publish(new DownloadProgress(packageEntry, 0, contentLength));

		InputStream in = null;
		OutputStream out = null;
		try {
			in = connection.getInputStream();
			out = new FileOutputStream(destFile);

			int readBytes = 0;
			int progressBytes = 0;
			byte[] buf = new byte[2048];
			// The read happens before the cancel test, so on cancellation the last chunk read is
			// dropped without being written.
			while ((readBytes = in.read(buf)) >= 0 && !isCancelled()) {
				out.write(buf, 0, readBytes);
				progressBytes += readBytes;
				publish(new DownloadProgress(packageEntry, progressBytes, contentLength));

				if (contentLength > 0) {
					// The percentage is computed in double so the multiplication cannot overflow
					// int: 1024 of 4096 bytes gives 25. It is skipped when the length is unknown
					// or zero.
					setProgress((int) (((double) progressBytes * 100) / contentLength));
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
}
