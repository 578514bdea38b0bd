/*
 * Serializes IR spectrum requests onto one worker. schedule queues an order from any thread, and
 * run, executed on a thread the caller supplies, takes orders in arrival order and dispatches
 * them. The constructor starts a separate thread for the AnimateIRTransition it owns, so
 * animations run apart from order handling. ANIMATE hands the selection to that animator, ACTIVATE
 * stops it and stores the selection, and DONE stops it and ends the loop.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.chemicalsample.ChemicalSample;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SpectraIROrderProcessor implements Runnable{
    private static final Logger logger = LogManager.getLogger(SpectraIROrderProcessor.class);
    /**
     * Unbounded, so offer in schedule never rejects an order.
     */
    private BlockingQueue<SpectraIROrder> orderQueue = new LinkedBlockingQueue<SpectraIROrder>();
    private AnimateIRTransition animate = new AnimateIRTransition();

    public SpectraIROrderProcessor() {
        Thread animateThread = new Thread(this.animate, "Animate IR Spectra");
        animateThread.start();
    }

    public void schedule(SpectraIROrder order) {
        this.orderQueue.offer(order);
    }

    @Override
    public void run() {
        try {
            while(true) {
                SpectraIROrder order = this.orderQueue.take();
                if (order.getType() == SpectraIROrder.Type.DONE) {
                    // Orders queued after DONE are never taken.
                    animate.stopAnimation();
                    break;
                } else if(order.getType() == SpectraIROrder.Type.ANIMATE) {
                    ChemicalSample chemSamp = order.getChemicalSampleContainer().getChemicalSample();
                    // An all-false array of the same length clears the highlighted transitions
                    // while the chosen mode animates.
                    boolean[] nothingSelected = new boolean[order.getSelectedPoints().length];
                    chemSamp.setSelectedIRTransitions(nothingSelected);
                    this.animate.animate(order.getChemicalSampleContainer(), order.getSelectedPoints());
                    continue;
                }
                if (order.getType() == SpectraIROrder.Type.ACTIVATE) {
                    // Blocks until any running animation has restored atom positions, so the new
                    // selection is not shown on a moving structure.
                    this.animate.stopAnimation();
                    ChemicalSample chemSamp = order.getChemicalSampleContainer().getChemicalSample();
                    chemSamp.setSelectedIRTransitions(order.getSelectedPoints());
                    repaint(chemSamp);
                    continue;
                }
            }
        } catch (InterruptedException ignore) {}
        logger.info("Animate IR thread exited");
    }

    private void repaint(final ChemicalSample chemSamp) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    chemSamp.fireAllTablesDataChanged();
                }
             });
        } catch (InterruptedException e) {
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        }

    }
}
