/*
 * Hosts an OpenGL 3D view of a chemical sample inside an MDI frame, combining a tool palette, a
 * property ribbon and interchangeable mouse tools around a Window3D that createCanvas builds once.
 * onCreate and most other methods dereference m_window3D directly, so the Window3D must exist
 * before they run; only getGLPanel and setDragging check for null. Every tool setter follows one
 * pattern: it sets the mode on Window3D, refreshes the ribbon, passes the mode to the renderer
 * with this sample and this window's PartRef, installs a fresh mouse tool on the display and
 * updates the status line. Activation builds the menu bar, adjusts toolbar buttons to the sample's
 * write lock, and points the model explorer and sketcher at this sample. Write-lock changes
 * arriving through sampleChange show or hide the palette's lock icon.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.commonplatform.visualization.GLDisplay;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.awt.GLJPanel;
import com.welvitix.Edition;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.Crystals;
import com.welvitix.chemicalsample.MoleculeView;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.workspace.Explorers.ui.ModelExplorer;
import com.welvitix.workspace.StructureSketcher.SketcherListener;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.menus.CACheProcedureMenu;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.window3d.ChemicalPropertyRibbon;
import com.welvitix.workspace.window3d.PencilTool;
import com.welvitix.workspace.window3d.RotateTool;
import com.welvitix.workspace.window3d.ScaleTool;
import com.welvitix.workspace.window3d.SelectGroupTool;
import com.welvitix.workspace.window3d.SelectMoleculeTool;
import com.welvitix.workspace.window3d.SelectSimilarTool;
import com.welvitix.workspace.window3d.SelectTool;
import com.welvitix.workspace.window3d.TranslateTool;
import com.welvitix.workspace.window3d.W3DToolPallette;
import com.welvitix.workspace.window3d.Window3D;
import com.welvitix.workspace.window3d.menus.W3DActionMenu;
import com.welvitix.workspace.window3d.menus.W3DAnalyzeMenu;
import com.welvitix.workspace.window3d.menus.W3DEditMenu;
import com.welvitix.workspace.window3d.menus.W3DFileMenu;
import com.welvitix.workspace.window3d.menus.W3DViewMenu;
import com.welvitix.workspace.window3d.menus.W3DWindowsMenu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main Window for 3D Model Workspace
 */
public class Workspace3DChildWindow extends ChemicalSampleChildWindow implements SketcherListener, ChemSampSharedContainerListener {

	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(Workspace3DChildWindow.class);

	/**
	 * tool palette
	 */
	private W3DToolPallette m_toolPallette;

	/**
	 * The edit menu for the window
	 */
	private W3DEditMenu m_editMenu;

	/**
	 * Window3D is set to be created as needed
	 */
	Window3D m_window3D = null;

	/**
	 * Flag denoting if stereo is activated
	 */
	private boolean m_stereo = false;

	Dimension m_dimension = new Dimension(0, 0);

	int m_x = 0;

	int m_y = 0;

	/**
	 * Constructor which initializes the window.
	 */
	public Workspace3DChildWindow(View v, MDIMainFrame parent) {
		super(v, parent);
		// The palette must exist before the write-lock check below, because the lock() override
		// calls m_toolPallette.showLock().
		m_toolPallette = new W3DToolPallette(this);
		// This is only an initial size: once the palette is added to the WEST region, BorderLayout
		// gives it its preferred width and the full container height.
		m_toolPallette.setSize(23, 200);
		m_toolPallette.setBorder(null);

		// lock the window if the sample is write-locked
		if (getChemicalSample() != null) {
			if (getChemicalSample().isWriteLocked()) {
				lock();
			}
		}
		// Drag-and-drop and clipboard transfers on this window go through a handler that is given
		// a reference to this window.
		setTransferHandler(new WorkspaceChildWindowTransferSupport(this));

	}

