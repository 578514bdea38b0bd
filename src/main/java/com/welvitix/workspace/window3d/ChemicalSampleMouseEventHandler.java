package com.welvitix.workspace.window3d;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.MouseEventHandler;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.window3d.actions.W3DActionFormBondAction;
import com.welvitix.workspace.window3d.actions.W3DEditCopyAction;
import com.welvitix.workspace.window3d.actions.W3DEditCutAction;
import com.welvitix.workspace.window3d.actions.W3DEditPasteAction;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class of 3D mouse interaction modes.
 * Instances of this class can be set on a GLDisplay to respond to mouse interaction.
 * Although this class can be instantiated directly, this base implementation
 * only tracks the mouse position and shows the right-click tool popup menu.
 */
public class ChemicalSampleMouseEventHandler implements MouseEventHandler {
	
	/** Logger from log4j */
    private static Logger m_log = LogManager.getLogger(ChemicalSampleMouseEventHandler.class);
    
	/** The shared container holding the chemical sample. */
	private ChemSampSharedContainer m_ChemSampSharedContainer;
	public ChemicalSample getChemicalSample() {
		// This returns null when there is no shared container. Callers that dereference the result
		// assume one exists.
		if (m_ChemSampSharedContainer == null)
			return null;
    	else
    		return m_ChemSampSharedContainer.getChemicalSample();
    }
    
	/** The part reference for the Workspace3DChildWindow. */
	protected PartRef m_windowPartRef = null;
	
	/** Static variable for saving previous x mouse event location. */
	protected static int m_prevMouseX;
	/** Static variable for saving previous y mouse event location. */
	protected static int m_prevMouseY;
	
	/** The Workspace3DChildWindow. */
	protected Workspace3DChildWindow m_parentWindow;
	
	/** The tool popup menu. */
	protected JPopupMenu m_toolSelectionPopup = null;
	
	/**
	 * Class constructor
	 * 
	 * @param window - The Workspace3DChildWindow.
	 */
    public ChemicalSampleMouseEventHandler(Workspace3DChildWindow window)
    {
    	m_parentWindow = window;
	    m_ChemSampSharedContainer = m_parentWindow.getView().getDocument().getChemSampSharedContainer();
	    m_windowPartRef = m_parentWindow.getWindowPartRef();
        // The previous-position fields are static and shared by all handler instances. Building
        // any handler resets them for every one of them.
        m_prevMouseY = 0;
        m_prevMouseX = 0;
    }
    
