/*
 * Shows a PackageTreeModel as a tree in which each version row is drawn as a check box beside its
 * version text, and every other row uses the stock renderer. A version can be checked in two ways.
 * Pressing space flips the selected row's flag in the model directly. A click that lands on the
 * check box starts an edit, and the editor's item listener ends that edit at once. The tree then
 * passes the editor's Boolean to the model, and the model's node setUserObject stores it, fires
 * the change and unchecks the sibling versions.
 */
package jp.drarelor.updater.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PackageTree extends JTree {
    public PackageTree(PackageTreeModel model) {
        super(model);

        // With the root hidden and root handles shown, each package definition appears as a
        // top-level row that can be expanded.
        setRootVisible(false);
        setShowsRootHandles(true);
        // Single selection means the space key below always acts on at most one row.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        setCellRenderer(new PackageTreeRenderer());
        setCellEditor(new PackageTreeEditor());
        // Editing must be on for a check box click to reach the editor; JTree commits the edited
        // value through DefaultTreeModel.valueForPathChanged, which hands it to the node's
        // setUserObject.
        setEditable(true);

        addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Space toggles only version rows; package definition rows are ignored.
                // setSelected fires the model change itself, so the row repaints without further
                // calls.
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    TreePath path = getSelectionPath();
                    if (path == null) {
                        return;
                    }
                    Object node = path.getLastPathComponent();
                    if (node instanceof PackageTreeModel.PackageNode) {
                        PackageTreeModel.PackageNode packageNode = (PackageTreeModel.PackageNode) node;
                        packageNode.setSelected(! packageNode.isSelected());
                    }
                }
            }
        });


    }

    /**
     * The same CheckBoxPanel instance is returned for every version row. Each call must therefore
     * reset its text, check state, enabled state and colours, or values from the last row painted
     * would show.
     */
    protected class PackageTreeRenderer implements TreeCellRenderer {
        private DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
        private CheckBoxPanel checkBoxRenderer = new CheckBoxPanel();

        private Color selectionForeground;
        private Color selectionBackground;
        private Color textForeground;
        private Color textBackground;

        public PackageTreeRenderer () {
            // Uses the look-and-feel tree font so that check box rows match stock rows; when the
            // key is missing, the panel keeps its default font.
            Font font = UIManager.getFont("Tree.font");
            if (font != null) {
                checkBoxRenderer.setFont(font);
            }

            selectionForeground = UIManager.getColor("Tree.selectionForeground");
            selectionBackground = UIManager.getColor("Tree.selectionBackground");
            textForeground = UIManager.getColor("Tree.textForeground");
            textBackground = UIManager.getColor("Tree.textBackground");

        }


        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Component component;

            if (value instanceof PackageTreeModel.PackageNode) {
                PackageTreeModel.PackageNode versionNode = (PackageTreeModel.PackageNode) value;
                // convertValueToText is the tree's method and yields the node's toString, which
                // for a version node is its version string.
                String text = convertValueToText(value, selected, expanded, leaf, row, hasFocus);
                checkBoxRenderer.setText(text);
                checkBoxRenderer.setSelected(versionNode.isSelected());
                // The renderer is not a component, so isEnabled resolves to the tree's own state,
                // and check boxes grey out when the tree is disabled.
                checkBoxRenderer.setEnabled(isEnabled());

                if (selected) {
                    checkBoxRenderer.setForeground(selectionForeground);
                    checkBoxRenderer.setBackground(selectionBackground);
                }
                else {
                    checkBoxRenderer.setForeground(textForeground);
                    checkBoxRenderer.setBackground(textBackground);
                }
                component = checkBoxRenderer;
            }
            else {
                component = defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            }

            return component;
        }

        public JCheckBox getCheckBox() {
            return checkBoxRenderer.getCheckBox();
        }

        public CheckBoxPanel getCheckBoxRenderer() {
            return checkBoxRenderer;
        }
    }

    /**
     * Owns a renderer separate from the one used for painting, so the panel shown while editing is
     * not reconfigured by repaints of other rows. A click toggles its check box, the item listener
     * stops editing, and getCellEditorValue supplies the new state.
     */
    protected class PackageTreeEditor extends AbstractCellEditor implements TreeCellEditor {
        private PackageTreeRenderer renderer = new PackageTreeRenderer();
        private boolean listening;

        @Override
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
            // The editor shows exactly what the renderer would draw, so the row does not change
            // look when editing begins.
            Component editor = renderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);

            // The check box is reused for every edit, so its listener is added on the first edit only.
            if (editor instanceof CheckBoxPanel && !listening) {
                listening = true;
                // completes the editing, if user press the space(select/deslect) key, or mouse click.
                ((CheckBoxPanel) editor).getCheckBox().addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        stopCellEditing();
                    }
                });
            }
            return editor;
        }

        @Override
        public Object getCellEditorValue() {
            JCheckBox checkBox = renderer.getCheckBox();
            // Read after the click has toggled the box, so it holds the new state; it is returned
            // as a Boolean, the only type PackageNode accepts.
            return checkBox.isSelected();
        }

        @Override
        public boolean isCellEditable(EventObject event) {
            // Any event that is not a mouse event, including null, gives false, so editing starts
            // only from a mouse click; the keyboard path is the space key listener.
            if (event instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) event;

                TreePath path = getPathForLocation(me.getX(), me.getY());
                if (path != null) {
                    // Sizes and lays out the editor's panel to the row bounds, then shifts the
                    // click into row coordinates. For example, a row at x=40 clicked at x=45 gives
                    // p.x=5, inside the check box at the left edge. The check box comes first in a
                    // left-aligned layout, so its position does not depend on the label text.
                    Rectangle rect = getPathBounds(path);
                    Component rendererComponent = renderer.getCheckBoxRenderer();
                    rendererComponent.setSize(rect.width, rect.height);
                    rendererComponent.doLayout();

                    Point p = new Point(me.getPoint());
                    p.translate(-rect.x, -rect.y);
                    Component hitComponent = rendererComponent.getComponentAt(p);

                    Object node = path.getLastPathComponent();
                    // Only a hit on a version row's check box starts editing; a click on the label
                    // just selects the row.
                    if (node instanceof PackageTreeModel.PackageNode && hitComponent instanceof JCheckBox) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Lays out the check box to the left of the label with a 1-pixel gap, aligning both on their
     * baselines.
     */
    protected static class CheckBoxPanel extends JPanel {
        private JCheckBox checkBox;
        private JLabel label;

        public CheckBoxPanel() {
            FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 1, 0);
            layout.setAlignOnBaseline(true);
            setLayout(layout);

            add(checkBox = new JCheckBox());
            add(label = new JLabel());

            Boolean drawsFocusBorderAroundIcon = (Boolean) UIManager.get("Tree.drawsFocusBorderAroundIcon");
            // The focus ring is painted only when the look-and-feel key is present and true; a
            // missing key gives false.
            checkBox.setFocusPainted(drawsFocusBorderAroundIcon != null && drawsFocusBorderAroundIcon.booleanValue());
            checkBox.setBorderPaintedFlat(true);

            // Children are transparent and borderless, so the panel's background, which the
            // renderer sets to the selection or text colour, fills the whole row.
            checkBox.setOpaque(false);
            checkBox.setBorder(null);
            label.setOpaque(false);
            label.setBorder(null);
            setBorder(null);
        }

        public void setText(String text) {
            label.setText(text);
        }

        public void setSelected(boolean b) {
            checkBox.setSelected(b);
        }

        public boolean isSelected() {
            return checkBox.isSelected();
        }

        public JCheckBox getCheckBox() {
            return checkBox;
        }

        public JLabel getLabel() {
            return label;
        }
    }
}
