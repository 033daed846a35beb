/*
 * Checks an update site for newer versions of installed packages and tells registered listeners on
 * the Swing event thread. updateCheck fetches the site through the UpdateSiteFetcher. For each
 * listed package that PackageConfiguration reports as installed, it compares the offered version
 * with the one in the package properties, then fires one event listing every newer entry.
 * startPeriodicCheck runs that check on a daemon Timer at once and then every checkInterval
 * milliseconds, ignoring its checked failures; stopPeriodicCheck ends the timer.
 */
package jp.drarelor.updater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.xml.parsers.ParserConfigurationException;

import jp.drarelor.updater.event.UpdateNotifierEvent;
import jp.drarelor.updater.event.UpdateNotifierListener;
import jp.drarelor.updater.site.PackageDefEntry;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.site.UpdateSiteFetcher;
import jp.drarelor.updater.version.Version;
import jp.drarelor.updater.version.VersionFormatException;

import org.xml.sax.SAXException;

/**
 * 新しいパッケージがあるかどうかを定期的にチェックして通知するクラス.
 * <br><br>
 * Java SE のアプリケーションでパッケージを更新する場合、このクラスを使用するか、
 * あるいは独自のスレッドで定期的に
 * {@link #updateCheck() Update Check} を実行する。
 * <br><br>
 * GUI アプリケーションが特定のフレームワーク
 * (Swing, Eclipse RCP など) の制約を受ける場合には、独自の方法で定期的に
 * {@link #updateCheck() Update Check} を実行する。UI フレームワークの
 * UI スレッドから呼び出さないように注意する。
 *
 */
public class PackageUpdateNotifier {

	/**
	 * デフォルトの更新チェック間隔
	 *
	 */
	private static final long DEFAULT_CHECK_INTERVAL_MSEC = 60 * 60 * 1000; // 1 時間

	/**
	 * Daemon thread, so a pending check never keeps the JVM alive at exit.
	 */
	private Timer timer = new Timer("Update Check Thread", true); // デーモンスレッドにしておく

	private UpdateSiteFetcher updateSiteFetcher;

	/**
	 * 3,600,000 ms. It is read only when startPeriodicCheck schedules the task, so later changes
	 * do not alter a running schedule.
	 */
	private long checkInterval = DEFAULT_CHECK_INTERVAL_MSEC;

	private EventListenerList listenerList = new EventListenerList();

	/**
	 * Timer job that runs updateCheck; when a check fails with one of the caught exceptions, no
	 * event is fired and the schedule keeps running.
	 */
	private class UpdateTask extends TimerTask {

		@Override
		public void run() {
			// 定期チェックでの失敗は無視する
			try {
				updateCheck();
			} catch (IOException e) {
			} catch (VersionFormatException e) {
			} catch (SAXException e) {
			} catch (ParserConfigurationException e) {
			}
		}
	}

	/**
	 * 新しい <code>PackageUpdateNotifier</code> を生成する.
	 *
	 * @param updateSiteFetcher パッケージのアップデートサイトを取得するファクトリ
	 *
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public PackageUpdateNotifier(UpdateSiteFetcher updateSiteFetcher) throws IOException, ParserConfigurationException {
		setUpdateSiteFetcher(updateSiteFetcher);
	}

	/**
	 * リスナを登録する.
	 *
	 * @param listener 登録するリスナ
	 */
	public void addUpdateNotifierListener(UpdateNotifierListener listener) {
		listenerList.add(UpdateNotifierListener.class, listener);
	}

	/**
	 * リスナを削除する.
	 *
	 * @param listener 削除するリスナ
	 */
	public void removeUpdateNotifierListener(UpdateNotifierListener listener) {
		listenerList.remove(UpdateNotifierListener.class, listener);
	}

