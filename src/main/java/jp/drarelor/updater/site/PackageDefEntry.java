/*
 * Read-only view of a package definition: its name, display label and description.
 */
package jp.drarelor.updater.site;

public interface PackageDefEntry {
	String getName();

	String getLabel();

	String getDescription();
}
