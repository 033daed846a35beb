package jp.drarelor.updater;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Properties;

import jp.drarelor.updater.version.Version;
import jp.drarelor.updater.version.VersionFormatException;

/**
 * パッケージのプロパティ.
 * <br><br>
 * パッケージ定義ファイル (package.properties) をラップした形で提供する。
 *
 */
public class PackageProperties {

	/**
	 * パッケージ ID(名前+バージョン) のプロパティキー.
	 *
	 */
	public static final String PACKAGE_ID_KEY = "package.id";

	/**
	 * パッケージ名のプロパティキー. 表示名のために使用する
	 *
	 */
	public static final String PACKAGE_NAME_KEY = "package.name";

	/**
	 * パッケージのバージョン<br>
	 * 表示用のバージョン文字列として使用する。パッケージの更新のための
	 * バージョンチェックのキーでは無いことに注意。バージョンチェックのキー
	 * としては、パッケージ ID の末尾にあるバージョンを使用する。
	 *
	 */
	public static final String PACKAGE_VERSION_KEY = "package.version";

	/**
	 * パッケージのビルド時刻のプロパティキー.
	 *
	 */
	public static final String BUILD_TIME_KEY = "build.time";

	/**
	 * パッケージのビルド番号のプロパティキー.
	 *
	 */
	public static final String BUILD_NUMBER_KEY = "build.number";

	/**
	 * パッケージのライセンスファイル名のプロパティキー.
	 *
	 */
	public static final String LICENSE_FILE_KEY = "license.file";

	private Properties properties;

	private Version version;

	/**
	 * 新しい <code>PackageProperties</code> を作成する.
	 *
	 * @param properties パッケージのプロパティ
	 * @throws VersionFormatException パッケージ ID が正しくないフォーマットの場合
	 */
	public PackageProperties(Properties properties) throws VersionFormatException {
		super();
		this.properties = properties;
		this.version = new Version(properties.getProperty(PACKAGE_ID_KEY));
	}

	/**
	 * パッケージのプロパティを取得する.
	 *
	 * @return パッケージのプロパティ
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * パッケージ ID を取得する.
	 *
	 * @return パッケージ ID
	 */
	public String getPackageID() {
		return properties.getProperty(PACKAGE_ID_KEY);
	}

	/**
	 * パッケージ名を取得する. 未設定の場合はパッケージ ID を返す
	 *
	 * @return パッケージ名
	 */
	public String getPackageName() {
		return properties.getProperty(PACKAGE_NAME_KEY, getPackageID());
	}

	/**
	 * バージョンを取得する.
	 *
	 * @return バージョン
	 */
	public Version getVersion() {
		return version;
	}

	/**
	 * パッケージのビルド番号を取得する.
	 *
	 * @return ビルド番号
	 */
	public String getBuildNumber() {
		return properties.getProperty(BUILD_NUMBER_KEY);
	}

	/**
	 * パッケージのビルド時刻を取得する.
	 *
	 * @return ビルド時刻
	 */
	public String getBuildTime() {
		return properties.getProperty(BUILD_TIME_KEY);
	}

	/**
	 * パッケージのライセンスを取得する.
	 *
	 * @return パッケージのライセンスファイルの内容
	 */
	public String getLicenseText() {
		String file = properties.getProperty(LICENSE_FILE_KEY);
		if (file == null) {
			return null;
		}

		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		InputStream is = cl.getResourceAsStream(file); // ライセンスファイルは classpath から読み込む
		if (is == null) {
			return null;
		}

		StringWriter writer = new StringWriter();
		try { // ライセンスは UTF-8 を想定
			Reader reader = new InputStreamReader(is, "UTF-8");
			char[] cbuf = new char[1024];
			int readCount;
			while((readCount = reader.read(cbuf))>=0) {
				writer.write(cbuf, 0, readCount);
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// クローズ時の例外は無視する
			}
		}

		return writer.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return properties.hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof PackageProperties)) {
			return false;
		}

		PackageProperties p = (PackageProperties) obj;

		return p.properties.equals(properties);
	}

}
