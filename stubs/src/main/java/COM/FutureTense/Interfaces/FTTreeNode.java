// Stand-in for the host's COM.FutureTense.Interfaces.FTTreeNode: names one node of a tree table, as mirroring sends it.
package COM.FutureTense.Interfaces;

public class FTTreeNode {

	private final String tree;
	private final String node;

	public FTTreeNode(String tree, String node) {
		this.tree = tree;
		this.node = node;
	}

	public String getTree() {
		return tree;
	}

	public String getNode() {
		return node;
	}
}
