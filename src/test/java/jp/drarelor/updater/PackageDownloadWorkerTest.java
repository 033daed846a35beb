/*
 * Runs PackageDownloadWorker against local HTTP servers. One test serves an archive at a URL
 * relative to the site document and checks the saved file, the final progress and the last
 * published DownloadProgress. The other breaks a response partway through and checks that the
 * worker fails and no partial file remains.
 */
package jp.drarelor.updater;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.drarelor.updater.site.PackageEntryImpl;

class PackageDownloadWorkerTest {

	@TempDir
	Path dir;

	@Test
	void downloadsArchiveRelativeToSite() throws Exception {
		StringBuilder body = new StringBuilder();
		// 1000 copies of the 8-byte "archive " make 8000 bytes, the size and progress the last
		// chunk must report.
		for (int i = 0; i < 1000; i++) {
			body.append("archive ");
		}
		List<DownloadProgress> progress = new CopyOnWriteArrayList<>();
		try (SiteServer server = new SiteServer()) {
			server.put("/site/archives/a.zip", body.toString());
			File dest = dir.resolve("a.zip").toFile();
			PackageEntryImpl entry = new PackageEntryImpl();
			entry.setSourceURL(server.url("/site/update-site.xml"));
			// The only served path is /site/archives/a.zip, so the download succeeds only if
			// "archives/a.zip" is resolved against the source URL /site/update-site.xml.
			entry.setURL("archives/a.zip");
			PackageDownloadWorker worker = new PackageDownloadWorker(entry, dest) {
				@Override
				protected void process(List<DownloadProgress> chunks) {
					progress.addAll(chunks);
				}
			};
			worker.execute();

			assertEquals(dest, worker.get());
			assertEquals(body.toString(), new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
			assertEquals(100, worker.getProgress());
		}
		// Polls for at most 100 × 50 ms = 5 s until the last collected chunk reaches 8000 bytes.
		for (int i = 0; i < 100 && (progress.isEmpty() || progress.get(progress.size() - 1).getDownloadProgress() < 8000); i++) {
			Thread.sleep(50); // process() runs a little later on the event thread
		}
		DownloadProgress last = progress.get(progress.size() - 1);
		assertEquals(8000, last.getDownloadSize());
		assertEquals(8000, last.getDownloadProgress());
	}

	@Test
	void brokenDownloadLeavesNoPartialFile() throws Exception {
		// Port 0 picks any free port, and the backlog is 1 because only one connection is
		// expected.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread peer = new Thread(() -> {
				try (Socket client = socket.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
					// Reads up to the blank line that ends the request head before answering.
					while (!request.readLine().isEmpty()) {
						// reads the request head
					}
					// Declares chunked encoding and sends one 7-byte chunk "partial", then closes
					// the socket without the closing zero-size chunk, so the body ends early.
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n7\r\npartial\r\n".getBytes("UTF-8"));
				} catch (IOException e) {
					// the worker sees the broken stream
				}
			});
			peer.start();
			PackageEntryImpl entry = new PackageEntryImpl();
			entry.setSourceURL("http://127.0.0.1:" + socket.getLocalPort() + "/site.xml");
			entry.setURL("broken.zip");
			File dest = dir.resolve("broken.zip").toFile();
			PackageDownloadWorker worker = new PackageDownloadWorker(entry, dest);
			worker.execute();

			assertThrows(ExecutionException.class, worker::get);
			// A failed download must leave no file behind.
			assertFalse(dest.exists());
			peer.join();
		}
	}
}
