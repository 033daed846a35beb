/*
 * Builds a three-level tree from an update site: a hidden root, one node per package definition,
 * and under each definition one leaf per version the current filter accepts. Each version leaf
 * keeps its check state as a Boolean user object. Checking a leaf fires a change event and
 * unchecks its siblings, so at most one version per package is checked. Replacing the filter
 * rebuilds every node from the site.
 */
package jp.drarelor.updater.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import jp.drarelor.updater.site.PackageDefEntry;
import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;
import jp.drarelor.updater.version.Version;

public class PackageTreeModel extends DefaultTreeModel {
    private UpdateSite updateSite;
    /**
     * Starts with the filter that accepts all entries.
     */
    private PackageFilter packageFilter = new AllPackageFilter();

    public PackageTreeModel(UpdateSite updateSite) {
        super(null);
        this.updateSite = updateSite;
        // The root's constructor calls filterPackage, so updateSite and packageFilter must already
        // be set.
        setRoot(new UpdateSiteNode(updateSite));
    }

    /**
     * Rebuilds the tree with the new filter; checks made before are dropped.
     */
    public void setPackageFilter(PackageFilter packageFilter) {
        // Assigned before the rebuild because the new root's constructor reads packageFilter
        // through filterPackage.
        this.packageFilter = packageFilter;
        setRoot(new UpdateSiteNode(updateSite));
    }

    public PackageFilter getPackageFilter() {
        return packageFilter;
    }

    /**
     * Entries come in tree order: packages in the site's definition order and versions in the site
     * set's order, with at most one per package.
     */
    public List<PackageEntry> getCheckedPackageEntryList() {
        return ((UpdateSiteNode) getRoot()).getSelectedPackageEntryList();
    }

    /**
     * Entries whose name or version is not in the current tree, such as ones the filter dropped,
     * are skipped silently. If two versions of one package are listed, the later one stays checked
     * because checking clears its siblings.
     */
    public void checkPackage(List<PackageEntry> packageEntryList) {
        UpdateSiteNode updateSiteNode = (UpdateSiteNode) getRoot();

        for (PackageEntry entry: packageEntryList) {
            PackageDefNode packageDefNode = updateSiteNode.getPackageDefNode(entry.getName());
            if (packageDefNode != null) {
                PackageNode node = packageDefNode.getPacakgeEntryNode(entry.getVersion());
                if (node != null) {
                    node.setSelected(true);
                }
            }
        }
    }

