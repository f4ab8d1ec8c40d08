/*
 * Draws a parse tree into an SWT Tree widget, not standard output. The constructor clears the
 * widget, then the visit overloads create one TreeItem per tree object under currentRoot.
 * currentRoot moves down into each node and is put back once that node's children are done.
 */
package ewi.nlp.ui;

import ewi.nlp.types.TreeLeaf;
import ewi.nlp.types.TreeNode;
import ewi.nlp.types.TreeObject;
import ewi.nlp.types.TreeVisitor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class UITreeVisitor extends TreeVisitor<Integer, String> {
    
    /**
     * This field hides the inherited counter; the widget structure tracks nesting here instead.
     */
    int depth = 0;
    private Tree tree;
    /**
     * Null outside a visit, so the next visited node becomes a new top-level item; inside a node
     * it is the item that new children attach to.
     */
    private TreeItem currentRoot;
    
    public UITreeVisitor(final Tree tree) {
        this.tree = tree;
        this.tree.removeAll();
    }
    
    @Override
    public void visit(final TreeLeaf<Integer, String> leaf) {
        // Leaves attach under the current node's item, so a leaf needs an enclosing node visit to
        // supply currentRoot.
        TreeItem item = new TreeItem(currentRoot, SWT.NONE);
        item.setText(leaf.toString() + ": " + leaf.getData());
    }
    
    @Override
    public void visit(final TreeNode<Integer, String> node) {
        TreeItem oldRoot;
        // With no current parent item, the node becomes a root of the widget; otherwise it is
        // nested under the current item and becomes the new parent for its own children.
        if (currentRoot == null) {
            currentRoot = new TreeItem(tree, SWT.BORDER);
            currentRoot.setText(node.toString());
            oldRoot = null;
        } else {
            TreeItem item = new TreeItem(currentRoot, SWT.NONE);
            item.setText(node.toString());
            oldRoot = currentRoot;
            currentRoot = item;
        }    
        for (TreeObject<Integer, String> child : node.getChildren()) {
            child.accept(this);
        }
        // Restores the parent item so later siblings attach at the right level; after a root node
        // this is null again.
        currentRoot = oldRoot;
    }
}
