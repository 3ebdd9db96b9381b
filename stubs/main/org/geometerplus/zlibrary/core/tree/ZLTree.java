// Stand-in for the reader engine's ZLTree: a node with a parent and ordered children.
package org.geometerplus.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.List;

public abstract class ZLTree<T extends ZLTree<T>> {
	public final T Parent;
	private final ArrayList<T> mySubTrees = new ArrayList<T>();

	// A null parent makes a root; otherwise the node is added as the parent's last child.
	@SuppressWarnings("unchecked")
	protected ZLTree(T parent) {
		Parent = parent;
		if (parent != null) {
			((ZLTree<T>) parent).mySubTrees.add((T) this);
		}
	}

	public final boolean hasChildren() {
		return !mySubTrees.isEmpty();
	}

	public final List<T> subTrees() {
		return mySubTrees;
	}
}
