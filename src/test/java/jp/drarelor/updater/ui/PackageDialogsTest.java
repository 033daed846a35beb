/*
 * Drives PackageListDialog on a real Swing display against an update site served by SiteServer.
 * Each dialog is built, filtered and shown on the event thread with an install or update action;
 * then the test clicks its button and reads the message box it ends with. Each test starts with an
 * emptied staging directory and a fresh host frame, and all windows are disposed afterwards. The
 * tests check which packages a filter shows, what lands in staging, and how checking one version
 * of a package affects its siblings.
 */
package jp.drarelor.updater.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jp.drarelor.updater.SiteServer;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.site.UpdateSiteFetcher;

/**
 * Runs the list and installer dialogs on a real display (Xvfb in CI), as the program opens them.
 */
class PackageDialogsTest {

	/**
	 * The installer downloads archives into this directory; the tests empty it and read it
	 * directly.
	 */
	private static final File STAGING = new File(PackageInstallerDialog.DOWNLOAD_DIR);

	private JFrame frame;

	@BeforeEach
	void clearStaging() throws Exception {
		// listFiles returns null when the directory does not exist yet, and then nothing is
		// deleted.
		File[] files = STAGING.listFiles();
		for (File file : files == null ? new File[0] : files) {
			file.delete();
		}
		// invokeAndWait builds the frame on the event thread, and the frame can be used from the
		// test thread once the call returns.
		SwingUtilities.invokeAndWait(() -> frame = new JFrame("host"));
	}

	@AfterEach
	void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Disposed windows can still be listed by Window.getWindows(), which is why
			// pressAction looks only at showing windows.
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/**
	 * Serves siteXml as the fetcher's only site and returns the parsed result.
	 */
	private static UpdateSite fetch(SiteServer server, String siteXml) throws Exception {
		UpdateSiteFetcher fetcher = new UpdateSiteFetcher();
		fetcher.addSite(server.put("/site/update-site.xml", siteXml).url("/site/update-site.xml"));
		return fetcher.fetch();
	}

