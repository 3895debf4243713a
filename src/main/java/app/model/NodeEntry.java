package app.model;

import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Node;

/**
 * This class represents a node entry in a scene.
 * 
 * 
 */
public final class NodeEntry 
{

	/**
	 * The node.
	 */
	private Node node;
	
	/**
	 * The branch group.
	 */
	private BranchGroup branchGroup;
	
	/**
	 * Constructor.
	 * @param node
	 * @param branchGroup
	 */
	public NodeEntry(final Node node, final BranchGroup branchGroup) {
		// Pairs a node with a branch group. Both references are kept as given and never reassigned
		// afterwards.
		this.node = node;
		this.branchGroup = branchGroup;
	}
	
	/**
	 * Returns the reference to the node.
	 * @return <B>Node</B>
	 */
	public final Node getNode() {
		return node;
	}
	
	/**
	 * Returns the reference to the branch group.
	 * @return <B>BranchGroup</B>
	 */
	public final BranchGroup getBranchGroup() {
		return branchGroup;
	}
	
}
