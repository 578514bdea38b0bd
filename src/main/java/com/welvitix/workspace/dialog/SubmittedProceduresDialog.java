/*
 * Lists submitted calculation procedures from ProcedureList and lets the user stop one, bring its
 * status window forward, refresh the state of detached ones from their server, or retrieve their
 * results. The list model is the ProcedureList instance, filtered by the constructor arguments.
 * enableButtons keeps the action buttons in step with the selected procedure's state after each
 * selection change and after a status check. Stopping and retrieving go through
 * ProcedureDispatcher. Checking queries the server's remote calculation manager, registering one
 * with the dispatcher when it has none for that server, and then matches local detached procedures
 * against the remote job states.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.iplugin.IRemoteCalculationManager;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.StateDate;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureList;
import com.welvitix.procedure.RemoteCalculationManagerFactory;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.ProcedureStatusView;
import com.welvitix.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This dialog box lists the submitted procedures.
 */
public class SubmittedProceduresDialog extends JDialog {

    private static final long serialVersionUID = -1649523781570493814L;

    private ProcedureList m_procedureModel;
    /**
     * Single-selection view over m_procedureModel; every handler casts its selected value to
     * CACheProcedure.
     */
    private JList m_procedureList;
    /**
     * Holds this dialog so that the Stop handler, an anonymous listener, can center the stop-mode
     * dialog on it.
     */
    private JDialog instance;

    private static Logger m_log = LogManager.getLogger(SubmittedProceduresDialog.class);

    private JButton m_buttonCheck;
    private JButton m_buttonRetrieve;
    private JButton m_buttonStop;
    private JButton m_buttonDetails;

