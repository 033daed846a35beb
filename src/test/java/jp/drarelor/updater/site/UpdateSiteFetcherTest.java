/*
 * Fetches local sites with UpdateSiteFetcher. One test merges two sites and checks definition
 * order, parsed text, the versions sorted newest first, and the site each entry came from. The
 * other checks that each of several malformed documents makes fetch throw SAXException.
 */
package jp.drarelor.updater.site;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

import jp.drarelor.updater.SiteServer;

class UpdateSiteFetcherTest {

	@Test
	void mergesSitesNewestFirst() throws Exception {
		try (SiteServer server = new SiteServer()) {
			server.put("/a/site.xml", SiteServer.SITE_XML);
			server.put("/b/site.xml", "<update-site><package-def name='other' label='Other'/>"
					+ "<package name='testpkg' version='testpkg-0.9' url='old.zip'/></update-site>");
			UpdateSiteFetcher fetcher = new UpdateSiteFetcher();
			fetcher.addSite(server.url("/a/site.xml"));
			fetcher.addSite(server.url("/b/site.xml"));

			UpdateSite site = fetcher.fetch();

			List<String> defs = new ArrayList<>();
			for (PackageDefEntry def : site.getPacakgeDefList()) {
				defs.add(def.getName());
			}
			// Definitions keep the order of the sites and, within a site, the order of the
			// document: both from /a come first, then the one from /b.
			assertEquals(Arrays.asList("testpkg", "newpkg", "other"), defs);
			// The &amp; entity in the description is decoded to &.
			assertEquals("テスト & 更新", site.getPackageDef("testpkg").getDescription());
			assertEquals("Test", site.getPackageDef("testpkg").getLabel());

			List<String> versions = new ArrayList<>();
			for (PackageEntry entry : site.getPackageSet("testpkg")) {
				versions.add(entry.getVersion().getStringRepresentation());
			}
			// Versions from both sites merge into one set sorted newest first, so first() is 1.0.1
			// and last() is 0.9 from /b.
			assertEquals(Arrays.asList("testpkg-1.0.1", "testpkg-1.0", "testpkg-0.9"), versions);
			PackageEntry newest = site.getPackageSet("testpkg").first();
			assertEquals("fix", newest.getDescription());
			// Each entry keeps the URL of the site document it came from, which is what relative
			// archive URLs are resolved against.
			assertEquals(server.url("/a/site.xml"), newest.getSourceURL());
			assertEquals("testpkg-1.0.1.zip", newest.getFilename());
			assertEquals(server.url("/b/site.xml"), site.getPackageSet("testpkg").last().getSourceURL());
		}
	}

	@Test
	void badDocumentsFailTheFetch() throws Exception {
		// Each document breaks one rule: an unknown element, a wrong root element, a package
		// without a version, a package-def without a label, an element inside a description, and a
		// version that does not parse.
		String[] documents = {
				"<update-site><unknown/></update-site>",
				"<site/>",
				"<update-site><package name='x' url='x.zip'/></update-site>",
				"<update-site><package-def name='x'/></update-site>",
				"<update-site><package-def name='x' label='X'><description><b/></description></package-def></update-site>",
				"<update-site><package name='x' version='1a'/></update-site>",
		};
		try (SiteServer server = new SiteServer()) {
			for (String document : documents) {
				server.put("/site.xml", document);
				UpdateSiteFetcher fetcher = new UpdateSiteFetcher();
				fetcher.addSite(server.url("/site.xml"));
				// The document is passed as the assertion message, so a failure shows which
				// document was wrongly accepted.
				assertThrows(SAXException.class, fetcher::fetch, document);
			}
		}
	}
}
