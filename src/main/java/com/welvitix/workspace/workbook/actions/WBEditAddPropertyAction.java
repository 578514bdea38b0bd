/*
 * Adds properties the user picks to the sample part on a workbook window's active sheet, and
 * records the change as one undoable edit. actionPerformed opens a property chooser for that part
 * and, once the user confirms, snapshots the whole chemical sample. It then builds each chosen
 * property from its data dictionary header, adds it to the part, and notifies the shared
 * container, the sample's tables and the sheet so the views refresh. The snapshot goes to the
 * workspace undo manager inside a WorkspaceUndoableEdit. Errors are logged and shown in a modal
 * message over the main frame.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.SamplePropertyChooser;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.SamplePropertyFactory;
import com.welvitix.chemicalsample.SamplePropertyHeader;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemicalSampleSwapEvent;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.workbook.SamplePartSheet;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The WBEditAddPropertyAction class handles adding properties to sample parts.
 */
public class WBEditAddPropertyAction extends UndoableCACheAction
{
    /** Logging for this class. **/
    private static Logger m_log = LogManager.getLogger(WBEditAddPropertyAction.class);

    /** The parent window. */
    private WorkbookWindow m_parentWindow;
    
    /** Copy of the ChemicalSample for undo purposes. */
    private ChemicalSample m_copyForUndo;
    
    /** The shared sample container. **/
    private ChemSampSharedContainer m_container;
    
    /**
     * The Constructor.
     *
     * @param parentWindow   The parent window.
     * @param labelKey       The key for the action's label.
     * @param tooltipKey     The key for the action's tool tip.
     */
    public WBEditAddPropertyAction(WorkbookWindow parentWindow, String labelKey, String tooltipKey)
    {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
        // The container is read once, here, from the window's document, so the window must already
        // have a document when the action is built.
        m_container = m_parentWindow.getDocument().getChemSampSharedContainer();
        // The action is disabled while the workspace is locked, since it changes the sample.
        setDisableWhenLocked(true);
    }
    
    /**
     * Releases the references held by this action.
     */
    public void destroy()
    {
        m_parentWindow = null;
        m_copyForUndo = null;
        m_container = null;
        // The fields are cleared before the base class releases its own state; actionPerformed
        // dereferences m_parentWindow, so it must not run after this.
        super.destroyCACheAction();
    }
    
    public void actionPerformed(ActionEvent e)
    {
        m_log.trace("actionPerformed() --> Start");
        
        CACheUndoManager um = Workspace.getInstance().getUndoManager();
        
        try
        {
            // Get the table.
            SamplePartSheet samplePartSheet = (SamplePartSheet) m_parentWindow.getActiveTable();
            
            // Get the selected Sample Part.
            SamplePart samplePart = samplePartSheet.getSamplePart();
            
            // Dialog to allow the user to select properties.
            SamplePropertyChooser dialog = 
                new SamplePropertyChooser(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("WORKBOOK_EDIT_ADD_PROPERTY"), samplePart);
            dialog.setSize(500, 460);
            dialog.setLocationRelativeTo(m_parentWindow);
            // The following lines read the chooser's result, so they rely on setVisible returning
            // only after the user has closed the dialog.
            dialog.setVisible(true);
            
            // On cancel, nothing is copied, changed or recorded for undo.
            if  (!dialog.cancelled())
            {
                // Get the chemical sample for undo purposes.
                ChemicalSample chemsamp = m_parentWindow.getChemicalSample();
                // The snapshot is taken before any property is added, so undo restores the sample
                // as it was before the whole batch rather than one property at a time.
                m_copyForUndo = CACheUndoManager.copyAll(chemsamp);
                
                // Loop though the selected properties.
                String[] selectedProperties = dialog.getSelectedEntries();
                // An empty selection skips the loop, but the refresh events and the undo entry
                // below still happen.
                for (int i=0; i<selectedProperties.length; ++i)
                {
                    // Each selected entry is a key into the data dictionary, which gives the
                    // header the factory needs to build a property for this part.
                    SamplePropertyHeader samplePropertyHeader = DataDictionary.getInstance().getSamplePropertyHeader(selectedProperties[i]);
                    
                    SampleProperty sampleProperty = SamplePropertyFactory.createProperty(samplePropertyHeader, samplePart);
                    
                    samplePart.addProperty(sampleProperty);
                }
                
                // Notify the container that the chemical sample has changed.
                m_container.fireChemicalSampleSwap(new ChemicalSampleSwapEvent(m_container));
                
                // The sample's tables are refreshed after the container swap event, so they show
                // the added properties.
                chemsamp.fireAllTablesDataChanged();
                
                if  (samplePartSheet != null)
                {
                    JTable samplePropertiesTable = samplePartSheet.getSamplePropertiesTable();
                    
                    if  (samplePropertiesTable != null)
                    {
                        // The sheet is told its properties table model changed, so it can update
                        // itself.
                        samplePartSheet.tableChanged(new TableModelEvent(samplePropertiesTable.getModel()));
                        
                        // The properties table then gets its own event, with the sample part as
                        // the source model.
                        samplePropertiesTable.tableChanged(new TableModelEvent(samplePart));
                    }
                }
                
                // Add the edit to the undo manager.
                um.undoableEditHappened(new UndoableEditEvent(e.getSource(), 
                                                              new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_parentWindow)));
            }
        }
        catch (CACheException cre)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            // A CACheException shows its own modal; any other exception is shown through
            // JOptionPane using its message.
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        catch (Exception cee)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
                                          cee.getMessage(),
                                          ResourceManager.getResource("ERROR_TITLE_KEY"),
                                          JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            try
            {
                // The snapshot reference is dropped whether the action succeeded, failed or was
                // cancelled, so it lasts only for one call.
                m_copyForUndo = null;
            }
            catch (CACheException cre)
            {
                m_log.error("actionPerformed() --> Caught an exception trying to recover from failed action: ", cre);
                cre.showErrorModal(Workspace.getInstance().getMainFrame());
            }
        }
        m_log.trace("actionPerformed() --> End");
    }
}
