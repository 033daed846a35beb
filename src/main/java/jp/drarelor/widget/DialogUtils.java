package jp.drarelor.widget;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * ダイアログ表示のユーティリティ.
 *
 */
public class DialogUtils {

	/**
	 * エラーメッセージのダイアログを表示する.
	 *
	 * @param parentComponent ダイアログの親
	 * @param message メッセージ
	 */
	public static void showErrorMessageDialog(Component parentComponent, String message) {
		JOptionPane.showMessageDialog(parentComponent, message, "エラー", JOptionPane.ERROR_MESSAGE);
	}
}