	protected void fireUpdateNotifierEvent(UpdateSite updateSite, List<PackageEntry> updatedPackageList) {
		final UpdateNotifierEvent event = new UpdateNotifierEvent(this, updateSite, updatedPackageList);

		// The listeners are copied now, so any added or removed before the queued task runs do not
		// change who is notified.
		final UpdateNotifierListener[] listeners = listenerList.getListeners(UpdateNotifierListener.class);

		Runnable notifyTask = new Runnable() {
			@Override
			public void run() {
				for (UpdateNotifierListener l : listeners) {
					l.packageUpdated(event);
				}
			}
		};

		// On the event thread the listeners are notified immediately; from any other thread, such
		// as the timer thread, the task is queued onto the event thread.
		if (SwingUtilities.isEventDispatchThread()) {
			notifyTask.run();
		} else {
			SwingUtilities.invokeLater(notifyTask);
		}
	}

	/**
	 * パッケージ用のアップデートチェックを取得するファクトリを取得する.
	 *
	 * @return パッケージ用のアップデートチェック
	 */
	public UpdateSiteFetcher getUpdateSiteFetcher() {
		return updateSiteFetcher;
	}

	/**
	 * アップデートチェックを取得するファクトリを設定する.
	 *
	 * @param updateSiteFetcher アップデートチェックを取得するファクトリ
	 */
	public void setUpdateSiteFetcher(UpdateSiteFetcher updateSiteFetcher) {
		this.updateSiteFetcher = updateSiteFetcher;
	}


	/**
	 * 更新チェックを行う時間隔
	 *
	 * @return 更新チェックを行う時間隔(msec)
	 */
	public long getCheckInterval() {
		return checkInterval;
	}

	/**
	 * 更新チェックを行う時間隔を設定する.
	 *
	 * @param checkInterval 更新チェックを行う時間隔(msec)
	 */
	public void setCheckInterval(long checkInterval) {
		this.checkInterval = checkInterval;
	}

	/**
	 * アップデートチェックを行う. 複数のスレッドから同時に実行しないように注意する。
	 * スレッドセーフにはなっていない。
	 *
	 * パフォーマンスや他スレッドをブロックする対応などを考慮するなら、
	 * 同期をかけるよりはあえて独立したスレッドを作ってしまった方が良い。
	 * @throws VersionFormatException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 *
	 */
	public void updateCheck() throws IOException, VersionFormatException, SAXException, ParserConfigurationException {
		PackageConfiguration packageConfiguration = PackageConfiguration.getInstance();

		UpdateSite updateSite = updateSiteFetcher.fetch();

		List<PackageEntry> updatedPackageList = new ArrayList<PackageEntry>();

		for (PackageDefEntry pkgDef : updateSite.getPacakgeDefList()) {

			String name = pkgDef.getName();
			// Packages the site offers but that are not installed are skipped and never reported
			// as new.
			if (packageConfiguration.existsPackage(name)) {
				PackageProperties pkgProperties =
					new PackageProperties(packageConfiguration.getPackageProperties(name));
				Version currentVersion = pkgProperties.getVersion();
				// Only the first entry of the site's set for this name is compared. It is added
				// only when its version compares strictly greater, so an equal version does not
				// count as an update.
				PackageEntry pkg = updateSite.getPackageSet(name).first();
				if (pkg.getVersion().compareTo(currentVersion) > 0) {
					updatedPackageList.add(pkg);
				}
			}
		}

		// No event fires when nothing is newer.
		if (!updatedPackageList.isEmpty()) {
			fireUpdateNotifierEvent(updateSite, updatedPackageList);
		}
	}

	public void startPeriodicCheck() {
		// The first check runs immediately (delay 0), then repeats with a fixed delay of
		// checkInterval.
		timer.schedule(new UpdateTask(), 0L, checkInterval);
	}

	public void stopPeriodicCheck() {
		// A cancelled Timer rejects later schedule calls, so startPeriodicCheck cannot restart
		// checking on this instance.
		timer.cancel();
	}
}
