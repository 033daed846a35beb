/*
 * Accepts only packages whose name is not already recorded in the PackageConfiguration singleton;
 * the update site and the entry's version are ignored.
 */
package jp.drarelor.updater.ui;

import java.io.IOException;

import jp.drarelor.updater.PackageConfiguration;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.version.VersionFormatException;

public class NewPackageFilter implements PackageFilter {

	private PackageConfiguration packageConfiguration;

	/**
	 * Obtains the configuration once; its IOException or VersionFormatException escapes the
	 * constructor.
	 */
	public NewPackageFilter() throws IOException, VersionFormatException {
		packageConfiguration = PackageConfiguration.getInstance();
	}

	@Override
	public boolean accept(UpdateSite updateSite, PackageEntry packageEntry) {
		return !packageConfiguration.existsPackage(packageEntry.getName());
	}
}
