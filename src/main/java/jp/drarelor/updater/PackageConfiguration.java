package jp.drarelor.updater;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jp.drarelor.updater.version.VersionFormatException;

/**
 * 実行中のプログラムにインストールされているパッケージ.
 * <br><br>
 * コンテキストクラスローダから見える全てのパッケージ定義ファイル (package.properties) を読み込み、
 * パッケージ名 ({@link PackageProperties#getPackageName()}) をキーにして保持する。
 *
 */
public class PackageConfiguration {

	/**
	 * パッケージ定義ファイルのリソース名.
	 *
	 */
	public static final String PACKAGE_PROPERTIES = "package.properties";

	private Map<String, Properties> packageTable = new HashMap<String, Properties>();

	/**
	 * 現在インストールされているパッケージを読み込む.
	 *
	 * @return インストールされているパッケージ
	 * @throws IOException パッケージ定義ファイルを読み込めない場合
	 * @throws VersionFormatException パッケージ ID が正しくないフォーマットの場合
	 */
	public static PackageConfiguration getInstance() throws IOException, VersionFormatException {
		PackageConfiguration configuration = new PackageConfiguration();

		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Enumeration<URL> resources = cl.getResources(PACKAGE_PROPERTIES);
		while (resources.hasMoreElements()) {
			Properties properties = new Properties();
			InputStream is = resources.nextElement().openStream();
			try {
				properties.load(is);
			} finally {
				is.close();
			}
			configuration.packageTable.put(new PackageProperties(properties).getPackageName(), properties);
		}

		return configuration;
	}

	/**
	 * パッケージがインストールされているかどうか.
	 *
	 * @param name パッケージ名
	 * @return インストールされている場合は true
	 */
	public boolean existsPackage(String name) {
		return packageTable.containsKey(name);
	}

	/**
	 * パッケージのプロパティを取得する.
	 *
	 * @param name パッケージ名
	 * @return パッケージのプロパティ。インストールされていない場合は null
	 */
	public Properties getPackageProperties(String name) {
		return packageTable.get(name);
	}
}