	/**
	 * The AtomicReference carries the dialog out of the event-thread lambda, which cannot assign a
	 * local; update chooses DefaultUpdateAction, otherwise DefaultInstallAction.
	 */
	private PackageListDialog open(UpdateSite site, PackageFilter filter, boolean update) throws Exception {
		AtomicReference<PackageListDialog> dialog = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			PackageListDialog list = new PackageListDialog(frame, site);
			list.getPackageTreeModel().setPackageFilter(filter);
			list.setAction(update ? new DefaultUpdateAction(frame, list) : new DefaultInstallAction(frame, list));
			list.setVisible(true);
			dialog.set(list);
		});
		return dialog.get();
	}

	/**
	 * Depth-first search: a component is tested before its children, the first match wins, and
	 * null means nothing matched.
	 */
	private static Component find(Container container, Predicate<Component> wanted) {
		for (Component component : container.getComponents()) {
			Component found = wanted.test(component) ? component
					: component instanceof Container ? find((Container) component, wanted) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Presses the dialog's action button, waits for the message box it ends with and closes it. */
	private static JOptionPane pressAction(PackageListDialog dialog, String label) throws Exception {
		// invokeLater, not invokeAndWait: the click can open a modal message box that would block
		// a waiting call, and this thread must stay free to find and close it.
		SwingUtilities.invokeLater(() -> {
			((AbstractButton) find(dialog.getContentPane(),
					c -> c instanceof AbstractButton && label.equals(((AbstractButton) c).getText()))).doClick();
		});
		// Polls up to 200 times at 50 ms, about ten seconds, for the download to finish and the
		// message box to appear.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				// Only showing windows are searched, so disposed boxes from earlier presses or
				// tests are skipped.
				JOptionPane pane = window.isShowing() ? (JOptionPane) find(window, c -> c instanceof JOptionPane) : null;
				if (pane != null) {
					// Setting the value closes the box as if OK were pressed, and waiting here
					// ensures the close is handled before the test asserts.
					SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
					return pane;
				}
			}
			Thread.sleep(50);
		}
		// fail always throws; its generic return type lets it stand as the method's result.
		return fail("no message box");
	}

	/**
	 * Returns an empty array when the staging directory does not exist.
	 */
	private static String[] staged() {
		String[] names = STAGING.list();
		return names == null ? new String[0] : names;
	}

	/**
	 * Under NewPackageFilter only newpkg is listed. Pressing install with nothing checked warns
	 * and stages nothing; after checking, the served bytes are staged as newpkg-2.0.zip and the
	 * dialog closes.
	 */
	@Test
	void installStagesCheckedNewPackage() throws Exception {
		try (SiteServer server = new SiteServer()) {
			server.put("/site/archives/newpkg-2.0.zip", "newpkg archive");
			UpdateSite site = fetch(server, SiteServer.SITE_XML);
			PackageListDialog dialog = open(site, new NewPackageFilter(), false);
			assertNotNull(dialog.getPackageTreeModel().getPackageNode(site.getPackageSet("newpkg").first()));
			assertNull(dialog.getPackageTreeModel().getPackageNode(site.getPackageSet("testpkg").first()));

			JOptionPane warning = pressAction(dialog, "インストール");
			assertEquals("パッケージが選択されていません", warning.getMessage());
			assertEquals(JOptionPane.WARNING_MESSAGE, warning.getMessageType());
			assertEquals(0, staged().length);

			// The whole site list is passed, but testpkg has no node under this filter, as
			// asserted above.
			SwingUtilities.invokeAndWait(() -> dialog.getPackageTreeModel().checkPackage(site.getPackageList()));
			JOptionPane done = pressAction(dialog, "インストール");
			assertEquals("インストールの準備ができました。\n次回、再起動時にインストールされます。", done.getMessage());
			assertFalse(dialog.isVisible());
			assertEquals("newpkg archive", new String(Files.readAllBytes(new File(STAGING, "newpkg-2.0.zip").toPath()), "UTF-8"));
		}
	}

	/**
	 * Under the update filter the newest testpkg version is checked and becomes the dialog's only
	 * selection, and the update button stages exactly its archive.
	 */
	@Test
	void updateStagesPreCheckedVersion() throws Exception {
		try (SiteServer server = new SiteServer()) {
			server.put("/site/archives/testpkg-1.0.1.zip", "update archive");
			UpdateSite site = fetch(server, SiteServer.SITE_XML);
			PackageListDialog dialog = open(site, new UpdatePackageFilter(), true);
			SwingUtilities.invokeAndWait(() -> dialog.getPackageTreeModel().checkPackage(
					Collections.singletonList(site.getPackageSet("testpkg").first())));
			// first() is testpkg-1.0.1, the version the tree lists first.
			assertEquals(Arrays.asList(site.getPackageSet("testpkg").first()), dialog.getSelectedPackageEntryList());

			JOptionPane done = pressAction(dialog, "更新");
			assertEquals("更新準備ができました。\n次回、再起動時に更新されます。", done.getMessage());
			assertArrayEquals(new String[] {"testpkg-1.0.1.zip"}, staged());
		}
	}

	/**
	 * Two passes must each end in an error box, leave the dialog open and stage nothing: first the
	 * standard site, whose newpkg archive this server never serves, then a site whose package has
	 * no URL.
	 */
	@Test
	void failedDownloadStagesNothing() throws Exception {
		String noURL = "<update-site><package-def name='newpkg' label='New'/>"
				+ "<package name='newpkg' version='newpkg-2.0'/></update-site>";
		try (SiteServer server = new SiteServer()) {
			for (String siteXml : new String[] {SiteServer.SITE_XML, noURL}) {
				UpdateSite site = fetch(server, siteXml);
				PackageListDialog dialog = open(site, new NewPackageFilter(), false);
				SwingUtilities.invokeAndWait(() -> dialog.getPackageTreeModel().checkPackage(site.getPackageList()));

				JOptionPane failed = pressAction(dialog, "インストール");
				assertEquals("インストール失敗", failed.getMessage());
				assertEquals(JOptionPane.ERROR_MESSAGE, failed.getMessageType());
				assertTrue(dialog.isVisible());
				assertEquals(0, staged().length);
			}
		}
	}

	@Test
	void checkingVersionUnchecksItsOthers() throws Exception {
		try (SiteServer server = new SiteServer()) {
			UpdateSite site = fetch(server, SiteServer.SITE_XML);
			PackageListDialog dialog = open(site, new AllPackageFilter(), false);
			PackageTree tree = (PackageTree) find(dialog.getContentPane(), c -> c instanceof PackageTree);
			PackageTreeModel.PackageNode newest = dialog.getPackageTreeModel().getPackageNode(site.getPackageSet("testpkg").first());
			PackageTreeModel.PackageNode older = dialog.getPackageTreeModel().getPackageNode(site.getPackageSet("testpkg").last());

			SwingUtilities.invokeAndWait(() -> {
				tree.setSelectionRow(2); // rows: testpkg, its two versions, newpkg, its version
				// Releasing the space key toggles the check of the selected row, the older testpkg
				// version.
				tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
			});
			assertTrue(older.isSelected());

			SwingUtilities.invokeAndWait(() -> {
				// Row 1 is the newest version; the click lands 6 pixels in from the row's left
				// edge, at mid-height.
				Rectangle row = tree.getRowBounds(1);
				for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
					// Press and release carry the button-1 modifier while the click does not, as
					// in a real mouse click.
					tree.dispatchEvent(new MouseEvent(tree, id, 0, id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
							row.x + 6, row.y + row.height / 2, 1, false, MouseEvent.BUTTON1));
				}
			});
			// An empty invokeAndWait lets any events queued by the listeners run before the
			// checks.
			SwingUtilities.invokeAndWait(() -> { });
			assertTrue(newest.isSelected());
			assertFalse(older.isSelected());
			// Checking the newest version unchecked the older one, so only it remains selected.
			assertEquals(Arrays.asList(newest.getPackageEntry()), dialog.getSelectedPackageEntryList());
		}
	}
}
