/*
 * Filters update-site entries by name alone: an entry passes only when the shared
 * PackageConfiguration reports a package of that name. Every version of such a package passes, and
 * all other packages are hidden.
 */
package jp.drarelor.updater.ui;

import java.io.IOException;

import jp.drarelor.updater.PackageConfiguration;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.version.VersionFormatException;

public class UpdatePackageFilter implements PackageFilter {
    private PackageConfiguration packageConfiguration = PackageConfiguration.getInstance();

    public UpdatePackageFilter() throws IOException, VersionFormatException {

    }

    @Override
    public boolean accept(UpdateSite updateSite, PackageEntry packageEntry) {

        return packageConfiguration.existsPackage(packageEntry.getName());

    }
}
