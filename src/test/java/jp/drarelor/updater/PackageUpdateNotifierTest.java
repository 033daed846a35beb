/*
 * Calls updateCheck once against a served site and records each event, together with whether the
 * listener ran on the event dispatch thread. One site offers a newer testpkg; the other has only
 * older or equal versions and must produce no event.
 */
package jp.drarelor.updater;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jp.drarelor.updater.event.UpdateNotifierEvent;
import jp.drarelor.updater.site.UpdateSiteFetcher;

class PackageUpdateNotifierTest {

	/**
	 * onEventThread receives one entry per listener call, in the same order as events.
	 */
	private static List<UpdateNotifierEvent> check(String siteXml, List<Boolean> onEventThread) throws Exception {
		List<UpdateNotifierEvent> events = new ArrayList<>();
		try (SiteServer server = new SiteServer()) {
			server.put("/site.xml", siteXml);
			UpdateSiteFetcher fetcher = new UpdateSiteFetcher();
			fetcher.addSite(server.url("/site.xml"));
			PackageUpdateNotifier notifier = new PackageUpdateNotifier(fetcher);
			notifier.addUpdateNotifierListener(event -> {
				events.add(event);
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			});
			notifier.updateCheck();
		}
		// An empty invokeAndWait returns only after every task already queued on the event thread
		// has run, so queued listener calls are done before events is read.
		SwingUtilities.invokeAndWait(() -> { });
		return events;
	}

	@Test
	void reportsNewerVersionOnEventThread() throws Exception {
		List<Boolean> onEventThread = new ArrayList<>();
		List<UpdateNotifierEvent> events = check(SiteServer.SITE_XML, onEventThread);

		assertEquals(1, events.size());
		assertEquals(Boolean.TRUE, onEventThread.get(0));
		assertNotNull(events.get(0).getUpdateSite().getPackageDef("newpkg"));
		assertEquals(1, events.get(0).getUpdatedPackageList().size());
		// testpkg is installed at 1.0 from the classpath, so only 1.0.1 is reported; newpkg is not
		// installed and is left out.
		assertEquals("testpkg-1.0.1", events.get(0).getUpdatedPackageList().get(0).getVersion().getStringRepresentation());
	}

	@Test
	void staysSilentWithoutNewerVersion() throws Exception {
		// Both versions are at most the installed testpkg-1.0, so the check finds no update.
		List<UpdateNotifierEvent> events = check("<update-site><package-def name='testpkg' label='T'/>"
				+ "<package name='testpkg' version='testpkg-1.0' url='a.zip'/>"
				+ "<package name='testpkg' version='testpkg-0.9' url='b.zip'/></update-site>", new ArrayList<>());
		assertTrue(events.isEmpty());
	}
}