	/**
	 * Initialize the window
	 */
	@Override
	public void onCreate() {
		// The view must be built here because the lines below read the Window3D and the
		// molecule-view PartRef through getView().
		createWindowView("CViewModel");

		// Ribbon visibility is restored from this window's stored view settings;
		// setChemicalPropertyRibbonVisible writes the same flag, so the choice survives reopening.
		ViewSettings viewSet = getChemicalSample().getViewSettings(getWindowPartRef());
		getView().getWindow3D().getPropertyRibbon().setVisible(viewSet.getShowRibbon());

		// initialize the renderer with the molecule view and its PartRef
		MoleculeView moleculeView = getChemicalSample().getMoleculeViewTable();
		PartRef moleculeViewPartRef = getView().getMoleculeViewPartRef();
		// The display may have no renderer, in which case initialization is skipped.
		if (m_window3D.getChemicalSampleDisplay().getChemicalSampleRenderer() != null) {
			m_window3D.getChemicalSampleDisplay().getChemicalSampleRenderer().initialize(moleculeViewPartRef, moleculeView);
		}

		// Registering here is what routes shared-container modifications to sampleChanged, which
		// keeps the title's modified mark current.
		getDocument().getChemSampSharedContainer().addChemSampSharedContainerListener(this);

	}

	/**
	 * Create the Window3D, if not yet created, and add its canvas, the
	 * property ribbon and the tool palette to the content pane
	 */
	public void createCanvas() {
		m_log.debug("createCanvas called");
		// Repeated calls do nothing once the Window3D exists, so the canvas, ribbon and palette
		// are added to the content pane only once.
		if (m_window3D == null) {
			m_log.debug("trying to create Window3D");
			m_window3D = new Window3D(this, getDocument().getChemSampSharedContainer(), true, true, true, true);
			m_window3D.initWindow3D();
			// Layout: GL canvas in the centre, property ribbon across the top, tool palette down
			// the left side.
			getContentPane().add(m_window3D.getChemicalSampleDisplay().getGLCanvas(), BorderLayout.CENTER);
			getContentPane().add(m_window3D.getPropertyRibbon(), BorderLayout.NORTH);
			getContentPane().add(m_toolPallette, BorderLayout.WEST);
			m_window3D.getChemicalSampleDisplay().getGLCanvas().setVisible(true);
			// Firing a change on every table makes the new display pick up data that was already
			// in the sample before it existed.
			m_window3D.getChemicalSampleDisplay().getChemicalSample().fireAllTablesDataChanged();
		}
		m_log.debug("createCanvas done");
	}

	public void toggleStereo() {
		// Each call flips m_stereo and rebuilds the GL canvas with the new stereo capability. For
		// example, the first call turns stereo on and the second turns it off again.
		GLCapabilities caps = GLDisplay.getGLCapabilities();
		m_stereo = !m_stereo;
		caps.setStereo(m_stereo);
		// The current canvas is removed before a new one is created, so the panel taken out is the
		// one that is actually in the content pane.
		getContentPane().remove(m_window3D.getCanvas());
		m_window3D.getChemicalSampleDisplay().createGLCanvas(caps, true);
		getContentPane().add(m_window3D.getCanvas(), BorderLayout.CENTER);
	}

	public void toggleAnimate() {
		m_toolPallette.toggleAnimate();
	}

	/**
	 * Reports the flag set by toggleStereo; it starts false.
	 */
	public boolean getUseStereo() {
		return m_stereo;
	}

	/**
	 * return the window
	 * 
	 * @return m_window3D
	 */
	public Window3D getWindow3D() {
		return m_window3D;
	}

	/**
	 * Show page setup dialog
	 */
	public void printSetup() {
		m_window3D.printSetup();
	}

	/**
	 * Show print preview
	 */
	public void printPreview() {
		m_window3D.printPreview();
	}

	/**
	 * Print the window
	 */
	public void print() {
		m_window3D.printData();
	}

