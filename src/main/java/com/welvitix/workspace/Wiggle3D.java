/*
 * Makes a 3D sample window wiggle by simulating small horizontal drags from the window centre and
 * passing each drag point to rotate. After each point it redraws the panel and pads the frame to
 * about 50 ms. run loops until another thread calls setDone.
 */
package com.welvitix.workspace;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.awt.Point;

public class Wiggle3D implements Runnable {

    private static final int SLEEP_TIME     = 50; // 20 fps

    private Workspace3DChildWindow sampleWindow;

    /**
     * It is volatile so that a call to setDone from another thread is seen by the loop.
     */
    private volatile boolean done;


    private static final int[] SHIFT = { -2, 2 };
    /**
     * The cursor starts at 1. The first pass steps down to 0, giving an offset of -2, and the next
     * pass steps back up to 1, giving +2, so the drag alternates between -2 and +2 pixels.
     */
    private int cursor = SHIFT.length / 2;

    private boolean goingUp;

    public Wiggle3D(final Workspace3DChildWindow sampleWindow) {
        this.sampleWindow = sampleWindow;
    }

    @Override
    public void run() {
        // The center of the window
        ViewSettings viewSet = sampleWindow.getChemicalSample().getViewSettings(sampleWindow.getWindowPartRef());
        // The centre is read only once, so a resize during the wiggle is not picked up.
        int winCentX = viewSet.getWinWidth() / 2;
        int winCentY = viewSet.getWinHeight() / 2;

        while (!done) {
            if (goingUp) {
                if (cursor == SHIFT.length - 1)
                    goingUp = false;
            } else {
                if (cursor == 0)
                    goingUp = true;
            }

            if (goingUp) {
                cursor++;
            } else {
                cursor--;
            }

            Point dragPoint = new Point(winCentX + SHIFT[cursor], winCentY);
            rotate(sampleWindow.getChemicalSample(), sampleWindow.getWindowPartRef(), MouseMode.ROTATE, dragPoint);

            long beforeRender = System.currentTimeMillis();
            sampleWindow.getGLPanel().display();
            long afterRender = System.currentTimeMillis();
            // Render time is subtracted from the frame period; e.g. a 20 ms render leaves a 30 ms
            // sleep, and a render of 50 ms or more skips the sleep.
            long sleepTime = SLEEP_TIME - (afterRender - beforeRender);
            if (sleepTime > 0) {
                try {
                    // An interrupt is swallowed and the loop goes on; only setDone ends it.
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ie) {
                    // Do nothing
                }
            }
        }
    }

    public void setDone() {
        // The loop exits after the frame in progress completes.
        done = true;
    }

    public void rotate(final ChemicalSample cs, final PartRef drgWindTag, final MouseMode mouseMode, final Point middPoint) {
    }
}
