/*
 * Hosts a ChemDraw control in a modeless dialog beside the main frame and moves structures between
 * it and the 3D model windows. The 3D -> 2D button writes the active view's sample to a temporary
 * 2D file and loads it into the control through setChemicalSample. The 2D -> 3D button saves the
 * drawing to a temporary file, reads it back as a sample with getChemicalSample and pastes it into
 * the active or a new model window. Sketcher listeners are kept in a SketcherListeners list, and
 * setActive shows or hides the separate shared ChemDrawFrame rather than this dialog.
 */
package com.welvitix.workspace.StructureSketcher;

import com.commonplatform.dataio.Convert2D3DException;
import com.commonplatform.dataio.Convert2Dto3D;
import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MoleculeReader;
import com.jidesoft.action.DefaultDockableBarDockableHolder;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemdraw.ChemDrawControl;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.ChemicalSampleChangeListener;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.util.FileSystemUtility;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.StructureSketcherFrame;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.dialog.NewModelFromSketchDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.undo.UndoManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChemDrawSketcher extends JDialog implements
		ChemicalSampleChangeListener, StructureSketcher, FocusListener {

	private static Logger m_log = LogManager.getLogger(ChemDrawSketcher.class);

	private UndoManager m_UndoManager;

	private ChemicalSample m_ChemicalSample = null;
	private PartRef m_WindowPartRef = null;
	private SketcherListeners m_listeners = new SketcherListeners();
	private int activeCount=0;

    private ChemDrawControl m_ChemDrawControl;
	private JToolBar m_Toolbar;

	public ChemDrawSketcher(UndoManager undoManager) {
		super(Workspace.getInstance().getMainFrame(), "Chemdraw", Dialog.ModalityType.MODELESS);
		this.m_UndoManager = undoManager;
		m_ChemDrawControl=new ChemDrawControl();
		m_Toolbar=new JToolBar();
		m_Toolbar.setFloatable(false);
		m_Toolbar.add(addTo2DButton());
		m_Toolbar.add(addTo3DButton());
		this.setLayout(new BorderLayout());
		this.add(m_Toolbar,BorderLayout.SOUTH);
		this.add(m_ChemDrawControl,BorderLayout.CENTER);
		
	   	WorkspaceMainFrame frame = Workspace.getInstance().getMainFrame();
		// The dialog is one third of the docking workspace width, and its right edge lines up with
		// the frame's right edge; for example, a frame at x 100 that is 1200 wide, with a 900-wide
		// workspace, gives width 300 at x 1000.
		Dimension size = ((DefaultDockableBarDockableHolder)frame).getDockingManager().getWorkspace().getSize();
		Rectangle bounds = frame.getBounds();
		Point framePos = frame.getLocation();

		int width = size.width/3;
		int xx = framePos.x + bounds.width - width;
		// Top is the docking workspace's screen position plus 54 pixels, and the height is reduced
		// by the same 54, so the bottom edge matches the workspace.
		int yy = ((DefaultDockableBarDockableHolder)frame).getDockingManager().getWorkspace().getLocationOnScreen().y + 54 ;
		
		setSize(width, size.height - 54);
		setLocation(xx,yy);
	}

	private boolean canUpdateFromSample(ChemicalSample sample) {
		// Counts equal to the limits still pass, since only counts above MAX_ATOMS or MAX_BONDS
		// are rejected.
		if (sample.getAtomCount() > Convert2Dto3D.MAX_ATOMS)
			return false;
		if (sample.getBondCount() > Convert2Dto3D.MAX_BONDS)
			return false;
		return true;
	}
	
	
	private JButton addTo2DButton(){
		JButton button=new JButton("3D -> 2D");
		button.setToolTipText(ResourceManager.getResource("CONVERT_3D2D_TOOLTIP"));
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				try{
					ChemicalSampleView activeView=Workspace.getInstance().getMainFrame().getActiveChemicalSampleView();	
					if(activeView==null)
						return;
					if(canUpdateFromSample(activeView.getChemicalSample())){
						// Loads the view's sample into the sketch and remembers it with the view's
						// window part.
						ChemDrawSketcher.this.setChemicalSample(activeView.getChemicalSample(),activeView.getWindowPartRef());
					}else{
						JOptionPane.showMessageDialog(Workspace
								.getInstance().getMainFrame(),
								ResourceManager
								.getResource("CONVERT_3D2D_ERROR"),ResourceManager
								.getResource("CONVERT_3D2D_ERROR_TITLE"),
								JOptionPane.ERROR_MESSAGE);
					}
					 
				}catch(Exception ex){
					// Any failure is printed, logged and shown in an error dialog instead of
					// propagating to the Swing event thread.
					ex.printStackTrace();
					m_log.error(ex.toString());
					JOptionPane
					.showMessageDialog(null,
							ex.toString(), "WELVITIX",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		return button;
	}
   
	 private int newModelFromSketch;
	private JButton addTo3DButton(){
		JButton button=new JButton("2D -> 3D");
		button.setToolTipText(ResourceManager.getResource("CONVERT_2D3D_TOOLTIP"));
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				try{
					// get the sample we want to copy and paste into
					 ChemicalSample sample3D=getChemicalSample();
					 // A null sample means the drawing could not be read, and getChemicalSample
					 // has already reported the error.
					 if(sample3D==null)
						 return;
					 ChemicalSampleView activeView=Workspace.getInstance().getMainFrame().getActiveChemicalSampleView();
					// a non-empty sample is only replaced in place if the user declines a new window
					if(activeView!=null){
						ChemicalSample sampleToUpdate = activeView.getChemicalSample();
						if (sampleToUpdate.getAtomCount()>0){
							// When a new window is chosen, the sketch is reloaded from sample3D
							// and the new empty view becomes the paste target; otherwise the
							// existing view is overwritten.
							if(checkNewModelFromSketch()){
								ChemicalSampleChildWindow window = Workspace.getInstance().newChemicalSampleDocument();
								activeView=window.getView();
								setChemicalSample(sample3D, activeView.getWindowPartRef());
							}
						}	
					}else{
						// Without an active view a new document window is always opened to receive
						// the structure.
						ChemicalSampleChildWindow window = Workspace.getInstance().newChemicalSampleDocument();
						activeView=window.getView();
					}
					if (sample3D!=null && activeView!=null){
						ChemicalSample sampleToUpdate = activeView.getChemicalSample();
						// protect path for window name
						String path=sampleToUpdate.getPath();
						if(path==null || path.isEmpty()){
							path=sampleToUpdate.getName();
						}
						// Selecting and deleting everything empties the target first, so after the
						// paste it holds only the sketched structure.
						sampleToUpdate.selectAll();
						sampleToUpdate.deleteSelectedObjects(SelFlag.USELECT);
						// The source is copied in full before it is pasted into the target under
						// the view's window part.
						sample3D.copyAll();
						sampleToUpdate.paste(activeView.getWindowPartRef(),sample3D);
						sampleToUpdate.setPath(path);
						sampleToUpdate.fireAllTablesDataChanged();
						activeView.fitInWindow(ViewSettings.ResetViewStyle.FIT);
					}

				}catch(Exception ex){
					ex.printStackTrace();
					m_log.error(ex.toString());
					JOptionPane.showMessageDialog(null,
							ex.toString(), "WELVITIX",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		return button;
	}

	public void addNotify() {
		super.addNotify();
	}

	public void removeNotify() {
		super.removeNotify();
	}

	@Override
	public void addListener(SketcherListener listener) {
		m_listeners.add(listener);

	}

	@Override
	public void removeListener(SketcherListener listener) {
		m_listeners.remove(listener);
	}

	@Override
	public SketcherListeners getListeners() {
		return m_listeners;
	}

	@Override
	public void removeListeners() {
		m_listeners.removeListeners();
	}

	@Override
	public void sampleChange(ChemicalSampleChangeEvent event) {
		Object source = event.getSource();
		if (event.getPropertyName() == "SAMPLE_MODIFIED"
				|| event.getPropertyName() == "SELECTION_CHANGED"
				|| event.getPropertyName() == "ACTIVEVIEW_CHANGED"
				|| event.getPropertyName() == "WRITE_LOCKED") {

		}

	}

	@Override
	public void setChemicalSample(ChemicalSample sample, PartRef windowPartRef) {
		m_log.debug("ChemicalSample set");
		// The listener is detached from the previous sample before the reference is replaced.
		if (m_ChemicalSample != null) {
			m_ChemicalSample.removeChangeListener(this);
		}
		m_ChemicalSample = sample;
		m_WindowPartRef = windowPartRef;
		// A null sample only clears the stored references; the drawing in the control is left as
		// it is.
		if (m_ChemicalSample != null) {
			String tmpFolder = FileSystemUtility.getTmpFolder();
			// The file name is appended straight to the temporary folder string.
			File file2D = new File(tmpFolder
					+ "file2D.mol");
			try {
				// The converter returns the file it wrote, and the control is cleared and reloaded
				// only when that file exists; otherwise the old drawing stays.
				file2D = Convert2Dto3D.get2DFileFromChemicalSample(sample,
						file2D);
				if (file2D.exists()) {
					m_log.debug("Trying to update sketch from: " + file2D);
					m_ChemDrawControl.clear();
					m_ChemDrawControl.read(file2D.getPath());
					// The file is only scheduled for removal when the JVM exits, not deleted at
					// once.
					file2D.deleteOnExit();
				}
			} catch (Convert2D3DException e) {
				e.printStackTrace();
				m_log.error(e.toString());
				JOptionPane.showMessageDialog(null,
						e.toString(), "WELVITIX",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	@Override
	public ChemicalSample getChemicalSample() {
		try {

			File file2D = new File(m_ChemDrawControl
					.saveStructureToTmpFile());
			MoleculeReader reader = InstalledFormats.getMoleculeReader(file2D
					.getPath());
			ChemicalSample sample = reader.read(file2D.getPath(), null);
			file2D.deleteOnExit();

			return sample;
		} catch (IOException e) {
			e.printStackTrace();
			m_log.error(e.toString());
			JOptionPane.showMessageDialog(null,
					e.toString(), "WELVITIX",
					JOptionPane.ERROR_MESSAGE);
		}
		// Null is returned after an IOException has been reported to the user.
		return null;
	}

	@Override
	public void clear() {
		// Clearing removes the sketch listeners only; the drawing in the control is kept.
		removeListeners();
	}

	@Override
	public void refresh() {

	}

	@Override
	public void setEnabledUpdateFrom2D(boolean flag) {
	}

	@Override
	public void setEnabledUpdateFrom3D(boolean flag) {
	}

	@Override
	public void setActive(boolean activate) {
		// only every other call repositions and shows the frame
		int active=activeCount++%2;
		// Calls 0, 2, 4 and so on act, and calls 1, 3 and so on are ignored whatever activate is,
		// so the frame takes the shared sketcher frame's size and position before being shown or
		// hidden.
		if(active==0){
			StructureSketcherFrame frame = StructureSketcherFrame.getInstance();
			Dimension size = frame.getSize();
			Point loc = frame.getLocation();
			ChemDrawFrame.getInstance().setLocation(loc);
			ChemDrawFrame.getInstance().setSize(size);
	
			ChemDrawFrame.getInstance().setVisible(activate);
		}
		
	}

	@Override
	public void writeAsMOL(OutputStream stream) throws IOException {
		
	}

	@Override
	public BufferedImage getBufferedImage(int width, int height) {
		return null;
	}

	@Override
	public void focusGained(FocusEvent e) {
		
	}

	@Override
	public void focusLost(FocusEvent e) {
		
	}

	private boolean checkNewModelFromSketch() {
		
		// Before any dialog has been shown the field is still 0, so a new window is chosen, and a
		// dialog result of 0 means the same.
		if (WELVITIXPreferences.getShowNewWindowDialog()) {
			NewModelFromSketchDialog dialog = new NewModelFromSketchDialog(
					Workspace.getInstance().getMainFrame());
			dialog.setVisible(true);
			newModelFromSketch = dialog.getResult();
		}
		// the last dialog result is reused when the dialog is not shown
		return newModelFromSketch== 0;
	}

	
}