	/**
	 * Return an image of the window; the size arguments are ignored
	 */
	public BufferedImage getBufferedImage(int width, int height) {
		return m_window3D.getBufferedImage();
	}

	public BufferedImage getBufferedImage() {
		return m_window3D.getBufferedImage();
	}

	/**
	 * Returns null until createCanvas has built the Window3D.
	 */
	public GLJPanel getGLPanel() {
		if (m_window3D != null)
			return m_window3D.getCanvas();
		return null;
	}

	public ChemicalSampleRenderer getChemicalSampleRenderer() {
		return m_window3D.getChemicalSampleRenderer();
	}

	/**
	 * @param dragging
	 *            whether the display is being dragged
	 */
	public void setDragging(boolean dragging) {
		// This null check makes the method safe to call before the canvas exists; in that case the
		// call is ignored.
		if (m_window3D != null)
			m_window3D.getChemicalSampleDisplay().setDragging(dragging);
	}

	/**
	 * center selected or entire sample in window
	 */
	public void centerInWindow() {
		m_window3D.centerInWindow();
	}

	/**
	 * fit selected or entire sample in window
	 */
	public void fitInWindow(ViewSettings.ResetViewStyle resetStyle) {
		m_window3D.fitInWindow(resetStyle);
	}

	/**
	 * fit selected or entire sample in window @param toSelectedOnly
	 */
	public void fitInWindow(ViewSettings.ResetViewStyle resetStyle, boolean toSelectedOnly) {
		// Unlike the one-argument overload, which delegates to Window3D, this calls the display
		// directly so it can pass toSelectedOnly.
		m_window3D.getChemicalSampleDisplay().fitInWindow(resetStyle, toSelectedOnly);

	}

	@Override
	public int getHeight() {
		return super.getHeight();
	}

	@Override
	public int getWidth() {
		return super.getWidth();
	}

	/**
	 * Switch to the pencil tool and show the popup element choice
	 */
	public void popupElementChoice(Component e, Point location) {
		// The pencil tool is activated first, so an element picked from the popup applies in edit
		// mode. The popup opens at the location's integer coordinates relative to component e.
		setPencilTool();
		JPopupMenu popup = m_window3D.getPropertyRibbon().getElementPopup();
		popup.show(e, (int) location.getX(), (int) location.getY());
	}

	public W3DToolPallette getToolPallette() {
		return m_toolPallette;
	}

	/**
	 * The highlight methods only delegate to the palette; unlike the set*Tool methods, they make
	 * no calls on Window3D or the renderer.
	 */
	public void highlightPencilTool() {
		m_toolPallette.setPencilTool();
	}

	public void highlightSelectTool() {
		m_toolPallette.setSelectTool();
	}

	public void highlightRotateTool() {
		m_toolPallette.setRotateTool();
	}

	/**
	 * Set rotate tool as active
	 */
	public void setRotateTool() {
		// Rotate and translate leave the renderer's move-selected flag unchanged, whereas the
		// pencil, scale and select tools clear it. This lets setManipulateSelected and
		// setRotateSelected turn the flag on and then switch tools without losing it.
		m_window3D.setCurrentMouseTool(MouseMode.ROTATE);
		m_window3D.getPropertyRibbon().updateStatus();

		ChemicalSample cs = getChemicalSample();
		PartRef pr = this.getWindowPartRef();
		// The mode is passed to the renderer together with the sample and this window's PartRef,
		// so the setting is tied to this window's part of the sample.
		ChemicalSampleRenderer.setMouseMode(cs, pr, m_window3D.getCurrentMouseTool());
		// With no display, the mode is still recorded but no mouse tool is installed.
		if (m_window3D.getChemicalSampleDisplay() != null)
			m_window3D.getChemicalSampleDisplay().setMouseTool(new RotateTool(this));

		this.updateStatusLine();
	}

