/*
 * Pastes a molecule into the active 3D window's chemical sample, centred on the middle of the
 * view, and records the paste for undo. The source is the workspace clip sample. Only when that is
 * null and the product is not in demo mode is the system clipboard read as text. That text is
 * tried first as SMILES through RDKit, then against each clipboard-accepted file format in turn
 * until one yields atoms. A full copy of the sample is stored in m_copyForUndo before pasting and
 * handed to a WorkspaceUndoableEdit, and any RDKit failure message is shown after the paste step.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MoleculeReader;
import com.commonplatform.dataio.RDKitToolkit;
import com.commonplatform.dataio.XYZReader;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

public class W3DEditPasteAction extends WorkspaceUndoableAction
{    
    private static final long serialVersionUID = 1L;

    /**
     * ChemicalSample copy for undo.
     */
    private ChemicalSample m_copyForUndo;
    
    public W3DEditPasteAction(WorkspaceMainFrame parentWindow,
            String labelKey, String iconName, String iconPressedName, String tooltipKey,
            char accelerator)
    {
        super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey,
                accelerator);
        setDisableWhenLocked( true );
    }
	
    /**
     * Clears the undo snapshot before the base teardown, so the action keeps no reference to a
     * sample copy.
     */
    public void destroy()
    {
        m_copyForUndo = null;
        super.destroyCACheAction();
    }
	
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um)
        throws Exception
    {
        // A write-locked sample is left unchanged and no message is shown.
        if ( chemicalSample.isWriteLocked() )
        {
            return;
        }
        MDIChildWindow activeChildWindow = m_parentWindow.getActiveChildWindow();
        // Pasting happens only in a Workspace3DChildWindow; with any other active child window, or
        // none, the action does nothing.
        if (activeChildWindow != null && activeChildWindow instanceof Workspace3DChildWindow)
        {
            ChemicalSample clipSample = Workspace.getClipSample();
            // Stays null unless RDKit reports a failed molecule creation or a failed 3D step for
            // the clipboard text.
            String importMessage = null;
            if (clipSample == null && !WELVITIXLicense.isDemoMode()) {
                // The system clipboard is not read in demo mode
                Clipboard  clipboard  = Toolkit.getDefaultToolkit().getSystemClipboard();
                // Maps the native MDLCT clipboard format to a molfile flavor on the default flavor
                // map; the read below still uses only the string flavor.
                DataFlavor df         = new DataFlavor( "chemical/x-mdl-molfile; class=java.io.InputStream");
                SystemFlavorMap flavorMap = (SystemFlavorMap)SystemFlavorMap.getDefaultFlavorMap();
                flavorMap.addFlavorForUnencodedNative("MDLCT", df);
                Transferable content = clipboard.getContents( null);
                if ( content != null && content.isDataFlavorSupported( DataFlavor.stringFlavor) )
                {
                    String text = (String)content.getTransferData(DataFlavor.stringFlavor);
                    // Trimming removes surrounding whitespace and line breaks before the
                    // single-line check and the readers see the text.
                    text = text.trim();

                    // The SMILES attempt runs only when readSingleLine returns a value; otherwise
                    // only the file-format readers below are tried.
                    Optional<String> singleLine = RDKitToolkit.readSingleLine(text);
                    if (singleLine.isPresent()) {
                        try {
                            RDKitToolkit.Result result = RDKitToolkit.smilesToMOL(text, RDKitToolkit.ThreeD.FULL);
                            if (result.getMOL() != null) {
                                clipSample = RDKitToolkit.molToChemicalSample(result.getMOL());
                                // A molecule with zero atoms counts as no result, so the format
                                // loop below still gets its turn.
                                if (clipSample.getAtomCount() == 0) {
                                    clipSample = null;
                                }
                            }
                            // The message is set whether or not a MOL was produced, so a pasted
                            // structure can still be followed by this note.
                            if (result.getStatus() == RDKitToolkit.Status.FAILED_MOL_CREATION || result.getStatus() == RDKitToolkit.Status.FAILED_3D) {
                                importMessage = result.getStatus().getMessage(text);
                            }
                        } catch (Exception e1) {
                            // Not valid SMILES, do nothing
                        }
                    }

                    // Formats are tried in the order of Workspace.CLIPBOARD_ACCEPTED_FORMATS. The
                    // check at the top of the loop skips every format once SMILES or an earlier
                    // reader has produced a sample.
                    for (CACheFileType acceptedFileType : Workspace.CLIPBOARD_ACCEPTED_FORMATS)
                    {
                        if (clipSample != null) {
                            break;
                        }
                        try
                        {
                            // A new stream is built for each format because a reader consumes the
                            // stream it is given.
                            ByteArrayInputStream is = new ByteArrayInputStream(text.getBytes("US-ASCII"));
                            MoleculeReader reader = InstalledFormats.getMoleculeReader(acceptedFileType);                            
                            clipSample = reader.read(is, "in-memory", null);
                            if (clipSample != null && clipSample.getAtomCount() > 0) {
                                if (reader instanceof XYZReader) {
                                    // XYZ data carries coordinates but no bonds, so bonds are
                                    // inferred before the sample is pasted.
                                    Beautifier.beautifyBonds(clipSample);
                                }                                
                                break;
                            }
                            // A null or atom-less result is reset to null and the loop moves on; a
                            // CACheException from a reader also moves on to the next format.
                            clipSample = null;
                        }
                        catch (CACheException ce)
                        {
                            // ignore
                        }
                    }
                }
            }
            // clipSample is still null here when nothing on either clipboard parsed; nothing is
            // pasted, but a pending importMessage is still shown.
            if (clipSample != null)
            {
                Util.setWaitCursor( m_parentWindow, true );
                Workspace3DChildWindow activeWindow = (Workspace3DChildWindow)activeChildWindow;
                // The snapshot is taken before paste, so the undo edit restores the sample exactly
                // as it was.
                m_copyForUndo = CACheUndoManager.copyAll( chemicalSample );
                // The centre is in window pixels; an 800x600 window gives (400, 300). It is turned
                // into world coordinates through this window's view settings, using AWT's downward
                // y axis.
                Point screenCenter = new Point( activeWindow.getWidth() / 2, activeWindow.getHeight() / 2 );
                ViewSettings targetViewSettings = chemicalSample.getViewSettings( activeWindow.getWindowPartRef() );
                double[] screenCenterCartCoords = targetViewSettings.getWorldCoordinatesFromPoint(screenCenter,
                        ViewSettings.ScreenYStyle.AWT);
                // For example, if the view centre maps to (1, 2, 3) and the clip sample's selected
                // atoms centre at (0.5, 0, -1), the offset is (0.5, 2, 4). That offset moves the
                // pasted atoms so their centre lands on the view centre.
                double[] clipCenterCartCoords = clipSample.getCenterOfSelectedAtoms();
                //offset = screenCenterCartCoords - clipCenterCartCoords
                double[] offset = { screenCenterCartCoords[0] - clipCenterCartCoords[0],
                        screenCenterCartCoords[1] - clipCenterCartCoords[1],
                        screenCenterCartCoords[2] - clipCenterCartCoords[2] };
                
                chemicalSample.paste(m_chemicalSampleWindow.getWindowPartRef(), clipSample, offset );
                // After the paste, the render caches are marked stale and the document is flagged
                // modified so the view redraws and the change can be saved.
                chemicalSample.setNeedsNewVerticesAndVisibleCaches( true );
                chemicalSample.setIsModified( true, "SAMPLE_MODIFIED");
                if( m_chemicalSampleWindow instanceof Workspace3DChildWindow)
                {
                    ((Workspace3DChildWindow)m_chemicalSampleWindow).centerInWindow();
                }
                // The edit carries the pre-paste snapshot and the action label, so the undo
                // manager records the whole paste as one step.
                um.undoableEditHappened( new UndoableEditEvent( e.getSource(),
                        new WorkspaceUndoableEdit( m_copyForUndo, super.getLabel(),
                                m_chemicalSampleWindow ) ) );
            }
            // This note appears even when a file-format reader supplied the structure after the
            // SMILES conversion failed.
            if (importMessage != null) {
                JOptionPane.showMessageDialog(m_parentWindow, importMessage, this.getLabel(), JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
}