    /**
     * Returns null when the package name or version is not in the current tree.
     */
    public PackageNode getPackageNode(PackageEntry packageEntry) {
        UpdateSiteNode updateSiteNode = (UpdateSiteNode) getRoot();
        PackageDefNode packageDefNode = updateSiteNode.getPackageDefNode(packageEntry.getName());
        if (packageDefNode != null) {
            PackageNode node = packageDefNode.getPacakgeEntryNode(packageEntry.getVersion());
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    protected List<PackageEntry> filterPackage(PackageDefEntry packageDef) {
        // Keeps the sorted set's iteration order, so version children appear in that order.
        SortedSet<PackageEntry> entryList = updateSite.getPackageSet(packageDef.getName());
        List<PackageEntry> filteredEntryList = new ArrayList<>();

        for (PackageEntry entry: entryList) {
            if (packageFilter.accept(updateSite, entry)) {
                filteredEntryList.add(entry);
            }
        }

        return filteredEntryList;
    }

    protected class UpdateSiteNode extends DefaultMutableTreeNode {
        private UpdateSite updateSite;

        public UpdateSiteNode(UpdateSite updateSite) {
            this.updateSite = updateSite;

            // Each definition gets a node even when the filter leaves it no versions; such a node
            // has no children.
            for (PackageDefEntry packageDef: updateSite.getPacakgeDefList()) {
                List<PackageEntry> entryList = filterPackage(packageDef);
                add(new PackageDefNode(packageDef, entryList));
            }
        }

        public UpdateSite getUpdateSite() {
            return updateSite;
        }

        public List<PackageEntry> getSelectedPackageEntryList() {
            List<PackageEntry> entryList = new ArrayList<>();

            int count = getChildCount();
            for (int index = 0; index < count; index ++) {
                PackageDefNode node = (PackageDefNode) getChildAt(index);
                entryList.addAll(node.getSelectedPackageEntry());
            }

            return entryList;
        }

        public PackageDefNode getPackageDefNode(String name) {
            int count = getChildCount();
            for (int index = 0; index < count; index ++) {
                PackageDefNode node = (PackageDefNode) getChildAt(index);
                // A linear search that returns the first match; Objects.equals lets a null name
                // match a null name.
                if (Objects.equals(node.getPackageDefEntry().getName(), name)) {
                    return node;
                }
            }
            return null;
        }
    }

    protected class PackageDefNode extends DefaultMutableTreeNode {
        private PackageDefEntry packageDefEntry ;

        public PackageDefNode(PackageDefEntry packageDefEntry, List<PackageEntry> packageEntryList) {
            this.packageDefEntry = packageDefEntry;
            for (PackageEntry packageEntry: packageEntryList) {
                add(new PackageNode(packageEntry));
            }
        }

        public PackageDefEntry getPackageDefEntry() {
            return packageDefEntry;
        }

        public List<PackageEntry> getSelectedPackageEntry() {
            List<PackageEntry> entryList = new ArrayList<>();

            int count = getChildCount();
            for (int index = 0; index < count; index ++) {
                PackageNode node = (PackageNode) getChildAt(index);
                if (node.isSelected()) {
                    entryList.add(node.getPackageEntry());
                }
            }

            return entryList;
        }

        /**
         * Each setSelected(false) goes through setUserObject, so every sibling that is unchecked
         * fires its own change event.
         */
        protected void clearSelection(PackageNode selectedNode) {
            int count = getChildCount();
            for (int index = 0; index < count; index ++) {
                PackageNode node = (PackageNode) getChildAt(index);
                if (node != selectedNode) {
                    if (node.isSelected()) {
                        node.setSelected(false);
                    }
                }
            }
        }

        public PackageNode getPacakgeEntryNode(Version version) {
            int count = getChildCount();
            for (int index = 0; index < count; index ++) {
                PackageNode node = (PackageNode) getChildAt(index);
                // Returns the first child whose version equals the given one, or null if none
                // does.
                if (node.getPackageEntry().getVersion().equals(version)) {
                    return node;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            // This label is the text shown on the package definition row.
            return packageDefEntry.getLabel();
        }
    }

    protected class PackageNode extends DefaultMutableTreeNode {
        private PackageEntry packageEntry;
        public PackageNode(PackageEntry packageEntry) {
            // The user object starts as Boolean.FALSE and always holds the check state; isSelected
            // unboxes it.
            super(Boolean.FALSE);
            this.packageEntry = packageEntry;
        }

        public PackageEntry getPackageEntry() {
            return packageEntry;
        }

        public boolean isSelected() {
            return (Boolean) getUserObject();
        }

        public void setSelected(boolean selected) {
            setUserObject(selected);
        }

        @Override
        public void setUserObject(Object userObject) {
            // Non-Boolean values are ignored, which keeps the user object a Boolean so that the
            // casts in isSelected and below hold.
            if (!(userObject instanceof Boolean)) {
                return;
            }
            boolean selected = ((Boolean) userObject).booleanValue();

            Boolean oldValue = (Boolean) getUserObject();

            super.setUserObject(selected);


            // Only a real change fires an event and, when checking, clears the siblings. For
            // example, with 1.0 checked, checking 2.0 stores true, fires its change, then sets 1.0
            // to false, which fires again; checking 2.0 a second time does nothing.
            if (oldValue.booleanValue() != selected) {
                fireTreeNodesChanged(this, PackageTreeModel.this.getPathToRoot(this), null, null);

                if (selected) {
                    // Version nodes are only ever added under a PackageDefNode, so this cast holds
                    // for nodes built here.
                    PackageDefNode packageDefNode = (PackageDefNode) getParent();
                    packageDefNode.clearSelection(this);
                }
            }

        }

        @Override
        public String toString() {
            // The version string becomes the row text through the tree's convertValueToText.
            return packageEntry.getVersion().getStringRepresentation();
        }
    }
}
