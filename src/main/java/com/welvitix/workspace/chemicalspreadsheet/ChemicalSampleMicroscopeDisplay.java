/*
 * Draws one chemical sample with OpenGL in its own "Microscope" window view and lets the user
 * rotate it with the mouse. A sample is bound through ChemicalSamplePool, by path or by reference.
 * Binding finds or creates the sample's window view row tagged Microscope, keeps its part ref in
 * m_windowViewPartRef, and then sets up the view settings and the renderer for that part. Until a
 * real sample is bound, getChemicalSample serves a shared empty sample. init has to run on the AWT
 * event thread, and the mouse handlers keep the drag flag here and in the renderer in step while
 * switching the trackball on and off.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.MouseEventHandler;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.awt.GLJPanel;
import com.welvitix.Util;
import com.welvitix.chemicalsample.AtomAttributes;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.WindowView;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Microscope display of chemicalSample; Supports chemicalSample surface that is
 * empty.
 * 
 *
 */
public class ChemicalSampleMicroscopeDisplay extends GLDisplay {

    private static Logger m_log = LogManager.getLogger(ChemicalSampleMicroscopeDisplay.class);

    ChemicalSampleReference m_chemicalSampleReference;
    /**
     * Shared by all instances and created lazily by init or getChemicalSample, whichever runs
     * first.
     */
    private static ChemicalSample m_emptyChemicalSample = null;

    // Window view to hold items associated with the window in chemicalSample
    PartRef m_windowViewPartRef = null;

    /**
     * Created in the constructor with a null window view part ref; the real part ref is passed in
     * when a sample is bound.
     */
    private ChemicalSampleRenderer m_chemicalSampleRenderer = null;
    // used in mouse rotation
    private int m_prevMouseX;
    private int m_prevMouseY;

    /**
     * Last on-screen position of the canvas; it keeps the value from the previous binding when the
     * canvas is not showing.
     */
    private int m_xLocation;

    private int m_yLocation;

    // Whether the mouse is currently being dragged
    private boolean m_mouseDragged = false;

    public ChemicalSampleMicroscopeDisplay(MouseEventHandler mouseCommMed) {
        super(mouseCommMed);

        m_chemicalSampleRenderer = new ChemicalSampleRenderer(null, m_windowViewPartRef,
                ChemicalSampleRenderer.UseCase.PREVIEW);
    }

    public ChemicalSampleRenderer GetChemicalSampleRenderer() {
        return m_chemicalSampleRenderer;
    }

    @Override
    public void init(GLAutoDrawable glAutoDrawable) {
        super.init(glAutoDrawable);

        m_log.debug("init");
        // Setup happens only on the event thread; otherwise the call is just logged and no
        // renderer is added.
        if (StringUtils.contains(Thread.currentThread().getName(), "AWT-EventQueue")) {
            glAutoDrawable.getGL().glGetString(GL.GL_RENDERER);

            if (m_emptyChemicalSample == null) {
                m_emptyChemicalSample = new ChemicalSample();
                m_emptyChemicalSample.setPath("emptyChemicalSample");
            }
            // When nothing is bound, the pool's reference for "emptyChemicalSample" is bound
            // first, so the steps below have a sample and a window view part ref to work with.
            if (m_chemicalSampleReference == null) {
                setChemicalSampleReference(ChemicalSamplePool.getInstance().getOrMakeChemicalSampleReference(
                        "emptyChemicalSample"));
            }
            if (m_chemicalSampleReference != null) {
                m_chemicalSampleRenderer.displayInit(getChemicalSample(), glAutoDrawable, m_windowViewPartRef);
            }
            // After displayInit the renderer receives the sample and the background color is taken
            // from its view settings. The renderer is then initialized and put in rotate mode, and
            // only after that is it added to the display.
            m_chemicalSampleRenderer.setChemicalSample(getChemicalSample(), m_windowViewPartRef);

            setBackgroundColor(getChemicalSample().getViewSettings(m_windowViewPartRef).getBackgroundColor());
            m_chemicalSampleRenderer.initialize(glAutoDrawable);
            ChemicalSampleRenderer.setMouseMode(getChemicalSample(), m_windowViewPartRef, MouseMode.ROTATE);

            addRenderer(m_chemicalSampleRenderer);
        } else {
            m_log.error("init must be called on the event thread, not "
                    + Thread.currentThread().getName());

        }
    }

