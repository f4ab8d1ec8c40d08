/*
 * Entry point for double dispatch: each tree object calls back the visitor overload for its own
 * type.
 */
package ewi.nlp.types;

public interface Visitable<NodeType, LeafType> {

    public void accept(final Visitor<NodeType, LeafType> visitor);
}
