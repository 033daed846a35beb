/*
 * Version components that compare with each other and expose their original text.
 */
package jp.drarelor.updater.version;

public interface VersionElement extends Comparable<VersionElement> {
	
	public String getStringValue();

}
