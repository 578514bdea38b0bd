package com.welvitix.Explorers.ui.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.SurfaceView;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Shows or hides surfaces chosen in the Model Explorer in one window of the sample. Undo gives
 * each surface its former visibility back.
 */
public class ToggleSurfacesAction extends UndoableCACheAction {

	private static final long serialVersionUID = 1L;

	private final ChemicalSample m_chemicalSample;

	private final PartRef m_windowRef;

	private final ArrayList<PartRef> m_surfaces;

	private final boolean m_visible;

	/** The visibility of each surface before the action. */
	private boolean[] m_before;

	/**
	 * @param chemicalSample the sample
	 * @param windowRef the window part whose surface views change
	 * @param surfaces the surfaces
	 * @param visible true to show them, false to hide them
	 * @param label the label, already translated
	 * @param toolTip the tool tip, already translated
	 */
	public ToggleSurfacesAction(ChemicalSample chemicalSample, PartRef windowRef, ArrayList<PartRef> surfaces,
			boolean visible, String label, String toolTip) {
		super(label, toolTip);
		m_chemicalSample = chemicalSample;
		m_windowRef = windowRef;
		m_surfaces = new ArrayList<PartRef>(surfaces);
		m_visible = visible;
	}

	/** @return the surface view of each surface in the window */
	private PartRef[] views() {
		GraphicsFiles graphicsFiles = m_chemicalSample.getGraphicsFilesTable();
		PartRef[] views = new PartRef[m_surfaces.size()];
		for (int i = 0; i < views.length; i++) {
			views[i] = graphicsFiles.getSurfaceView(m_surfaces.get(i), m_windowRef);
		}
		return views;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SurfaceView surfaceViews = m_chemicalSample.getSurfaceViewTable();
		PartRef[] views = views();
		m_before = new boolean[views.length];
		for (int i = 0; i < views.length; i++) {
			if (views[i] != null) {
				m_before[i] = surfaceViews.isVisible(views[i]);
				surfaceViews.setVisible(views[i], m_visible);
			}
		}
		m_chemicalSample.fireAllTablesDataChanged();
		Workspace.getInstance().getUndoManager().undoableEditHappened(new UndoableEditEvent(this, this));
	}

	/** Gives the surfaces the visibility of the flags (or m_visible when null). */
	private void apply(boolean[] visibility) {
		SurfaceView surfaceViews = m_chemicalSample.getSurfaceViewTable();
		PartRef[] views = views();
		for (int i = 0; i < views.length; i++) {
			if (views[i] != null) {
				surfaceViews.setVisible(views[i], visibility == null ? m_visible : visibility[i]);
			}
		}
		m_chemicalSample.fireAllTablesDataChanged();
	}

	@Override
	public boolean canUndo() {
		return m_alive && m_before != null && ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath()) != null;
	}

	@Override
	public boolean canRedo() {
		return canUndo();
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		apply(m_before);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		apply(null);
	}
}
