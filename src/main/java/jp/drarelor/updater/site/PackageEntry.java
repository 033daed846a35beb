/*
 * Read-only view of one package version, its download location and the site it came from.
 */
package jp.drarelor.updater.site;

import jp.drarelor.updater.version.Version;

public interface PackageEntry {
	String getName();

	Version getVersion();

	String getDescription();

	String getURL();

	String getSourceURL();
	
	String getFilename();
}
