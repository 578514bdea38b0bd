package com.welvitix.Explorers.ui;

import com.commonplatform.database.Database;
import com.commonplatform.database.HitList;
import com.commonplatform.database.MergedHitList;
import com.commonplatform.idatabase.IDatabaseItem;

import java.util.EventListener;

/**
 * Told of what is chosen in the {@link DatabaseBrowser}.
 */
public interface DatabaseBrowserListener extends EventListener {

	/** A database was selected. */
	void databaseSelected(Database database);

	/** A hit list was selected. */
	void hitListSelected(HitList hitList);

	/** A merged hit list was selected. */
	void hitListSelected(MergedHitList hitList);

	/** An item was selected (changed) in the browser. */
	void itemChanged(Database database, IDatabaseItem item);

	/** An item was retrieved (double-clicked): open it. */
	void itemRetrieved(Database database, IDatabaseItem item);
}
