/*
 * Shared base for nodes and leaves. It holds the display name and the link to the enclosing node,
 * and leaves accept to each subclass so visitors get the concrete type.
 */
package ewi.nlp.types;

public abstract class TreeObject<NodeDataType, LeafDataType> implements Visitable<NodeDataType, LeafDataType> {

    protected String name;

    /**
     * Set by TreeNode.addChild; stays null for a root.
     */
    protected TreeNode<NodeDataType, LeafDataType> parent;
    
    public TreeObject(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public TreeNode<NodeDataType, LeafDataType> getParent() {
        return parent;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    protected void setParent(final TreeNode<NodeDataType, LeafDataType> parent) {
        this.parent = parent;
    }
    
    @Override
    public String toString() {
        return name;
    }
}
