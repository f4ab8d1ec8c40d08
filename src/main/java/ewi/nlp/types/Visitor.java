/*
 * Callbacks for the two tree object kinds, picked by each object's accept.
 */
package ewi.nlp.types;

public interface Visitor<NodeType, LeafType> {

    public void visit(final TreeLeaf<NodeType, LeafType> visitable);
    
    public void visit(final TreeNode<NodeType, LeafType> node);
}