	/**
	 * Set the pencil tool as active
	 */
	public void setPencilTool() {
		m_window3D.setCurrentMouseTool(MouseMode.EDIT);
		m_window3D.getPropertyRibbon().updateStatus();
		ChemicalSampleRenderer.setMouseMode(getChemicalSample(), getWindowPartRef(), m_window3D.getCurrentMouseTool());

		// Entering edit mode always turns move-selected off.
		ChemicalSampleRenderer.setMoveSelected(getChemicalSample(), getWindowPartRef(), false);

		this.updateStatusLine();
		if (m_window3D.getChemicalSampleDisplay() != null)
			m_window3D.getChemicalSampleDisplay().setMouseTool(new PencilTool(this));
	}

	/**
	 * Set the translate tool as active
	 */
	public void setTranslateTool() {
		m_window3D.setCurrentMouseTool(MouseMode.TRANSLATE);
		m_window3D.getPropertyRibbon().updateStatus();
		ChemicalSampleRenderer.setMouseMode(getChemicalSample(), getWindowPartRef(), m_window3D.getCurrentMouseTool());
		if (m_window3D.getChemicalSampleDisplay() != null)
			m_window3D.getChemicalSampleDisplay().setMouseTool(new TranslateTool(this));

		this.updateStatusLine();
	}

	/**
	 * Set the scale tool as active
	 */
	public void setScaleTool() {
		m_window3D.setCurrentMouseTool(MouseMode.SCALE);
		m_window3D.getPropertyRibbon().updateStatus();
		ChemicalSampleRenderer.setMouseMode(getChemicalSample(), getWindowPartRef(), m_window3D.getCurrentMouseTool());
		ChemicalSampleRenderer.setMoveSelected(getChemicalSample(), getWindowPartRef(), false);
		if (m_window3D.getChemicalSampleDisplay() != null)
			m_window3D.getChemicalSampleDisplay().setMouseTool(new ScaleTool(this));
		this.updateStatusLine();
	}

	/**
	 * Set the select tool as active
	 */
	public void setSelectTool() {

		m_window3D.setCurrentMouseTool(MouseMode.SELECT);
		m_window3D.getPropertyRibbon().updateStatus();
		ChemicalSampleRenderer.setMouseMode(getChemicalSample(), getWindowPartRef(), m_window3D.getCurrentMouseTool());
		ChemicalSampleRenderer.setMoveSelected(getChemicalSample(), getWindowPartRef(), false);
		if (m_window3D.getChemicalSampleDisplay() != null)
			m_window3D.getChemicalSampleDisplay().setMouseTool(new SelectTool(this));
		this.updateStatusLine();
	}

	/**
	 * set tool as select molecule
	 */
	public void setSelectMoleculeTool() {

		m_window3D.setCurrentMouseTool(MouseMode.SELECTMOLECULE);
		m_window3D.getPropertyRibbon().updateStatus();
		ChemicalSampleRenderer.setMouseMode(getChemicalSample(), getWindowPartRef(), m_window3D.getCurrentMouseTool());
		ChemicalSampleRenderer.setMoveSelected(getChemicalSample(), getWindowPartRef(), false);
		if (m_window3D.getChemicalSampleDisplay() != null)
			m_window3D.getChemicalSampleDisplay().setMouseTool(new SelectMoleculeTool(this));
		this.updateStatusLine();
	}

	/**
	 * set tool as select similar
	 */
	public void setSelectSimilarTool() {

		m_window3D.setCurrentMouseTool(MouseMode.SELECTSIMILAR);
		m_window3D.getPropertyRibbon().updateStatus();
		ChemicalSampleRenderer.setMouseMode(getChemicalSample(), getWindowPartRef(), m_window3D.getCurrentMouseTool());
		ChemicalSampleRenderer.setMoveSelected(getChemicalSample(), getWindowPartRef(), false);
		if (m_window3D.getChemicalSampleDisplay() != null)
			m_window3D.getChemicalSampleDisplay().setMouseTool(new SelectSimilarTool(this));
		this.updateStatusLine();
	}

