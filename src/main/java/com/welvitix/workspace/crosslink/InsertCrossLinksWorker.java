/*
 * Inserts cross-links into a polymer sample on a background thread. doInBackground first deletes
 * every existing CROSS_LINK group. It then works through the first crossLinkCount match pairs: it
 * replaces their matches, inserts the template's bridge and groups the result as a CROSS_LINK
 * named after the pair. The worker listens to its own property changes to pass progress to the
 * ProgressDialog and to pick up that dialog's cancel request, which the loop checks after each
 * pair. done reports success or failure to the listener.
 */
package com.welvitix.workspace.crosslink;

import com.welvitix.ProgressDialog;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.SelFlag;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertCrossLinksWorker extends SwingWorker<Void, Void> implements PropertyChangeListener {
	private static final Logger log = LogManager.getLogger(InsertCrossLinksWorker.class);
	private ProgressDialog progressDialog;
	/**
	 * Written by propertyChange on the event thread and read by the loop on the worker thread,
	 * hence volatile.
	 */
	private volatile boolean isCancelled;
	private GenerateCrossLinksListener listener;
	private ChemicalSample polymerSample;
	private ChemicalSample templateSample;
	private LinkedList<TemplateMatchPair> pairs;
	/**
	 * Number of leading entries of pairs to process; it must not exceed pairs.size().
	 */
	private int crossLinkCount;

	public interface GenerateCrossLinksListener {

		void insertCrossLinkSuccess();

		void insertCrossLinksFailed(ExecutionException vio);

	}

	public InsertCrossLinksWorker(Window parent, GenerateCrossLinksListener listener, ProgressDialog progressDialog, ChemicalSample polymerSample, ChemicalSample templateSample,
			LinkedList<TemplateMatchPair> pairs, int crossLinkCount) {
		// Listens to itself so that setProgress calls reach propertyChange on the event thread.
		addPropertyChangeListener(this);
		this.listener = listener;
		this.progressDialog = progressDialog;
		this.polymerSample = polymerSample;
		this.templateSample = templateSample;
		this.pairs = pairs;
		this.crossLinkCount = crossLinkCount;
	}

	@Override
	protected Void doInBackground() throws Exception {
		TemplateMatcher.deleteGroups(polymerSample, GroupType.CROSS_LINK);
		for (int i = 0; i < crossLinkCount; i++) {
			TemplateMatchPair pair = pairs.get(i);
			pair.replaceMatches();
			pair.insertBridge(templateSample, polymerSample);
			TemplateMatcher.groupMatch(pair, polymerSample, GroupType.CROSS_LINK, pair.toString());
			// Progress uses i before the pair is counted: with 4 pairs it reports 0, 25, 50 and
			// 75.
			int progress = (int) Math.round((double) i / crossLinkCount * 100);
			setProgress(progress);
			// Cancellation is checked only after a pair is fully processed, so a pair is never
			// left half inserted.
			if (isCancelled)
				break;
		}
		// Every atom and bond of the polymer is flagged USELECT after the loop, including after a
		// cancel.
		polymerSample.getAtomsTable().setAllSelectionFlag(SelFlag.USELECT);
		polymerSample.getBondsTable().setAllSelectionFlag(SelFlag.USELECT);
		return null;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("progress".equals(evt.getPropertyName()))
			progressDialog.setProgressValue((Integer) evt.getNewValue());
		// The cancel flag is polled only when some property change arrives, and once set it stays
		// set.
		isCancelled |= progressDialog.isCancelled();
	}

	@Override
	protected void done() {
		try {
			get();
			listener.insertCrossLinkSuccess();
		} catch (ExecutionException ee) {
			log.error("Insert cross-links error", ee.getCause());
			listener.insertCrossLinksFailed(ee);
		} catch (InterruptedException e) {
		}
	}
}
