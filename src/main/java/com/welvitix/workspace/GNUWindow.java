/*
 * Shows a GNUDocument's chart panel in a workspace child window and adds line, marker and colour
 * choices to the chart's popup menu. Construction adds the panel, packs, builds the menu items and
 * then pushes the initial choices to the chart. Each later choice goes through actionPerformed,
 * which reads the radio items and passes three flags to the chart's updateRenderers. When the
 * window is activated, it also adds four menus to the main menu bar.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.jidesoft.swing.JideMenu;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.md.menus.AnalResFileMenu;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.window3d.menus.W3DOptionsMenu;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ButtonGroup;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Displays contents of GNUDocument
 */
public class GNUWindow extends WorkspaceChildWindow implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The five radio items are created in customizeContextMenu and stay null until it runs;
	 * updateRenderers and actionPerformed both read them.
	 */
	private JRadioButtonMenuItem linesRadioButton;
	
	private JRadioButtonMenuItem linesPointsRadioButton;
	
	private JRadioButtonMenuItem pointsRadioButton;
	
	private JRadioButtonMenuItem blackRadioButton;
	
	private JRadioButtonMenuItem colourRadioButton;
	
	public GNUWindow(View view, MDIMainFrame parent) {
		super(view, parent);
		initGUI(parent);
	}

	private void initGUI(MDIMainFrame parent) {
		
		setLayout(new BorderLayout());
		// The document must already be opened, because its chart panel is taken here.
		add(getDocument().getChart().getChartPanel(), BorderLayout.CENTER);
		
		this.pack();
		
		// Order matters: updateRenderers reads the radio items, so calling it before
		// customizeContextMenu would throw NullPointerException. With the default choices (lines
		// and black), the chart starts with lines, no markers and black drawing.
		customizeContextMenu();
		updateRenderers();
		
	}

	@Override
	public GNUDocument getDocument() {
		return (GNUDocument)super.getDocument();
	}

	@Override
	public GNUView getView() {
		return (GNUView)super.getView();
	}
	
	@Override
	public String getTitle() {
		// Null when no document is attached; otherwise the document's name, which is its absolute
		// path after open.
		String title = null;
		if( getDocument() !=null) {
			title = getDocument().getName();
		}
		return title;
	}

	@Override
	public BufferedImage createImage(int width, int height) {
		return getDocument().getChart().createImage(width, height);
	}
	
	@Override
	public void updateMainFrame(MDIMainFrame parentFrame, boolean activated) {
		 // Menus are added only when the window is activated; deactivation changes nothing here.
		 JMenuBar menuBar = parentFrame.getMainMenuBar();
	    if (activated) {
	    	menuBar.add(new AnalResFileMenu((WorkspaceMainFrame)parentFrame, "MENU_FILE", m_toolMap));
			menuBar.add(new W3DOptionsMenu((WorkspaceMainFrame)parentFrame, "MENU_OPTIONS", m_toolMap));
			JideMenu windowMenu = new JideMenu(ResourceManager.getResource("MENU_WINDOW"));
			windowMenu.setMnemonic('W');
			menuBar.add(windowMenu);
			menuBar.add(new CACheHelpMenu());
	      }

	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// Any of the five items triggers a full recompute, since one selection change can alter
		// more than one flag.
		if(event.getSource() == linesRadioButton ||
				event.getSource() == pointsRadioButton ||event.getSource() == linesPointsRadioButton  ||
				event.getSource() == blackRadioButton || event.getSource() == colourRadioButton) {
			updateRenderers();
		}
	}
	
	/**
	 * Custom context menu for Band Chart: adds data style and colour
	 * choices to the chart's popup menu.
	 */
	private void customizeContextMenu() {
		
		JPopupMenu contextMenu = getDocument().getChart().getPopupMenu();
		contextMenu.addSeparator();
		linesRadioButton = new JRadioButtonMenuItem(ResourceManager.getResource("BAND_CHART_ITEM_LINES"), true);
		linesRadioButton.addActionListener(this);
		contextMenu.add(linesRadioButton);
		
		linesPointsRadioButton = new JRadioButtonMenuItem(ResourceManager.getResource("BAND_CHART_ITEM_LINES_MARKERS"), false);
		linesPointsRadioButton.addActionListener(this);
		contextMenu.add(linesPointsRadioButton);
		
		pointsRadioButton = new JRadioButtonMenuItem(ResourceManager.getResource("BAND_CHART_ITEM_MARKERS"), false);
		pointsRadioButton.addActionListener(this);
		contextMenu.add(pointsRadioButton);
		
		// Each button group makes its items exclusive, so selecting one item clears the others in
		// its set.
		ButtonGroup dataStyleGroup = new ButtonGroup();
		dataStyleGroup.add(linesRadioButton);
		dataStyleGroup.add(linesPointsRadioButton);
		dataStyleGroup.add(pointsRadioButton);
		
		contextMenu.addSeparator();
		
		blackRadioButton = new JRadioButtonMenuItem(ResourceManager.getResource("BAND_CHART_ITEM_BLACK"), true);
		blackRadioButton.addActionListener(this);
		contextMenu.add(blackRadioButton);
		
		colourRadioButton = new JRadioButtonMenuItem(ResourceManager.getResource("BAND_CHART_ITEM_COLORS"), false);
		colourRadioButton.addActionListener(this);
		contextMenu.add(colourRadioButton);
		
		ButtonGroup dataColourGroup = new ButtonGroup();
		dataColourGroup.add(blackRadioButton);
		dataColourGroup.add(colourRadioButton);
		
	}
	
	/**
	 * Update graphs according to user selection
	 */
	private void updateRenderers() {
		
		// Lines-and-markers sets both flags; markers alone gives drawMarkers true and drawLines
		// false.
		boolean drawMarkers = pointsRadioButton.isSelected() || linesPointsRadioButton.isSelected();
		
		boolean drawLines = linesRadioButton.isSelected() || linesPointsRadioButton.isSelected();
		
		// Colour means simply not black, since the colour set has only these two items.
		boolean black = blackRadioButton.isSelected();
		
		getDocument().getChart().updateRenderers(drawMarkers, drawLines, black);
		
	}


}
