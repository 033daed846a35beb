/*
 * Table of labeled values: getKeys lists the keys, and each key maps to a label and a value.
 */
package jp.drarelor.updater.ui;

import java.util.List;

public interface PackageInfoTable {
	List<String> getKeys();

	String getLabel(String key);

	String getValue(String key);
}
