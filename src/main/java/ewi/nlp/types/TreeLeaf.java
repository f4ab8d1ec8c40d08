/*
 * Tree leaf that holds one data value of the leaf type and hands itself to a visitor; its string
 * form is only its name, not its data.
 */
package ewi.nlp.types;

public class TreeLeaf<NodeType, LeafType> extends TreeObject<NodeType, LeafType> {
    
    private LeafType data;

    public TreeLeaf(final String name, final LeafType data) {
        super(name);
        this.data = data;
    }

    @Override
    public void accept(final Visitor<NodeType, LeafType> visitor) {
        visitor.visit(this);
    }
    
    public LeafType getData() {
        return data;
    }

    public void setData(final LeafType data) {
        this.data = data;
    }
    
    @Override
    public String toString() {
        return name;
    }
}
