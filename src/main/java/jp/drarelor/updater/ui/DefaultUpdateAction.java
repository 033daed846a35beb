/*
 * Swing action, labeled for updating, with the same flow as the install action but update wording.
 * It warns when no package is selected in the PackageListDialog, and otherwise runs the installer
 * dialog on the selection. After a finished, uncanceled run it hides the list and says the update
 * is prepared for the next restart. An IOException from the installer is reported as an update
 * failure.
 */
package jp.drarelor.updater.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import jp.drarelor.widget.DialogUtils;

public class DefaultUpdateAction extends AbstractAction {

	private Component parentComponent;
	private PackageListDialog packageListDialog;

	public DefaultUpdateAction(Component parentComponent,
			PackageListDialog packageListDialog) {
		super("更新");
		this.parentComponent = parentComponent;
		this.packageListDialog = packageListDialog;
	}

	public void actionPerformed(ActionEvent e) {
		PackageInstallerDialog installerDialog = new PackageInstallerDialog(
				packageListDialog);
		installerDialog.setTitle("更新中...");
		try {
			if (packageListDialog.getSelectedPackageEntryList().isEmpty()) {
				// Titles the warning with the look-and-feel's default message dialog title.
				JOptionPane.showMessageDialog(packageListDialog,
						"パッケージが選択されていません", UIManager
								.getString("OptionPane.messageDialogTitle"),
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			installerDialog.start(packageListDialog
					.getSelectedPackageEntryList());
			// The result flags are read as soon as start returns, so the confirmation depends on
			// the run having completed by then.
			if (installerDialog.isDone() && !installerDialog.isCanceled()) {
				packageListDialog.setVisible(false);
				JOptionPane
						.showMessageDialog(
								parentComponent,
								"更新準備ができました。\n"
										+ "次回、再起動時に更新されます。",
								"更新準備完了", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (IOException ex) {
			DialogUtils.showErrorMessageDialog(packageListDialog, "更新失敗");
		}
	}
}
