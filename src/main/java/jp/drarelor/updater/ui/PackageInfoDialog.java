/*
 * A JDialog subclass that declares no members of its own.
 */
package jp.drarelor.updater.ui;

import javax.swing.JDialog;

public class PackageInfoDialog extends JDialog{
}
