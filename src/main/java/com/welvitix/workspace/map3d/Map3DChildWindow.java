/*
 * MDI child window for a 3D map view of a chemical sample. onCreate puts the tool palette on the
 * west edge and an axis control on the south edge, and the document's MapProcessor fills that
 * control from the stored axis choices. When the window is activated, it hands its sample to the
 * model explorer and the structure sketcher. The tool setters record the current mouse mode and
 * forward it to the view.
 */
package com.welvitix.workspace.map3d;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Explorers.ui.ModelExplorer;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.StructureSketcherFrame;

import java.awt.BorderLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Map3DChildWindow extends ChemicalSampleChildWindow {
	
	private static Logger m_log = LogManager.getLogger( Map3DChildWindow.class );

	private Map3DAxisControl m_axisControl = null;
	private M3DToolPalette m_toolPallette;
	
	private MouseMode m_currentMouseTool;
		
	private static double[] m_yRotationAxis = {0.0, 1.0, 0.0};
	
	private boolean m_showAxes = true;
	private boolean m_showAxesText = true;
	private boolean m_forceGrey = false;
	private boolean m_showMarker = true;
	private boolean m_showGraphFunction = true;

	private int[] m_currentAxes = null;
	private int[] m_currentAxisValues;
	
	
	public Map3DChildWindow(Map3DView view, MDIMainFrame parent) {
		super(view, parent);
		
	}

	@Override
	public void onCreate() {
		
		getContentPane().setLayout(new BorderLayout());
		
		// The palette is sized to its 23-pixel width and shown without a border.
		m_toolPallette.setSize(23, 200);
		m_toolPallette.setBorder(null);

		add(m_toolPallette,BorderLayout.WEST);
		
		m_axisControl = new Map3DAxisControl(this.getView());
		MapProcessor mapProcessor = getDocument().getMapProcessor();
		mapProcessor.updateAxisControl(m_axisControl, m_currentAxes, m_currentAxisValues,
				false);

		this.add(m_axisControl, BorderLayout.SOUTH);
		
	}

	/**
	 * Narrows the inherited view to Map3DView. The cast holds only while m_View is a Map3DView.
	 */
	@Override
	public Map3DView getView() {
		return (Map3DView)m_View;
	}

	@Override
	public void onActivated(boolean arg0) {
		super.onActivated(arg0);
		// Only activation, not deactivation, pushes the sample to the explorer and the sketcher.
		if (arg0) {
			ModelExplorer.getInstance().setChemicalSample(getDocument().getChemicalSample());
			StructureSketcherFrame.getInstance().setChemicalSample(getDocument().getChemicalSample(), getWindowPartRef());
		}
	}
	
	/**
	 * Each tool setter stores the mode before forwarding it to the view, which keeps
	 * m_currentMouseTool in step with the view's active tool.
	 */
	public void setSelectTool() {
		m_currentMouseTool = MouseMode.SELECT;
		this.getView().setSelectTool();
	}

	public void setRotateTool() {
		m_currentMouseTool = MouseMode.ROTATE;
		this.getView().setRotateTool();
	}
	
	public void setTranslateTool() {
		m_currentMouseTool = MouseMode.TRANSLATE;
		this.getView().setTranslateTool();
	}

	public void setScaleTool() {
		m_currentMouseTool = MouseMode.SCALE;
		this.getView().setScaleTool();
	}
}
