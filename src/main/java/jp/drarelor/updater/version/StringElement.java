/*
 * Represents one version component that starts with a letter; it compares to any component by
 * case-insensitive text, so "RC1" equals "rc1".
 */
package jp.drarelor.updater.version;

import java.util.regex.Pattern;

public class StringElement implements VersionElement {
	
	public static final Pattern PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9]*");
	
	private String value;
	
	public StringElement(String value) {
		this.value = value;
	}

	@Override
	public String getStringValue() {
		return value;
	}
	
	@Override
	public int compareTo(VersionElement e) {
		return value.compareToIgnoreCase(e.getStringValue());
	}
	
	@Override
	public String toString() {
		return value;
	}
	
}
