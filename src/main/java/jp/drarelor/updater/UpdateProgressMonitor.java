package jp.drarelor.updater;

/**
 * パッケージのアップデート状況を表示するインターフェース.
 * <br><br>
 * 進捗状況の通知を受け取り
 * アップデートの進捗状況のフィードバックを行う。
 *
 */
public interface UpdateProgressMonitor {

	/**
	 * ダウンロードするファイルのサイズを通知する.
	 *
	 * @param size ダウンロードするファイルのサイズ
	 */
	void setDownloadLength(int size);

	/**
	 * ダウンロードの進捗状況を通知する.
	 *
	 * @param progress ダウンロード済み分のサイズ
	 */
	void setDownloadProgress(int progress);

	/**
	 * アップデートの開始を通知する.
	 *
	 */
	void start();

	/**
	 * アップデートの進捗状況を通知する.
	 *
	 * @param status アップデートの進捗状況
	 */
	void setStatus(Status status);

	/**
	 * アップデートが完了した場合、又は、中断された場合に呼び出される.
	 *
	 */
	void close();

	/**
	 * アップデート中に発生した例外を通知する.
	 *
	 * @param e 発生した例外
	 */
	void notifyException(Exception e);

	/**
	 * アップデートが中断された場合に true を返す.
	 *
	 * @return true - ユーザが中断のアクションを行った
	 */
	boolean isCanceled();

	/**
	 * アップデートを中断できる状態かどうかを設定する.
	 *
	 * @param cancelable 中断できる場合は true
	 */
	void setCancelable(boolean cancelable);

	/**
	 * アップデートの進捗状態
	 *
	 */
	enum Status {
		PENDING,
		DOWNLOADING,
		UPDATING,
		DONE
	}
}
