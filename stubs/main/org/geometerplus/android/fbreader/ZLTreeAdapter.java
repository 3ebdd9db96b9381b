// Stand-in for the reader engine's ZLTreeAdapter: lists a tree's open nodes in a ListView.
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;

import org.geometerplus.zlibrary.core.tree.ZLTree;

public abstract class ZLTreeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final ListView myParent;
	private final ZLTree<?> myTree;
	private final HashSet<ZLTree<?>> myOpenItems = new HashSet<ZLTree<?>>();

	// Attaches itself to the list. The root is open and not shown.
	protected ZLTreeAdapter(ListView parent, ZLTree<?> tree) {
		myParent = parent;
		myTree = tree;
		myOpenItems.add(tree);
		parent.setAdapter(this);
		parent.setOnItemClickListener(this);
	}

	// The rows: every node whose parents are all open, in tree order.
	private ArrayList<ZLTree<?>> rows() {
		final ArrayList<ZLTree<?>> rows = new ArrayList<ZLTree<?>>();
		addOpenSubtrees(rows, myTree);
		return rows;
	}

	private void addOpenSubtrees(ArrayList<ZLTree<?>> rows, ZLTree<?> tree) {
		for (ZLTree<?> subtree : tree.subTrees()) {
			rows.add(subtree);
			if (myOpenItems.contains(subtree)) {
				addOpenSubtrees(rows, subtree);
			}
		}
	}

	public int getCount() {
		return rows().size();
	}

	public Object getItem(int position) {
		return rows().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// Opens the node's parents and selects its row (the root has none).
	public final void selectItem(ZLTree<?> tree) {
		for (ZLTree<?> parent = tree.Parent; parent != null; parent = parent.Parent) {
			myOpenItems.add(parent);
		}
		notifyDataSetChanged();
		final int position = rows().indexOf(tree);
		if (position >= 0) {
			myParent.setSelection(position);
		}
	}

	// Opens or closes a node with children and returns true; returns false for a leaf.
	protected boolean runTreeItem(ZLTree<?> tree) {
		if (!tree.hasChildren()) {
			return false;
		}
		if (!myOpenItems.remove(tree)) {
			myOpenItems.add(tree);
		}
		notifyDataSetChanged();
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		runTreeItem((ZLTree<?>) getItem(position));
	}
}