    @Override
    public void reshape(GLAutoDrawable glAutoDrawable, int top, int left, int width, int height) {
        super.reshape(glAutoDrawable, top, left, width, height);

        ViewSettings viewSet = getChemicalSample().getViewSettings(m_windowViewPartRef);

        // The trackball is centered in the window, with a radius of 80% of half the shorter side:
        // a 400 by 300 window gives center (200, 150) and radius 0.8 × 150 = 120.
        double winCentX = width / 2.0;
        double winCentY = height / 2.0;

        double rad = (width < height) ? 0.8 * winCentX : 0.8 * winCentY;

        viewSet.setTrackBallRadius(rad);
        viewSet.setTrackBallCenterWindow(winCentX, winCentY);

        if (m_chemicalSampleReference != null) {

            ChemicalSample chemicalSample = getChemicalSample();
            ChemicalSampleRenderer.displayReshape(chemicalSample, glAutoDrawable, m_windowViewPartRef, top, left, width, height);
        }

    }

    /**
     * Resets the view so the sample fits and always repaints, whereas centerInWindow repaints only
     * when asked to.
     */
    public void fitInWindow(ViewSettings.ResetViewStyle resetStyle) {
        ChemicalSampleRenderer.fitInWindow(getChemicalSample(), resetStyle, m_windowViewPartRef);
        getGLCanvas().repaint();
    }

    public void centerInWindow(boolean forceRepaint) {

        ChemicalSampleRenderer.centerInWindow(getChemicalSample(), m_windowViewPartRef, getWidth(), getHeight());
        if (forceRepaint) {
            getGLCanvas().repaint();
        }
    }

