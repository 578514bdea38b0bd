package com.welvitix.Explorers.ui;

import com.welvitix.treemodel.DatabaseNode;
import com.welvitix.treemodel.HitListItemNode;
import com.welvitix.treemodel.HitListNode;
import com.welvitix.treemodel.MergedHitListNode;
import com.welvitix.treemodel.QueryNode;

import java.util.EventListener;

/**
 * Told of the nodes used in the tree of the {@link DatabaseExplorer}.
 */
public interface DatabaseExplorerListener extends EventListener {

	/** A database was clicked. */
	void itemClicked(DatabaseNode node);

	/** A query was clicked. */
	void itemClicked(QueryNode node);

	/** A hit was double-clicked: open it. */
	void itemClicked(HitListItemNode node);

	/** A hit list was double-clicked: open it (as a spreadsheet or an SD file). */
	void openList(HitListNode node);

	/** A merged hit list was double-clicked: open it. */
	void openList(MergedHitListNode node);
}