	/**
	 * The position is recorded in the protected static fields, so subclasses can read the last
	 * known point.
	 */
	public void onMouseClicked(GLDisplay parent, MouseEvent e)
	{
		// Store x and y point of mouse
		m_prevMouseX = e.getX();
        m_prevMouseY = e.getY();
	}
	/**
	 * Focus moves to the canvas on every left press, so key events go to it.
	 */
	public void onMousePressed(GLDisplay parent, MouseEvent e)
	{
		// Store x and y point of mouse
		m_prevMouseX = e.getX();
        m_prevMouseY = e.getY();
        
        // Request focus for the GLView's Canvas object, so key events are handled by it.
     	parent.getGLCanvas().requestFocus();
	}
	public void onMouseReleased(GLDisplay parent, MouseEvent e)
	{
		// Store x and y point of mouse
		m_prevMouseX = e.getX();
        m_prevMouseY = e.getY();
	}
	public void onMouseRightClicked(GLDisplay parent, MouseEvent e)
	{
		// No impl
	}
	/**
	 * The position is recorded before the modifier test, so it is updated even when no popup is
	 * shown.
	 */
	public void onMouseRightPressed(GLDisplay parent, MouseEvent e)
	{
		// Store x and y point of mouse
		m_prevMouseX = e.getX();
        m_prevMouseY = e.getY();
		
		// Exact equality, not a mask test: with Shift, Ctrl or another button also held, the popup
		// is not shown and only the position is recorded.
		if (! (e.getModifiersEx() == InputEvent.BUTTON3_DOWN_MASK)) {
			return;
		}
		
		// A new popup is built on every qualifying right press. The listeners below capture the
		// sample fetched at build time, so each menu acts on that sample.
		m_toolSelectionPopup = new JPopupMenu();
		// A heavyweight popup is needed to appear over a heavyweight canvas. A lightweight one can
		// be drawn underneath it and stay hidden.
		m_toolSelectionPopup.setLightWeightPopupEnabled(false);
		
		//The chemical sample.
		ChemicalSample chemicalSample = getChemicalSample();
		
		final CACheAction tmpAction = new W3DActionFormBondAction((WorkspaceMainFrame) m_parentWindow.getParentWindow(), "ACTION_FORM_BOND", "ACTION_FORM_BOND_TOOLTIP");
		final JMenuItem formBondItem = new JMenuItem(tmpAction);
		// Form Bond is enabled only when exactly two atoms are selected and the sample is not
		// write locked. This is decided once, when the menu is built.
		boolean enabled = ((chemicalSample.numberOfSelectedPartsOfType(DataDictionary.ATOMID) == 2) && (! chemicalSample.isWriteLocked()));
		formBondItem.setEnabled(enabled);		        		
		m_toolSelectionPopup.add(formBondItem);
		final JMenuItem beaut = new JMenuItem(ResourceManager
				.getResource("WS_POPUP_BEAUTIFY_COMPREHENSIVE"));
		beaut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The lock test uses the sample captured when the menu was built, while the
				// beautify runs on the container's sample at click time.
				if (! chemicalSample.isWriteLocked()) {
					// Get the chemical sample.
					ChemicalSample chemicalSample = getChemicalSample();
		
					Beautifier.beautifyComprehensive(chemicalSample);
					// Listeners are notified after the whole beautify, so views refresh once
					// rather than per change.
					chemicalSample.fireAllTablesDataChanged();
				}
			}
		});
		m_toolSelectionPopup.add(beaut);

		m_toolSelectionPopup.addSeparator();

		JMenuItem menuItem = new JMenuItem(ResourceManager.getResource("EDIT_CUT"));
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				WorkspaceMainFrame mainFrame =Workspace.getInstance().getMainFrame();
				W3DEditCutAction cutAction = new W3DEditCutAction(mainFrame, "EDIT_CUT", "Cut.png", null, "EDIT_CUT_TOOLTIP", 'X');
				// The action is created on each click and fired with id 0 and an empty command
				// string.
				cutAction.actionPerformed(new ActionEvent(this, 0, ""));
			}               
		});;
		m_toolSelectionPopup.add(menuItem);

		menuItem = new JMenuItem(ResourceManager.getResource("EDIT_COPY"));
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				WorkspaceMainFrame mainFrame =Workspace.getInstance().getMainFrame();
				W3DEditCopyAction copyAction = new W3DEditCopyAction(mainFrame, "EDIT_COPY", "Copy.png", null, "EDIT_COPY_TOOLTIP", 'C');
				copyAction.actionPerformed(new ActionEvent(this, 0, ""));
			}               
		});;
		m_toolSelectionPopup.add(menuItem);

		menuItem = new JMenuItem(ResourceManager.getResource("EDIT_PASTE"));
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				WorkspaceMainFrame mainFrame =Workspace.getInstance().getMainFrame();
				W3DEditPasteAction pasteAction = new W3DEditPasteAction(mainFrame, "EDIT_PASTE", "Paste.png", null, "EDIT_PASTE_TOOLTIP", 'V');
				pasteAction.actionPerformed(new ActionEvent(this, 0, ""));
			}               
		});;
		// Paste availability is read once, when the menu is built. It is not refreshed if the
		// clipboard changes while the menu is open.
		menuItem.setEnabled(Workspace.canPaste());
		m_toolSelectionPopup.add(menuItem);

		m_toolSelectionPopup.addSeparator();

		menuItem = new JMenuItem(ResourceManager
				.getResource("WS_POPUP_SELECT"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				W3DSelectAction selectAction = new W3DSelectAction(m_parentWindow);
				selectAction.actionPerformed(new ActionEvent(this, 0, ""));
				// After the action runs, the palette is switched to the matching tool so the
				// toolbar shows the active mode. The same pattern repeats for every tool item
				// below.
				m_parentWindow.getToolPallette().setSelectTool();
			}
		});
		m_toolSelectionPopup.add(menuItem);

		menuItem = new JMenuItem(ResourceManager
				.getResource("WS_POPUP_SELECT_MOLECULE"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				W3DSelectMoleculeAction selectMoleculeAction = new W3DSelectMoleculeAction(m_parentWindow);
				selectMoleculeAction.actionPerformed(new ActionEvent(this, 0, ""));
				m_parentWindow.getToolPallette().setSelectMoleculeTool();
			}
		});
		m_toolSelectionPopup.add(menuItem);

		menuItem = new JMenuItem(ResourceManager
				.getResource("WS_POPUP_SELECT_SIMILAR"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				W3DSelectSimilarAction selectSimilarAction = new W3DSelectSimilarAction( m_parentWindow);
				selectSimilarAction.actionPerformed(new ActionEvent(this, 0, ""));
				 m_parentWindow.getToolPallette().setSelectSimilarTool();
			}
		});
		m_toolSelectionPopup.add(menuItem);
		
		menuItem = new JMenuItem(ResourceManager
				.getResource("WS_POPUP_SELECT_GROUP"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				W3DSelectGroupAction selectGroupAction = new W3DSelectGroupAction( m_parentWindow);
				selectGroupAction.actionPerformed(new ActionEvent(this, 0, ""));
				 m_parentWindow.getToolPallette().setSelectGroupTool();
			}
		});
		m_toolSelectionPopup.add(menuItem);

		m_toolSelectionPopup.addSeparator();

		// The monomer submenu and its separator appear only when a sample exists and has atoms.
		// Otherwise no second separator is added next to the previous one.
		if (chemicalSample != null && chemicalSample.atomsPresent()) {
			JMenu monomerMenu = new MonomerMenu();
			m_toolSelectionPopup.add(monomerMenu);
			m_toolSelectionPopup.addSeparator();
		}

		// This is the property ribbon's own element menu, not a copy. A Swing component has only
		// one parent, so adding it here detaches it from any container that held it.
		final JMenu pencilMenu = m_parentWindow.getView().getWindow3D().getPropertyRibbon().getElementMenu();
		m_toolSelectionPopup.add(pencilMenu);

		m_toolSelectionPopup.addSeparator();

		menuItem = new JMenuItem(ResourceManager
				.getResource("WS_POPUP_ROTATE"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				W3DRotateAction rotateAction = new W3DRotateAction(m_parentWindow);
				rotateAction.actionPerformed(new ActionEvent(this, 0, ""));
				m_parentWindow.getToolPallette().setRotateTool();
			}
		});
		m_toolSelectionPopup.add(menuItem);
		
		final JMenuItem move = new JMenuItem(ResourceManager
				.getResource("WS_POPUP_MOVE"));
		move.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				W3DTranslateAction moveAction = new W3DTranslateAction( m_parentWindow);
				moveAction.actionPerformed(new ActionEvent(this, 0, ""));
				m_parentWindow.getToolPallette().setTranslateTool();
			}
		});
		m_toolSelectionPopup.add(move);

		menuItem = new JMenuItem(ResourceManager
				.getResource("WS_POPUP_MAGNIFY"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				W3DScaleAction magnifyAction = new W3DScaleAction(m_parentWindow);
				magnifyAction.actionPerformed(new ActionEvent(this, 0, ""));
				m_parentWindow.getToolPallette().setScaleTool();
			}
		});
		m_toolSelectionPopup.add(menuItem);

		menuItem = new JMenuItem(ResourceManager
				.getResource("WS_POPUP_FIT"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Get the chemical sample.
				ChemicalSample chemicalSample = getChemicalSample();

				ChemicalSampleRenderer.fitInWindow(chemicalSample,
						ViewSettings.ResetViewStyle.FIT, m_windowPartRef);

				// Listeners are notified after the view is refitted, so the new fit is drawn.
				chemicalSample.fireAllTablesDataChanged();
			}
		});
		m_toolSelectionPopup.add(menuItem);
		
		final JMenuItem moveSelected = new JMenuItem(ResourceManager.getResource("EDIT_MOVE_SELECTED"));
		moveSelected.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				if (! chemicalSample.isWriteLocked()) {
					GraphicsFiles graphicsFiles = chemicalSample.getGraphicsFilesTable();
					// The user is asked to confirm only when the sample has graphics files.
					// Cancelling leaves the translate-selected mode unchanged.
					if (graphicsFiles != null && graphicsFiles.size() > 0) {
						int okOrCancel = JOptionPane.showConfirmDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MOVE_SELECTED_INVALIDATES_SURFACES"), ResourceManager.getResource("MOVE_SELECTED_INVALIDATES_SURFACES_TITLE"), JOptionPane.OK_CANCEL_OPTION);
						if (okOrCancel == JOptionPane.OK_OPTION)
							m_parentWindow.setTranslateSelected(true, moveSelected);
					} else {
						m_parentWindow.setTranslateSelected(true, moveSelected);
					}					
				}
			}
		});
		moveSelected.setSelected(m_parentWindow.isMoveSelected());
		m_toolSelectionPopup.add(moveSelected);
		
		final JMenuItem rotateSelected = new JMenuItem(ResourceManager.getResource("EDIT_ROTATE_SELECTED"));
		rotateSelected.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				if (! chemicalSample.isWriteLocked()) {
					GraphicsFiles graphicsFiles = chemicalSample.getGraphicsFilesTable();
					// Same confirmation as for moving, with the same message keys. Cancelling
					// leaves the rotate-selected mode unchanged.
					if (graphicsFiles != null && graphicsFiles.size() > 0) {
						int okOrCancel = JOptionPane.showConfirmDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MOVE_SELECTED_INVALIDATES_SURFACES"), ResourceManager.getResource("MOVE_SELECTED_INVALIDATES_SURFACES_TITLE"), JOptionPane.OK_CANCEL_OPTION);
						if (okOrCancel == JOptionPane.OK_OPTION)
							m_parentWindow.setRotateSelected(true);
					} else {
						m_parentWindow.setRotateSelected(true);
					}
				}
			}
		});
		rotateSelected.setSelected(m_parentWindow.isMoveSelected());
		m_toolSelectionPopup.add(rotateSelected);
		
		// Enabled states are recomputed from the lock each time the popup opens. Items not listed
		// here keep the state set when they were built.
		m_toolSelectionPopup.addPopupMenuListener(new PopupMenuListener(){
			public void popupMenuCanceled(PopupMenuEvent arg0) {}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {}
			public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
				if (chemicalSample.isWriteLocked()) {
					move.setEnabled(false);
					beaut.setEnabled(false);
					pencilMenu.setEnabled(false);
					moveSelected.setEnabled(false);
					rotateSelected.setEnabled(false);
				} else {
					move.setEnabled(true);
					beaut.setEnabled(true);
					pencilMenu.setEnabled(true);
					moveSelected.setEnabled(true);
					rotateSelected.setEnabled(true);
				}
			}			
		});
		
		// The element menu is preselected before showing.
		m_toolSelectionPopup.setSelected(pencilMenu);
		// The coordinates are relative to the canvas the event came from.
		m_toolSelectionPopup.show(parent.getGLCanvas(), e.getPoint().x, e.getPoint().y);
	}
	public void onMouseRightReleased(GLDisplay parent, MouseEvent e)
	{
		// Nothing to do.
	}
	public void onMouseMiddleClicked(GLDisplay parent, MouseEvent e)
	{
		// No impl
	}
	public void onMouseMiddlePressed(GLDisplay parent, MouseEvent e)
	{
		// No impl
	}
	public void onMouseMiddleReleased(GLDisplay parent, MouseEvent e)
	{
		// No impl
	}
	/**
	 * This dereferences the sample without a null test, so it needs a container holding a sample.
	 */
	public void onMouseEntered(GLDisplay parent, MouseEvent e)
	{
		// The drag point is cleared on entry so a drag anchor from before the mouse left is not
		// reused.
		ViewSettings viewSettings = getChemicalSample().getViewSettings(m_windowPartRef);
	    viewSettings.setMouseDragPoint(null);
	}
	public void onMouseExited(GLDisplay parent, MouseEvent e)
	{
		// No impl
	}
	public void onMouseDragged(GLDisplay parent, MouseEvent e)
	{
		// Store x and y point of mouse
		m_prevMouseX = e.getX();
        m_prevMouseY = e.getY();
	}
	public void onMouseMoved(GLDisplay parent, MouseEvent e)
	{
		// No impl
	}
	public void onMouseWheelMoved(GLDisplay parent, MouseWheelEvent e)
	{
		// No impl
	}
    
    /**
	 * Determines whether the popup menu for the current mouse event is to be
	 * triggered.
	 * 
	 * @param e
	 *            the mouse event under consideration.
	 * @return true if the popup menu is to be triggered; else false.
	 */
	public boolean isPopupTrigger(MouseEvent e) {
		// Whether a press or a release reports isPopupTrigger depends on the platform, so any
		// right-button event also counts.
		boolean popupTrigger = e.isPopupTrigger()
				|| SwingUtilities.isRightMouseButton(e);

		// On Mac OSX platform CONTROL key + left click = right click
		if (Util.isMacOSXPlatform()) {
			// On Mac OS X, Ctrl plus a left click counts as a right click.
			popupTrigger |= (e.getButton() == MouseEvent.BUTTON1)
					&& ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0);
		}

		return popupTrigger;
	}
	
	/** 
	 * Returns the mouse cursor that is used to indicate that the
	 * left mouse button has been clicked.
	 * 
	 * @return the cursor
	 */
	public Cursor getClickedCursor() {
		// Every cursor getter here returns the default cursor, and subclasses may return
		// mode-specific ones.
		return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	}
	
	/** 
	 * Returns the mouse cursor that is used to indicate that the
	 * left mouse button has been pressed.
	 * 
	 * @return the cursor
	 */
	public Cursor getPressedCursor() {
		return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	}
	
	/** 
	 * Returns the mouse cursor that is used to indicate that the
	 * left mouse button has been released.
	 * 
	 * @return the cursor
	 */
	public Cursor getReleasedCursor() {
		return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	}

	/** 
	 * Returns the mouse cursor that is used to indicate that the
	 * mouse has entered this display.
	 * 
	 * @return the cursor
	 */
	public Cursor getEnteredCursor() {
		return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);		
	}
	
	/** 
	 * Returns the mouse cursor that is used to indicate that the
	 * mouse has exited this display.
	 * 
	 * @return the cursor
	 */
	public Cursor getExitedCursor() {
		return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);		
	}
	
	/** 
	 * Returns the mouse cursor that is used to indicate that the
	 * mouse has been dragged in this display.
	 * 
	 * @return the cursor
	 */
	public Cursor getDraggedCursor() {
		return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	}
	
	/** 
	 * Returns the mouse cursor that is used to indicate that the
	 * mouse has been moved in the display.
	 * 
	 * @return the cursor
	 */
	public Cursor getMovedCursor() {
		return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	}
	
	/** 
	 * Loads the image for a specified image name from the com/welvitix/chemicalsample/images resource folder.
	 * @param imageName the image file name
	 * @return the requested image, or null if the image file name cannot be found
	 */
	protected ImageIcon loadImage(String imageName) {
        // This returns null for a null name, a missing resource or a load exception. The last two
        // are logged.
        ImageIcon theImage = null;

        if (imageName != null) {
            String fullPath = "/com/welvitix/chemicalsample/images/" + imageName;
                try {
                    // The leading slash makes the path absolute on the classpath, resolved through
                    // MouseMode's class loader.
                    URL url = MouseMode.class.getResource(fullPath);
                    if (url == null) {
                        m_log.warn("Could not find image: " + fullPath);
                    } else {
                        theImage = new ImageIcon(url);
                  }
                } catch (Exception e) {
                    m_log.error("Caught an exception while trying to load image at " + fullPath, e);
              } 
        } 
	    return theImage;
	}
}