	/**
	 * set tool as select group
	 */
	public void setSelectGroupTool() {

		m_window3D.setCurrentMouseTool(MouseMode.SELECTGROUP);
		m_window3D.getPropertyRibbon().updateStatus();
		ChemicalSampleRenderer.setMouseMode(getChemicalSample(), getWindowPartRef(), m_window3D.getCurrentMouseTool());
		ChemicalSampleRenderer.setMoveSelected(getChemicalSample(), getWindowPartRef(), false);
		if (m_window3D.getChemicalSampleDisplay() != null)
			m_window3D.getChemicalSampleDisplay().setMouseTool(new SelectGroupTool(this));

		this.updateStatusLine();
	}

	/**
	 * update status line when tool changes
	 */
	@Override
	public void updateStatusLine() {
		super.updateStatusLine();
		// The status bar is written only while this window is selected. The cast requires the
		// parent frame's status bar to be a WorkspaceStatusBar.
		if (isSelected()) {
			WorkspaceStatusBar statusBar = (WorkspaceStatusBar) this.getParentWindow().getStatusBar();
			if (m_window3D.getCurrentMouseTool() == MouseMode.ROTATE)
				statusBar.setTool(ResourceManager.getResource("W3D_TOOL_ROTATE"));
			else if (m_window3D.getCurrentMouseTool() == MouseMode.EDIT)
				statusBar.setTool(ResourceManager.getResource("W3D_TOOL_EDIT"));
			else if (m_window3D.getCurrentMouseTool() == MouseMode.SELECT)
				statusBar.setTool(ResourceManager.getResource("W3D_TOOL_SELECT"));
			else if (m_window3D.getCurrentMouseTool() == MouseMode.SELECTGROUP)
				statusBar.setTool(ResourceManager.getResource("W3D_TOOL_SELECT_GROUP"));
			else if (m_window3D.getCurrentMouseTool() == MouseMode.SELECTMOLECULE)
				statusBar.setTool(ResourceManager.getResource("W3D_TOOL_SELECT_MOLECULE"));
			else if (m_window3D.getCurrentMouseTool() == MouseMode.SELECTSIMILAR)
				statusBar.setTool(ResourceManager.getResource("W3D_TOOL_SELECT_SIMILAR"));
			else if (m_window3D.getCurrentMouseTool() == MouseMode.TRANSLATE)
				statusBar.setTool(ResourceManager.getResource("W3D_TOOL_TRANSLATE"));
			else if (m_window3D.getCurrentMouseTool() == MouseMode.SCALE)
				statusBar.setTool(ResourceManager.getResource("W3D_TOOL_SCALE"));
			else {
				// A mode with no matching resource key clears the tool text.
				statusBar.setTool("");
			}
		}
	}

	/**
	 * toggle movement of selected
	 */
	public void toggleMoveSelected() {
		// The flag is toggled first and then read back. If it is now on, the translate tool is
		// activated and the palette is synced; if it is now off, the current tool stays.
		ChemicalSampleRenderer.toggleMoveSelected(getChemicalSample(), this.getWindowPartRef());
		if (ChemicalSampleRenderer.isMoveSelected(getChemicalSample(), this.getWindowPartRef())) {
			setTranslateTool();
			m_toolPallette.setTranslateTool();
		}
	}

	/**
	 * @param selected
	 *            whether only the selection is shown
	 */
	public void setShowSelectionOnly(boolean selected) {
		m_window3D.setShowSelectionOnly(selected);
	}

