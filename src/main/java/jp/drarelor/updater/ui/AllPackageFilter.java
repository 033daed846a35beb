package jp.drarelor.updater.ui;

import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;

/**
 * Accepts every package; the tree model's default.
 */
public class AllPackageFilter implements PackageFilter {

	@Override
	public boolean accept(UpdateSite updateSite, PackageEntry packageEntry) {
		return true;
	}
}
