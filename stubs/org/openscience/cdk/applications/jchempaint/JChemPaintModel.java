/*
 * Stand-in for org.openscience.cdk.applications.jchempaint.JChemPaintModel of JChemPaint 2 (built
 * on CDK 1.x; not served, and not in CDK 2, which the build uses: cdk-bundle 2.9). The document of
 * the project's stand-in 2D editor.
 */
package org.openscience.cdk.applications.jchempaint;

import org.openscience.cdk.controller.Controller2DModel;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.interfaces.IChemModel;
import org.openscience.cdk.renderer.Renderer2DModel;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The sketch (a CDK 2 chem model whose molecule set holds the drawn molecules), its drawing
 * settings and its editing settings; listeners hear of every change.
 */
public class JChemPaintModel {
	private IChemModel m_chemModel;
	private final Renderer2DModel m_rendererModel = new Renderer2DModel();
	private final Controller2DModel m_controllerModel = new Controller2DModel();
	private final EventListenerList m_listeners = new EventListenerList();

	/** Creates an empty sketch. */
	public JChemPaintModel() {
		m_chemModel = SilentChemObjectBuilder.getInstance().newInstance(IChemModel.class);
		m_chemModel.setMoleculeSet(SilentChemObjectBuilder.getInstance().newInstance(IAtomContainerSet.class));
	}

	/** Returns the chem model: its molecule set holds the drawn molecules. */
	public IChemModel getChemModel() {
		return m_chemModel;
	}

	/** Replaces the chem model. */
	public void setChemModel(IChemModel model) {
		m_chemModel = model;
		fireChange(this);
	}

	/** Returns the drawing settings. */
	public Renderer2DModel getRendererModel() {
		return m_rendererModel;
	}

	/** Returns the editing settings. */
	public Controller2DModel getControllerModel() {
		return m_controllerModel;
	}

	/** Adds a listener told of every change of the sketch. */
	public void addChangeListener(ChangeListener l) {
		m_listeners.add(ChangeListener.class, l);
	}

	/** Removes a change listener. */
	public void removeChangeListener(ChangeListener l) {
		m_listeners.remove(ChangeListener.class, l);
	}

	/** Tells the listeners that the sketch changed; source is what changed it. */
	public void fireChange(Object source) {
		ChangeEvent e = new ChangeEvent(source);
		for (ChangeListener l : m_listeners.getListeners(ChangeListener.class))
			l.stateChanged(e);
	}
}
