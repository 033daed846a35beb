// Example host program: does the program's part of the updater and no more. Run from the project
// root as `java -cp target/classes example/UpdaterExample.java SITE_URL` (see README.md).
import java.awt.FlowLayout;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jp.drarelor.updater.PackageConfiguration;
import jp.drarelor.updater.PackageProperties;
import jp.drarelor.updater.PackageUnpackWorker;
import jp.drarelor.updater.PackageUpdateNotifier;
import jp.drarelor.updater.site.PackageDefEntry;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.site.UpdateSiteFetcher;
import jp.drarelor.updater.ui.DefaultInstallAction;
import jp.drarelor.updater.ui.DefaultUpdateAction;
import jp.drarelor.updater.ui.NewPackageFilter;
import jp.drarelor.updater.ui.PackageInstallerDialog;
import jp.drarelor.updater.ui.PackageListDialog;
import jp.drarelor.updater.ui.UpdatePackageFilter;

/**
 * Does the start-up half of an install, builds the class loader for installed packages, prints the
 * installed packages, and opens install or update dialogs from buttons or from the periodic check.
 */
public class UpdaterExample {

	/**
	 * Relative to the working directory. Staged archives are unpacked here, and every file in it
	 * goes on the package class loader.
	 */
	private static final File PACKAGES_DIR = new File("packages");

	/**
	 * Set on the event thread inside invokeAndWait, then used by open as the owner of each dialog.
	 */
	private static JFrame frame;

	public static void main(String[] args) throws Exception {
		// the half of an install that runs on the next start: unpack what the installer staged
		File[] staged = new File(PackageInstallerDialog.DOWNLOAD_DIR).listFiles();
		// listFiles returns null when the staging folder does not exist, so the loop then runs
		// over an empty array.
		for (File archive : staged == null ? new File[0] : staged) {
			PackageUnpackWorker worker = new PackageUnpackWorker(archive, PACKAGES_DIR);
			worker.execute();
			// get() waits for the unpack and rethrows a failure, which ends main, so an archive is
			// deleted only after it has unpacked successfully.
			worker.get();
			archive.delete();
			System.out.println("unpacked " + archive.getName());
		}

		// the installed packages are the jars in packages/, read through the context class loader
		File[] jars = PACKAGES_DIR.listFiles();
		// If packages/ is missing, the array stays empty and the loader adds nothing.
		URL[] urls = new URL[jars == null ? 0 : jars.length];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = jars[i].toURI().toURL();
		}
		// Installed package files are searched after the previous context loader, because it is
		// the parent.
		ClassLoader packages = new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());
		// PackageConfiguration.getInstance finds package.properties through this thread's context
		// class loader, so the installed packages become visible to it.
		Thread.currentThread().setContextClassLoader(packages);

		UpdateSiteFetcher fetcher = new UpdateSiteFetcher();
		// Without a command-line argument this throws ArrayIndexOutOfBoundsException.
		fetcher.addSite(args[0]);
		UpdateSite site = fetcher.fetch();
		PackageConfiguration configuration = PackageConfiguration.getInstance();
		for (PackageDefEntry def : site.getPacakgeDefList()) {
			// Only definitions whose package is installed are printed.
			if (configuration.existsPackage(def.getName())) {
				PackageProperties properties = new PackageProperties(configuration.getPackageProperties(def.getName()));
				String license = properties.getLicenseText();
				System.out.println("installed: " + properties.getPackageName() + " "
						+ properties.getProperties().getProperty(PackageProperties.PACKAGE_VERSION_KEY)
						+ " build " + properties.getBuildNumber() + " (" + properties.getBuildTime() + ") "
						+ (license == null ? "" : license.split("\n")[0]));
			}
		}

		SwingUtilities.invokeAndWait(() -> {
			// The event thread gets the same loader, so code run from the buttons and dialogs that
			// reads the context loader sees the installed packages.
			Thread.currentThread().setContextClassLoader(packages);
			frame = new JFrame("アップデート例");
			JButton install = new JButton("インストール…");
			install.addActionListener(e -> open(site, false, null));
			JButton update = new JButton("更新…");
			update.addActionListener(e -> open(site, true, null));
			frame.getContentPane().setLayout(new FlowLayout());
			frame.getContentPane().add(install);
			frame.getContentPane().add(update);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(300, 100);
			frame.setVisible(true);
		});

		PackageUpdateNotifier notifier = new PackageUpdateNotifier(fetcher);
		// Opens the update dialog with the packages that have newer versions already checked.
		notifier.addUpdateNotifierListener(event -> open(event.getUpdateSite(), true, event.getUpdatedPackageList()));
		notifier.startPeriodicCheck();
	}

	private static void open(UpdateSite site, boolean update, List<PackageEntry> checked) {
		PackageListDialog dialog = new PackageListDialog(frame, site);
		try {
			// If setting the filter throws, the error is printed and no dialog opens.
			dialog.getPackageTreeModel().setPackageFilter(update ? new UpdatePackageFilter() : new NewPackageFilter());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		dialog.setTitle(update ? "パッケージの更新" : "パッケージのインストール");
		dialog.setAction(update ? new DefaultUpdateAction(frame, dialog) : new DefaultInstallAction(frame, dialog));
		// Dialogs opened from the buttons pass null, so nothing is checked beforehand.
		if (checked != null) {
			dialog.getPackageTreeModel().checkPackage(checked);
		}
		dialog.setVisible(true);
	}
}
