/*
 * Fetches the standard test site, builds a PackageTreeModel on it and checks, through the
 * TreeModel interface alone, that setting a filter rebuilds the tree. The server is closed before
 * the model is built, so the model works only from the fetched UpdateSite.
 */
package jp.drarelor.updater.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import jp.drarelor.updater.SiteServer;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.site.UpdateSiteFetcher;

class PackageTreeModelTest {

	/**
	 * Walks two levels (package definitions, then their versions) and collects each version node's
	 * text in tree order.
	 */
	private static List<String> versions(PackageTreeModel model) {
		List<String> versions = new ArrayList<>();
		Object root = model.getRoot();
		for (int i = 0; i < model.getChildCount(root); i++) {
			Object def = model.getChild(root, i);
			for (int j = 0; j < model.getChildCount(def); j++) {
				versions.add(model.getChild(def, j).toString());
			}
		}
		return versions;
	}

	@Test
	void filterRebuildsTree() throws Exception {
		UpdateSite site;
		try (SiteServer server = new SiteServer()) {
			UpdateSiteFetcher fetcher = new UpdateSiteFetcher();
			fetcher.addSite(server.put("/site.xml", SiteServer.SITE_XML).url("/site.xml"));
			site = fetcher.fetch();
		}
		PackageTreeModel model = new PackageTreeModel(site);
		// With no filter set, all three versions appear, with testpkg's newest first.
		assertEquals(Arrays.asList("testpkg-1.0.1", "testpkg-1.0", "newpkg-2.0"), versions(model));

		model.setPackageFilter(new NewPackageFilter());
		assertEquals(Arrays.asList("newpkg-2.0"), versions(model));

		model.setPackageFilter(new UpdatePackageFilter());
		assertEquals(Arrays.asList("testpkg-1.0.1", "testpkg-1.0"), versions(model));
	}
}
