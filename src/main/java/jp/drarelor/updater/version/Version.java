/*
 * Splits a version string on delimiter characters, turns each piece into a numeric or textual
 * component, and orders versions by comparing components pairwise from the left.
 */
package jp.drarelor.updater.version;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Version implements Comparable<Version> {
	
	private final static Pattern delimiter = Pattern.compile("(-|_|\\.|,|:|;)");
	
	private String versionString;
	private VersionElement[] elements;
	
	public Version(String versionString) throws VersionFormatException {
		this.versionString = versionString;
		// Split drops trailing empty pieces, but an empty piece elsewhere, as in "1..2" or an
		// empty string, reaches createElement and throws.
		String[] revisionElements = delimiter.split(versionString);
		List<VersionElement> elementList = new ArrayList<VersionElement>();
		for(int i = 0; i < revisionElements.length; i++) {
			elementList.add(createElement(revisionElements[i]));
		}
		elements = elementList.toArray(new VersionElement[elementList.size()]);
	}
	
	protected static VersionElement createElement(String element) throws VersionFormatException {
		// Digits are checked first, so "10" becomes numeric; a piece like "1a" matches neither
		// pattern and throws VersionFormatException.
		if(NumberElement.PATTERN.matcher(element).matches()) {
			return new NumberElement(element);
		} else if(StringElement.PATTERN.matcher(element).matches()) {
			return new StringElement(element);
		} else {
			throw new VersionFormatException(element);
		}
	}
	
	public VersionElement[] getElements() {
		return elements;
	}
	
	public String getStringRepresentation() {
		return versionString;
	}

	@Override
	public int compareTo(Version revision) {
		VersionElement[] elements1 = this.elements;
		VersionElement[] elements2 = revision.getElements();
		int count = Math.min(elements1.length, elements2.length);
		for(int i = 0; i < count; i++) {
			// Example: "1.10" vs "1.9" returns 1 at index 1 because 10 > 9 numerically.
			int c = elements1[i].compareTo(elements2[i]);
			
			if(c != 0) {
				return c;
			}
		}
		
		// with a common prefix, the version with more elements sorts higher
		if(elements1.length < elements2.length) {
			return -1;
		} else if(elements1.length > elements2.length) {
			return 1;
		}
		
		return 0;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		}
		
		if(!(obj instanceof Version)) {
			return false;
		}
		
		Version v = (Version)obj;
		
		// Equality follows ordering, so "1.02" equals "1-2": delimiters and leading zeros do not
		// matter.
		return this.compareTo(v) == 0;
	}
	
}
