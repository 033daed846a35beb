/*
 * Downloads a list of package entries one at a time while a modal dialog shows progress.
 * start(List) blocks until the dialog is disposed, because setVisible(true) on a modal dialog does
 * not return until then. Each worker's done() callback calls downloadNext, so the downloads form a
 * chain on the event thread rather than running in parallel. Success, cancellation and failure all
 * end the chain by closing the dialog. A failure is stored in exception, and start rethrows it
 * once the dialog is gone.
 */
package jp.drarelor.updater.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import jp.drarelor.updater.DownloadProgress;
import jp.drarelor.updater.PackageDownloadWorker;
import jp.drarelor.updater.UpdateProgressMonitor;
import jp.drarelor.updater.site.PackageEntry;

/**
 * Downloads the chosen packages one after another into {@link #DOWNLOAD_DIR}, from where the
 * program installs them on its next start, showing each package, a progress bar and the size so
 * far.
 */
public class PackageInstallerDialog extends JDialog implements UpdateProgressMonitor {

	/**
	 * The folder, relative to the working directory, that downloaded archives are staged in.
	 */
	public static final String DOWNLOAD_DIR = "update";

	private JLabel packageLabel = new JLabel(" ");
	private JProgressBar progressBar = new JProgressBar();
	private JLabel sizeLabel = new JLabel(" ");
	private JButton cancelButton = new JButton("キャンセル");

	private Iterator<PackageEntry> packageEntryIterator;
	private PackageDownloadWorker worker;
	private Status status = Status.PENDING;
	/**
	 * -1 means the total size is unknown, and setDownloadLength keeps any negative size the worker
	 * reports.
	 */
	private int downloadLength = -1;
	private boolean canceled;
	/**
	 * Written by notifyException on the event thread and read by start(List) only after the modal
	 * dialog has closed.
	 */
	private IOException exception;

	public PackageInstallerDialog(Dialog owner) {
		// Passing true makes the dialog modal. With DO_NOTHING_ON_CLOSE the window's close box
		// does nothing, so only the cancel button, the end of the list or a failure can close the
		// dialog.
		super(owner, true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canceled = true;
				if (worker != null) {
					// cancel(true) also interrupts the running download. The worker's done() then
					// gets a CancellationException from get() and closes the dialog without
					// storing an exception, so start returns normally and isCanceled is true.
					worker.cancel(true);
				}
			}
		});

		JPanel panel = new JPanel(new GridLayout(0, 1, 0, 4));
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		panel.add(packageLabel);
		panel.add(progressBar);
		panel.add(sizeLabel);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(cancelButton);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setSize(360, 170);
		setLocationRelativeTo(owner);
	}

	/**
	 * Downloads the entries in turn while the dialog is shown, and returns when all are downloaded
	 * or the user canceled.
	 *
	 * @throws IOException when a download fails
	 */
	public void start(List<PackageEntry> packageEntryList) throws IOException {
		packageEntryIterator = packageEntryList.iterator();
		// This returns only after dispose(), so exception is final by the time it is checked.
		start();
		if (exception != null) {
			throw exception;
		}
	}

	/**
	 * Shows the dialog modally; the first download starts once it is open.
	 */
	@Override
	public void start() {
		// The task is queued before setVisible blocks, and it runs on the event thread once the
		// modal dialog is pumping events.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				downloadNext();
			}
		});
		setVisible(true);
	}

	private void downloadNext() {
		// An empty list reaches this branch on the first call: the status is set to DONE and the
		// dialog closes without any download.
		if (!packageEntryIterator.hasNext()) {
			setStatus(Status.DONE);
			close();
			return;
		}
		PackageEntry entry = packageEntryIterator.next();
		packageLabel.setText(entry.getName() + " " + entry.getVersion().getStringRepresentation());
		setStatus(Status.DOWNLOADING);
		try {
			if (entry.getURL() == null) {
				throw new MalformedURLException("url がありません: " + entry.getName());
			}
			File dir = new File(DOWNLOAD_DIR);
			dir.mkdirs();
			// The archive is saved under the last path segment of the entry's URL, so
			// "archives/a.zip" is saved as DOWNLOAD_DIR/a.zip.
			worker = new PackageDownloadWorker(entry, new File(dir, entry.getFilename())) {
				@Override
				protected void process(List<DownloadProgress> chunks) {
					// Several published progress values can arrive in one batch; only the newest
					// matters for the display.
					DownloadProgress progress = chunks.get(chunks.size() - 1);
					setDownloadLength(progress.getDownloadSize());
					setDownloadProgress(progress.getDownloadProgress());
				}

				@Override
				protected void done() {
					try {
						get();
						downloadNext();
					} catch (CancellationException e) {
						close();
					} catch (Exception e) {
						notifyException(e);
					}
				}
			};
			worker.execute();
		} catch (IOException e) {
			notifyException(e);
		}
	}

	public boolean isDone() {
		return status == Status.DONE;
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void setDownloadLength(int size) {
		downloadLength = size;
		// A negative size shows a moving bar, and the maximum is clamped to 0.
		progressBar.setIndeterminate(size < 0);
		progressBar.setMaximum(Math.max(size, 0));
	}

	@Override
	public void setDownloadProgress(int progress) {
		progressBar.setValue(progress);
		// When the total is known the label shows progress and total; otherwise it shows progress
		// alone.
		sizeLabel.setText(downloadLength < 0 ? new FileSize(progress).toString()
				: new FileSize(progress) + " / " + new FileSize(downloadLength));
	}

	@Override
	public void setStatus(Status status) {
		this.status = status;
	}

	@Override
	public void close() {
		dispose();
	}

	@Override
	public void notifyException(Exception e) {
		// Other exception types are wrapped, because start(List) can throw only IOException.
		exception = e instanceof IOException ? (IOException) e : new IOException(e);
		close();
	}

	@Override
	public void setCancelable(boolean cancelable) {
		cancelButton.setEnabled(cancelable);
	}
}
