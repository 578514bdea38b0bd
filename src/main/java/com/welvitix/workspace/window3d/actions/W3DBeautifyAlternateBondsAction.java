package com.welvitix.workspace.window3d.actions;

import com.welvitix.ProgressDialog;
import com.welvitix.ProgressListener;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.StopProcessingFlag;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingworker.SwingWorker;

/**
 * Converts aromatic bonds to alternating single and double bonds on a background worker with a
 * progress dialog, and records one undo step when the run succeeds.
 */
public class W3DBeautifyAlternateBondsAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(W3DBeautifyAlternateBondsAction.class);

    /**
     * constructor
     *
     * @param parentWindow parent window
     * @param labelKey key for menu text
     * @param tooltipKey key for tooltip text
     */
    public W3DBeautifyAlternateBondsAction(WorkspaceMainFrame parentWindow, String labelKey,
                            String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
        setDisableWhenLocked( true );
    }

    /**
     * perform the beautify alternate bonds action.
     */
    protected void performAction ( final ActionEvent e, final ChemicalSample chemicalSample, final CACheUndoManager um ) throws Exception {

        // A locked sample is left untouched.
        if ( chemicalSample.isWriteLocked() ) return;

        // The snapshot is taken before the worker starts, so undo restores the state from before
        // any bond changes.
        final ChemicalSample copyForUndo = CACheUndoManager.copyAll( chemicalSample );

        final BondAlternatorSwingWorker worker = new BondAlternatorSwingWorker (m_parentWindow, chemicalSample);

        // Captured now because the listener only runs later, when the worker finishes.
        final String menuLabel = super.getLabel();

        worker.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Only the DONE state matters. Cancelled or failed runs return early, so they
				// never register an undo edit.
				if (evt.getNewValue() == SwingWorker.StateValue.DONE) {

					if (worker.wasCancelled()) {
						// SwingWorker canceled
						return;
					}

					// Failures inside doInBackground are caught and stored rather than thrown, so
					// they have to be checked here.
					if (worker.getExecutionException() != null) {

						// Error during SwingWorker doInBackground()
						m_log.error("Bond alternator worker failed", worker.getExecutionException());
						String errorMessage = worker.getExecutionException().getLocalizedMessage();
						JOptionPane.showMessageDialog(m_parentWindow, errorMessage, menuLabel,JOptionPane.ERROR_MESSAGE);
						return;
					}

				    // Table listeners are notified and the undo edit recorded only after a
				    // successful run.
				    chemicalSample.fireAllTablesDataChanged();
					um.undoableEditHappened( new UndoableEditEvent( e.getSource(), new WorkspaceUndoableEdit( copyForUndo, menuLabel, m_chemicalSampleWindow ) ) );
				}
			}
		});

        worker.execute();

    }

    /**
     * Worker swing thread to perform the bond alternator stuff to allow for a progress window
     *
     */
    public class BondAlternatorSwingWorker extends SwingWorker<List<Integer>, Integer> implements ProgressListener, PropertyChangeListener {

        private ChemicalSample chemicalSample;
        private StopProcessingFlag stopFlag;
        private ProgressDialog progressDialog;
        private volatile boolean isCancelled;
        private Exception execException;

        public BondAlternatorSwingWorker(JFrame parent, ChemicalSample chemicalSample) {
            // The worker listens to its own events to pass progress on to the dialog and to notice
            // cancellation.
            this.addPropertyChangeListener(this);
            this.chemicalSample = chemicalSample;
            this.progressDialog = new ProgressDialog(parent, ResourceManager.getString("ALTERNATE_BONDS_WORKER_TITLE"), ResourceManager.getString("ALTERNATE_BONDS_WORKER_MESSAGE"), ResourceManager.getString("ALTERNATE_BONDS_WORKER_CANCEL_MESSAGE"));
            // The progress dialog appears as soon as the worker is built, before execute() is
            // called.
            this.progressDialog.setVisible(true);
        }

        @Override
		protected List<Integer> doInBackground() throws Exception {

            try {
                this.stopFlag = new StopProcessingFlag();
                // The bonds table reports through calcProgressed and stops once stopFlag.stopped
                // is set.
                chemicalSample.getBondsTable().setAlternatingSingleDoubleFromAromaticProperty(stopFlag, this);
            } catch(Exception ex) {
                this.execException = ex;
                m_log.error("Error in SwingWorker during bond alteration", ex);
            }

			// No result list is produced. Callers read the outcome through wasCancelled() and
			// getExecutionException().
			return null;

        }

        /**
         * Updates the progress/percentage completion
         */
		@Override
		public boolean calcProgressed(final int step, final int total, final String note) {

            // Dividing as a double avoids integer division. For example, step 3 of 8 gives
            // floor(37.5) = 37.
            int progress = (int) Math.floor((step / (double) total) * 100);
            setProgress(progress);
            // Returning false tells the bond processing to stop.
            return !this.isCancelled;

        }

        /**
         * Handles property changes due to events occurring in the SwingWorker
         */
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {

            // If the progress value changed -> update the progress dialog
            if ("progress".equals(evt.getPropertyName())) {
                this.progressDialog.setProgressValue((Integer) evt.getNewValue());
            }
            // If the progress dialog was closed or cancel button pressed -> flag the
            // SwingWorker to be cancelled
            this.isCancelled |= this.progressDialog.isCancelled();
            if (this.isCancelled && this.stopFlag != null) {
                this.stopFlag.stopped = true;
            }
        }

        /**
         * Event handler method that gets called when task is finished, cancelled or
         * interrupted
         */
		@Override
		protected void done() {
            super.done();
            // done() runs on the event thread for every outcome, so the dialog closes on success,
            // failure and cancel alike.
            this.progressDialog.close();
            // if this.isCancelled == true, the user cancelled the dialog. If
            // this.execException != null, an error occured during doInBackground
        }

        /**
         * Accessor for the this.isCancelled variable
         *
         * @return this.isCancelled
         */
        public boolean wasCancelled() {
            return this.isCancelled;
        }

        /**
         * Accessor for the this.execException variable
         *
         * @return this.execException
         */
        public Exception getExecutionException() {
            return this.execException;
        }
    }

}
