package jp.drarelor.updater.ui;

import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;

/**
 * Decides which versions of an update site the package tree offers.
 */
public interface PackageFilter {
	boolean accept(UpdateSite updateSite, PackageEntry packageEntry);
}
