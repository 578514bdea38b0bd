/*
 * Writes reference QE data into each sample file in remainingInput on a background thread while a
 * ProgressMonitor shows progress. The public constructors set exactly one of refAtomicData and
 * refSettings, and that choice decides both the work done per sample and the Propagated kind
 * reported at the end. The worker listens to its own properties, so each setProgress reaches
 * propertyChange on the event thread. There it moves the monitor and copies the cancel flag for
 * the loop to read, and done() closes the monitor and reports success or the background exception
 * to callback.
 */
package com.welvitix.workspace.dialog.deepmd;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.welvitix.KnownProcedures;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.QEAtomPartID;
import com.welvitix.chemicalsample.QEAtomicData;
import com.welvitix.chemicalsample.QEMultiSettings;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

/**
 * The worker that performs the following processing in the background:
 * <ol>
 * <li>Read the reference data (settings or atom positions) from the file system</li>
 * <li>Store the reference data at the locations of ChemicalSamples, from which the training
 * experiments will be created</li>
 * </ol>
 * The class has two variants of constructor:
 * <ul>
 * <li>The constructor that takes {@link QEAtomicData}</li>
 * <li>The constructor that takes {@link QEMultiSettings}</li>
 * </ul>
 * The constructor will be called from the client depending on what kind of reference data should
 * be propagated to the subsequent ChemicalSamples
 */
public class CreateTrainingDataWorker extends SwingWorker<Void, Void> implements PropertyChangeListener {
    private ProgressMonitor progressDialog;
    /**
     * Written on the event thread by propertyChange and read by the background loop, hence
     * volatile; it only ever changes from false to true.
     */
    private volatile boolean isCancelled;
    private DeePMDWorkerListener callback;
    private ArrayList<File> remainingInput;
    private QEAtomicData refAtomicData;
    private QEMultiSettings refSettings;

    public CreateTrainingDataWorker(Window parent, DeePMDWorkerListener callback, ArrayList<File> remainingInput,
                                    QEAtomicData refAtomicData) {
        this(parent, callback, remainingInput, refAtomicData, null, "DEEPMD_DLG_CREATE_TRAINING_ATOM_MESSAGE");
    }

    public CreateTrainingDataWorker(Window parent, DeePMDWorkerListener callback, ArrayList<File> remainingInput,
                                    QEMultiSettings refSettings) {
        this(parent, callback, remainingInput, null, refSettings, "DEEPMD_DLG_CREATE_TRAINING_SETTINGS_MESSAGE");
    }

    private CreateTrainingDataWorker(Window parent, DeePMDWorkerListener callback, ArrayList<File> remainingInput,
                                    QEAtomicData refAtomicData, QEMultiSettings refSettings, String progressMessageKey) {
        // Listening to itself is what links setProgress to the monitor and to cancellation.
        addPropertyChangeListener(this);
        progressDialog = new ProgressMonitor(parent, ResourceManager.getString(progressMessageKey), null, 0, 100);
        // The monitor appears only if the work is still running after 200 ms.
        progressDialog.setMillisToPopup(200);
        progressDialog.setMillisToDecideToPopup(200);
        this.callback = callback;
        this.remainingInput = remainingInput;
        this.refAtomicData = refAtomicData;
        this.refSettings = refSettings;
    }

    @Override
    protected Void doInBackground() throws Exception {
        for ( int i = 0; i < remainingInput.size() && !isCancelled; i++ ) {
            File inputSample = remainingInput.get(i);
            Util.getIODir(inputSample, true);
            ChemicalSample cs = MoleculeIO.createChemicalSample(inputSample.getAbsolutePath());
            // Atom-data mode: coordinates come from this sample and pseudopotential data from the
            // reference.
            if ( refAtomicData != null ) {
                QEAtomicData atomicData = new QEAtomicData();
                CreateQEInputUtil.extractAtomicCoordinates(cs, atomicData);
                atomicData.transferPotential(refAtomicData);
                CreateQEInputUtil.saveAtomicData(atomicData, inputSample);
                boolean anyLock = false;
                // we assume that CreateQEInputUtil.extractAtomicCoordinates() creates atoms with
                // the same order as the order of atoms in the ChemicalSample
                for ( int j = 0; j < cs.getAtomsTable().size(); j++ ) {
                    // Lock flags are copied by atom index, so index j must name the same atom part
                    // in both objects. A mismatch throws, which ends doInBackground and sends the
                    // ExecutionException to trainingDataCreationFailed.
                    QEAtomPartID partID = atomicData.getCSAtomPartID(j);
                    QEAtomPartID refPartID = refAtomicData.getCSAtomPartID(j);
                    if ( !partID.equals(refPartID) ) {
                        throw new RuntimeException("Atom order does not match when copying 'locked' status");
                    }
                    for ( Atoms.Coord axis : Atoms.Coord.values() ) {
                        Boolean locked = refAtomicData.isAtomCoordLocked(refPartID, axis);
                        atomicData.setAtomCoordLocked(partID, axis, locked);
                        anyLock |= locked;
                    }
                }
                // Position locks are written only when at least one coordinate of some atom is
                // locked; otherwise only the atomic data saved above is stored.
                if ( anyLock ) {
                    CreateQEInputUtil.saveAtomicPositionLock(atomicData, cs);
                }
            } else if ( refSettings != null ) {
                // Settings mode stores the reference settings as an SCF calculation for this
                // sample.
                CreateQEInputUtil.saveSettings(refSettings, KnownProcedures.QECalcType.SCF, inputSample);
            }

            // Percentage done: with 3 samples, i = 0 gives round(33.3) = 33 and i = 2 gives 100.
            int progress = (int) Math.round((i + 1.0) / (remainingInput.size()) * 100);
            setProgress(progress);
        }
        return null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ( "progress".equals(evt.getPropertyName()) ) {
            progressDialog.setProgress((Integer) evt.getNewValue());
        }
        // Cancellation is seen only when a property event arrives, so the loop stops between
        // samples, never within one.
        isCancelled |= progressDialog.isCanceled();
    }

    @Override
    protected void done() {
        progressDialog.close();
        // get() rethrows any exception from doInBackground as an ExecutionException and does not
        // block, because done() runs after the background work has ended.
        try {
            get();
            // Cancelling the monitor only ends the loop early, so get() returns normally and the
            // success callback still runs. The count it reports is always one more than the size
            // of remainingInput.
            if ( refAtomicData != null ) {
                callback.trainingDataPropagated(DeePMDWorkerListener.Propagated.ATOM_DATA, remainingInput.size() + 1);
            } else if ( refSettings != null ) {
                callback.trainingDataPropagated(DeePMDWorkerListener.Propagated.SETTINGS, remainingInput.size() + 1);
            }
        } catch (ExecutionException ee) {
            callback.trainingDataCreationFailed(ee);
        } catch (InterruptedException e) {
        }
    }

}