	/**
	 * Set manipulate selected state
	 * 
	 * @param state
	 */
	public void setManipulateSelected(boolean state) {
		// check whether the selected atoms are allowed to be moved
		if (this.getChemicalSample().canMoveSelected()) {
			ChemicalSampleRenderer.setMoveSelected(getChemicalSample(), this.getWindowPartRef(), state);
			// A rotating window keeps rotating; any other mode becomes translate. For example,
			// with SELECT active this call switches to translate. The tool switches even when
			// state is false.
			if (m_window3D.getCurrentMouseTool() == MouseMode.TRANSLATE) {
				setTranslateTool();
				m_toolPallette.setTranslateTool();
			} else if (m_window3D.getCurrentMouseTool() == MouseMode.ROTATE) {
				setRotateTool();
				m_toolPallette.setRotateTool();
			} else {
				setTranslateTool();
				m_toolPallette.setTranslateTool();
			}
		} else
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("CANNOT_MOVE_LOCKED_ATOMS"));
	}

	/**
	 * Directly reports the renderer's move-selected flag for this sample and window.
	 */
	public boolean isMoveSelected() {
		if (ChemicalSampleRenderer.isMoveSelected(getChemicalSample(), this.getWindowPartRef()))
			return true;
		else
			return false;
	}

	/**
	 * overridden from parent, used for showing the lock in the tool palette
	 */
	@Override
	public void sampleChange(ChemicalSampleChangeEvent csce) {
		super.sampleChange(csce);

		// Only WRITE_LOCKED events matter here. The lock state is read again from the sample
		// rather than taken from the event.
		if (csce.getPropertyName() == "WRITE_LOCKED") {
			if (getChemicalSample().isWriteLocked()) {
				m_toolPallette.showLock();
				lock();
			} else {
				m_toolPallette.hideLock();
				unLock();
			}
		}
	}

	@Override
	public void lock() {
		// Adds the palette lock icon to the base class locking.
		super.lock();
		m_toolPallette.showLock();
	}

	@Override
	public void unLock() {
		super.unLock();
		m_toolPallette.hideLock();
	}

	/**
	 * update the title and frame when the shared sample is modified
	 */
	@Override
	public void sampleChanged(ChemSampModifiedEvent ensme) {
		// The title mirrors the sample's modified flag, and the parent frame is then refreshed.
		setTitleToModified(getChemicalSample().isModified());
		m_Parent.updateFrame();
	}

	/**
	 * Unlike setManipulateSelected, this switches to the rotate tool only when move-selected ends
	 * up on; passing false leaves the current tool in place.
	 */
	public void setRotateSelected(boolean selected) {
		// check whether the selected atoms are allowed to be moved
		if (this.getChemicalSample().canMoveSelected()) {
			ChemicalSampleRenderer.setMoveSelected(getChemicalSample(), this.getWindowPartRef(), selected);
			if (ChemicalSampleRenderer.isMoveSelected(getChemicalSample(), this.getWindowPartRef())) {
				setRotateTool();
				m_toolPallette.setRotateTool();
			}
		} else
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("CANNOT_MOVE_LOCKED_ATOMS"));
	}

	/**
	 * Behaves like setRotateSelected but with the translate tool. It also records an undo step, so
	 * button must be non-null whenever move-selected ends up on, because its text labels the edit.
	 */
	public void setTranslateSelected(boolean selected, AbstractButton button) {
		// check whether the selected atoms are allowed to be moved
		if (this.getChemicalSample().canMoveSelected()) {
			ChemicalSampleRenderer.setMoveSelected(getChemicalSample(), this.getWindowPartRef(), selected);
			if (ChemicalSampleRenderer.isMoveSelected(getChemicalSample(), this.getWindowPartRef())) {
				setTranslateTool();
				m_toolPallette.setTranslateTool();

				// for undo
				CACheUndoManager um = Workspace.getInstance().getUndoManager();
				// The whole sample is copied at the moment translation mode starts, so undoing
				// returns it to its state before the selection was moved.
				ChemicalSample undoSample = CACheUndoManager.copyAll(getChemicalSample());
				um.undoableEditHappened(new UndoableEditEvent(button, new WorkspaceUndoableEdit(undoSample, button.getText(), this)));
			}
		} else
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("CANNOT_MOVE_LOCKED_ATOMS"));
	}

	/**
	 * Update the Main Frame
	 */
	@Override
	public void updateMainFrame(MDIMainFrame parentFrame, boolean activated) {
		// Menus are added only on activation; a call with activated false adds nothing.
		JMenuBar menuBar = parentFrame.getMainMenuBar();

		// whether the sample has an MD box
		boolean isMDBox = getChemicalSample().getMDBox() != null;
		// crystals is null when the sample has no crystal part. That case and a part without a
		// crystal both give isCrystal false, which is passed to the procedure menu.
		Crystals crystals = (Crystals) (Object) getChemicalSample().getSamplePart(DataDictionary.CRYSTALID);
		boolean isCrystal = (crystals != null && crystals.getCrystal() != null);

		if (activated) {
			menuBar.add(new W3DFileMenu((WorkspaceMainFrame) parentFrame, "MENU_FILE", this.m_toolMap, false));
			// The edit menu is kept so callDelete can reach it. It stays null until the first
			// activation and is replaced on each later activation.
			m_editMenu = new W3DEditMenu((WorkspaceMainFrame) parentFrame, "MENU_EDIT", this.m_toolMap);
			menuBar.add(m_editMenu);
			menuBar.add(new W3DViewMenu((WorkspaceMainFrame) parentFrame, "MENU_VIEW", this.m_toolMap, isMDBox));
			// In viewer mode the Action and Procedure menus are left out. Menus appear in the
			// order they are added here.
			if (!WorkspaceMenu.isViewerMode())
				menuBar
						.add(new W3DActionMenu((WorkspaceMainFrame) parentFrame, "MENU_ACTION", this.m_toolMap, isMDBox));
			if (!WorkspaceMenu.isViewerMode())
				menuBar.add(new CACheProcedureMenu((WorkspaceMainFrame) parentFrame, isMDBox, isCrystal));
			menuBar.add(new W3DAnalyzeMenu((WorkspaceMainFrame) parentFrame, "MENU_ANALYZE", this.m_toolMap, isMDBox));
			menuBar.add(new W3DWindowsMenu((WorkspaceMainFrame) parentFrame, "MENU_WINDOW"));

			CACheHelpMenu helpMenu = new CACheHelpMenu();
			menuBar.add(helpMenu);

		}
	}

	@Override
	public void setEnabled(boolean enable) {
		// Only the GL panel follows the enable flag. The display is always enabled so it keeps
		// receiving mouse events and the current selection mode is kept.
		if (getView().getWindow3D() != null) {
			getView().getGLPanel().setEnabled(enable);
			// always enable chemicalsampledisplay to receive mouseEvents,
			// this maintains selection mode
			getView().getWindow3D().getChemicalSampleDisplay().setEnabled(true);
		}
	}

	public void setChemicalPropertyRibbonVisible(boolean show) {
		// The ribbon is shown or hidden, and the choice is stored in this window's view settings
		// for onCreate to restore.
		getView().getWindow3D().getPropertyRibbon().setVisible(show);

		ViewSettings viewSet = getChemicalSample().getViewSettings(getWindowPartRef());
		viewSet.setShowRibbon(show);
	}

	public boolean isChemicalPropertyRibbonVisible() {
		return getView().getWindow3D().getPropertyRibbon().isVisible();
	}

	public boolean isParameterBarVisible() {
		// Always reports the parameter bar as hidden; setParameterBarVisible has no effect.
		return false;
	}

	public void setParameterBarVisible(boolean show) {
	}

	/**
	 * @return the view
	 */
	@Override
	public Workspace3DView getView() {
		// Returns null when the window has no view. Otherwise the view is cast, which requires it
		// to be a Workspace3DView.
		if (super.getView() != null) {
			return (Workspace3DView) super.getView();
		} else {
			return null;
		}
	}

	@Override
	public void onActivated(boolean activated) {
		super.onActivated(activated);

		JMenuBar toolbar = m_Parent.getMainToolBar();
		// Toolbar states are adjusted only for the JP edition and only when the toolbar is a
		// WorkspaceStandardToolbar. Buttons that change the sample also require it not to be
		// write-locked. For example, when a locked sample is activated, fit-in-window stays
		// enabled but beautify is disabled.
		if(WELVITIXPreferences.getEdition() == Edition.JP && toolbar instanceof WorkspaceStandardToolbar) {
			WorkspaceStandardToolbar mtoolbar = (WorkspaceStandardToolbar) toolbar;
			mtoolbar.setRunProcedureEnabled(activated && !getChemicalSample().isWriteLocked());
			mtoolbar.setConnectAtomsEnabled(activated && !getChemicalSample().isWriteLocked());
			mtoolbar.setAttachGeometryLabelEnabled(activated && !getChemicalSample().isWriteLocked());
			mtoolbar.setBeautifyEnabled(activated && !getChemicalSample().isWriteLocked());
			mtoolbar.setFitInWindowEnabled(activated);
			mtoolbar.setTrackballEnabled(activated && !getChemicalSample().isWriteLocked());
			mtoolbar.setLinesEnabled(activated);
			mtoolbar.setBallandStickEnabled(activated);
			mtoolbar.setSpacefillEnabled(activated);
			mtoolbar.setPrintEnabled(activated);
			mtoolbar.setSaveFileEnabled(activated);
			// Copy additionally needs a user selection, and paste needs something the workspace
			// can paste.
			mtoolbar.setCopyEnabled(activated && getChemicalSample().hasUserSelectedObjects());
			mtoolbar.setPasteEnabled(activated && Workspace.canPaste());
			mtoolbar.setEditingButtonsEnabled(activated && !getChemicalSample().isWriteLocked());

			// Partial charges need the sample to be displayable that way. The toolbar is also told
			// whether quantum bond orders exist and whether there is an MD box.
			boolean partialChargerActive = (activated && ChemicalSampleDisplayTypeSetter.canDisplayAsPartialChargeAndBondOrder(getChemicalSample()));
			boolean includingCalcBondOrder = (getChemicalSample().getQuantumBonds() != null);
			mtoolbar.setPartialChargesEnabled(partialChargerActive, includingCalcBondOrder, getChemicalSample().getMDBox() != null);

			boolean isVisible = WELVITIXPreferences.isShowToolbar();
			// The standard toolbar is shown or hidden according to the user preference.
			m_Parent.showToolbar(WorkspaceStandardToolbar.getToolbarName(), isVisible);
		}

		if(activated) {
			// Each activation points the model explorer and the structure sketcher at this
			// document's sample, so both follow whichever 3D window is active.
			ModelExplorer.getInstance().setChemicalSample(getDocument().getChemicalSample());
			StructureSketcherFrame.getInstance().setChemicalSample(getDocument().getChemicalSample(), getWindowPartRef());
		}
	}
	
	@Override
	public void sketchChanged() {
		// A sketch edit refits the view with the FIT style and refreshes the model explorer with
		// the current sample.
		fitInWindow(ViewSettings.ResetViewStyle.FIT);
		ModelExplorer.getInstance().setChemicalSample(getDocument().getChemicalSample());
	}

	
	/**
	 * @return the property ribbon
	 */
	public ChemicalPropertyRibbon getRibbon() {
		// Fails before createCanvas because m_window3D is still null.
		return this.m_window3D.getPropertyRibbon();
	}

	/**
	 * Delete the selected items
	 */
	public void callDelete() {
		// Does nothing until the window has been activated once, since only updateMainFrame
		// creates the edit menu.
		if (m_editMenu != null)
			m_editMenu.callDelete();
	}
}
