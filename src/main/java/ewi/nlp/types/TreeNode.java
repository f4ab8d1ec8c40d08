/*
 * Inner tree node with an ordered child list and optional data. addChild links each child back to
 * this node as its parent, so walks can go down through getChildren and up through getParent.
 */
package ewi.nlp.types;

import java.util.ArrayList;

public class TreeNode<NodeType, LeafType> extends TreeObject<NodeType, LeafType> {
    
    /**
     * Children keep insertion order, which is the order visitors walk them; getChildren returns
     * this live list, so adding through it skips setting the parent.
     */
    protected ArrayList<TreeObject<NodeType, LeafType>> children= new ArrayList<TreeObject<NodeType,LeafType>>();
    /**
     * Left null until setData is called; TreeVisitor prints an empty string for it in that case.
     */
    protected NodeType data;

    public TreeNode(final String name) {
        super(name);
    }
    
    @Override
    public void accept(final Visitor<NodeType, LeafType> visitor) {
        visitor.visit(this);
    }
    
    public void addChild(final TreeObject<NodeType, LeafType> child) {
        children.add(child);
        child.setParent(this);
    }

    public ArrayList<TreeObject<NodeType, LeafType>> getChildren() {
        return children;
    }

    public NodeType getData() {
        return data;
    }

    public void setData(final NodeType data) {
        this.data = data;
    }
    
    @Override
    public String toString() {
        return name;
    }
}
