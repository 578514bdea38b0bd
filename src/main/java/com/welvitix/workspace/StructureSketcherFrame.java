/*
 * Shows one dockable panel holding a 2D structure editor for the active chemical sample. The
 * editor is one of three: a JChemPaint panel embedded in the frame, a ChemDraw editor that runs as
 * its own JDialog, or an empty placeholder. initialize must run once before getInstance returns
 * anything. The runtime type of m_Editor decides whether show and visibility calls go to the
 * dialog or to the docked frame. Each editor switch is stored in the preferences and loads the
 * active view's sample into the new editor. Docking and document events turn the editor's from-2D
 * and from-3D update flags on and off, and a toolbar button copies the sketch into the active
 * sample.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.ui.ApplicationEvent;
import com.commonplatform.framework.ui.ApplicationListener;
import com.commonplatform.framework.ui.DockableFrameEx;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.workspace.StructureSketcher.ChemDrawSketcher;
import com.welvitix.workspace.StructureSketcher.JChemPaintSketcher;
import com.welvitix.workspace.StructureSketcher.StructureSketcher;
import com.welvitix.workspace.StructureSketcher.StructureSketcherNull;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.undo.UndoManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StructureSketcherFrame extends DockableFrameEx implements
		ApplicationListener {
	private static final long serialVersionUID = -5082874509391305828L;
	private static Logger m_log = LogManager
			.getLogger(StructureSketcherFrame.class);
	protected JToolBar m_Toolbar = null;
	private StructureSketcher m_Editor = null;
	private JPanel m_DrawPanel = null;
	/**
	 * Singleton that stays null until initialize succeeds; getInstance hands out this reference.
	 */
	private static StructureSketcherFrame m_Instance = null;
	/**
	 * Cached so that switching back to ChemDraw reuses the same dialog instead of creating a new
	 * one each time.
	 */
	private ChemDrawSketcher m_ChemDrawSketcher = null;

	public static enum Sketcher {
		NOEDITOR, JCHEMPAINT, CHEMDRAW
	}

	/**
	 * Get a pointer to StructureSketcherFrame
	 */
	public static StructureSketcherFrame getInstance() {
		// Callers get null before initialize has run and must check for it.
		if (m_Instance == null) {
			System.err.println("Sketch2DFrame has not been initialized");
			return null;
		}
		return m_Instance;
	}

	/**
	 * Initialize StructureSketcherFrame
	 */
	public static boolean initialize(UndoManager undoManager) {
		// A second call leaves the existing instance untouched and reports false.
		if (m_Instance != null) {
			System.err
					.println("Attempting to re-instantiante StructureSketcherFrame");
			return false;
		}
		m_Instance = new StructureSketcherFrame(undoManager);
		// The frame listens to its own docking events so the dockableFrame* handlers below can
		// switch the editor's update flags.
		m_Instance.addDockableFrameListener(m_Instance);
		Workspace.getInstance().addListener(m_Instance);
		return true;

	}

	public StructureSketcher getSketcher() {
		return m_Editor;
	}
	public void showFrame(boolean visible) {
		// ChemDraw lives in a separate dialog, so its visibility is set on the dialog and the
		// docked frame is left as it is.
		if (getStructureEditorInUse() == StructureSketcherFrame.Sketcher.CHEMDRAW) {
				((JDialog) m_Editor).setVisible(visible);
		} else {
			super.showFrame(visible);
		}
		ChemicalSampleView activeView = Workspace.getInstance().getMainFrame()
				.getActiveChemicalSampleView();
		// The editor is loaded only when it is being shown, so a hidden editor never receives a
		// sample here.
		if (visible && activeView != null)
			getSketcher().setChemicalSample(activeView.getChemicalSample(), activeView.getWindowPartRef());
	}

	public void setChemicalSample(ChemicalSample sample, PartRef windowPartRef) {
		// Samples are not pushed into a hidden editor; showFrame(true) loads the active sample
		// when the editor becomes visible.
		if (isVisible())
			getSketcher().setChemicalSample(sample, windowPartRef);

	}

	/**
	 * Return true if editor is visible
	 */
	public boolean isVisible() {
		// Visibility is read from the window that actually shows the editor, which keeps showFrame
		// and setChemicalSample consistent for ChemDraw.
		if (getStructureEditorInUse() == StructureSketcherFrame.Sketcher.CHEMDRAW) {
			return ((JDialog) m_Editor).isVisible();
		} else {
			return super.isVisible();
		}
	}

	private void setStructureEditor(String sketcher, UndoManager undoManager) {
		// The match is exact and case-sensitive, so "jchempaint" or any unknown value selects
		// NOEDITOR.
		if (sketcher.compareTo("JCHEMPAINT") == 0)
			setStructureEditor(StructureSketcherFrame.Sketcher.JCHEMPAINT, undoManager);
		else if (sketcher.compareTo("CHEMDRAW") == 0)
			setStructureEditor(StructureSketcherFrame.Sketcher.CHEMDRAW, undoManager);
		else {
			setStructureEditor(Sketcher.NOEDITOR, undoManager);
		}
	}

	public void setStructureEditor(Sketcher sketcher, UndoManager undoManager) {
		// In each branch the outgoing editor's window is hidden before the new one is installed,
		// because JChemPaint draws inside this frame while ChemDraw uses its own dialog.
		if (sketcher == Sketcher.JCHEMPAINT) {
			if (getStructureEditorInUse() == Sketcher.CHEMDRAW) 
				((JDialog)m_Editor).setVisible(false);
			// A new JChemPaint sketcher is built on every switch, and the panel contents are
			// replaced with it.
			m_Editor = new JChemPaintSketcher(this, undoManager);
			m_DrawPanel.removeAll();
			m_DrawPanel.add("Center", (JChemPaintSketcher) m_Editor);
			WELVITIXPreferences.set2DEditor("JCHEMPAINT");
			showFrame(true);
			

		} else if (sketcher == Sketcher.CHEMDRAW) {
			if (getStructureEditorInUse() == StructureSketcherFrame.Sketcher.JCHEMPAINT)
				super.showFrame(false);
			// Unlike JChemPaint, the ChemDraw sketcher is created once and reused, and nothing is
			// added to m_DrawPanel for it.
			if (m_ChemDrawSketcher==null) m_ChemDrawSketcher = new ChemDrawSketcher(undoManager);
			m_Editor = (StructureSketcher)m_ChemDrawSketcher;
			WELVITIXPreferences.set2DEditor("CHEMDRAW");
			showFrame(true);

			

		} else {
			// NOEDITOR keeps the editor's current visibility; coming from ChemDraw, the frame takes
			// over the dialog's visibility.
			if (getStructureEditorInUse() == Sketcher.CHEMDRAW) {
				// Coming from ChemDraw, the docked frame inherits the dialog's visibility: an open
				// dialog leaves the frame showing the placeholder.
				boolean dialogVisible = ((JDialog) m_Editor).isVisible();
				((JDialog) m_Editor).setVisible(false);
				super.showFrame(dialogVisible);
			}
			m_Editor = new StructureSketcherNull();
			m_DrawPanel.removeAll();
			m_DrawPanel.add("Center", (StructureSketcherNull) m_Editor);
			WELVITIXPreferences.set2DEditor("NOEDITOR");

		}
		// The active sample is loaded into the new editor whether or not it is visible.
		ChemicalSampleView activeView = Workspace.getInstance().getMainFrame()
				.getActiveChemicalSampleView();
		if (activeView != null)
			getSketcher().setChemicalSample(activeView.getChemicalSample(), activeView.getWindowPartRef());

	}

	public StructureSketcherFrame.Sketcher getStructureEditorInUse() {
		// The choice is made from the runtime type alone, so a null editor or a
		// StructureSketcherNull both report NOEDITOR.
		if (m_Editor != null) {
			if (m_Editor instanceof JChemPaintSketcher) {
				return StructureSketcherFrame.Sketcher.JCHEMPAINT;
			} else if (m_Editor instanceof ChemDrawSketcher) {
				return StructureSketcherFrame.Sketcher.CHEMDRAW;

			}
		}
		return Sketcher.NOEDITOR;
	}

	private StructureSketcherFrame(UndoManager undoManager) {
		super("2D Structure");
		setLayout(new BorderLayout());

		// The panel must exist before setStructureEditor runs, because that call fills it with the
		// editor.
		m_DrawPanel = new JPanel(new BorderLayout());
		setStructureEditor("JCHEMPAINT", undoManager);

		m_Toolbar = new JToolBar();
		m_Toolbar.setFloatable(false);

		m_Toolbar.add(addTo3DButton());

		add(m_Toolbar, BorderLayout.SOUTH);
		add(m_DrawPanel, BorderLayout.CENTER);

	}

	private JButton addTo3DButton() {
		JButton button = new JButton("2D -> 3D");
		button.setToolTipText(ResourceManager.getResource("CONVERT_2D3D_TOOLTIP"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					// The sketch is read before any dialog is shown, so it reflects the editor's
					// contents at the moment of the click.
					ChemicalSample sample3D = getSketcher().getChemicalSample();
					ChemicalSampleView activeView = Workspace.getInstance()
							.getMainFrame().getActiveChemicalSampleView();
					JFrame parent = Workspace.getInstance().getMainFrame();
					// With no active view or no sample in it there is nothing to replace, so the
					// user is told and nothing changes.
					if (activeView == null
							|| activeView.getChemicalSample() == null) {
						JOptionPane.showMessageDialog(parent,ResourceManager.getResource("CONVERT_2D3D_MISSING"),
								"2D -> 3D",JOptionPane.INFORMATION_MESSAGE);
						return;
					} else {
						String msg = ResourceManager.getResource("CONVERT_2D3D_NONEMPTY");
						// Warns that the view's contents will be replaced. The key lets the user
						// suppress the warning, and a null dialog counts as consent.
						MessageDialog dialog = MessageDialog.showCancellableMessage(parent, "2D -> 3D",
								msg, "DO_NOT_SHOW_CONVERT_2D3D_TO_NONEMPTY",JOptionPane.CANCEL_OPTION);
						if (dialog != null) {
							if (dialog.isCancelled())
								return;
						}
					}
					if (sample3D != null && activeView != null) {
						ChemicalSample sampleToUpdate = activeView
								.getChemicalSample();

						// The path is taken before the contents are cleared and restored after the
						// paste, falling back to the sample name when the path is null or empty.
						String path = sampleToUpdate.getPath();
						if (path == null || path.isEmpty())
							path = sampleToUpdate.getName();
						// Clearing is done by selecting everything and deleting the selection
						// before the sketch is pasted.
						sampleToUpdate.selectAll();
						sampleToUpdate
								.deleteSelectedObjects(SelFlag.USELECT);

						// The whole sketch is copied and pasted into the view's window part, so it
						// replaces the deleted contents.
						sample3D.copyAll();
						sampleToUpdate.paste(activeView.getWindowPartRef(),sample3D);
						sampleToUpdate.setPath(path);
						sampleToUpdate.fireAllTablesDataChanged();
						// The table refresh and the view reset make the new contents visible and
						// fit them to the window.
						activeView.fitInWindow(ViewSettings.ResetViewStyle.RESET);
					}
				} catch (Exception ex) {
					// Any failure during the conversion is logged and shown to the user in an
					// error box instead of propagating.
					m_log.error(ex.toString());
					JOptionPane.showMessageDialog(Workspace.getInstance()
							.getMainFrame(), ex.toString(),
							"WELVITIX", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		return button;
	}

	public void dockableFrameShown(DockableFrameEvent event) {
		if (m_Editor!=null) {
			// Showing the frame turns on updates in both directions and then refreshes the editor.
			m_Editor.setEnabledUpdateFrom2D(true);
			m_Editor.setEnabledUpdateFrom3D(true);
			m_Editor.refresh();
		}
	}

	public void dockableFrameHidden(DockableFrameEvent event) {
		if (m_Editor!=null) {
			// A hidden frame turns both update directions off.
			m_Editor.setEnabledUpdateFrom2D(false);
			m_Editor.setEnabledUpdateFrom3D(false);
		}
	}

	public void dockableFrameActivated(DockableFrameEvent event) {
		if (m_Editor!=null) {
			// While the frame is active only the from-2D flag is on; deactivation reverses this to
			// only from-3D.
			m_Editor.setEnabledUpdateFrom2D(true);
			m_Editor.setEnabledUpdateFrom3D(false);
		}
		
	}

	public void dockableFrameDeactivated(DockableFrameEvent event) {
		if (m_Editor!=null) {
			m_Editor.setEnabledUpdateFrom2D(false);
			m_Editor.setEnabledUpdateFrom3D(true);
		}
	}

	@Override
	public void onMinimized(ApplicationEvent event) {
		if (m_Editor!=null) {
			// Minimizing turns both update flags off, as hiding does.
			m_Editor.setEnabledUpdateFrom2D(false);
			m_Editor.setEnabledUpdateFrom3D(false);
		}
	}

	@Override
	public void onMaximized(ApplicationEvent event) {
	}

	@Override
	public void onRestored(ApplicationEvent event) {
	}

	@Override
	public void onDocumentCreated(ApplicationEvent event) {
	}

	@Override
	public void onDocumentTypeChanged(ApplicationEvent event) {
	}

	@Override
	public void onDocumentRenamed(ApplicationEvent event) {
	}

	@Override
	public void onDocumentOpened(ApplicationEvent event) {
	}

	@Override
	public void onClosing(ApplicationEvent event) {
	}

	@Override
	public void onDocumentAboutToClose(ApplicationEvent event) {
		if (m_Editor!=null) {
			// The editor is cleared and stops updating before the document goes away.
			m_Editor.clear();
			m_Editor.setEnabledUpdateFrom2D(false);
			m_Editor.setEnabledUpdateFrom3D(false);
		}
	}

	@Override
	public void onDocumentClosed(ApplicationEvent event) {
	}

	@Override
	public void onEventFired(ApplicationEvent event) {
	}

	public void disableFocus() {
		// Leaves the flags as dockableFrameDeactivated does: only from-3D updates on.
		m_Editor.setEnabledUpdateFrom2D(false);
		m_Editor.setEnabledUpdateFrom3D(true);
	}
}
