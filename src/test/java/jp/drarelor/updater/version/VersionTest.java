/*
 * Checks how Version orders and parses, with compareTo reduced to -1, 0 or 1.
 */
package jp.drarelor.updater.version;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class VersionTest {

	private static int compare(String a, String b) throws VersionFormatException {
		return Integer.signum(new Version(a).compareTo(new Version(b)));
	}

	@Test
	void ordersElementByElement() throws Exception {
		// Numbers compare by value (2 < 10), an equal prefix with more pieces sorts later, and
		// '.', '-' and '_' separate alike, ignoring case.
		assertEquals(-1, compare("1.2", "1.10"));
		assertEquals(-1, compare("1.0", "1.0.1"));
		assertEquals(1, compare("foo-1.0.1", "foo-1.0"));
		assertEquals(0, compare("1.0-Beta", "1_0.beta"));
		assertEquals(-1, compare("1.alpha", "1.beta"));
	}

	@Test
	void rejectsPieceThatIsNeitherNumberNorWord() {
		// "1a" mixes digits and letters in one piece, and the message names that piece.
		VersionFormatException e = assertThrows(VersionFormatException.class, () -> new Version("1.1a"));
		assertEquals("1a", e.getMessage());
	}
}
