package ewi.nlp.corpus;

import ewi.nlp.grammar.Grammar;
import ewi.nlp.types.TreeLeaf;
import ewi.nlp.types.TreeNode;
import ewi.nlp.types.TreeObject;
import ewi.nlp.types.Visitor;

import java.util.ArrayList;

/**
 * Turns corpus trees into grammar rules. A leaf gives tag to terminal, and a node gives its token
 * followed by the tokens of its in-grammar children.
 */
public abstract class CorpusVisitor<NodeType, LeafType extends NodeType> implements Visitor<NodeType, LeafType> {

    protected Grammar grammar;

    public CorpusVisitor(Grammar grammar) {
        this.grammar = grammar;
    }

    /* Needs to give a grammar representation of the node
     */
    protected abstract Integer getToken(NodeType lhsNode);

    /* Needs to give the terminal (word, etc) from the leaf
     */
    protected abstract String getTerminal(LeafType lhsNode);

    /* Should return true if the current node is a valid grammar rule, i.e. terminal of RHS of generic rule
     */
    protected abstract boolean inGrammar(NodeType lhsNode);

    /* Should return true if the current node is a traversal place holder.
     * Viz. ghost tags in the case of the susanne corpus.
     */
    protected abstract boolean inSkipList(NodeType node);


    @Override
    public void visit(TreeLeaf<NodeType, LeafType> treeLeaf) {
        LeafType lhsNode = treeLeaf.getData();
        if (inGrammar(lhsNode)) {
            grammar.addRule(getToken(lhsNode), getTerminal(lhsNode));
        }
    }

    @Override
    public void visit(TreeNode<NodeType, LeafType> treeNode) {
        NodeType lhsNode = treeNode.getData();
        if (lhsNode == null) {
            visitChildren(treeNode);
            return;
        }
        // Skip-list nodes are transparent: no rule is made for them, but their children are still
        // visited.
        if (inSkipList(lhsNode)) {
            visitChildren(treeNode);
            return;
        }
        // The whole subtree is dropped, so no rules come from its descendants either.
        if (!inGrammar(lhsNode)) {
            return;
        }

        // Build a rule from this node and those children that are in the grammar, visiting each such child
        ArrayList<Integer> rule = new ArrayList<Integer>();
        rule.add(getToken(lhsNode));
        for (TreeObject<NodeType, LeafType> child : treeNode.getChildren()) {
            NodeType childNodeData;
            // Exact class comparison, so a subclass of TreeNode or TreeLeaf is rejected with the
            // exception below.
            if (TreeNode.class == child.getClass()) {
                childNodeData = ((TreeNode<NodeType, LeafType>) child).getData();
            } else if (TreeLeaf.class == child.getClass()) {
                childNodeData = ((TreeLeaf<NodeType, LeafType>) child).getData();
            } else {
                throw new RuntimeException("Invalid node type in corpus tree.");
            }

            // Children outside the grammar are neither part of this rule nor visited.
            if (inGrammar(childNodeData)) {
                rule.add(getToken(childNodeData));
                child.accept(this);
            }
        }

        // Added after the recursion, so the rules of child subtrees reach the grammar before this
        // one.
        grammar.addRule(rule);
    }

    private void visitChildren(TreeNode<NodeType,LeafType> node) {
        for (TreeObject<NodeType, LeafType> child : node.getChildren()) {
            child.accept(this);
        }
    }
}
