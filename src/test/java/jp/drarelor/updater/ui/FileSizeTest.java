/*
 * Checks that FileSize prints a byte count in B, KiB or MiB and truncates the fraction.
 */
package jp.drarelor.updater.ui;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FileSizeTest {

	@Test
	void picksUnitAndTruncates() {
		assertEquals("0B", new FileSize(0).toString());
		assertEquals("1023B", new FileSize(1023).toString());
		assertEquals("1KiB", new FileSize(1536).toString());
		// 3145727 bytes is just under 3MiB, yet prints 2MiB.
		assertEquals("2MiB", new FileSize(3 * 1024 * 1024 - 1).toString());
	}
}