    public SubmittedProceduresDialog(JFrame frame, int filterBy, String filterValue) {
        super(frame);

        setSize(800, 250);
        instance=this;
        m_procedureModel = ProcedureList.getInstance();
        try {
            // A failure to apply the filter is only logged; the dialog is still built over the
            // model.
            m_procedureModel.setFilterBy(filterBy, filterValue);
        } catch (CACheException e) {
            m_log.error("Could not set filter parameters: " + e.getMessage());
        }
        m_procedureList = new JList(m_procedureModel);
        m_procedureList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Every selection change re-evaluates which actions apply to the newly selected procedure.
        m_procedureList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                enableButtons();
            }
        });

        JScrollPane jsp = new JScrollPane(m_procedureList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        ButtonPanel buttons = new ButtonPanel(6, 1, 3);
        buttons.setBorder(new EmptyBorder(15, 15, 15, 15));

        JButton close = new JButton(ResourceManager.getResource("BUTTON_CLOSE"));
        close.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // Check the state of the selected procedure
        m_buttonCheck = new JButton(ResourceManager.getResource("BUTTON_CHECK"));
        m_buttonCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkDetached();
            }
        });

        m_buttonRetrieve = new JButton(ResourceManager.getResource("BUTTON_RETRIEVE"));
        m_buttonRetrieve.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                retrieve();
            }
        });

        m_buttonDetails = new JButton(ResourceManager.getResource("DETAILS"));
        m_buttonDetails.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CACheProcedure proc = (CACheProcedure) m_procedureList.getSelectedValue();
                if(proc != null) {
                    // Status views are found among the procedure's listeners. Each one whose
                    // window is still open is restored from an icon, shown and raised, and closed
                    // windows are skipped.
                    ArrayList listeners = proc.getProcedureListeners();
                    boolean displayed = false;
                    for (Object listener : listeners) {
                        if (listener instanceof ProcedureStatusView) {
                            MDIChildWindow statusWindow = ((ProcedureStatusView) listener).getWindow();
                            if (statusWindow.isClosed())
                                continue;
                            if (statusWindow.isIcon()) {
                                statusWindow.deiconify();
                            }
                            statusWindow.setVisible(true);
                            statusWindow.toFront();
                            displayed = true;
                        }
                    }
                    // The dialog closes only when at least one status window was shown; otherwise
                    // it stays open and shows a message.
                    if (!displayed) {
                        JOptionPane.showMessageDialog(SubmittedProceduresDialog.this,
                                ResourceManager
                                        .getResource("DETAILS_NOT_AVAILABLE"));
                    } else {
                        dispose();
                    }
                }
            }
        });

        m_buttonStop = new JButton(ResourceManager.getResource("STOP"));
        m_buttonStop.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                CACheProcedure proc = (CACheProcedure) m_procedureList
                        .getSelectedValue();
                // A running procedure gets the stop-mode choice: mode 1 kills it and discards
                // files, 2 kills it and returns files, and 3 stops it and returns files.
                // Cancelling the choice leaves the procedure untouched.
                if(proc.getState() == ProcedureState.STARTED) {
                    // Pop up a dialog, allow to choose the way the procedure gets stopped:
                    StopProcedureDialog stop = new StopProcedureDialog();
                    stop.setLocationRelativeTo(instance);
                    stop.setVisible(true);
                    if(!stop.isCancelled()) {

                        if (proc != null) {
                            switch (stop.getStopSelectedMode()) {
                                case 1:
                                    ProcedureDispatcher.getInstance().terminateProcedure(proc, IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES);
                                    break;
                                case 2:
                                    ProcedureDispatcher.getInstance().terminateProcedure(proc, IComputeEngine.TerminateMethod.KILL_AND_RETURN_FILES);
                                    break;
                                case 3:
                                    ProcedureDispatcher.getInstance().terminateProcedure(proc, IComputeEngine.TerminateMethod.STOP_AND_RETURN_FILES);
                                    break;
                            }
                        }
                    }
                }
                else
                {
                    // Not in the started state, stop it abruptly
                    ProcedureDispatcher.getInstance().terminateProcedure(proc, IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES);

                }
            }
        });



        buttons.addButton(m_buttonStop);
        buttons.addButton(m_buttonDetails);
        buttons.addButton(m_buttonCheck);
        buttons.addButton(m_buttonRetrieve);
        buttons.addButton(close);
        // Pressing Enter closes the dialog.
        getRootPane().setDefaultButton(close);

        getContentPane().add(jsp, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.EAST);

        // Selects the first procedure, if there is one, and sets the buttons for it; with an empty
        // list only Close stays usable.
        m_procedureList.setSelectedIndex(0);
        enableButtons();

        setLocationRelativeTo(frame);
    }

    private void enableButtons() {
        CACheProcedure proc = (CACheProcedure) m_procedureList
                .getSelectedValue();

        // All state-dependent buttons are reset first, so a null selection leaves them disabled.
        m_buttonStop.setEnabled(false);
        m_buttonCheck.setEnabled(false);
        m_buttonRetrieve.setEnabled(false);

        if (proc != null) {
            // Stop is offered for any procedure not yet done; Check and Retrieve only for a
            // DETACHED one; Details for any selection.
            m_buttonStop.setEnabled(!proc.getState().isDone());
            m_buttonCheck.setEnabled(proc.getState() == ProcedureState.DETACHED);
            m_buttonRetrieve
                    .setEnabled(proc.getState() == ProcedureState.DETACHED);
        }
        m_buttonDetails.setEnabled(proc != null);
    }

    private void checkDetached() {
        CACheProcedure selectedProc = (CACheProcedure) m_procedureList
                .getSelectedValue();

        if (selectedProc == null)
            return;

        Map<String, StateDate> stateMap = null;

        try {
            // If the dispatcher already has a manager for the server, the dispatcher is asked for
            // the status. Otherwise a manager is created for the server, queried directly and then
            // registered, so later calls take the first branch.
            if (ProcedureDispatcher.getInstance().isRemoteManagerAvailable(
                    selectedProc.getServer())) {
                stateMap = ProcedureDispatcher.getInstance()
                        .getProcedureStatus(selectedProc.getUserName(),
                                selectedProc.getServer());
            } else {
                IRemoteCalculationManager rcm = RemoteCalculationManagerFactory
                        .get(selectedProc.getServer());
                stateMap = rcm.getJobsStatus(selectedProc.getUserName());
                ProcedureDispatcher.getInstance().addRemote(
                        selectedProc.getServer(), rcm);
            }
        } catch (RemoteException re) {
            // A remote failure is reported to the user and leaves stateMap null, which skips all
            // of the matching below.
            JOptionPane.showMessageDialog(this,
                    ResourceManager.getResource("SERVER_UNAVAILABLE") + " "
                            + selectedProc.getServer() + " " + re.getMessage());
        }
        if (stateMap != null) {
            // Matches by procedure ID. detachedSet begins with every local detached procedure for
            // this user and server. Each one found remotely gets its remote state and is removed
            // from both the set and stateMap. For example, with local A and B and remote A and C,
            // A is updated, B stays in the set as unknown to the server, and C stays in the map
            // and is logged as one unmatched task.
            ArrayList<CACheProcedure> detachedProcs = m_procedureModel
                    .getDetachedProcedures(selectedProc.getUserName(),
                            selectedProc.getServer());
            HashSet<CACheProcedure> detachedSet = new HashSet<CACheProcedure>();
            detachedSet.addAll(detachedProcs);
            for (CACheProcedure detachedProc : detachedProcs) {
                StateDate state = stateMap.get(detachedProc.getID());
                if (state != null) {
                    detachedProc.setRemoteState(state);
                    detachedSet.remove(detachedProc);
                    stateMap.remove(detachedProc.getID());
                }
            }
            if (stateMap.size() > 0) { // not-matched remote procedures
                m_log.error(stateMap.size()
                        + " tasks non-matched locally detected on "
                        + selectedProc.getServer());
            }
            m_procedureList.repaint();
            // If the selected procedure is one the server no longer knows, the user may remove it
            // from the local list.
            if (detachedSet.contains(selectedProc)) {
                StringBuffer message = new StringBuffer();
                message.append(ResourceManager.getResource("DEAF_TASK"));
                message.append('\n').append(selectedProc.toString());
                int reply = JOptionPane.showConfirmDialog(this,
                        message.toString(),
                        ResourceManager.getResource("DEAF_TASK_TITLE"),
                        JOptionPane.YES_NO_OPTION);
                if (reply == JOptionPane.YES_OPTION) {
                    m_procedureModel.removeProcedure(selectedProc);
                    m_procedureList.repaint();
                }
            }

            // Serialize modified list
            m_procedureModel.serializeRemoteProcedures();
            // The buttons are refreshed because the selected procedure's state, or the selection
            // itself, may have changed.
            enableButtons();
        }

    }

    private void retrieve() {
        CACheProcedure proc = (CACheProcedure) m_procedureList
                .getSelectedValue();
        if (proc == null)
            return;
        // Makes sure the dispatcher has a remote manager for the procedure's server before the
        // results are retrieved.
        if (!ProcedureDispatcher.getInstance().isRemoteManagerAvailable(
                proc.getServer())) {
            IRemoteCalculationManager rcm = RemoteCalculationManagerFactory
                    .get(proc.getServer());
            ProcedureDispatcher.getInstance().addRemote(proc.getServer(), rcm);
        }

        // The sample to reopen is the main input file inside the procedure's output directory.
        File sampleFile = new File(proc.getOutDir(), proc.getMainInputFileName());
        if (sampleFile.exists()) {
            Workspace.getInstance().openChemicalSampleInThread(sampleFile.getAbsolutePath());
            View activeView = Workspace.getInstance().getActiveView();
            // Retrieval is dispatched only when the view active after opening is a chemical sample
            // view, and the dialog then closes; otherwise an internal error is shown and the
            // dialog stays open.
            if (activeView instanceof ChemicalSampleView) {
                ((ChemicalSampleView)activeView).getWindow();
                ProcedureDispatcher.getInstance().retrieve(proc);
                dispose();
            } else {
                JOptionPane.showMessageDialog(this,
                        ResourceManager.getResource("INTERNAL_ERROR"),
                        ResourceManager.getResource("ERROR_TITLE_KEY"),
                        JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // The output directory no longer holds the sample, so the error shows the full
            // expected path.
            JOptionPane.showMessageDialog(this,
                    ResourceManager.getResource("DETACHED_CS_DISAPPEARED") + "\n" + sampleFile.getAbsolutePath(),
                    ResourceManager.getResource("ERROR_TITLE_KEY"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

}
