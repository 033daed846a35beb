/*
 * Checks that getInstance reads the package.properties files visible on the test classpath. An
 * unknown name is absent and returns null properties, and testpkg's values can be read through
 * PackageProperties.
 */
package jp.drarelor.updater;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PackageConfigurationTest {

	@Test
	void readsInstalledPackageFromClasspath() throws Exception {
		PackageConfiguration configuration = PackageConfiguration.getInstance();
		assertFalse(configuration.existsPackage("newpkg"));
		assertNull(configuration.getPackageProperties("newpkg"));

		// Relies on a package.properties for testpkg on the test classpath.
		PackageProperties properties = new PackageProperties(configuration.getPackageProperties("testpkg"));
		assertEquals("testpkg-1.0", properties.getPackageID());
		assertEquals("testpkg", properties.getPackageName());
		assertEquals("testpkg-1.0", properties.getVersion().getStringRepresentation());
		assertEquals("1.0", properties.getProperties().getProperty(PackageProperties.PACKAGE_VERSION_KEY));
		assertEquals("42", properties.getBuildNumber());
		assertEquals("2026-12-01 10:00", properties.getBuildTime());
		// The license text keeps its line breaks, including the trailing one.
		assertEquals("テスト用ライセンス\nsecond line\n", properties.getLicenseText());
	}
}
