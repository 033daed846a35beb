/*
 * Read-only description of a package for display: name, label, description and version.
 */
package jp.drarelor.updater.ui;

import jp.drarelor.updater.version.Version;

public interface PackageInfo {
	String getName();
	String getLabel();
	String getDescription();
	Version getVersion();
}
