/*
 * Builds the same small tree of named nodes and leaves in both tests. testNode checks that
 * children keep their insertion order and that a child records its parent, and testTreeVisitor
 * checks the text a TreeVisitor prints for the whole tree. The visitor writes to System.out, so
 * that test swaps in a byte buffer around visit and compares the captured text.
 */
package ewi.nlp.tests;

import ewi.nlp.types.TreeLeaf;
import ewi.nlp.types.TreeNode;
import ewi.nlp.types.TreeVisitor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TreeNodeTest
{
	
	@Test
	public void testNode()
	{
		TreeNode<String,String> rootNode = new TreeNode<>("rootNode");
		TreeNode<String,String> child1 = new TreeNode<>("child1");
		TreeNode<String,String> child2 = new TreeNode<>("child2");
		TreeNode<String,String> child3 = new TreeNode<>("child3");
		TreeNode<String,String> child4 = new TreeNode<>("child4");
		TreeNode<String,String> child5 = new TreeNode<>("child5");
		TreeNode<String,String> child6 = new TreeNode<>("child6");
		
		// Leaves take a name and a data value; testNode checks only structure, so the data strings
		// play no part in its assertions.
		TreeLeaf<String,String> leaf1 = new TreeLeaf<String,String>("leaf1", "leaf1data");
		TreeLeaf<String,String> leaf2 = new TreeLeaf<String,String>("leaf2", "leaf1data");
		TreeLeaf<String,String> leaf3 = new TreeLeaf<String,String>("leaf3", "leaf1data");
		TreeLeaf<String,String> leaf4 = new TreeLeaf<String,String>("leaf4", "leaf1data");
		
		
		
		// The root gets four children in order child1, child2, child3, leaf3, and child5 gets
		// child6 before leaf1; the get(i) indices below follow this order.
		rootNode.addChild(child1);
		rootNode.addChild(child2);
		rootNode.addChild(child3);
		child3.addChild(child4);
		child4.addChild(child5);
		child5.addChild(child6);
		child5.addChild(leaf1);
		child6.addChild(leaf2);
		rootNode.addChild(leaf3);
		child2.addChild(leaf4);
		
		
		assertEquals(child1  , rootNode.getChildren().get(0));
		// Only one parent link is checked, for a direct child of the root.
		assertEquals(rootNode, child1.getParent());
		assertEquals(child2  , rootNode.getChildren().get(1));
		assertEquals(child3  , rootNode.getChildren().get(2));
		
		assertEquals(child4, child3.getChildren().get(0));
		assertEquals(child5, child4.getChildren().get(0));
		assertEquals(child6, child5.getChildren().get(0));
		assertEquals(leaf1, child5.getChildren().get(1));
		assertEquals(leaf2, child6.getChildren().get(0));
		assertEquals(leaf3, rootNode.getChildren().get(3));
		assertEquals(leaf4, child2.getChildren().get(0));
		
	}
	@Test
	public void testTreeVisitor()
	{
		TreeNode<String,String> rootNode = new TreeNode<>("rootNode");
		TreeNode<String,String> child1 = new TreeNode<>("child1");
		TreeNode<String,String> child2 = new TreeNode<>("child2");
		TreeNode<String,String> child3 = new TreeNode<>("child3");
		TreeNode<String,String> child4 = new TreeNode<>("child4");
		TreeNode<String,String> child5 = new TreeNode<>("child5");
		TreeNode<String,String> child6 = new TreeNode<>("child6");
		
		TreeLeaf<String,String> leaf1 = new TreeLeaf<String,String>("leaf1", "leaf1data");
		TreeLeaf<String,String> leaf2 = new TreeLeaf<String,String>("leaf2", "leaf2data");
		TreeLeaf<String,String> leaf3 = new TreeLeaf<String,String>("leaf3", "leaf3data");
		TreeLeaf<String,String> leaf4 = new TreeLeaf<String,String>("leaf4", "leaf4data");
		
		
		
		rootNode.addChild(child1);
		rootNode.addChild(child2);
		rootNode.addChild(child3);
		child3.addChild(child4);
		child4.addChild(child5);
		child5.addChild(child6);
		child5.addChild(leaf1);
		child6.addChild(leaf2);
		rootNode.addChild(leaf3);
		child2.addChild(leaf4);
		
		// The original stream is kept so finally can restore it even if visit throws; otherwise
		// later output would land in this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			TreeVisitor<String,String> visitor = new TreeVisitor<>();
			// Output is depth-first with each node before its children and children in insertion
			// order, so child6 and leaf2 come before leaf1 and leaf3 comes last.
			visitor.visit(rootNode);
		} finally {
			System.setOut(out);
		}
		
		// A node without data prints its name and ": ", and each level indents four spaces more.
		String expected = String.join(System.lineSeparator(),
				"rootNode: ",
				"    child1: ",
				"    child2: ",
				"        leaf4: leaf4data",
				"    child3: ",
				"        child4: ",
				"            child5: ",
				"                child6: ",
				"                    leaf2: leaf2data",
				"                leaf1: leaf1data",
				"    leaf3: leaf3data",
				"");
		// toString decodes with the platform default charset, the same one the PrintStream encoded
		// with; the expected text ends with a line separator after leaf3.
		assertEquals(expected, printed.toString());
	}

}
