/*
 * Extracts a zip archive into a directory on a SwingWorker background thread. unZip walks the
 * entries twice: first to count them and total their declared sizes, then to extract each one
 * through unZipEntry. unZipEntry publishes an UnpackProgress for every chunk, while unZip
 * publishes once per finished entry and sets the percentage.
 */
package jp.drarelor.updater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingWorker;

/**
 * Swing アプリケーションでバックグランドでパッケージアーカイブの
 * 展開処理を処理するクラス.<br><br>
 *
 * UI スレッドからの使用を前提にする。
 *
 */
public class PackageUnpackWorker extends SwingWorker<Boolean, UnpackProgress> {

	private File archiveFile;

	private File destDir;

	/**
	 * 新しい展開ワーカーを生成する.
	 *
	 * @param archiveFile 展開するアーカイブファイル
	 * @param destDir 展開先のディレクトリ
	 */
	public PackageUnpackWorker(File archiveFile, File destDir) {


		super();
		this.archiveFile = archiveFile;
		this.destDir = destDir;
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		unZip(archiveFile, destDir);

		return true;
	}

	private void unZip(File archiveFile, File destDir) throws IOException {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(archiveFile);
			Enumeration<? extends ZipEntry> en = zipFile.entries();

			// Totals are computed before extraction so that every progress report shows a fixed
			// denominator.
			int entryCount = zipFile.size();
			long totalSize = 0;
			while (en.hasMoreElements()) {
				ZipEntry entry = en.nextElement();
				totalSize += entry.getSize();
			}

			publish(new UnpackProgress(null, 0, entryCount, 0, totalSize));

			long unzippedSize = 0;
			en = zipFile.entries();
			int count = 0;
			while (en.hasMoreElements() && !isCancelled()) {
				ZipEntry entry = en.nextElement();
				InputStream in = null;
				try {
					in = zipFile.getInputStream(entry);
					unZipEntry(in, entry, destDir, count, entryCount, unzippedSize, totalSize);
					// unZipEntry counted bytes on its own copy of the total, so the running total
					// advances here by the entry's declared size.
					unzippedSize += entry.getSize();
					count++;
					publish(new UnpackProgress(entry.getName(), count, entryCount, unzippedSize, totalSize));

					// Example: 300 of 1200 bytes gives 25 percent.
					setProgress((int) (unzippedSize * 100.0 / totalSize));
					// Pauses half a second after each entry; an interrupt only ends the pause
					// early.
					try { Thread.sleep(500); } catch (InterruptedException e) { }
				} finally {
					if (in != null) {
						in.close();
					}
				}
			}


		} finally {
			if (zipFile != null) {
				zipFile.close();
			}
		}
	}

	private void unZipEntry(InputStream is, ZipEntry entry, File destDir, int count, int entryCount, long unzippedSize, long totalSize) throws IOException {
		File destFile = new File(destDir, entry.getName());
		// 展開先ディレクトリの外へ書き出すエントリは拒否する
		String destDirPath = destDir.getCanonicalPath();
		String destFilePath = destFile.getCanonicalPath();
		// Canonical paths resolve ".." segments, so an entry named "../x" resolves outside destDir
		// and is rejected. The separator suffix stops a sibling directory such as "out2" from
		// matching "out".
		if (!destFilePath.equals(destDirPath) && !destFilePath.startsWith(destDirPath + File.separator)) {
			throw new IOException("Invalid zip entry: " + entry.getName());
		}
		if (entry.isDirectory()) {
			if (!destFile.exists()) {
				destFile.mkdirs();
			}
			return;
		}

		int readSize = 0;
		byte[] buf = new byte[1024];
		FileOutputStream fos = null;
		try {
			// Creates missing parent folders for file entries that arrive before, or without,
			// their directory entry.
			destFile.getParentFile().mkdirs();
			fos = new FileOutputStream(destFile);

			while((readSize = is.read(buf)) > 0) {
				fos.write(buf, 0, readSize);
				unzippedSize += readSize;
				publish(new UnpackProgress(entry.getName(), count, entryCount, unzippedSize, totalSize));
			}
		} finally {
			if (fos != null) {
				fos.close();
			}

			// Runs even if writing failed, and copies the entry's stored time onto the extracted
			// file.
			destFile.setLastModified(entry.getTime());
		}
	}
}
