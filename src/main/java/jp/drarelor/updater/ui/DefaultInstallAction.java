/*
 * Swing action, labeled for installation, that runs the installer dialog on the packages selected
 * in a PackageListDialog. It warns and stops when nothing is selected. Otherwise it starts
 * installation and, if the installer finished without cancellation, hides the list and tells the
 * user the install is prepared and takes effect on the next restart. An IOException from the
 * installer is reported as an install failure.
 */
package jp.drarelor.updater.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import jp.drarelor.widget.DialogUtils;

public class DefaultInstallAction extends AbstractAction {

	private Component parentComponent;
	private PackageListDialog packageListDialog;

	public DefaultInstallAction(Component parentComponent,
			PackageListDialog packageListDialog) {
		super("インストール");
		this.parentComponent = parentComponent;
		this.packageListDialog = packageListDialog;
	}

	public void actionPerformed(ActionEvent e) {
		PackageInstallerDialog installerDialog = new PackageInstallerDialog(
				packageListDialog);
		installerDialog.setTitle("インストール中...");
		try {
			if (packageListDialog.getSelectedPackageEntryList().isEmpty()) {
				JOptionPane.showMessageDialog(packageListDialog,
						"パッケージが選択されていません", null,
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			installerDialog.start(packageListDialog
					.getSelectedPackageEntryList());
			// Done and canceled are read right after start returns; only a finished, uncanceled
			// run hides the list dialog and shows the confirmation.
			if (installerDialog.isDone() && !installerDialog.isCanceled()) {
				packageListDialog.setVisible(false);
				JOptionPane.showMessageDialog(parentComponent,
						"インストールの準備ができました。\n次回、再起動時にインストールされます。",
						"インストール準備完了", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (IOException ex) {
			DialogUtils.showErrorMessageDialog(packageListDialog, "インストール失敗");
		}
	}
}