    /**
     * Resets the drag state and remembers the click position.
     * 
     * @param mouseEvent the click event
     */
    public void mouseClicked(MouseEvent mouseEvent) {
        GetChemicalSampleRenderer().setMouseDragged(false);
        m_prevMouseX = mouseEvent.getX();
        m_prevMouseY = mouseEvent.getY();
        m_mouseDragged = false;
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {

        // A press activates the trackball and clears both drag flags, and the press position
        // becomes the origin for the first drag delta.
        ViewSettings viewSet = getChemicalSample().getViewSettings(m_windowViewPartRef);
        viewSet.setTrackBallActive(true);
        GetChemicalSampleRenderer().setMouseDragged(false);

        m_prevMouseX = mouseEvent.getX();
        m_prevMouseY = mouseEvent.getY();
        m_mouseDragged = false;

    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
        // A release clears the drag state and, if the trackball was active for a bound sample,
        // turns it off and repaints.
        GetChemicalSampleRenderer().setMouseDragged(false);

        m_prevMouseX = mouseEvent.getX();
        m_prevMouseY = mouseEvent.getY();
        m_mouseDragged = false;

        if (m_chemicalSampleReference != null) {
            ViewSettings viewSet = getChemicalSample().getViewSettings(m_windowViewPartRef);

            if (viewSet.isTrackballActive()) {
                viewSet.setTrackBallActive(false);

                getGLCanvas().repaint();
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent mouseEvent) {
        Object source = mouseEvent.getSource();
        // Drags from other components are passed to mouseMoved and leave the stored position
        // unchanged.
        if (source.equals(getGLCanvas())) {
            // set chemicalSample renderer flag for mouseDragged processing
            GetChemicalSampleRenderer().setMouseDragged(true);
            m_mouseDragged = true;

            double thetaX = 0; // horizontal rotation angle
            double thetaY = 0; // vertical roatation angle

            int x = mouseEvent.getX();
            int y = mouseEvent.getY();

            if (m_chemicalSampleReference != null) {
                ViewSettings viewSet = getChemicalSample().getViewSettings(
                        m_windowViewPartRef);

                if (!viewSet.isTrackballActive()) {
                    viewSet.setTrackBallActive(true);
                }

                Dimension size = mouseEvent.getComponent().getSize();

                // Only a movement of at least one pixel on either axis counts as a change.
                boolean updateToChemicalSample = (Math.abs(x - m_prevMouseX) > 0)
                        || (Math.abs(m_prevMouseY - y) > 0);

                if (updateToChemicalSample) {

                    // the amount of horizontal / vertical motion is scaled by
                    // the component size; the implied factor is 180 degrees
                    thetaX = 180 * ((double) (x - m_prevMouseX) / size.width);
                    // On a canvas 400 pixels wide, a 100-pixel move to the right gives thetaX =
                    // 180 × 100 / 400 = 45. thetaY subtracts the new y from the old one, so moving
                    // up gives a positive angle.
                    thetaY = 180 * ((double) (m_prevMouseY - y) / size.height);

                    getGLCanvas().repaint();
                }

            }
            // keep track of last event
            m_prevMouseX = x;
            // The position is stored even when no sample is bound, so the next delta is always
            // measured from this event.
            m_prevMouseY = y;

        } else {
            mouseMoved(mouseEvent);
        }

    }

    public boolean isCurrentSample(ChemicalSampleReference chemicalSampleReference) {
        // Compares by identity, the same test setChemicalSampleReference uses to skip rebinding.
        return (chemicalSampleReference == m_chemicalSampleReference);
    }

    public ChemicalSample getChemicalSample() {

        ChemicalSample sample;
        // The pool's sample is returned unless nothing is bound or the bound path is literally
        // "emptyChemicalSample". In those cases the shared empty sample is returned, and it is
        // created here if init has not made it yet.
        if ((m_chemicalSampleReference != null)
                && !m_chemicalSampleReference.getAbsolutePath().equals(
                        ("emptyChemicalSample"))) {
            sample = ChemicalSamplePool.getInstance().getChemicalSample(
                    m_chemicalSampleReference);
            return sample;

        } else {
            if (m_emptyChemicalSample == null) {
                m_emptyChemicalSample = new ChemicalSample();
            }
            m_log.debug("emptyChemicalSample");
            return m_emptyChemicalSample;
        }

    }

    public void setChemicalSampleReference(String chemicalSamplePath) {

        // With no reference set yet, the path is always bound. The same path does not rebind.
        if ((m_chemicalSampleReference == null)
                || !StringUtils.equals(m_chemicalSampleReference.getAbsolutePath(), chemicalSamplePath)) {

            // The path is resolved through the pool, and the reference overload does the binding;
            // that overload skips it if the pool returns the reference already bound.
            ChemicalSampleReference chemicalSampleReference = ChemicalSamplePool.getInstance()
                    .getOrMakeChemicalSampleReference(chemicalSamplePath);
            setChemicalSampleReference(chemicalSampleReference);

        }
    }

    public void setChemicalSampleReference(ChemicalSampleReference chemicalSampleReference) {

        // A null reference, or the one already bound, is ignored, so none of the view setup below
        // runs again.
        if ((chemicalSampleReference != null)
                && (chemicalSampleReference != m_chemicalSampleReference)) {
            m_chemicalSampleReference = chemicalSampleReference;

            {
                ChemicalSample chemicalSample = getChemicalSample();

                if (chemicalSample != null) {

                    // This turns off the trackball in the newly bound sample's view settings for
                    // the part ref still held from before; the part ref is resolved again below.
                    ViewSettings viewSet = chemicalSample.getViewSettings(m_windowViewPartRef);
                    if (viewSet != null) {
                        if (viewSet.isTrackballActive()) {
                            viewSet.setTrackBallActive(false);
                        }
                    }

                    WindowView windowViews = (WindowView) chemicalSample.getOrMakeSamplePart(DataDictionary.WINDOWVIEWID);

                    StringProperty viewClass = (StringProperty) windowViews.getOrMakeProperty("ViewClass");
                    m_windowViewPartRef = null;
                    // Every window view row is scanned, so when several rows have ViewClass
                    // "Microscope" the last one is used. When none does, a new row is added and
                    // tagged.
                    int n = windowViews.size();
                    for (int i = 0; i < n; i++) {
                        if (StringUtils.equals(viewClass.getAsString(i), "Microscope")) {
                            m_windowViewPartRef = windowViews.getPartRef(i);
                        }
                    }
                    if (m_windowViewPartRef == null) {
                        m_windowViewPartRef = windowViews.addNewPart();
                        viewClass.set(m_windowViewPartRef, "Microscope");
                    }
                    ViewSettings vset = chemicalSample.getViewSettings(m_windowViewPartRef);

                    vset.getOrMakeMoleculeViewPartRef();

                    // Any exception in this setup is logged, and the steps after it do not run.
                    try {
                        IntProperty windowRect_TLBR = (IntProperty) windowViews.getProperty("WindowRect_TLBR");
                        int[] m_windowRect = windowRect_TLBR.getAsInts(m_windowViewPartRef);

                        // Without a canvas the size defaults to 300 by 300. The location is read
                        // only while the canvas is showing, so otherwise the previous location is
                        // reused. For example, a canvas at (50, 80) with size 400 by 300 stores
                        // the rectangle {50, 80, 450, 380}.
                        int width = 300;
                        int height = 300;
                        if (getGLCanvas() != null) {
                            if (getGLCanvas().isShowing()) {
                                m_xLocation = (int) getGLCanvas().getLocationOnScreen().getX();
                                m_yLocation = (int) getGLCanvas().getLocationOnScreen().getY();
                            }
                            width = getGLCanvas().getWidth();
                            height = getGLCanvas().getHeight();
                        }
                        m_windowRect = new int[]{m_xLocation, m_yLocation,
                            m_xLocation + width, m_yLocation + height};
                        windowRect_TLBR.set(m_windowViewPartRef, m_windowRect);

                        // The view settings get the same size with a zero origin, surfaces are
                        // hidden, and atom number labels follow the ProjectLeader setting.
                        vset.setWindowSize(0, 0, width, height);

                        vset.setShowSurfaces(false);

                        AtomAttributes atomAttributes = vset.getDefaultAtomAttributes();
                        atomAttributes.setLabelAtomNumber(com.welvitix.workspace.chemicalspreadsheet.ProjectLeader
                                .getShowAtomNumbers() ? 1 : 0);

                        PartRef windowPartRef = m_windowViewPartRef;
                        atomAttributes.setInChemicalSample(chemicalSample,
                                windowPartRef, false);

                        m_chemicalSampleRenderer.setChemicalSample(chemicalSample, windowPartRef);

                        // All parts are selected and the view is reset to fit before the binding
                        // finishes.
                        chemicalSample.selectAll();

                        fitInWindow(ViewSettings.ResetViewStyle.RESET);
                    } catch (Exception ee) {
                    	m_log.error(ee);
                    }
                }
            }
        }
    }

    public BufferedImage getBufferedImage(ChemicalSampleReference chemicalSampleReference) {
        // The order matters: capture starts, display() renders the canvas synchronously, the
        // snapshot is taken, capture stops, and the wait cursor is removed.
        m_log.debug("getBufferedImage...");
        Util.setWaitCursor(getGLCanvas(), true);
        startImageCapture();

        GLJPanel canvas = getGLCanvas();
        canvas.display();

        BufferedImage returnedImage = getSnapshot();

        stopImageCapture();
        Util.setWaitCursor(getGLCanvas(), false);
        return returnedImage;
    }

}
