package jp.drarelor.updater.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;

/**
 * Shows one update site in a package tree, with a button for the main action and one that closes
 * the dialog. The program sets the model's filter and hands in the action after the dialog is made.
 */
public class PackageListDialog extends JDialog {

	private PackageTreeModel packageTreeModel;
	private PackageTree packageTree;
	private JButton actionButton = new JButton();

	public PackageListDialog(Window owner, UpdateSite updateSite) {
		super(owner);
		packageTreeModel = new PackageTreeModel(updateSite);
		packageTree = new PackageTree(packageTreeModel);

		JButton closeButton = new JButton("閉じる");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(actionButton);
		buttonPanel.add(closeButton);

		getContentPane().add(new JScrollPane(packageTree), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setSize(400, 300);
		setLocationRelativeTo(owner);
	}

	public PackageTreeModel getPackageTreeModel() {
		return packageTreeModel;
	}

	public void setAction(Action action) {
		actionButton.setAction(action);
	}

	public List<PackageEntry> getSelectedPackageEntryList() {
		return packageTreeModel.getCheckedPackageEntryList();
	}

	/**
	 * Opens every package when shown, so that its versions and their check boxes are in sight.
	 */
	@Override
	public void setVisible(boolean b) {
		if (b) {
			for (int row = 0; row < packageTree.getRowCount(); row++) {
				packageTree.expandRow(row);
			}
		}
		super.setVisible(b);
	}
}
