/*
 * Prints a tree to standard output, one line per object, as name and data, indented four spaces
 * per level.
 */
package ewi.nlp.types;

public class TreeVisitor<NodeType, LeafType> implements Visitor<NodeType, LeafType> {

    /**
     * Nesting level of the node being printed; visit(TreeNode) raises it around its children and
     * lowers it after, so siblings share one indent.
     */
    int depth = 0;
    
    private String getIndent() {
        String indent = "";
        for (int i = 0; i < depth; i++) {
            indent += "    ";
        }
                
        return indent;
    }
    
    @Override
    public void visit(final TreeLeaf<NodeType, LeafType> leaf) {
        System.out.print(getIndent());
        // Data is joined by string concatenation, so a null leaf value prints as "null".
        System.out.println(leaf + ": " + leaf.getData());
    }

    @Override
    public void visit(final TreeNode<NodeType, LeafType> node) {
        System.out.print(getIndent());
        // At depth 0 there is no indent and the children print at four spaces. A null node value
        // prints as nothing.
        System.out.println(node + ": " + (node.getData() != null ? node.getData() : ""));
        depth++;
        for (TreeObject<NodeType, LeafType> child : node.getChildren()) {
            child.accept(this);
        }
        depth--;
    }
}
