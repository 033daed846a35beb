/*
 * Represents one all-digit version component, keeping its original text and parsed int; two such
 * components compare numerically, while any other pairing compares the text case-insensitively.
 */
package jp.drarelor.updater.version;

import java.util.regex.Pattern;

public class NumberElement implements VersionElement {
	
	public static final Pattern PATTERN = Pattern.compile("[0-9]+");
	
	private String value;
	private int number;
	
	public NumberElement(String numberElement) {
		this.value = numberElement;
		this.number = Integer.parseInt(numberElement);
	}

	@Override
	public String getStringValue() {
		return value;
	}

	@Override
	public int compareTo(VersionElement e) {
		if(e instanceof NumberElement) {
			NumberElement ne = (NumberElement)e;
			if(this.number < ne.number) {
				return -1;
			} else if(this.number > ne.number) {
				return 1;
			}
			
			return 0;
		}
		
		return value.compareToIgnoreCase(e.getStringValue());
	}

	@Override
	public String toString() {
		// Drops leading zeros: "007" prints as "7", while getStringValue returns "007".
		return Integer.toString(number);
	}
	
}
