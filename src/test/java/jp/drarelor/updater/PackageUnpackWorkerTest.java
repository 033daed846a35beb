/*
 * Runs PackageUnpackWorker on small zip archives built in a temporary folder. The tests cover a
 * normal unpack with its progress counts, a file whose parent folders have no entries of their
 * own, and an entry whose path points outside the target folder, which must fail without writing
 * anything.
 */
package jp.drarelor.updater;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackageUnpackWorkerTest {

	@TempDir
	Path dir;

	/**
	 * Arguments come in name and text pairs, and every call writes the same archive.zip.
	 */
	private File zip(String... namesAndTexts) throws Exception {
		File file = dir.resolve("archive.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			}
		}
		return file;
	}

	@Test
	void unpacksIntoFolder() throws Exception {
		// "lib/" is a folder entry with no content, so the archive has three entries in all, which
		// is what the entry counts below expect.
		File archive = zip("lib/", "", "lib/a.jar", "jar bytes", "readme.txt", "読んでね");
		File dest = dir.resolve("packages").toFile();
		dest.mkdir();
		List<UnpackProgress> progress = new CopyOnWriteArrayList<>();
		PackageUnpackWorker worker = new PackageUnpackWorker(archive, dest) {
			@Override
			protected void process(List<UnpackProgress> chunks) {
				progress.addAll(chunks);
			}
		};
		worker.execute();

		assertTrue(worker.get());
		assertEquals("jar bytes", new String(Files.readAllBytes(new File(dest, "lib/a.jar").toPath()), "UTF-8"));
		assertEquals("読んでね", new String(Files.readAllBytes(new File(dest, "readme.txt").toPath()), "UTF-8"));
		// Waits at most 5 s for a chunk that reports all 3 entries, because process() runs later
		// on the event thread.
		for (int i = 0; i < 100 && (progress.isEmpty() || progress.get(progress.size() - 1).getProgressEntryCount() < 3); i++) {
			Thread.sleep(50); // process() runs a little later on the event thread
		}
		UnpackProgress last = progress.get(progress.size() - 1);
		assertEquals(3, last.getEntryCount());
		assertEquals(3, last.getProgressEntryCount());
		// Once everything is unpacked, the bytes written equal the archive's total size.
		assertEquals(last.getTotalSize(), last.getProgressBytes());
	}

	@Test
	void unpacksFileWhoseFolderHasNoEntry() throws Exception {
		// There is no entry for lib/ or lib/sub/, so the worker has to create both folders itself.
		File archive = zip("lib/sub/b.txt", "b");
		File dest = dir.resolve("packages").toFile();
		dest.mkdir();
		PackageUnpackWorker worker = new PackageUnpackWorker(archive, dest);
		worker.execute();

		assertTrue(worker.get());
		assertEquals("b", new String(Files.readAllBytes(new File(dest, "lib/sub/b.txt").toPath()), "UTF-8"));
	}

	@Test
	void refusesEntryOutsideFolder() throws Exception {
		// "../escaped.txt" would land in dir beside packages; the worker must fail and leave
		// nothing there.
		File archive = zip("../escaped.txt", "x");
		File dest = dir.resolve("packages").toFile();
		dest.mkdir();
		PackageUnpackWorker worker = new PackageUnpackWorker(archive, dest);
		worker.execute();

		assertThrows(ExecutionException.class, worker::get);
		assertFalse(dir.resolve("escaped.txt").toFile().exists());
	}
}
