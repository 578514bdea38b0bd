/*
 * Animates one vibrational normal mode of a chemical sample on its own thread. run blocks on a
 * semaphore that animate(container, points) releases after storing the chosen mode. The private
 * animate() then offsets each atom along its normal-mode vector by the sine of a rising angle and
 * pushes every frame to the UI through the event thread. This continues until stopAnimation, a
 * close event or stopThread ends it, and the atoms are then put back. Volatile flags carry these
 * requests between threads.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.DataWithUnits;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleClosedEvent;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Semaphore;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AnimateIRTransition implements Runnable, ChemSampSharedContainerListener{
    private static final Logger logger = LogManager.getLogger(AnimateIRTransition.class);
    /**
     * Phase step in degrees per frame. With SLEEP_TIME of 50 ms, one 360-degree cycle takes 36
     * frames, about 1.8 s plus repaint time.
     */
    private static final int STEP = 10;
    private static final int SLEEP_TIME = 50;
    /**
     * Scale applied to the normal vector at the sine peak, so an atom moves at most half the
     * vector's length either way from its start.
     */
    private static final double VIBRATION_FACTOR = 0.5;

    private ChemSampSharedContainer chemSampContainer;
    private ChemicalSample chemSamp;
    /**
     * Atom coordinates captured when an animation starts; they are the base of every frame and are
     * written back afterwards.
     */
    private double[][] initialLocation;
    private PartRef vibrationRef;
    /**
     * Starts with no permits, so run blocks until animate(...) or stopThread releases one, one
     * permit per request.
     */
    private Semaphore animateLock = new Semaphore(0);
    private volatile boolean stopThread;
    private volatile boolean stopAnimation;
    private volatile boolean isAnimating;
    private volatile boolean sampleClosed;

    /**
     * If several points are selected, the last selected index wins. If none is, a running
     * animation is still stopped but nothing new starts.
     */
    public void animate(ChemSampSharedContainer chemSampContainer, boolean[] selectedPoints) {
        this.sampleClosed = false;
        PartRef vibrationRefCandidate = null;
        SamplePart spectraSamplePart = chemSampContainer.getChemicalSample().getSamplePart("vibrational_level");
        for(int t = 0;t < selectedPoints.length; t++) {
            if (selectedPoints[t]) {
                vibrationRefCandidate = spectraSamplePart.getPartRef(t);
            }
        }
        // Waits until the running animation has restored coordinates and cleared isAnimating, so
        // the fields below are not swapped under it.
        if (this.isAnimating) {
            stopAnimation();
        }
        if (vibrationRefCandidate != null) {
            this.vibrationRef = vibrationRefCandidate;
            this.chemSampContainer = chemSampContainer;
            this.chemSamp = chemSampContainer.getChemicalSample();
            // Set before releasing the permit, so a stop request made before the thread wakes
            // still waits for that run to finish.
            this.isAnimating = true;
            this.animateLock.release();
        }
    }

    /**
     * Polls every 50 ms until the animation thread clears isAnimating at the end of animate().
     */
    public void stopAnimation() {
        if (isAnimating) {
            this.stopAnimation = true;
            while(this.isAnimating) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignore) {}
            }
        }
    }

    /**
     * Stops any running animation first, then sets the flag and releases a permit so run wakes
     * from acquire and sees stopThread.
     */
    public void stopThread() {
        stopAnimation();
        this.stopThread = true;
        this.animateLock.release();
    }

    @Override
    public void run() {
        try {
            while(!stopThread) {
                this.animateLock.acquire();
                if (stopThread) {
                    break;
                }
                animate();
            }
        } catch (InterruptedException ignore) {}
        logger.info("Animate IR thread exited");
    }

    private void animate() {
        logger.debug("animate started for " + this.vibrationRef);
        // Registered only for the length of one animation, so sampleChanged can cut it short if
        // the sample closes.
        this.chemSampContainer.addChemSampSharedContainerListener(this);
        this.isAnimating = true;
        Atoms atoms = this.chemSamp.getAtomsTable();
        // Each frame offsets from these saved positions, not from the previous frame, so
        // displacements never build up.
        this.initialLocation = new double[atoms.size()][];
        for(int i = 0; i < this.initialLocation.length; i++) {
            this.initialLocation[i] = atoms.getAtomXYZ(i);
        }
        SamplePart spectraSamplePart = this.chemSamp.getSamplePart("vibrational_level");
        DoubleProperty normalMode = (DoubleProperty) spectraSamplePart.getProperty("normalMode");
        DataWithUnits row = normalMode.get(this.vibrationRef);
        animation:
        while(!this.stopAnimation) {
            for(int angle = 0; angle < 360; angle += STEP) {
                // The vector holds x, y, z per atom, so index i covers atom i / 3; for example, i
                // = 6 is atom 2.
                for(int i = 0; i < row.getVectorLength(); i += 3) {
                    double[] normal = row.getAsdouble(i, 3);
                    double[] location = this.initialLocation[i / 3].clone();
                    // Displacement is normal times sin(angle) times 0.5. At angle 90, a component
                    // of 0.2 gives 0.1; at 270 it gives -0.1.
                    Cmu.vMul(normal, Math.sin(Math.toRadians(angle)) * VIBRATION_FACTOR, normal);
                    Cmu.vAdd (location, normal, location);
                    if (this.stopAnimation || this.sampleClosed ) {
                        break animation;
                    }
                    atoms.setAtomXYZ(i / 3, location);
                }
                if (this.stopAnimation || this.sampleClosed ) {
                    break animation;
                }
                repaint();
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException ignore) {}
            }
        }
        // Coordinates are restored only if the sample is still open; a closed sample is left
        // untouched.
        if (!this.sampleClosed ) {
            for(int i = 0; i < this.initialLocation.length; i++) {
                atoms.setAtomXYZ(i, this.initialLocation[i]);
            }
            repaint();
        }
        // Clearing isAnimating here releases any caller waiting in stopAnimation.
        this.stopAnimation = false;
        this.isAnimating = false;
        this.chemSampContainer.removeChemSampSharedContainerListener(this);
        logger.debug("animate exited for " + this.chemSampContainer.toString());
    }

    /**
     * Tells the sample's listeners (its windows and menus) of the moved atoms and refreshes the
     * tables, on the event thread; invokeAndWait blocks this thread until that is done, so it
     * cannot be called from the event thread.
     */
    private void repaint() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    chemSampContainer.recalculateChemicalHash();
                    chemSamp.fireAllTablesDataChanged();
                }
            });
        } catch (InterruptedException e) {
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        }

    }

    /**
     * Acts only on a close event during an animation. It marks the sample closed so animate()
     * skips writing and restoring coordinates, and sets stopAnimation to end the loop.
     */
    public void sampleChanged(ChemSampModifiedEvent e) {
        if (!(e instanceof ChemicalSampleClosedEvent)) {
            return;
        }
        if (this.isAnimating) {
            this.sampleClosed = true;
            this.stopAnimation = true;
        }
    }

}
