/*
 * A Swing view over a chemical sample document that keeps per-window display toggles and runs an
 * optional auto-rotation thread. The electron and dipole toggles are read from and written back to
 * the chemical sample, keyed by the owning window's part reference, so the fields only cache the
 * last value read. Selection-only and auto-beautify live in this object, and auto-beautify is also
 * pushed to the global preferences. Auto-rotation runs on a background thread that keeps going
 * while the animating flag is set and the thread field still names that thread, so clearing either
 * one stops it.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.View;
import com.commonplatform.visualization.MouseEventHandler;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.window3d.ChemicalSampleDisplay;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.joml.AxisAngle4d;
import org.joml.Quaterniond;

@SuppressWarnings("serial")
public class ChemicalSampleView extends View implements Runnable {

	/**
	 * Written by UI calls and read by the animator loop on another thread; volatile so the loop
	 * sees a stop without extra locking.
	 */
	protected volatile boolean m_animating = false;
	
	/**
	 * Identity check for the running loop: a thread whose reference has been replaced or cleared
	 * leaves its loop on the next pass, so a restart never leaves two rotators running.
	 */
	protected volatile Thread m_animatorThread = null;

	
	private boolean m_showSelectionOnly = false;
	private boolean m_showElectrons = false;
	private boolean m_autoBeautify = false;
	
	/**
	 * Filled lazily by getMoleculeViewPartRef and kept once it is non-null.
	 */
	protected PartRef m_moleculeViewPartRef = null;
	
	/**
	 * Invoked when a view is being created to initialize some values.
	 * @param document The document associated with this view.
	 */
	public ChemicalSampleView(ChemicalSampleDocument document)  {
		super(document);
	}

		
	/**
	 * Returns the document associated with this view.
	 * @return The document associated with this view.
	 */
	public ChemicalSampleDocument getDocument() {
		return (ChemicalSampleDocument)super.getDocument();
	}
	
	/**
	 * Returns the ChemicalSample associated with this view.
	 * @return The ChemicalSample associated with this view.
	 */
	public ChemicalSample getChemicalSample() {
		// Resolves the sample through the document's shared container.
		return getDocument().getChemSampSharedContainer().getChemicalSample();
	}

	public ChemicalSampleDisplay getDisplay() {
		return null;
	}
	
	public Dimension getSize() {
		return getDisplay().getGLCanvas().getSize();
	}
	

	public void fitInWindow(ViewSettings.ResetViewStyle resetStyle) {}
	
	public void print() {}
	
	
	public void printPreview() {}

	
	public void printSetup() {
	}
	
	public PartRef getWindowPartRef() {
		// The owning window must be a ChemicalSampleChildWindow, or the cast throws
		// ClassCastException.
		ChemicalSampleChildWindow cswindow = (ChemicalSampleChildWindow)m_Window;
		return cswindow.getWindowPartRef();
	}

	public void setWindowPartRef(PartRef windowPartRef) {
		ChemicalSampleChildWindow cswindow = (ChemicalSampleChildWindow)m_Window;
		cswindow.setWindowPartRef(windowPartRef);		
	}
	
	public PartRef getMoleculeViewPartRef() {
		if (m_moleculeViewPartRef==null) {
			ChemicalSample cs = getDocument().getChemicalSample();
			// getOrMake ties one molecule-view part to the window's part, creating it when absent;
			// getWindowPartRef may itself create the window part first.
			m_moleculeViewPartRef = cs.getMoleculeViewTable().getOrMake(getWindowPartRef());
		}
		
		return m_moleculeViewPartRef;
	}

	public ChemicalSampleChildWindow getWindow() {
		return (ChemicalSampleChildWindow) m_Window;
	}

	public void toggleShowElectrons() {
		// Reads the stored value before flipping it, so the toggle inverts what the sample holds,
		// not a stale field.
		m_showElectrons = getChemicalSample().getShowElectrons(getWindowPartRef());
		m_showElectrons = !m_showElectrons;
		getChemicalSample().setShowElectrons(getWindowPartRef(), m_showElectrons);
	}

	public boolean getShowElectrons() {
		m_showElectrons = getChemicalSample().getShowElectrons(getWindowPartRef());
		return m_showElectrons;
	}
	
	private boolean m_showDipole = false;
	public boolean getShowDipole() {
		m_showDipole = getChemicalSample().getShowDipole(getWindowPartRef());
		return m_showDipole;
	}
	
	public void toggleShowDipole() {
		m_showDipole = getChemicalSample().getShowDipole(getWindowPartRef());
		m_showDipole = !m_showDipole;
		getChemicalSample().setShowDipole(getWindowPartRef(), m_showDipole);
	}

	
	public boolean isAutoBeautify() {
		return m_autoBeautify;
	}

	public void setAutoBeautify(boolean autoBeautify) {
		m_autoBeautify = autoBeautify;
		// Writes a global preference, so the change reaches beyond this view.
		WELVITIXPreferences.setAutoSproutToolEnabled(m_autoBeautify);
	}

	public void toggleAutoBeautify() {
		m_autoBeautify = !m_autoBeautify;
		WELVITIXPreferences.setAutoSproutToolEnabled(m_autoBeautify);
	}
	
	public void toggleShowSelectionOnly() {
		// Kept only in this object; nothing is written to the sample.
		m_showSelectionOnly = !m_showSelectionOnly;
	}
	
	public void setShowSelectionOnly(boolean selectionOnly) {
		m_showSelectionOnly = selectionOnly;
	}
	
	public boolean getShowSelectionOnly() {
		return m_showSelectionOnly;
	}
	
	public void setManipulateSelected(boolean b) {}
	
	private void startAnimation() {
		m_animatorThread = null;
		// The field is set before the flag and start(), so run's identity check matches the new
		// thread from its first pass.
		m_animatorThread = new Thread( this, "AutoRotate thread");
		m_animating = true;
		m_animatorThread.start();
	}
	
	
	/**
	 * Stops the auto-rotation of the view.
	 */
    public void stopAnimation() {
    	// Clearing the reference is enough to stop the loop; it exits after its current sleep,
    	// within about 100 ms.
    	m_animatorThread = null;
		m_animating = false;
    }	
	
    public void toggleAnimate() {
    	if (m_animating)
    		stopAnimation();
    	else
    		startAnimation();
    }
    
	public void run() {

		// Priority 2 is below Thread.NORM_PRIORITY (5), so rendering and event handling are
		// favoured over rotation.
		Thread.currentThread().setPriority(2);
      
		while ( m_animating && m_animatorThread == Thread.currentThread() ) {
			/*
			 * animate only if the renderer has been resting for more than 30ms 
			 */
			Long rendererRestingTime  = this.getDisplay().getChemicalSampleRenderer().getRestingTime();			
			
			// A step is taken only when the renderer has been idle for more than 30 ms; a null or
			// short resting time, for example 25 ms, skips this pass and tries again after the
			// sleep.
			if ( rendererRestingTime!=null && rendererRestingTime>30L) {
				
				ViewSettings viewSet=this.getChemicalSample().getViewSettings(getWindowPartRef());
				// A 5-degree turn about the camera's up vector; with the 100 ms sleep a full turn
				// takes at least 72 steps, about 7.2 seconds.
				Quaterniond quat = new Quaterniond(new AxisAngle4d(Math.toRadians(5.0), viewSet.getCameraUp()));
				// Position and view center are both rotated about the rotation center, so the
				// viewing direction turns with the camera; the view matrix must be rebuilt before
				// the repaint.
				viewSet.setCameraPosition(MouseEventHandler.rotatePointAroundOrigin(quat, viewSet.getCameraPosition(), viewSet.getRotationCenter()));
				viewSet.setViewCenter(MouseEventHandler.rotatePointAroundOrigin(quat, viewSet.getViewCenter(), viewSet.getRotationCenter()));
				viewSet.updateViewMatrix();
				repaint();
				
			}
			// An interrupt is ignored; only the flag or the thread reference ends the loop.
			try { Thread.sleep( 100); }
			catch (InterruptedException e) { /*keep going */ }
		}
	}
	
	
	public boolean getAnimating() {
		return false;
	}

	public BufferedImage getBufferedImage(int width, int height) {
		return null;
	}

	public BufferedImage getBufferedImage() {
		return null;
	}

}
