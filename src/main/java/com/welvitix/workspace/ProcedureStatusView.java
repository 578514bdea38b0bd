/*
 * Shows the live status of one submitted computation in a child window and turns the procedure's
 * listener callbacks into screen updates. setProcedure must be called before initialize, because
 * every panel builder reads the procedure. Output lines go through addLine, which routes them by
 * prefix to the task name, task status or details log. A background animator fills the details
 * area while the job is being submitted. Coordinate updates are buffered until a null batch
 * applies them to the open sample. Closing the window detaches a remote running job instead of
 * abandoning it.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.GriddedPanelView;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.CalculatedProperties;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.CACheApplication;
import com.welvitix.KnownProcedures;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.jfreeproxy.EnergyPanel;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedureListener;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.dialog.CACheGUIProcedure;
import com.welvitix.workspace.dialog.DockProcedure;
import com.welvitix.workspace.dialog.GAMESSProcedure;
import com.welvitix.workspace.dialog.LAMMPSProcedure;
import com.welvitix.workspace.dialog.MDRestartProcedure;
import com.welvitix.workspace.dialog.MOGInputProcedure;
import com.welvitix.workspace.dialog.PhaseProcedure;
import com.welvitix.workspace.dialog.QuantumESPRESSOProcedure;
import com.welvitix.workspace.dialog.StopProcedureDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentException;

public class ProcedureStatusView
    extends GriddedPanelView
    implements CACheProcedureListener
{
    protected static Logger        m_log           = LogManager.getLogger(ProcedureStatusView.class);
    /**
     * The procedure shown here; listener callbacks and button actions all read it, and the retry
     * action replaces it with a fresh copy.
     */
    private CACheProcedure         m_Procedure;
    private static final Dimension m_dateDim       = new Dimension(150, 25);
    private static final Dimension m_standardField = new Dimension(180, 25);
    private static final Dimension m_summaryField  = new Dimension(450, 25);
    /**
     * A run of spaces so the summary and state labels start with some width before any text
     * arrives.
     */
    private static final String    m_defaultText   = "               ";

    private JLabel                 m_taskName;
    private JLabel                 m_taskStatus;
    private JTextArea              m_details;
    private JLabel                 m_submitDate;
    private JLabel                 m_startTime;
    private JLabel                 m_state;
    private JButton                m_stop;
    private JButton                m_retry;
    /**
     * Progress dialog for output downloads, created on the first partial progress report and
     * disposed when the transfer completes or the procedure fails.
     */
    private OutputTransferDialog   fileDownloadProgressMonitor;
    /**
     * Makes sure cancelDownload is requested at most once per dialog, since progress callbacks
     * keep arriving after the user cancels.
     */
    private boolean                cancelDownloadCalled;
    private Document               document;
    /**
     * Atom coordinates buffered by atom part ID until a null batch tells updatedCoordinates to
     * write them to the sample; a later batch overwrites an earlier value for the same ID.
     */
    private Map<Integer, double[]> updatedCoordinates;
    private EnergyScanner          energyScanner;
    private GriddedPanel           statusPanel;
    private JScrollPane            m_detailsScrollPane;
    /**
     * Created only at the end of initialize, after m_details exists, because its constructor
     * writes the first status message into that area.
     */
    private StatusMessageHandler   statusMessageHandler;

    public ProcedureStatusView(Document doc)
    {
        super(doc);
        document = doc;
        updatedCoordinates = new HashMap<>();
        // The scanner is handed this view so it can call back into it, and the retry action clears
        // its panel.
        energyScanner = new EnergyScanner(this);
    }

    public void setProcedure(CACheProcedure proc)
    {
        m_Procedure = proc;
    }

    public CACheProcedure getProcedure()
    {
        return m_Procedure;
    }

    /**
     * Compares by identity, so the copy made by the retry action is not the same procedure as the
     * one it replaced.
     */
    public boolean isDisplayedProcedure(CACheProcedure proc)
    {
        return m_Procedure == proc;
    }

    public void setSelectedProcedure(IndexElement proc)
    {
    }

    @Override
    public void initialize()
    {
        super.initialize();

        JPanel topLeft = createTopLeftPanel();
        JPanel topRight = createTopRightPanel();
        statusPanel = createBottomPanel();

        m_Form.addComponent(topLeft, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        m_Form.addComponent(topRight, 1, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        m_Form.addComponent(statusPanel, 2, 1, 2, 2, GridBagConstraints.WEST, GridBagConstraints.BOTH);

        // A detached procedure is being reconnected, so its submit and start dates come from the
        // recorded history rather than from live callbacks.
        if (m_Procedure != null && m_Procedure.getState() == ProcedureState.DETACHED)
        {
            Date submitDate = m_Procedure.whenHappened(ProcedureState.SUBMITTED);

            if (submitDate != null)
            {
                setSubmitDate(CACheApplication.getLongSimpleDateFormat().format(submitDate));
            }

            Date startDate = m_Procedure.whenHappened(ProcedureState.STARTED);

            if (startDate != null)
            {
                setStartDate(CACheApplication.getLongSimpleDateFormat().format(startDate));
            }
        }

        m_state.setText(m_Procedure.getStatus());

        statusMessageHandler = new StatusMessageHandler();

        DetachHandler handler = new DetachHandler();
        // Closing the frame detaches a remote running job rather than leaving it without a
        // listener.
        getWindow().addInternalFrameListener(handler);
    }

    @Override
    public MDIChildWindow getWindow()
    {
        // The cast assumes the framework always hosts this view in an MDIChildWindow.
        return (MDIChildWindow) super.getWindow();
    }

    private GriddedPanel createBottomPanel()
    {

        GriddedPanel bottom = new GriddedPanel();

        boolean doClose = WELVITIXPreferences.isCloseStatusAuto();

        // The checkbox writes straight through to the shared preference, so the change also
        // affects other status windows that call finished later.
        final JCheckBox closeAtomatically = new JCheckBox(ResourceManager.getResource("CLOSE_STATUS_AUTO"), doClose);
        closeAtomatically.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                WELVITIXPreferences.setCloseStatusAuto(closeAtomatically.isSelected());
            }
        });

        m_taskName = new JLabel(m_defaultText);

        m_taskName.setSize(m_summaryField);
        m_taskName.setHorizontalAlignment(SwingConstants.CENTER);
        m_taskName.setBorder(new BevelBorder(BevelBorder.LOWERED));

        m_taskStatus = new JLabel(m_defaultText);
        m_taskStatus.setHorizontalAlignment(SwingConstants.CENTER);
        m_taskStatus.setSize(m_summaryField);
        m_taskStatus.setBorder(new BevelBorder(BevelBorder.LOWERED));

        m_details = new JTextArea();
        m_details.setEditable(false);
        // The read-only log takes the window background so it does not look like an editable
        // field.
        m_details.setBackground(getWindow()
            .getBackground());
        m_details.setLineWrap(true);
        m_details.setWrapStyleWord(true);
        m_details.setFont(new Font("Monospaced", Font.PLAIN, 11));

        // Horizontal scrolling is off and word wrapping is on, so long output lines fold inside
        // the visible width.
        m_detailsScrollPane = new JScrollPane(m_details, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        m_detailsScrollPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
        m_detailsScrollPane.setPreferredSize(new Dimension(400, 300));

        bottom.addComponent(closeAtomatically, 1, 1, 8, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        bottom.addComponent(m_taskName, 2, 1, 8, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        bottom.addComponent(m_taskStatus, 3, 1, 8, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        // embedEnergyPanel later swaps this scroll pane for a tabbed pane in exactly this grid
        // cell (row 4, column 1, 8 by 5), so both places must use the same constraints.
        bottom.addComponent(m_detailsScrollPane, 4, 1, 8, 5, GridBagConstraints.WEST, GridBagConstraints.BOTH);

        bottom.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));

        return bottom;
    }

    private JPanel createTopRightPanel()
    {
        m_submitDate = new JLabel();
        m_submitDate.setSize(m_dateDim);
        m_submitDate.setBorder(new BevelBorder(BevelBorder.LOWERED));

        // When displaying a detached status, the start date might have
        // already happened.
        Date startDate = m_Procedure.whenHappened(ProcedureState.STARTED);
        m_startTime = new JLabel(startDate != null ? CACheApplication.getLongSimpleDateFormat().format(startDate) : "");

        m_startTime.setSize(m_dateDim);
        m_startTime.setBorder(new BevelBorder(BevelBorder.LOWERED));

        m_state = new JLabel(m_defaultText);
        m_state.setSize(m_standardField);
        m_state.setBorder(new BevelBorder(BevelBorder.LOWERED));

        // Shown as user@server, for example "alice@cluster1" when the user name is "alice" and the
        // server is "cluster1".
        JLabel server = new JLabel(m_Procedure.getUserName() + "@" + m_Procedure.getServer());
        server.setSize(m_standardField);
        server.setBorder(new BevelBorder(BevelBorder.LOWERED));

        GriddedPanel topRight = new GriddedPanel();
        topRight.addComponent(new JLabel(ResourceManager.getResource("SUBMITTED_COLON")), 1, 1, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.BOTH);
        topRight.addComponent(new JLabel(ResourceManager.getResource("STARTED_COLON")), 2, 1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.BOTH);
        topRight.addComponent(new JLabel(ResourceManager.getResource("STATE")), 3, 1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.BOTH);
        topRight.addComponent(new JLabel(ResourceManager.getResource("SERVER")), 4, 1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.BOTH);
        topRight.addComponent(m_submitDate, 1, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        topRight.addComponent(m_startTime, 2, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        topRight.addComponent(m_state, 3, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        topRight.addComponent(server, 4, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        topRight.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));

        return topRight;
    }

    private JPanel createTopLeftPanel()
    {
        // Captured so the anonymous listeners below can pass this view to add and remove listener
        // calls.
        final ProcedureStatusView thisView = this;

        GriddedPanel topleft = new GriddedPanel();

        ButtonPanel buttons = new ButtonPanel(2, 0, 2);
        m_stop = new JButton(ResourceManager.getResource("STOP"));
        m_stop.setToolTipText(ResourceManager.getResource("STOP_BUTTON_TOOLTIP"));

        m_stop.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    StopProcedureDialog stop = new StopProcedureDialog();

                    stop.setLocationRelativeTo(getWindow());

                    stop.setVisible(true);
                    if (stop.isCancelled())
                    {
                        return;
                    }

                    // Mode 1 kills the job and discards its files, mode 2 kills it and returns the
                    // files, and mode 3 stops it and returns the files. The output-return flag is
                    // set to match before the dispatcher is asked to terminate. Any other mode
                    // value does nothing.
                    switch (stop.getStopSelectedMode())
                    {
                        case 1:
                            m_Procedure.setReturnOutputFiles(false);
                            ProcedureDispatcher.getInstance().terminateProcedure(m_Procedure,
                                IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES);
                            break;
                        case 2:
                            m_Procedure.setReturnOutputFiles(true);
                            ProcedureDispatcher.getInstance().terminateProcedure(m_Procedure,
                                IComputeEngine.TerminateMethod.KILL_AND_RETURN_FILES);
                            break;
                        case 3:
                            m_Procedure.setReturnOutputFiles(true);
                            ProcedureDispatcher.getInstance().terminateProcedure(m_Procedure,
                                IComputeEngine.TerminateMethod.STOP_AND_RETURN_FILES);
                            break;
                    }
                }
                catch (Exception ex)
                {
                    // Any failure while stopping is logged and shown to the user, so the view
                    // stays open.
                    m_log.error(ex.toString());
                    JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        m_retry = new JButton(ResourceManager.getResource("RETRY"));

        // Retry stays disabled until setButtonsEnabled sees a finished state.
        m_retry.setEnabled(false);
        m_retry.setToolTipText(ResourceManager.getResource("RETRY_BUTTON_TOOLTIP"));

        m_retry.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Retry swaps in a copy of the procedure. The old one loses both listeners
                    // before the copy gets them, so callbacks from the old run no longer reach
                    // this view or the table. The copy is registered with the table before it is
                    // run.
                    energyScanner.clearPanel();
                    m_Procedure.removeProcedureListener(thisView);
                    m_Procedure.removeProcedureListener(ProcedureTableModel.getInstance());
                    m_Procedure = duplicate(m_Procedure);
                    m_Procedure.addProcedureListener(thisView);
                    m_Procedure.addProcedureListener(ProcedureTableModel.getInstance());
                    ProcedureTableModel.getInstance().registerProcedure(m_Procedure);
                    ProcedureDispatcher.getInstance().runProcedure(m_Procedure, true);
                }
                catch (IOException ioe)
                {
                    // Both checked exceptions can only come from duplicate, which rebuilds the
                    // procedure from its parameters.
                    JOptionPane.showMessageDialog(thisView.getWindow(), ioe.getLocalizedMessage(),
                        ResourceManager.getResource("RETRY_ERROR"), JOptionPane.ERROR_MESSAGE);
                }
                catch (DocumentException de)
                {
                    JOptionPane.showMessageDialog(thisView.getWindow(), de.getLocalizedMessage(),
                        ResourceManager.getResource("RETRY_ERROR"), JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        buttons.addButton(m_stop);
        buttons.addButton(m_retry);

        JLabel input = new JLabel(ResourceManager.getResource("INPUT_LIST"));
        JTextArea inputArea = new JTextArea();
        inputArea.setEditable(false);
        inputArea.setBackground(getWindow()
            .getBackground());

        JScrollPane jsp = new JScrollPane(inputArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jsp.setBorder(new BevelBorder(BevelBorder.LOWERED));
        jsp.setMinimumSize(new Dimension(200, 60));

        // The list holds just the procedure's single chemical sample name, so the text shows one
        // "ChemicalSample: <name>" line.
        String[] inputs = new String[]{ m_Procedure.getChemicalSampleName() };

        StringBuffer inputText = new StringBuffer();
        for (int i = 0; i < inputs.length; i++)
        {
            inputText.append("ChemicalSample: ")
                .append(inputs[i])
                .append("\n");
        }

        inputArea.setText(inputText.toString());

        topleft.addComponent(buttons, 1, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        topleft.addComponent(input, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        topleft.addComponent(jsp, 3, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        topleft.setBorder(new EmptyBorder(5, 5, 5, 5));

        return topleft;
    }

    private void setButtonsEnabled()
    {
        // Stop and Retry are always opposite: Stop works while the state is not done, and Retry
        // only once it is.
        m_stop.setEnabled(!m_Procedure.getState()
            .isDone());
        m_retry.setEnabled(m_Procedure.getState()
            .isDone());
    }

    public void addLine(String newLine)
    {
        // Null or empty lines are dropped and leave every label unchanged.
        if ((newLine == null) || (newLine.length() == 0))
        {
            return;
        }

        int length = m_details.getDocument()
            .getLength();

        // A three-character prefix picks the target. "[1]" sets the task name (trimmed), "[2]"
        // sets the task status, and "[3]" or "[4]" append to the log with the prefix removed. For
        // example "[2]Optimizing" shows "Optimizing" as the status. Lines without a prefix go to
        // the log whole.
        if ((newLine.startsWith("[3]")) || (newLine.startsWith("[4]")))
        {
            // When the log is empty, a leading blank line is added before the first entry.
            if (length == 0)
            {
                m_details.append("\n");
            }

            m_details.append(newLine.substring(3) + "\n");
            // Moving the caret to the end keeps the newest line scrolled into view.
            m_details.setCaretPosition(m_details.getDocument()
                .getLength());
        }
        else if (newLine.startsWith("[2]"))
        {
            m_taskStatus.setText(newLine.substring(3));
        }
        else if (newLine.startsWith("[1]"))
        {
            m_taskName.setText(newLine.substring(3)
                .trim());
        }
        else
        {
            if (length == 0)
            {
                m_details.append("\n");
            }

            m_details.append(newLine + "\n");
            m_details.setCaretPosition(m_details.getDocument()
                .getLength());
        }
    }

    public void setState(String s)
    {
        m_state.setText(s);
    }

    public void setSubmitDate(String time)
    {
        m_submitDate.setText(time);
    }

    public void setStartDate(String time)
    {
        m_startTime.setText(time);
    }

    public void procedureSubmitted(CACheProcedure proc)
    {
        setState(proc.getStatus());
        // lock the chemical sample from being save as procedure is running.
        if (proc != null)
        {
            String csPath = proc.getChemicalSamplePath();

            // The write lock only applies if the sample is open in the workspace; a sample that is
            // not open is left alone.
            ChemicalSampleDocument document = Workspace.getInstance()
                .getOpenChemicalSampleDocument(csPath);

            if (document != null)
            {
                document.getChemicalSample()
                    .setWriteLocked(true);
            }
        }

        setButtonsEnabled();

        Date submittedDate = proc.whenHappened(ProcedureState.SUBMITTED);
        // An empty string clears the label when no submit time was recorded.
        setSubmitDate(submittedDate != null ? CACheApplication.getLongSimpleDateFormat().format(submittedDate) : "");
    }

    public void procedureCancelled(CACheProcedure proc)
    {
        setState(proc.getStatus());

        String chemicalSamplePath = proc.getChemicalSamplePath();

        ChemicalSampleDocument document = Workspace.getInstance()
            .getOpenChemicalSampleDocument(chemicalSamplePath);

        if (document != null)
        {
            // Cancelling releases the write lock taken in procedureSubmitted, so the open sample
            // can be saved again.
            document.getChemicalSample()
                .setWriteLocked(false);
        }

        setButtonsEnabled();
    }

    public void procedureStarted(CACheProcedure proc)
    {
        Date startDate = proc.whenHappened(ProcedureState.STARTED);
        setStartDate(startDate != null ? CACheApplication.getLongSimpleDateFormat().format(startDate) : "");

        setButtonsEnabled();
    }

    public void updateChemicalSample(CACheProcedure proc, String sampleFrom, boolean closeAfterImport, boolean fullImport)
    {
    }

    public void statusChanged(CACheProcedure obj)
    {
        // Any status change stops the submission animation and replaces its text; see
        // StatusMessageHandler.update.
        statusMessageHandler.update();
        setState(obj.getStatus());
    }

    @Override
    public void handleOutput(String s)
    {
        // The first output line also ends the submission animation before the line is routed and
        // scanned for energy values.
        statusMessageHandler.update();
        addLine(s);
        energyScanner.scanForEnergy(s);
    }

    public void updatedCoordinates(Map<Integer, double[]> coordinates)
    {
        // A non-null map is only merged into the buffer. A null map is the signal to flush the
        // buffer into the sample.
        if (coordinates != null)
        {
            updatedCoordinates.putAll(coordinates);
        }
        else
        {
            if (updatedCoordinates.size() > 0)
            {
                // The view's document is expected to be a ChemicalSampleDocument; any other type
                // makes this cast throw ClassCastException.
                ChemicalSample cs = ((ChemicalSampleDocument) document).getChemicalSample();
                if (cs != null)
                {
                    Atoms atomTable = cs.getAtomsTable();

                    for (Integer atomPartID : updatedCoordinates.keySet())
                    {
                        PartRef atomRef = PartRef.getPartRef(DataDictionary.ATOMID, atomPartID);

                        // A negative index means the sample has no atom with that ID, so that
                        // entry is logged and skipped while the others are still applied.
                        int atomIndex = atomTable.IDtoIndex(atomRef);

                        if (atomIndex >= 0)
                        {
                            atomTable.setAtomXYZ(atomRef, updatedCoordinates.get(atomPartID));
                        }
                        else
                        {
                            m_log.error("Updated coordinates of a non-existing ID: " + atomPartID);
                        }
                    }

                    ((ChemicalSampleDocument) document).updateAllViews();
                }

                // The buffer is emptied even when the document has no sample, so stale coordinates
                // are not applied later.
                updatedCoordinates.clear();
            }
        }
    }

    public void propertiesCalculated(CalculatedProperties calcProperties)
    {
    }

    public void procedureFinished(CACheProcedure ex)
    {
        // finished runs first and may close the window automatically before the estimate results
        // appear.
        this.finished(ex, false);

        if (ex.getLibraryID()
            .equals(KnownProcedures.MDME.MD_ESTIMATE.getProcedureID()))
        {
            ChemicalSample cs = ((ChemicalSampleDocument) document).getChemicalSample();

            // The message file sits in a folder named after the sample path without its extension
            // plus ".io". For example "/data/water.csf" gives "/data/water.io/MD-ME.msg". The path
            // must contain a '.', or lastIndexOf returns -1 and substring throws.
            String mdmeMsgFilePath = ex.getChemicalSamplePath()
                .substring(0, ex.getChemicalSamplePath()
                    .lastIndexOf('.'))
                + ".io"
                + File.separator
                + "MD-ME.msg";
            File mdmeMsgFile = new File(mdmeMsgFilePath);

            if (mdmeMsgFile.exists())
            {
                EstimationResultsDialog dialog = new EstimationResultsDialog(Workspace.getInstance()
                    .getMainFrame(), mdmeMsgFile, cs);
                dialog.setVisible(true);
            }
            else
            {
                JOptionPane.showMessageDialog(Workspace.getInstance()
                    .getMainFrame(), ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_ERROR"),
                    ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_TITLE"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void procedureFailed(CACheProcedure proc, String reason)
    {
        // An open download dialog is dismissed and the cancel flag reset, so a later run starts
        // with no leftover progress state.
        if (fileDownloadProgressMonitor != null)
        {
            fileDownloadProgressMonitor.setVisible(false);
            fileDownloadProgressMonitor.dispose();
            fileDownloadProgressMonitor = null;
            cancelDownloadCalled = false;
        }

        // With errors set, the window never auto-closes, and the reason stays visible next to the
        // log.
        this.finished(proc, true);
        if (reason != null)
        {
            String title = ResourceManager.getResource("FAILED");
            JOptionPane.showMessageDialog(getWindow(), reason, title, JOptionPane.ERROR_MESSAGE);
        }
    }

    public void procedureDetached(CACheProcedure ex)
    {
        try
        {
            // Once the dispatcher has detached the job, this window no longer tracks it and is
            // closed.
            getWindow().setClosed(true);
        }
        catch (PropertyVetoException e)
        {
            assert (false) : "Once detached, window CAN be closed";
        }
    }

    public void outputFileDownloading(long current, long total, String fileName, int attempt, long fileCurrent, long fileTotal)
    {
        // Progress below the total keeps the dialog up. Reaching or passing it (for example
        // current 10 of total 10) closes the dialog. A completion report with no dialog open does
        // nothing.
        if (current < total)
        {
            if (fileDownloadProgressMonitor == null)
            {
                fileDownloadProgressMonitor = new OutputTransferDialog(Workspace.getInstance()
                    .getMainFrame());

                fileDownloadProgressMonitor.setVisible(true);
            }

            // After the user cancels, updates stop reaching the dialog; the flag lets later
            // callbacks skip the repeated cancel request.
            if (fileDownloadProgressMonitor.isCancelled())
            {
                if (!cancelDownloadCalled)
                {
                    cancelDownloadCalled = true;
                    ProcedureDispatcher.getInstance()
                        .cancelDownload(m_Procedure);
                }
            }
            else
            {
                fileDownloadProgressMonitor.update(current, total, fileName, attempt, fileCurrent, fileTotal);
            }
        }
        else if (fileDownloadProgressMonitor != null)
        {
            fileDownloadProgressMonitor.setVisible(false);
            fileDownloadProgressMonitor.dispose();
            fileDownloadProgressMonitor = null;
            cancelDownloadCalled = false;
        }
    }

    public void embedEnergyPanel(EnergyPanel energyPanel)
    {
        // Returns early if the chart is already inside this form, so repeated calls do not nest
        // another tabbed pane.
        if (m_Form.isAncestorOf(energyPanel.getPanel()))
        {
            return;
        }

        m_log.info("Adding energy chart");
        // The log scroll pane is taken out first, because a component can have only one parent and
        // it is re-added as the first tab.
        statusPanel.remove(m_detailsScrollPane);

        JTabbedPane statusTabbedPane = new JTabbedPane();
        statusTabbedPane.addTab("status log", m_detailsScrollPane);
        statusTabbedPane.addTab("energy chart", getEnergyComponent(energyPanel));
        // Index 1 selects the chart tab, so the chart is shown as soon as it appears.
        statusTabbedPane.setSelectedIndex(1);

        statusPanel.addComponent(statusTabbedPane, 4, 1, 8, 5, GridBagConstraints.WEST, GridBagConstraints.BOTH);

        // Revalidating the form makes the layout pick up the swapped component.
        m_Form.validate();
    }

    public static CACheProcedure duplicate(CACheProcedure source)
        throws IOException, DocumentException
    {
        CACheProcedure proc = null;

        // The first matching instanceof check wins, so for a source that is an instance of more
        // than one listed type, the order of checks decides which copy is built. Anything not
        // matched becomes a generic procedure that transfers CSF files.
        if (source instanceof MOGInputProcedure)
            proc = new MOGInputProcedure(source.getProcedureParams());
        else if (source instanceof MDRestartProcedure)
            proc = new MDRestartProcedure(source.getProcedureParams());
        else if (source instanceof LAMMPSProcedure)
            proc = new LAMMPSProcedure(source.getProcedureParams(), ((LAMMPSProcedure) source).isForceReacreateInput());
        else if (source instanceof GAMESSProcedure)
            proc = new GAMESSProcedure(source.getProcedureParams(), ((GAMESSProcedure) source).isForceReacreateInput());
        else if (source instanceof QuantumESPRESSOProcedure)
            proc = new QuantumESPRESSOProcedure(source.getProcedureParams(),
                ((QuantumESPRESSOProcedure) source).isForceReacreateInput());
        else if (source instanceof PhaseProcedure)
            proc = new PhaseProcedure(source.getProcedureParams());
        else if (source instanceof DockProcedure)
            proc = new DockProcedure(source.getProcedureParams(), ((DockProcedure) source).isPostProcessCSF());
        else
            proc = new CACheGUIProcedure(source.getProcedureParams(), IComputeEngine.TransferrableFiles.CSF);

        // Preserve any changed step-specific settings.
        for (int i = 0; i < source.getStepCount(); i++)
        {
            // Assumes the rebuilt procedure has at least as many steps as the source, since each
            // source step index is read back on the copy.
            proc.getStep(i)
                .setNumberOfRequestedProcesses(source.getStep(i)
                    .getNumberOfRequestedProcesses());
        }

        // Preserve any procedure-specific settings that were locally set.
        proc.setCreateBackup(source.isCreateBackup());
        proc.setSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS,
            source.isSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS));

        proc.setResultTransfer(source.getResultTransfer());

        proc.setSpecialRequest(CACheProcedure.SpecialRequest.DELIST_ON_FINISH,
            source.isSpecialRequest(CACheProcedure.SpecialRequest.DELIST_ON_FINISH));
        proc.setSpecialRequest(CACheProcedure.SpecialRequest.REQUEST_VISIBLE_EXPLORER,
            source.isSpecialRequest(CACheProcedure.SpecialRequest.REQUEST_VISIBLE_EXPLORER));

        return proc;
    }

    private Component getEnergyComponent(EnergyPanel energyPanel)
    {
        // MD panels get a row of data-type selectors under the chart; any other panel is returned
        // as is.
        Component energyComponent = null;

        if (energyPanel.isMD())
        {
            JPanel mdmePanel = new JPanel(new BorderLayout());
            mdmePanel.add(energyPanel.getPanel(), BorderLayout.CENTER);

            JPanel dataTypePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));

            final JRadioButton energyRadioButton = new JRadioButton("Energy", true);
            // Energy is shown selected but disabled and sits outside the button group; the other
            // four buttons exclude each other and each toggles its series on the chart.
            energyRadioButton.setEnabled(false);
            dataTypePanel.add(energyRadioButton);

            final JRadioButton tempRadioButton = new JRadioButton("Temperature", false);
            tempRadioButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    energyPanel.toggle(EnergyPanel.DataType.TEMPERATURE);
                }
            });
            dataTypePanel.add(tempRadioButton);

            final JRadioButton pressRadioButton = new JRadioButton("Pressure", false);
            pressRadioButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    energyPanel.toggle(EnergyPanel.DataType.PRESSURE);
                }
            });
            dataTypePanel.add(pressRadioButton);

            final JRadioButton volRadioButton = new JRadioButton("Volume", false);
            volRadioButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    energyPanel.toggle(EnergyPanel.DataType.VOLUME);
                }
            });
            dataTypePanel.add(volRadioButton);

            final JRadioButton densityRadioButton = new JRadioButton("Density", false);
            densityRadioButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    energyPanel.toggle(EnergyPanel.DataType.DENSITY);
                }
            });
            dataTypePanel.add(densityRadioButton);

            ButtonGroup secondDataGroup = new ButtonGroup();
            secondDataGroup.add(tempRadioButton);
            secondDataGroup.add(pressRadioButton);
            secondDataGroup.add(volRadioButton);
            secondDataGroup.add(densityRadioButton);

            mdmePanel.add(dataTypePanel, BorderLayout.SOUTH);
            energyComponent = mdmePanel;
        }
        else
        {
            energyComponent = energyPanel.getPanel();
        }

        return energyComponent;
    }

    private void finished(CACheProcedure ex, boolean errors)
    {
        setButtonsEnabled();

        // Auto-close needs both a successful finish and the shared preference; failures keep the
        // window open.
        if (!errors && WELVITIXPreferences.isCloseStatusAuto())
        {
            getWindow().doDefaultCloseAction();
        }
    }

    private class StatusMessageHandler
        implements Runnable
    {
        /**
         * Holds the message last written to m_details, so update can skip clearing it when it is
         * already NONE.
         */
        private StatusMessage statusMessage;
        /**
         * Volatile because update sets it on the Swing thread while the animator thread polls it.
         * Once set it never resets, so the animation stops for good after the first status change
         * or output.
         */
        private volatile boolean stopThread;
        /**
         * Counts animation ticks; it is only touched inside the invokeAndWait block on the Swing
         * thread.
         */
        private int setTextCounter;

        private StatusMessageHandler()
        {
            // The starting message follows the state: detached shows reconnecting, created or
            // batched shows the submission animation, submitted shows waiting for resources, and
            // anything else shows nothing.
            if (m_Procedure.getState() == ProcedureState.DETACHED)
            {
                statusMessage = StatusMessage.RECONNECTING;
            }
            else if (m_Procedure.getState() == ProcedureState.CREATED)
            {
                statusMessage = StatusMessage.BEING_SUBMITTED;
            }
            else if (m_Procedure.getState() == ProcedureState.BATCHED)
            {
                statusMessage = StatusMessage.BEING_SUBMITTED;
            }
            else if (m_Procedure.getState() == ProcedureState.SUBMITTED)
            {
                statusMessage = StatusMessage.WAITING_FOR_RESOURCES;
            }
            else
            {
                statusMessage = StatusMessage.NONE;
            }

            m_details.setText(statusMessage.text);

            if (statusMessage == StatusMessage.BEING_SUBMITTED)
            {
                // Only the submission message is animated, so only that case starts a thread.
                new Thread(this, "StatusMessageHandler").start();
            }
        }

        private void update()
        {
            stopThread = true;
            // A submitted state gets the waiting message; in any other state a visible message is
            // cleared to the empty NONE text.
            if (m_Procedure.getState() == ProcedureState.SUBMITTED)
            {
                statusMessage = StatusMessage.WAITING_FOR_RESOURCES;
                m_details.setText(statusMessage.text);
            }
            else
            {
                if (statusMessage != StatusMessage.NONE)
                {
                    statusMessage = StatusMessage.NONE;
                    m_details.setText(statusMessage.text);
                }
            }
        }

        @Override
        public void run()
        {
            while (!stopThread)
            {
                try
                {
                    // The text is redrawn about twice a second; an interrupt only shortens the
                    // wait.
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                }

                try
                {
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            // The modulo gives 0 to 19 dots, so the pattern restarts every 20
                            // ticks, about 10 seconds. For example, tick 21 gives 1 dot.
                            int dotCount = setTextCounter++ % 20;
                            String text = StatusMessage.BEING_SUBMITTED.text;
                            for (int i = 0; i < dotCount; i++)
                            {
                                text += ".";
                            }
                            // The flag is checked again on the Swing thread, so a tick queued just
                            // before update ran cannot overwrite the message that update wrote.
                            if (!stopThread)
                            {
                                m_details.setText(text);
                            }
                        }
                    });
                }
                catch (InvocationTargetException e)
                {
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }

    private enum StatusMessage
    {
        /**
         * The waiting text is looked up from resources once, when the enum is first loaded, and
         * the trailing newline separates it from log lines appended later.
         */
        NONE(""), RECONNECTING("Reconnecting...\n"), BEING_SUBMITTED("Experiment is being submitted"), WAITING_FOR_RESOURCES(
            ResourceManager.getResource("WAITING_FOR_RESOURCES") + "\n");

        private String text;

        private StatusMessage(String text)
        {
            this.text = text;
        }
    }

    public class DetachHandler
        extends InternalFrameAdapter
    {
        @Override
        public void internalFrameClosing(InternalFrameEvent event)
        {
            if (canDetach())
            {
                m_log.debug("Detaching " + m_Procedure + " because its status window is being closed");
                ProcedureDispatcher.getInstance()
                    .detach(m_Procedure);
            }
        }

        private boolean canDetach()
        {
            // A job can only be detached if its server is not a local address and it is submitted
            // or started. Local or finished jobs simply close with the window.
            return !Util.isLocalAddress(m_Procedure.getServer()) && (m_Procedure.getState() == ProcedureState.SUBMITTED || m_Procedure
                .getState() == ProcedureState.STARTED);
        }
    }
}
