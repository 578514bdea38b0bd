/*
 * Presents a dialog in which the user picks a procedure from the category, property and procedure
 * lists held by a ProcedureLibrary, chooses input samples and a server, and then starts, batches,
 * edits or exports a compute run. Showing the dialog asks the server for its engines. The listener
 * callbacks pass that map back to the library on the event thread, which refreshes the
 * description, the process-count controls and the button states. Starting checks demo mode and
 * per-engine plugin licenses, validates samples and paths, builds a CACheProcedure subclass chosen
 * by procedure id, and registers it with the procedure table to dispatch or batch it. The
 * m_justBatch flag, the selected procedure and the parallel controls are shared state that
 * buildProcedure and isInputValid read, so they are set before a procedure is built.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.gamess.CreateGAMESSInputUtil;
import com.commonplatform.dataio.lammps.CreateLAMMPSInputUtil;
import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.ProcedureStep;
import com.commonplatform.plugin.Procedures;
import com.welvitix.CACheFileType;
import com.welvitix.Credentials;
import com.welvitix.CredentialsManager;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.KnownProcedures;
import com.welvitix.MasterPassword;
import com.welvitix.Protocol;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.install.KnownEngines;
import com.welvitix.install.License;
import com.welvitix.install.PluginLicense;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.install.StudentRestrictions;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.procedure.SelectServer;
import com.welvitix.procedure.ServerConnectionListener;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.ProcedureStatusWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.calculation.InputValidator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentException;
import org.jdesktop.swingworker.SwingWorker;

/**
 * Dialog to allow the user to select a procedure to run on a server
 * if available for selection
 * Also used to set input properties
 *
 */
public class SelectRunProcedureDialog extends JDialog implements ServerConnectionListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Decides which controls the dialog shows and what its action buttons do. SELECT_PROCEDURE
     * only picks a procedure after the license check. EDIT_PROCEDURE gets no start or batch
     * buttons and a Close caption. The two run cases start calculations on a sample.
     */
    public enum UseCase 
    {
        SELECT_PROCEDURE_USE_OPENED_SAMPLE_RUN, 
        SELECT_PROCEDURE_SPECIFY_SAMPLE_RUN, 
        EDIT_PROCEDURE, 
        SELECT_PROCEDURE;
        
        /**
         * True for the two run cases only; only then is the input list panel added to the layout
         * and isSampleReady consulted before a run.
         */
        public boolean isSpecifySampleAllowed()
        {
            return this != SELECT_PROCEDURE && this != EDIT_PROCEDURE;
        }
        
    }
    
    private static Logger m_log = LogManager.getLogger(SelectRunProcedureDialog.class);

    /**
     * Minimum size of the server-name label, so a short or empty decorated name still gets a 300
     * pixel wide slot in the server row.
     */
    private static final Dimension m_serverDim = new Dimension(300, 25);
    
    /**
     * Preferred size shared by the category, property and procedure scroll panes, so the three
     * columns start at equal size before the split panes place their dividers.
     */
    private final static Dimension LIST_DIMENSION = new Dimension(225, 250);
    
    /**
     * Owns the three XMLJList components and the map of engines available on the current server.
     * getEngineNames answers and the available-engine checks come from it, and handleServerChange
     * updates it whenever the server reports its engines.
     */
    private ProcedureLibrary procLibrary;
    
    /**
     * Attribute sets for the description pane: names are written bold and underlined, descriptions
     * and source paths in the normal style. Both start as copies of the default style, so changing
     * them leaves the shared default style untouched.
     */
    private MutableAttributeSet m_underlineStyle;
    private SimpleAttributeSet m_normalStyle;
    private JButton m_start;
    /**
     * Second action button whose caption and action follow the export and edit check boxes
     * (Export, Edit or Batch), as set by setButtonsEnabled and read again in its listener at click
     * time.
     */
    private JButton m_multiPurposeButton;
    private JButton m_selectButton;
    private JButton m_editProcButton;
    private JButton m_delProcButton;
    private JButton m_setInput;
    private JButton m_createInputButton;
    
    /**
     * Holds the input sample paths used for ProcedureParams; slot 0 is the main sample and the one
     * shown in the title. Its list model backs m_inputs.
     */
    private SelectRunProcedureInputFiles m_inputFiles;
    private String procedureDescription;
    /**
     * Shows the input paths; the dialog resets its model from m_inputFiles after each input change
     * and each procedure selection.
     */
    private JList<String> m_inputs = new JList<String>();
    private JTextPane m_description;
    /**
     * Procedure the run will use. It is copied from the list selection in the selection listener
     * and in handleServerChange, and read by getProcedureParams and setButtonsEnabled.
     */
    private IndexElement m_selectedProcedure;
    private ChemicalSampleChildWindow m_parentWindow;
    /**
     * Its text is the decorated server name and is the only place getServer reads the server from,
     * so updating this label switches the target server for every later build.
     */
    private JLabel m_serverName;

    /**
     * Category, property and procedure lists obtained from procLibrary. This dialog sets their
     * selection mode and tooltips, and adds a selection listener to the procedure list only.
     */
    private ProcedureLibrary.XMLJList m_propertyList;

    private ProcedureLibrary.XMLJList m_categoryList;

    private ProcedureLibrary.XMLJList m_procedureList;
    
    /**
     * Procedure ids that buildProcedure maps to MOGInputProcedure and MDRestartProcedure.
     * Selecting MD_RESTART in the list also shows an informational message.
     */
    private final static String MO_G_INPUT_PROC = "Run_MO-G_Input";
    private final static String MD_RESTART = "Restart";
    
    /**
     * Host addresses of all local interfaces, each followed by a colon; two addresses a and b give
     * "a:b:". The field stays null when no interface list is returned or enumeration throws.
     */
    private String localIPs;
    
    /**
     * Created only outside EDIT_PROCEDURE. buildProcedure copies its selection into the
     * procedure's backup flag.
     */
    private JCheckBox createBackup;
    
    /**
     * Reference to the dialog for use as the message parent inside anonymous listeners, where this
     * would mean the listener.
     */
    private SelectRunProcedureDialog m_thisDialog = this;
    
    /**
     * Parallel controls in one of two modes. In fixed mode parallelComboBox is set and
     * parallelTextField is null. In free mode parallelTextField and nodesTextField are set and
     * parallelComboBox is null. The count readers tell the modes apart by parallelComboBox being
     * null.
     */
    private JPanel parallelPanel;
    private JComboBox<String> parallelComboBox;
    private JTextField parallelTextField;
    private JTextField nodesTextField;

    private UseCase m_useCase;

    /**
     * Set only by the Cancel/Close button before dispose, and read through isCancelled; the start,
     * batch and export paths never set it.
     */
    private boolean m_cancelled;

    /**
     * True when the run should be queued as a batch instead of dispatched. It is set by the action
     * buttons, by batchSamples and from the input-editing dialog, and buildProcedure and
     * isInputValid read it, so it is set before a procedure is built.
     */
    private boolean m_justBatch;

    private JCheckBox m_recreateEngineInput;

    /**
     * The export and edit check boxes exclude each other: setButtonsEnabled disables one while the
     * other is selected. Both are shown only when every engine of the selected procedure can
     * create input.
     */
    private JCheckBox m_exportInputCheckBox;

    private JCheckBox m_editInputCheckBox;
    
    /**
     * Non-null when the caller pins the server, process level, procedure and modality. It disables
     * server selection and locks the process combo box.
     */
    private Parameters parameters;
    
    /**
     * Creates the dialog without fixed parameters.
     */
    public SelectRunProcedureDialog(UseCase useCase,
                                    ChemicalSampleChildWindow parentWindow,
                                    ProcedureLibrary procLibrary,
                                    boolean singleProperty)
    {
        // Delegates with null parameters, so the dialog is plain modal, reads the current server
        // from preferences, and lets the user change the server and the process count.
        this(useCase, parentWindow, procLibrary, singleProperty, null);
    }
    
    /**
     * @param parameters fixed server, parallelization level, procedure and modality, or <code>null</code>
     */
    public SelectRunProcedureDialog(UseCase useCase,
                                    ChemicalSampleChildWindow parentWindow,
                                    ProcedureLibrary procLibrary,
                                    boolean singleProperty,
                                    Parameters parameters)
    {
        // Parents the dialog to the workspace main frame. m_inputFiles is created before the title
        // and the input panel read it. The description and server panels are built before
        // getProceduresPane, so the delete and edit buttons and the description pane used by its
        // selection listener already exist.
        super(Workspace.getInstance().getMainFrame());
        
        m_parentWindow = parentWindow;
        m_useCase = useCase;
        this.procLibrary = procLibrary;
        this.parameters = parameters;
        
        // Fixed parameters carry their own modality type; otherwise the dialog is modal, so
        // setVisible(true) blocks the caller until dispose.
        if (parameters != null)
            setModalityType(parameters.modality);
        else
            setModal(true);
        
        try
        {
            // Collects every host address of every network interface into localIPs. Any exception
            // is ignored and leaves the field null.
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            if (ifaces != null)
            {
                StringBuffer buf = new StringBuffer();
                while(ifaces.hasMoreElements())
                {
                    NetworkInterface ni = ifaces.nextElement();
                    Enumeration<InetAddress> addrs = ni.getInetAddresses();
                    while(addrs.hasMoreElements())
                    {
                        InetAddress ia = addrs.nextElement();
                        buf.append(ia.getHostAddress());
                        buf.append(":");
                    }
                }
                localIPs = buf.toString();
            }
        }
        catch(Exception e)
        {
        }
 
        setSize(700, 700);
        setResizable(true);

        Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(
                StyleContext.DEFAULT_STYLE);
        m_normalStyle = new SimpleAttributeSet(defaultStyle.copyAttributes());
        m_underlineStyle = new SimpleAttributeSet(defaultStyle.copyAttributes());
        StyleConstants.setUnderline(m_underlineStyle, true);
        StyleConstants.setBold(m_underlineStyle, true);

        
        // Clears slot 0 first; only the opened-sample case below may fill it at construction.
        m_inputFiles = new SelectRunProcedureInputFiles(this);
        m_inputFiles.resetPath(0);

        // The opened sample's path is used only when the file exists on disk and does not end in a
        // MAP-compatible suffix. Otherwise slot 0 stays empty, and isSampleReady asks the user to
        // set an input before running.
        if (m_useCase == UseCase.SELECT_PROCEDURE_USE_OPENED_SAMPLE_RUN)
        {
            ChemicalSample chemicalSample = parentWindow.getChemicalSample();
            String name =   chemicalSample.getPath(); 
            File f = new File(name);
            if (f.exists()) 
            {
                String filename = f.getPath();
                if (!CACheFileType.endsWithMAPCompatibleSuffix(filename))
                {
                    m_inputFiles.setPath(0, filename);
                }
            }
        }
        else if (m_useCase == UseCase.SELECT_PROCEDURE_SPECIFY_SAMPLE_RUN)
        {
            JOptionPane.showMessageDialog(m_thisDialog, "Open file on input"); 
        } 
        
        // The title shows the part of slot 0 after the last file separator. With separator "/", a
        // path "/work/projA/sample1" gives the title text, a dash and "sample1". SELECT_PROCEDURE
        // then replaces it with the bare title.
        setTitle(ResourceManager.getResource("RUN_PROCEDURE_TITLE") + " - " 
                    +  StringUtils.substringAfterLast(m_inputFiles.getPath(0), Util.FILE_SEPARATOR)); 
        
        if (m_useCase == UseCase.SELECT_PROCEDURE)
            setTitle(ResourceManager.getResource("RUN_PROCEDURE_TITLE"));

        // Starts with an empty engine map, so no engine counts as available until the server reply
        // reaches handleServerChange.
        procLibrary.setAvailableEngines(new HashMap<>());
        
        GriddedPanel procedureDescr = createProcedureDescrPanel();
        JPanel serverPanel = createServerPanel();
        
        JPanel buttonGridPanel = new JPanel(new GridLayout(1, 3, 10, 10));
        // EDIT_PROCEDURE gets no action buttons. Otherwise the select button (SELECT_PROCEDURE) or
        // the start button becomes the default for Enter, followed by the multi-purpose batch
        // button.
        if (m_useCase != UseCase.EDIT_PROCEDURE)
        {
            JButton actionButton = m_useCase == UseCase.SELECT_PROCEDURE ? getSelectButton() : getStartButton();
            getRootPane().setDefaultButton(actionButton);
            buttonGridPanel.add(actionButton);
            actionButton = getBatchButton();
            buttonGridPanel.add(actionButton);
        }
        
        String closeCancelCaption = m_useCase == UseCase.EDIT_PROCEDURE ? ResourceManager.getResource("BUTTON_CLOSE") : ResourceManager.getResource("BUTTON_CANCEL");
        JButton cancel = new JButton(closeCancelCaption);
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent evt)
            {
                // Marks the dialog as cancelled before disposing, so the caller can tell Cancel
                // from a completed start, batch or export.
                m_cancelled = true;
                dispose();
            }
        });
        buttonGridPanel.add(cancel);

        JPanel bottomButtonPanel = new JPanel(new GridBagLayout());
        bottomButtonPanel.setBorder(new EmptyBorder(10, 0, 0, 0));
        // Created hidden. Its listener creates engine input files and reports an IOException in a
        // message dialog and in the log.
        m_createInputButton = new JButton(ResourceManager.getResource("RUN_PROC_CREATE_INPUT_BUTTON"));
        m_createInputButton.setVisible(false);
        m_createInputButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                try {
                    createInputFiles();
                } catch (IOException ioe) {
                    String message = ResourceManager.getMessage("RUN_PROC_CREATE_INPUT_FAILED", ioe.getMessage());
                    JOptionPane.showMessageDialog(SelectRunProcedureDialog.this, message, ResourceManager.getResource("RUN_PROC_CREATE_INPUT_BUTTON"), JOptionPane.INFORMATION_MESSAGE);
                    m_log.error("Failed to create input file(s)", ioe);
                }
            }
        });

        m_recreateEngineInput = new JCheckBox("Re-create engine input", false);
        m_recreateEngineInput.setToolTipText("Re-create engine input (if it already exists) before submitting for calculations.");
        m_recreateEngineInput.setVisible(false);

        bottomButtonPanel.add(m_createInputButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        bottomButtonPanel.add(buttonGridPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
        bottomButtonPanel.add(m_recreateEngineInput, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        
        // Row counter for the left column of check boxes. Three boxes use rows 0 to 2, or rows 0
        // and 1 in EDIT_PROCEDURE where the backup box is left out. The button panel then spans
        // that many rows in the second column.
        int bottomCheckBoxCount = 0;        
        JPanel bottomPanel = new JPanel(new GridBagLayout());
        bottomPanel.setBorder(new EmptyBorder(10, 0, 0, 0));
        
        if (m_useCase != UseCase.EDIT_PROCEDURE)
        {
            createBackup = new JCheckBox(ResourceManager.getResource("SAVE_BACKUP"));
            createBackup.setSelected(false);
            bottomPanel.add(createBackup, 
                    new GridBagConstraints(0, bottomCheckBoxCount++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }
        
        m_exportInputCheckBox = new JCheckBox("Export compute engine input file(s) only");
        
        bottomPanel.add(m_exportInputCheckBox, 
                new GridBagConstraints(0, bottomCheckBoxCount++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        m_editInputCheckBox = new JCheckBox("Edit the compute engine file before run");
        bottomPanel.add(m_editInputCheckBox, 
                new GridBagConstraints(0, bottomCheckBoxCount++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        bottomPanel.add(bottomButtonPanel, new GridBagConstraints(1, 0, 1, bottomCheckBoxCount, 1.0, 1.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        // Both check boxes re-run setButtonsEnabled, so the button captions, the mutual disabling
        // and the start button's visibility follow each toggle.
        m_exportInputCheckBox.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                setButtonsEnabled();
            }
            
        });
        
        m_editInputCheckBox.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                setButtonsEnabled();
            }
            
        });
        
        
        GriddedPanel main = new GriddedPanel();

        // The input panel is always built, which also creates m_setInput and the list's mouse
        // listener, but it is added only in the run cases. The panels are then stacked from top to
        // bottom: inputs, procedure lists, description, server row and buttons.
        GriddedPanel input = createInputPanel();
        
        // input
        if (m_useCase.isSpecifySampleAllowed())
            main.addComponent(input, 1, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        // procedure list
        main.addComponent(getProceduresPane(singleProperty), 2, 1, 3, 4, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        // description
        main.addComponent(procedureDescr, 6, 1, 3, 2, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        // server panel
        main.addComponent(serverPanel, 8, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        // buttons
        main.addComponent(bottomPanel, 9, 1, 3, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
        main.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

        getContentPane().add(main, BorderLayout.CENTER);
        this.validate();
    }
    
    /**
     * Each time the dialog is shown, it asks the current server for its engine names with this
     * dialog as listener. The reply arrives through connected, failed, cancelled or timeouted.
     * Hiding and showing again, as the edit button does, repeats the query.
     */
    @Override
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            String serviceURL = getCurrentServer();
            SelectServer.retrieveEngineNames(serviceURL, null, this, this, false);
        }
        
        super.setVisible(visible);
    }
    
    public String getProcedureDescription()
    {
        return procedureDescription;
    }

    public void setProcedureDescription(String procedureDescription)
    {
        this.procedureDescription = procedureDescription;
    }

    public boolean isCancelled()
    {
        return m_cancelled;
    }
    
    /**
     * True after an action that queued the procedure instead of running it; batchSamples sets it
     * and it stays set afterwards.
     */
    public boolean isJustBatch()
    {
        return m_justBatch;
    }
    
    /**
     * @return the start button, created on first use
     */
    private JButton getStartButton()
    {
        // Built once and cached. Pressing it clears m_justBatch, so startCalculations dispatches
        // at once unless the input-editing dialog turns batching back on. The dialog is disposed
        // only when startCalculations reports success.
        if (m_start != null)
            return m_start;
        
        m_start = new JButton(ResourceManager.getResource("BUTTON_START"));
        m_start.setToolTipText(ResourceManager.getResource("PROCEDURE_NEW_TOOLTIP"));
        m_start.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent evt)
            {
                m_justBatch = false;
                if (startCalculations())
                    dispose();
            }
                    
        });
        return m_start;
    }
    
    public JButton getBatchButton()
    {
        // Cached like the start button. In SELECT_PROCEDURE it only runs the license check and
        // closes. Otherwise a selected export box exports input files, and anything else calls
        // startCalculations.
        if (m_multiPurposeButton != null)
            return m_multiPurposeButton;
        
        m_multiPurposeButton = new JButton(ResourceManager.getResource("BUTTON_BATCH"));
        m_multiPurposeButton.setToolTipText(ResourceManager.getResource("PROCEDURE_BATCH_TOOLTIP"));
        m_multiPurposeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent evt)
            {
                // Batching applies only when neither check box is selected. With the edit box,
                // startCalculations later takes the batch choice from the editing dialog instead.
                m_justBatch = !m_exportInputCheckBox.isSelected() && !m_editInputCheckBox.isSelected();
                if (m_useCase == UseCase.SELECT_PROCEDURE)
                {
                    if (isIFCheckout())
                        dispose();
                }
                else
                {
                    if (m_exportInputCheckBox.isSelected())
                    {
                        exportInputFiles();
                    }
                    else if (startCalculations())
                        dispose();
                }
            }
        });
        return m_multiPurposeButton;
    }
    
    /**
     * @return a new select button
     */
    private JButton getSelectButton()
    {
        // Unlike the start and batch buttons, a new button is made on every call and stored in
        // m_selectButton, so setButtonsEnabled controls only the latest one. It closes the dialog
        // once the license check passes.
        m_selectButton = new JButton(ResourceManager.getResource("BUTTON_START"));
        m_selectButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent evt)
            {
                if (isIFCheckout())
                {
                    dispose();
                }
            }
        });
        return m_selectButton;
    }
        
    /**
     * Used for new computations (for single or multiple samples)
     *
     * @return <code>true</code> if the components have been properly initialized and set up,
     * <code>false</code> otherwise
     */
    private boolean startCalculations()
    {
        // Returns false on every early exit and leaves the dialog open. The order is demo check,
        // license check, optional input editing, sample checks, then building, validating and
        // dispatching.
        boolean accomplished = false;
        
        if (WELVITIXLicense.isDemoMode())
        {
            Workspace.showDemoModeMessage();
            return accomplished;
        }

        if (!isIFCheckout())
        {
            return accomplished;
        }
        
        boolean usePreCreatedInput = false;
        
        // With the edit box, engine input is created now and shown in AdjustEngineInputDialog. An
        // empty file list (the engine cannot pre-create input, and a message said so) or a
        // rejected dialog stops here. An accepted dialog saves the edits and marks the input as
        // pre-created, so LAMMPSProcedure, GAMESSProcedure and QuantumESPRESSOProcedure are told
        // not to create it again.
        if (m_editInputCheckBox.isSelected())
        {
            try
            {
                List<File> inputFiles = createInputFiles();
                if (inputFiles.size() == 0)
                    return accomplished;

                AdjustEngineInputDialog adjInpDialog = new AdjustEngineInputDialog(this, inputFiles);
                adjInpDialog.setVisible(true);
                if (adjInpDialog.isAccepted())
                    adjInpDialog.save();
                else
                    return accomplished;
                usePreCreatedInput = true;
                // The editing dialog's own run-or-batch choice overrides the batch flag set by the
                // button.
                m_justBatch = adjInpDialog.isJustBatch();
            }
            catch (IOException ioe)
            {
                String message = ResourceManager.getMessage("ADJ_INP_ERROR", ioe.getMessage());
                JOptionPane.showMessageDialog(this, message, ResourceManager.getResource("ADJ_INP_TITLE"), JOptionPane.INFORMATION_MESSAGE);
                return accomplished;
            }
        }

        // Only the run cases check input paths, unsaved samples and path lengths. A multi-input
        // procedure also needs its extra input slot.
        if (m_useCase.isSpecifySampleAllowed() && !isSampleReady(m_inputFiles.isMultiProc()))
            return accomplished;

        // The wait cursor is cleared in each catch block and again after the try, so it is reset
        // after success and after failure.
        Util.setWaitCursor(m_thisDialog, true);
        try
        {
            CACheProcedure proc = buildProcedure(getProcedureParams(), usePreCreatedInput);
            
            String errValMsg = isInputValid(proc);
            
            // On invalid input the procedure's work directory is deleted and all messages are
            // shown together. The dialog stays open and the method returns false.
            if (errValMsg != null)
            {
                // in the case of invalid input selected, remove procedure folder and it's contents.
                Procedures.deleteDirectory(proc.getWorkDir());

                JOptionPane.showMessageDialog(m_thisDialog, errValMsg, "Sample validation", JOptionPane.ERROR_MESSAGE);
                
            }
            else
            {
                // On valid input the dialog closes first. Procedures flagged SILENT_CALCULATIONS,
                // which buildProcedure sets when m_justBatch is true, get no status window.
                dispose();

                if (!proc.isSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS))
                {
                    ProcedureStatusWindow window = ProcedureTableModel.createProcedureStatusWindow(proc);
                    window.setVisible(true);
                    window.toFront();
                }
                
                // Only the opened-sample case with batching marks the procedure BATCHED, registers
                // it and shows the procedure explorer. Every other run registers the procedure and
                // hands it to the dispatcher to run at once.
                if (m_useCase == UseCase.SELECT_PROCEDURE_USE_OPENED_SAMPLE_RUN && m_justBatch)
                {
                    proc.setState(ProcedureState.BATCHED);
                    ProcedureTableModel.getInstance().registerProcedure(proc);
                    if (!ProcedureExplorer.getInstance().isVisible())
                        ProcedureExplorer.getInstance().showFrame(true);
                } 
                else
                {
                    ProcedureTableModel.getInstance().registerProcedure(proc);
                    ProcedureDispatcher.getInstance().runProcedure(proc, true);
                }
                accomplished = true;
            }
        }
        catch (DocumentException e)
        {
        	// Parse and file errors from the build are logged and shown, titled with the selected
        	// procedure's name. The dialog stays open and the method returns false.
        	m_log.error("Caught an exception trying to start procedure: ", e);
            Util.setWaitCursor(m_thisDialog, false);
            String messageLead= ResourceManager.getString("PROCEDURE_FAILED");
            JOptionPane.showMessageDialog(m_thisDialog,messageLead+System.getProperty("line.separator")+e.getMessage() , m_selectedProcedure.getName(), JOptionPane.INFORMATION_MESSAGE);
        }
        catch (IOException e)
        {
        	m_log.error("Caught an exception trying to start procedure: ", e);
            Util.setWaitCursor(m_thisDialog, false);
            String messageLead= ResourceManager.getString("PROCEDURE_FAILED");
            JOptionPane.showMessageDialog(m_thisDialog,messageLead+System.getProperty("line.separator")+e.getMessage() , m_selectedProcedure.getName(), JOptionPane.INFORMATION_MESSAGE);
        }
        Util.setWaitCursor(m_thisDialog, false);
        
        return accomplished;
    }

    /**
     * Returns true only when the needed input paths are set, the parent sample is saved or the
     * user accepts it as it is, and each checked sample path fits the length limit. Each false
     * result has already shown a message.
     */
    private boolean isSampleReady(boolean multiInputProc)
    {
        if (m_inputFiles.isPathEmpty(0))
        {
            String errorString = "Set " + m_inputFiles.getLabel(0) + " input path before starting the procedure.";
            JOptionPane.showMessageDialog(m_thisDialog, errorString);
            return false;
        }

        // A multi-input procedure also requires the slot that m_inputFiles addresses as -1.
        if (multiInputProc && m_inputFiles.isPathEmpty(-1))
        {
            String errorString = "Set " + m_inputFiles.getLabel(-1) + " input path before starting the procedure.";
            JOptionPane.showMessageDialog(m_thisDialog, errorString);
            return false;
        }
        
        
        // With a parent window, a sample that was never saved has to be saved first: Yes saves and
        // No aborts. A saved but modified sample offers Yes, No and Cancel: Yes saves, No
        // continues without saving, Cancel aborts, and closing the question also continues. A
        // failed save is logged and reported, and aborts.
        if (!m_inputFiles.isPathEmpty(0) && m_parentWindow != null)
        {
            ChemicalSample cs = m_parentWindow.getChemicalSample();
            if (cs != null)
            {
                if (StringUtils.isEmpty(cs.getPath()))
                {
                    int choice = JOptionPane.showConfirmDialog(
                                                               m_thisDialog,
                                                               ResourceManager
                                                                       .getResource("NO_PATH_FOR_CHEMSAMP"),
                                                               ResourceManager
                                                                       .getResource("FILE_NOT_SAVED"),
                                                               JOptionPane.YES_NO_OPTION);
                    if (choice == JOptionPane.YES_OPTION)
                    {
                        try
                        {
                            m_parentWindow.getDocument().save();
                            m_log.info("sample saved");
                        }
                        catch (IOException e1)
                        {
                            String errorString = "save of chemicalsample "
                                                 + cs.getPath() + " failed";
                            m_log.error(errorString, e1);
                            JOptionPane.showMessageDialog(m_thisDialog,
                                                          errorString);
                            return false;
                        }
                    }
                    else
                        return false;
                }
                else if (cs.isModified())
                {
                    int choice = JOptionPane.showConfirmDialog(m_thisDialog,
                                                               ResourceManager
                                                                       .getResource("CHEMSAMP_NOT_SAVED"));
                    if (choice == JOptionPane.YES_OPTION)
                    {
                        try
                        {
                            m_parentWindow.getDocument().save();
                            m_log.info("sample saved");
                        }
                        catch (IOException e1)
                        {
                            String errorString = "chemical sample save "
                                                 + cs.getPath() + " failed";
                            m_log.error(errorString, e1);
                            JOptionPane.showMessageDialog(m_thisDialog,
                                                          errorString);
                            return false;
                        }
                    }
                    else if (choice == JOptionPane.CANCEL_OPTION)
                        return false;
                }
            }
        }
        
        // Path lengths are checked for slot 0 and, for multi-input procedures, for the -1 slot.
        if (!isNameLengthAcceptable(new File(m_inputFiles.getPath(0))))
            return false;
        
        if (multiInputProc && !isNameLengthAcceptable(new File(m_inputFiles.getPath(-1))))
            return false;

        return true;
    }

    /**
     * Builds the path the sample would have inside the directory that Util.createUniqueFile(file,
     * "tmp") gives. If it exceeds 242 characters, it asks the user to shorten the name by half the
     * excess, rounded up: 250 characters is 8 over and needs 4 removed, 251 is 9 over and needs 4
     * + 1 = 5.
     */
    private boolean isNameLengthAcceptable(File file)
    {
        File workDir = Util.createUniqueFile(file, "tmp");
        File workDirSample = new File(workDir, file.getName());
        int pathLength = workDirSample.getAbsolutePath().length();
        if (pathLength > 242)
        {
            int difference = pathLength - 242;
            int delete = difference / 2 + difference % 2;
            String message = String.format("Too long sample paths cannot be processed by compute engines. Sample name has to be shortened by %d character%s to meet limits.", delete, delete > 1 ? "s" : "");
            JOptionPane.showMessageDialog(m_thisDialog, message, "Sample verification", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Collects every problem instead of stopping at the first, and joins them with newlines;
     * messages A and B give A, a newline, then B. Null means the input is valid.
     */
    private String isInputValid(CACheProcedure proc)
    {
        List<String> validationMessages = new ArrayList<>();
        
        // multiple input procedures require more than 1 compatible
        // sample inputs
        if (m_parentWindow != null)
        {
            // When the procedure has more than one input path, index 1 is loaded as the other
            // sample, so InputValidator checks both samples against the procedure.
            ChemicalSample otherCS = null;
            if (proc.getProcedureParams().getInputPaths().length > 1)
                otherCS = MoleculeIO.createChemicalSample(proc.getProcedureParams().getInputPaths()[1]);
            
            InputValidator validator = new InputValidator(m_parentWindow.getChemicalSample(), otherCS);
            validator.isInputValid(proc, validationMessages);
        }

        // isAtomLimitInStudentEditionReached returns false for every procedure, so this block adds
        // nothing here. Otherwise it adds one limit line per available engine, using the unlimited
        // text where StudentRestrictions defines no limit.
        if (isAtomLimitInStudentEditionReached(proc))
        {
            validationMessages.add(ResourceManager.getResource("STUDENT_ATOM_LIMITS"));
            for (String engineName : procLibrary.getAvailableEngines().keySet())
            {
                Integer heavyAtomsLimit = StudentRestrictions.getHeavyAtomsLimit(engineName);
                String limit = heavyAtomsLimit != null ? String.valueOf(heavyAtomsLimit) :  ResourceManager.getResource("STUDENT_ENGINE_UNLIMITED");
                validationMessages.add("\n * " + engineName + ": " +limit);
            }
        }

        // On a local server, each step run by the GAUSSIAN engine adds one message naming slot 0's
        // path when the sample path has a space after its first character.
        if (Util.isLocalAddress(proc.getServer()))
        {
            for (int k = 0; k < proc.getStepCount(); k++)
                if (proc.getStep(k).getEngineName().equals(KnownEngines.GAUSSIAN.getName()) && proc.getChemicalSamplePath().indexOf(' ') > 0)
                    validationMessages.add(ResourceManager.getMessage("GAUSSIAN_SPACES_ERROR", new String[]{m_inputFiles.getPath(0)}));
        }

        // A batch targets the server already used by the batched procedures. When nothing is
        // batched yet (null), any server passes.
        if (m_justBatch)
        {
            String batchedServer = ManagedProcedures.getInstance().getBatchedProceduresServer();
            if (batchedServer != null && !batchedServer.equals(proc.getServer()))
                validationMessages.add(ResourceManager.getResource("PROCEDURE_BATCH_MISMATCHING_SERVERS"));
        }
        
        String errValMsg = null;
        if (validationMessages.size() > 0)
        {
            StringBuffer messages = new StringBuffer();
            for (int i = 0; i < validationMessages.size(); i++)
            {
                messages.append(validationMessages.get(i));
                if (i < validationMessages.size() - 1)
                    messages.append('\n');
            }
            errValMsg = messages.toString();
        }
        return errValMsg;
    }

    /**
     * Tool method that builds an instance of CACheProcedure matching the selected procedure,
     * e.g. an MO-G Input Procedure for the MO-G input procedure.
     * 
     * @param params user supplied and selected parameters
     * @param usePreCreatedInput flag telling to use pre-created input files
     * @return a <code>CACheProcedure</code> object
     * @throws DocumentException
     * @throws IOException
     */
    private CACheProcedure buildProcedure(ProcedureParams params, boolean usePreCreatedInput) throws DocumentException, IOException
    {
        // getRequestedProcessCount shows its own error dialog and returns 0 on bad process or node
        // input. In fixed mode, an empty combo selection also gives 0 without a message.
        int procCount = getRequestedProcessCount();
        // Only free mode reports an invalid count; a list with no entry picked keeps the defaults.
        if (procCount == 0 && parallelComboBox == null)
            throw new IOException(ResourceManager.getResource("RUN_PROC_RUN_PARALLEL"));

        CACheProcedure proc = null;
        
        // The procedure id selects the subclass, and the first matching test wins; anything
        // unmatched becomes a CACheGUIProcedure with CSF transfer. The LAMMPS, GAMESS and
        // multi-step QE builders are told to create engine input unless it was pre-created through
        // the edit path.
        if (params.getSelectedProcedure().getId().equals(MO_G_INPUT_PROC))
            proc = new MOGInputProcedure(params);
        else if (params.getSelectedProcedure().getId().equals(MD_RESTART))
            proc = new MDRestartProcedure(params);
        else if (KnownProcedures.LAMMPS.forProcID(params.getSelectedProcedure().getId()) != null)
            proc = new LAMMPSProcedure(params, !usePreCreatedInput);
        else if (KnownProcedures.GAMESSCalcType.forProcID(params.getSelectedProcedure().getId()) != null)
            proc = new GAMESSProcedure(params, !usePreCreatedInput);
        else if (KnownProcedures.MultiStepQE.getSteps(params.getSelectedProcedure().getId()) != null)
            proc = new QuantumESPRESSOProcedure(params, !usePreCreatedInput);
        else if (KnownProcedures.Phase.forProcID(params.getSelectedProcedure().getId()) != null)
            proc = new PhaseProcedure(params);
        else if (KnownProcedures.isFastDockDocking(params.getSelectedProcedure().getId()))
        {
            // isFastDockDocking procedures with several inputs keep separate docking files and
            // switch result transfer to IGNORE_PARTIAL_FINAL_CSF_TO_IO. isAutoDock procedures only
            // get the separate-files flag.
            params.setDockingSeparateFiles(m_inputFiles.isMultiProc());
            proc = new DockProcedure(params, false);
            if (m_inputFiles.isMultiProc())
                proc.setResultTransfer(CACheProcedure.ResultFilesTransfer.IGNORE_PARTIAL_FINAL_CSF_TO_IO);
        }
        else if (KnownProcedures.isAutoDock(params.getSelectedProcedure().getId()))
        {
            params.setDockingSeparateFiles(m_inputFiles.isMultiProc());
            proc = new DockProcedure(params, true);
        }
        else
            proc = new CACheGUIProcedure(params, IComputeEngine.TransferrableFiles.CSF);
        
        proc.setCreateBackup(createBackup.isSelected());
        
        // Batched builds are flagged SILENT_CALCULATIONS, which suppresses the status window in
        // startCalculations.
        if (m_justBatch)
            proc.setSpecialRequest(CACheProcedure.SpecialRequest.SILENT_CALCULATIONS, true);
        
        // Project items are added here, before the callers validate the procedure.
        proc.addNewItemsToProject();
        
        // The preference is written before the count is applied to the steps. An invalid entry
        // stops the build before this point.
        WELVITIXPreferences.setParallelizationLevel(procCount);

        // Counts are applied only above 1. Each step gets the request capped by its engine's
        // maximum, so 8 requested with a maximum of 4 gives 4, and an engine missing from the
        // available map gets 1. Every step gets the same node count.
        if (procCount > 1)
        {
            int nodeCount = getRequestedNodeCount();
            Map<String, EngineInfo> availableEngines = procLibrary.getAvailableEngines();
            for (int k = 0; k < proc.getStepCount(); k++)
            {
                EngineInfo info = availableEngines.get(proc.getStep(k).getEngineName());
                if (info != null)
                    proc.getStep(k).setNumberOfRequestedProcesses(Math.min(procCount, info.getMaxProcesses()));
                else
                    proc.getStep(k).setNumberOfRequestedProcesses(1);
                proc.getStep(k).setNumberOfRequestedNodes(nodeCount);
            }
        }
        // For local runs on the opened sample, a full copy of the parent window's sample is
        // attached to the procedure for undo.
        if (m_useCase == UseCase.SELECT_PROCEDURE_USE_OPENED_SAMPLE_RUN && Util.isLocalAddress(proc.getServer()))
        {
            ChemicalSample copyForUndo = CACheUndoManager.copyAll(m_parentWindow.getChemicalSample());
            proc.setCopyForUndo(copyForUndo);
        }
        
        return proc;
    }

    /**
     * Builds procedure parameters data from user input in this dialog.
     * @return
     */
    public ProcedureParams getProcedureParams ()
    {
        // Uses all input paths, the selected procedure and the server read from the label at call
        // time.
        ProcedureParams params =
                new ProcedureParams(m_inputFiles.getPaths(), m_selectedProcedure, getServer());
        return params;
    }

    /**
     * Builds procedure parameters data from path for single input chemical sample.
     * @param samplePath
     * @return
     */
    private ProcedureParams getProcedureParams(String samplePath)
    {
        // Single-sample variant used by batching. Within one batch, only the sample path differs
        // between procedures.
        ProcedureParams params =
                new ProcedureParams(new String[]{samplePath}, m_selectedProcedure, getServer());
        return params;
    }

    /**
     * method creates server panel
     *
     * @return JPanel
     */
    private JPanel createServerPanel()
    {
        // Builds the server row: select button, hidden configure button, spacer, server label and
        // the process-count panel, which starts in fixed mode.
        final GriddedPanel server = new GriddedPanel();
        
        String decoratedServerName = WELVITIXPreferences.getServerNameDecorated(getCurrentServer());
        m_serverName = new JLabel(decoratedServerName);
        m_serverName.setMinimumSize(m_serverDim);
        
        // Shown only after a server with PLGRID credentials is selected. It opens
        // ConfigurePLGridDialog with the Credentials stored on the button.
        final ConfigureButton configurePLGridButton = new ConfigureButton("Configure");
        configurePLGridButton.setVisible(false);
        configurePLGridButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ConfigurePLGridDialog configureDialog = new ConfigurePLGridDialog(SelectRunProcedureDialog.this, configurePLGridButton.cr);
                configureDialog.setVisible(true);
            }
        });
        
        JButton selectServer = new JButton(ResourceManager.getResource("SELECT_SERVER"));
        // Server choice is locked in demo mode and when Parameters fix the server.
        selectServer.setEnabled(!WELVITIXLicense.isDemoMode() && parameters == null);
        selectServer.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent event)
            {
                // The master password is collected first, and selection is abandoned if it is
                // still missing afterwards.
                if (MasterPassword.getPassword() == null)
                    MasterPassword.collectMasterPassword(SelectRunProcedureDialog.this);
                
                if (MasterPassword.getPassword() == null)
                    return;

                SelectServer selectServerDialog = new SelectServer(
                                                m_thisDialog, true);
                selectServerDialog.setVisible(true);
                
                // After a successful choice, the label is refreshed from getCurrentServer. That
                // reads the preference, because Parameters are null whenever this button is
                // enabled.
                if (selectServerDialog.isSuccessfull())
                {
                    String decoratedServerName = WELVITIXPreferences.getServerNameDecorated(getCurrentServer());
                    m_serverName.setText(decoratedServerName);
                    
                    String serverName = selectServerDialog.getSelectedUrl(false);
                    Credentials cr = CredentialsManager.getInstance().forString(serverName);
                    configurePLGridButton.setVisible(cr != null && cr.getProtocol() == Protocol.PLGRID);
                    configurePLGridButton.cr = cr;
                }
                
                // Buttons are refreshed whether or not a server was chosen.
                setButtonsEnabled();
            }

        });
        
        JLabel spacer = new JLabel();
        spacer.setPreferredSize(new Dimension(15, 20));

        int column = 1;
        server.addComponent(selectServer, 1, column++, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
        server.addComponent(configurePLGridButton, 1, column++, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
        server.addComponent(spacer, 1, column++, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
        server.addComponent(m_serverName, 1, column++, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
        server.addComponent(rebuildProcessCountPanel(true), 1, column++, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
        
        Border title = new TitledBorder(new EtchedBorder(), 
                    ResourceManager.getResource("SERVER_INFO"));
        server.setBorder(new CompoundBorder(title, 
                    new EmptyBorder(new Insets(0, 0, 0, 0))));
        
        checkServerAddress();

        return server;
    }

    @SuppressWarnings("unused")
	private void checkServerAddress()
    {
        String value = getServer();
        if (StringUtils.isEmpty(value))
            return;
        /* if the address points to the localhost, do not check further */
        if (value.equals("127.0.0.1") || value.equals("localhost"))
            return;
        /* an address matching one of this computer's IPs currently triggers no action */
        if (localIPs.indexOf(value) > -1)
        {
        }
    }
        
    /**
     * Builds the read-only description pane with Edit and Delete buttons. The procedure list
     * listener later adjusts their enabled state.
     */
    private GriddedPanel createProcedureDescrPanel()
    {
        final GriddedPanel proc = new GriddedPanel();
        
        m_description = new JTextPane();
        m_description.setEditable(false);
        m_description.setBackground(getBackground());
        
        JScrollPane jsp = new JScrollPane(m_description,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        jsp.setBorder(new BevelBorder(BevelBorder.LOWERED));
        jsp.setPreferredSize(new Dimension(600, 100));

        m_delProcButton = new JButton(ResourceManager.getResource("BUTTON_DEL"));
        m_delProcButton
                .setToolTipText(ResourceManager.getResource("DEL_PROCEDURE_TOOLTIP"));
        m_delProcButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    IndexElement selectedProc = m_procedureList
                            .getSelectedValue();
                    // Procedures with no base path or from the plugin library are refused with a
                    // message. Only user procedures are deleted, and only after confirmation.
                    if (selectedProc.getBasePath() == null
                        || selectedProc.getBasePath().startsWith(
                                                                 Util.PLUGIN_LIBRARY))
                    {
                        JOptionPane.showMessageDialog(
                                                      SelectRunProcedureDialog.this,
                                                      ResourceManager
                                                              .getResource("DEL_PROCEDURE_ERROR_DEFAULT"),
                                                      "Information",
                                                      JOptionPane.INFORMATION_MESSAGE);
                    }
                    else if (JOptionPane
                            .showConfirmDialog(
                                               SelectRunProcedureDialog.this,
                                               ResourceManager
                                                       .getResource("DEL_PROCEDURE_ASK"),
                                               "Are you sure?",
                                               JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    {
                        // A user procedure lives under the user path in ExpEnvironment/Procedures,
                        // as a directory named by its id and an index file named by its id plus
                        // Util.getIndexSuffix(0). Both are removed, then the library entry.
                        // forceDelete throws when a target is missing, which skips the later steps
                        // and shows the delete error.
                        File basePath = new File(WELVITIXPreferences.getCACheUserPath()
                                                 + Util.FILE_SEPARATOR
                                                 + "ExpEnvironment");
                        File procPath = new File(basePath.getPath() + Util.FILE_SEPARATOR + "Procedures");
                        File newDir = new File(procPath + Util.FILE_SEPARATOR + m_procedureList
                                        .getSelectedValue().getId());
                        File newFile = new File(procPath + Util.FILE_SEPARATOR + m_procedureList
                                        .getSelectedValue().getId() + Util.getIndexSuffix(0));
                        
                        System.gc();
                        FileUtils.forceDelete(newDir);
                        FileUtils.forceDelete(newFile);
                        procLibrary.deleteSelectedProcedure();
                    }
                }
                catch (Exception e1)
                {
                    m_log.error(
                                    "Caught an exception trying to delete procedure ",
                                    e1);
                    JOptionPane
                            .showMessageDialog(
                                               SelectRunProcedureDialog.this,
                                               ResourceManager
                                                       .getResource("DEL_PROCEDURE_ERROR"));
                }
            }
        });
        m_delProcButton.setEnabled(true);

        m_editProcButton = new JButton(ResourceManager.getResource("BUTTON_EDIT"));
        m_editProcButton
                .setToolTipText(ResourceManager.getResource("EDIT_PROCEDURE_TOOLTIP"));
        m_editProcButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Without a selection it only warns. Otherwise the license check runs and its
                    // result is ignored, this dialog hides while the modal EditProcedureDialog is
                    // open, and the finally block shows it again, which re-queries the server
                    // through setVisible.
                    if (m_procedureList.getSelectedIndex() < 0) {
                        JOptionPane
                                .showMessageDialog(
                                                   SelectRunProcedureDialog.this,
                                                   ResourceManager
                                                           .getResource("EDIT_PROCEDURE_UNSELECTED"));
                        return;
                    }

                    isIFCheckout();

                    setVisible(false);

                    EditProcedureDialog dialog = new EditProcedureDialog(
                                                                         Workspace
                                                                                 .getInstance()
                                                                                 .getMainFrame(), procLibrary, 0);
                    if (dialog.init()) {
                        dialog.setLocationRelativeTo(Workspace.getInstance()
                                .getMainFrame());
                        dialog.setModal(true);
                        dialog.setVisible(true);
                        // After editing, the procedure list is repainted and scrolled so the
                        // selection stays visible.
                        m_procedureList.revalidate();
                        m_procedureList.repaint();
                        if (m_procedureList.getSelectedIndex() >= 0) {
                            m_procedureList.ensureIndexIsVisible(m_procedureList
                                    .getSelectedIndex());
                        }
                    }
                }
                catch (Exception e1)
                {
                    m_log.error(
                                    "Caught an exception trying to edit procedure ",
                                    e1);
                    JOptionPane
                            .showMessageDialog(
                                               SelectRunProcedureDialog.this,
                                               ResourceManager
                                                       .getResource("EDIT_PROCEDURE_ERROR"));
                }
                finally
                {
                    setVisible(true);
                }
            }
        });

        m_editProcButton.setEnabled(true);

        m_description.setCaretPosition(0);

        proc.addComponent(jsp, 1, 1, 4, 3, GridBagConstraints.WEST,
                          GridBagConstraints.BOTH);
        
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(m_editProcButton);
        buttonPanel.add(m_delProcButton);
        proc.addComponent(buttonPanel, 4, 4, 1, 1, GridBagConstraints.EAST,
                          GridBagConstraints.NONE);

        proc.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager
                .getResource("PROPERTY_PROCEDURE_DESCRIPTION")));

        return proc;
    }
    
    /**
     * Rebuilds the panel only on first use or when the requested mode differs from the current
     * one. Fixed mode shows a disabled one-entry combo box that updateProcessCount fills later.
     * Free mode shows process and node text fields, both starting at 1.
     */
    private JPanel rebuildProcessCountPanel(boolean isFixedProcCount)
    {
        boolean redoPanel = false;
        if (parallelPanel == null)
        {
            parallelPanel = new JPanel();
            parallelPanel.setLayout(new BoxLayout(parallelPanel, BoxLayout.X_AXIS));
            redoPanel = true;
        }
        else
        {
            // True exactly when switching modes. Asking for fixed mode while the combo box exists
            // gives true XOR true = false, so the panel and its current selection are kept.
            redoPanel = isFixedProcCount ^ (parallelComboBox != null);
        }
        if (redoPanel)
        {
            parallelPanel.removeAll();
            
            parallelPanel.add(Box.createHorizontalStrut(5));
            String execLabel = ResourceManager.getResource("RUN_PROC_EXEC_IN");
            parallelPanel.add(new JLabel(execLabel));
            parallelPanel.add(Box.createHorizontalStrut(10));
            if (isFixedProcCount)
            {
                String processLabel = ResourceManager.getResource("RUN_PROC_PROCESS");
                String[] options = new String[1];
                options[0] = "1 " + processLabel + "      ";
                parallelComboBox = new JComboBox<String>(options);
                parallelComboBox.setEnabled(false);
                parallelPanel.add(parallelComboBox);
                parallelTextField = null;
            }
            else
            {
                parallelTextField = new JTextField("1", 4);
                parallelPanel.add(parallelTextField);
                
                parallelPanel.add(Box.createHorizontalStrut(5));
                String onLabel = ResourceManager.getResource("RUN_PROC_ON");
                parallelPanel.add(new JLabel(onLabel));
                
                parallelPanel.add(Box.createHorizontalStrut(5));
                nodesTextField = new JTextField("1", 4);
                parallelPanel.add(nodesTextField);

                parallelPanel.add(Box.createHorizontalStrut(5));
                String nodesLabel = ResourceManager.getResource("RUN_PROC_NODES");
                parallelPanel.add(new JLabel(nodesLabel));
                parallelComboBox = null;
            }
            parallelPanel.validate();
        }
        return parallelPanel;
    }
    
    /**
     * Chooses free or fixed process entry for the selected procedure. In fixed mode it fills the
     * combo box from 1 up to the largest maximum among the procedure's engines.
     */
    private void updateProcessCount()
    {
        IndexElement selectedProcedure = m_procedureList.getSelectedValue();
        // Starts true, so with no selection or no engine names the procedure counts as
        // all-external. Any unknown or internal engine makes it false.
        boolean allExternalEngines = true;
        
        if (selectedProcedure != null)
        {
            String[] engineNames = procLibrary.getEngineNames(selectedProcedure.getId());
            for (String engineName : engineNames)
            {
                KnownEngines engine = KnownEngines.getEngine(engineName);
                allExternalEngines &= engine != null && !engine.isInternal();
            }
        }
        
        // Free entry needs all-external engines and a queue-based server; every other case uses
        // the combo box.
        boolean isUnlimitedProcCount = allExternalEngines && getServer() != null && ProcedureDispatcher.isQueueBased(getServer());
        rebuildProcessCountPanel(!isUnlimitedProcCount);
        if (!isUnlimitedProcCount)
        {
            if (selectedProcedure != null)
            {
                String[] engineNames = procLibrary.getEngineNames(selectedProcedure.getId());
                Map<String, EngineInfo> availableEngines = procLibrary.getAvailableEngines();
                // maxProc is the largest getMaxProcesses among the procedure's engines known to
                // the server, and at least 1. Engines reporting 4 and 8 give 8 entries.
                int maxProc = 1;
                for (String engineName : engineNames)
                {
                    EngineInfo info = availableEngines.get(engineName);
                    if (info != null)
                        maxProc = Math.max(maxProc, info.getMaxProcesses());
                }
                parallelComboBox.setEnabled(maxProc > 1);
                String processLabel = ResourceManager.getResource("RUN_PROC_PROCESS");
                String processesLabel = ResourceManager.getResource("RUN_PROC_PROCESSES");

                // Entry i holds i + 1 processes, so index = count - 1. With maxProc 3 the options
                // are 1 process, 2 processes and 3 processes.
                String[] options = new String[maxProc];
                options[0] = "1 " + processLabel + "      ";
                for (int i = 2; i <= maxProc; i++)
                    options[i - 1] = i + " " + processesLabel;

                parallelComboBox.setModel(new DefaultComboBoxModel<String>(options));
                
                // A fixed level is selected when it fits, and the combo box is locked either way.
                // Otherwise the saved preference is restored if it fits, so preference 3 with
                // maxProc 4 selects index 2. A level above maxProc leaves the model's default
                // first entry.
                if (parameters != null)
                {
                    if (parameters.parallelizationLevel <= maxProc)
                        parallelComboBox.setSelectedIndex(parameters.parallelizationLevel - 1);
                    parallelComboBox.setEnabled(false);
                }
                else
                {
                    if (WELVITIXPreferences.getParallelizationLevel() <= maxProc)
                        parallelComboBox.setSelectedIndex(WELVITIXPreferences.getParallelizationLevel() - 1);
                }
            }
            else
            {
                // With no selection the combo box stays disabled.
                parallelComboBox.setEnabled(false);
            }
        }
    }

    /**
     * Double-clicking the list and the Set Inputs button both run m_inputFiles.setInput, reload
     * the list model and retitle the dialog from slot 0.
     */
    public GriddedPanel createInputPanel()
    {
        final GriddedPanel input = new GriddedPanel();

        m_inputs.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    m_inputFiles.setInput();
                    m_inputs.setModel(m_inputFiles.getInputListModel());
                    setTitle(ResourceManager.getResource("RUN_PROCEDURE_TITLE") 
                                                              + " - " 
                                                              +  StringUtils.substringAfterLast(m_inputFiles.getPath(0), Util.FILE_SEPARATOR)); 
                }
                
            };
        });

        m_inputs.setModel(m_inputFiles.getInputListModel());
        
        Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
        
        m_setInput = new JButton(ResourceManager.getResource("SET_INPUTS"));
        // Set Inputs is enabled only when the project explorer had an active project when the
        // panel was built.
        m_setInput.setEnabled(selectedProject != null);
        m_setInput.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_inputFiles.setInput();
                m_inputs.setModel(m_inputFiles.getInputListModel());
                setTitle(ResourceManager.getResource("RUN_PROCEDURE_TITLE") 
                                                          + " - " 
                                                          +  StringUtils.substringAfterLast(m_inputFiles.getPath(0), Util.FILE_SEPARATOR)); 
            }
        });

        input.addComponent(m_inputs, 1, 1, 4, 2, GridBagConstraints.WEST,
                           GridBagConstraints.BOTH);
        input.addComponent(m_setInput, 3, 4, 1, 1, GridBagConstraints.EAST,
                           GridBagConstraints.NONE);

        input.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager
                .getResource("INPUT_LIST")));

        return input;
    }

    /**
     * Maps the label's decorated text back to the plain server name.
     */
    public String getServer()
    {
        return WELVITIXPreferences.getServerName(m_serverName.getText(), false);
    }
    
    public String getSelectedProcedureID()
    {
        IndexElement selectedProcedure = m_procedureList.getSelectedValue();
        return m_selectedProcedure != null ? selectedProcedure.getId() : null;
    }
    
    /**
     * All four listener callbacks go through handleServerChange. Failure, cancellation and timeout
     * pass an empty map, so no engines are available.
     */
    @Override
    public void connected(Map<String, EngineInfo> availableEngines)
    {
        handleServerChange(availableEngines);
    }

    @Override
    public void failed(Exception ex)
    {
        handleServerChange(new HashMap<String, EngineInfo>());
    }

    @Override
    public void cancelled()
    {
        handleServerChange(new HashMap<String, EngineInfo>());
    }

    @Override
    public void timeouted()
    {
        handleServerChange(new HashMap<String, EngineInfo>());
    }
   
    /**
     * handle server change for the procedure list
     * and ensure that the correct category and procedure
     * are selected and visible
     *
     * @param availableEngines engines available on the server
     */
    private void handleServerChange(final  Map<String, EngineInfo> availableEngines)
    {
        // Runs on the event dispatch thread through invokeLater, so list and button updates happen
        // there whatever thread delivers the server reply.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The library's engine map is replaced only when the reported set differs.
                if (!procLibrary.isSameSet(availableEngines))
                    procLibrary.setAvailableEngines(availableEngines);
                
                // Fixed Parameters force the selection by category, property and procedure name
                // after the engine map is updated.
                if (parameters != null)
                    procLibrary.setCurrentProcedure(parameters.selectedProcedure.getCategoryName(), parameters.selectedProcedure.getPropertyName(), parameters.selectedProcedure.getName());
                
                updateProcedureDescription();
                
                // The selection is read again after the library update. Then input slots,
                // visibility, buttons and the process count are refreshed, and updateProcessCount
                // uses both the new engine map and this selection.
                m_selectedProcedure = m_procedureList.getSelectedValue();
                m_inputFiles.checkForMultiProc(getSelectedPropertyName(), getSelectedProcedureID());
                m_procedureList.ensureIndexIsVisible(m_procedureList.getSelectedIndex());
                setButtonsEnabled();
                updateProcessCount();
            }
        });
    }

    /**
     * method to create the procedure panel
     *
     * @return JComponent
     */
    private JComponent getProceduresPane(boolean singleProperty)
    {
        // With singleProperty only the procedure list is shown. All three lists are still created,
        // so m_categoryList and m_propertyList are set in both layouts, and
        // updateProcedureDescription relies on that.
        JScrollPane catSP = createCategoryList(procLibrary);
        JScrollPane propSP = createPropertyList(procLibrary);
        JScrollPane procSP = createProcedureList(procLibrary);

        JComponent result = null;
        
        if (!singleProperty)
        {
            JSplitPane innerSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, catSP,
                    propSP);
            innerSplit.setDividerSize(5);
            innerSplit.setBorder(null);
            JSplitPane outerSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                    innerSplit, procSP);
            outerSplit.setDividerSize(5);
            outerSplit.setBorder(null);
            innerSplit.setDividerLocation(200);
            outerSplit.setDividerLocation(400);
            
            result = outerSplit;
        }
        else
        {
            result = procSP;
        }

        result.setBorder(new EtchedBorder());

        return result;
    }

    /**
     * method to create the category panel
     *
     * @param library ProcedureLibrary
     * @return JScrollPane
     */
    protected JScrollPane createCategoryList(ProcedureLibrary library)
    {
        m_categoryList = library.getCategoryList();
        m_categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane catSP = new JScrollPane(m_categoryList);
        catSP.setBorder(null);
        catSP.setPreferredSize(LIST_DIMENSION);
        this.setHeading(catSP, ResourceManager.getResource("CATEGORY_HEADER"));
        ToolTipManager.sharedInstance().registerComponent(m_categoryList);

        return catSP;
    }

    /**
     * method to create the property panel
     *
     * @param library ProcedureLibrary
     * @return JScrollPane
     */
    protected JScrollPane createPropertyList(ProcedureLibrary library)
    {
        m_propertyList = library.getPropertyList();
        m_propertyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ToolTipManager.sharedInstance().registerComponent(m_propertyList);
        JScrollPane propSP = new JScrollPane(m_propertyList);
        propSP.setBorder(null);
        propSP.setPreferredSize(LIST_DIMENSION);
        this.setHeading(propSP, ResourceManager.getResource("PROPERTY_HEADER"));

        return propSP;
    }

    /**
     * method to create the procedure JList with listeners
     *
     * @param library ProcedureLibrary
     * @return JScrollPane
     */
    private JScrollPane createProcedureList(ProcedureLibrary library)
    {
        m_procedureList = library.getProcedureList();
        m_procedureList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_procedureList
                .addListSelectionListener(new ListSelectionListener()
                {
                    public void valueChanged(ListSelectionEvent e)
                    {
                        // Events that leave the selection empty are ignored, so
                        // m_selectedProcedure and the button states keep their previous values.
                        if (m_procedureList.isSelectionEmpty())
                            return;

                        updateProcedureDescription();

                        IndexElement selected = m_procedureList.getSelectedValue();
                        
                        // Procedures from the plugin library cannot be deleted
                        boolean deleteDisabled = selected == null || selected.getBasePath() == null || selected.getBasePath().startsWith(Util.PLUGIN_LIBRARY);
                        m_delProcButton.setEnabled(!deleteDisabled);
                        
                        // Edit is enabled when any licensed product maps to an engine with
                        // editable settings. Procedures without licensed products keep it
                        // disabled.
                        boolean hasEditableSettings = false;
                        if (selected != null && selected.getLicensedProducts() != null)
                            for (String licensedProduct : selected.getLicensedProducts())
                            {
                                KnownEngines engine = KnownEngines.getEngine(licensedProduct);
                                if (engine != null)
                                    hasEditableSettings |= engine.hasEditableSettings();
                            }
                        m_editProcButton.setEnabled(hasEditableSettings);
                        // m_selectedProcedure is updated before the input slots, input list,
                        // process count and buttons are recomputed, because those read it or the
                        // list selection.
                        m_selectedProcedure = selected;
                        m_inputFiles.checkForMultiProc(getSelectedPropertyName(), getSelectedProcedureID());
                        m_inputs.setModel(m_inputFiles.getInputListModel());
                        updateProcessCount();
                        setButtonsEnabled();
                        
                        // Choosing MD_RESTART shows an informational message that the user can
                        // suppress under the DO_NOT_SHOW_RESTART_BRANCH key.
                        if (m_selectedProcedure.getId().equals(MD_RESTART))
                            MessageDialog.showMessage(SelectRunProcedureDialog.this, ResourceManager.getResource("RESTART_INFO_TITLE"), 
                                    ResourceManager.getResource("BRANCHED_RESTART_INFO"), "DO_NOT_SHOW_RESTART_BRANCH", JOptionPane.INFORMATION_MESSAGE);
                    }
                });
        ToolTipManager.sharedInstance().registerComponent(m_procedureList);
        JScrollPane procSP = new JScrollPane(m_procedureList);
        procSP.setBorder(null);
        procSP.setPreferredSize(LIST_DIMENSION);
        this.setHeading(procSP, ResourceManager.getResource("PROCEDURE_HEADER"));

        return procSP;
    }

    /**
     * update the procedure description window
     */
    private void updateProcedureDescription()
    {
        // Builds a fresh document each time. The property name is underlined, followed by a colon,
        // its description and a blank line. The procedure follows in the same way, then its source
        // in brackets: the base path, or PROCEDURES_ZIP, a separator and the id when there is
        // none.
        IndexElement selectedProcedure = m_procedureList.getSelectedValue();
        IndexElement selectedProperty = m_propertyList.getSelectedValue();

        StyledDocument document = new DefaultStyledDocument();
        try {
            if (selectedProperty != null) {

                document.insertString(0, selectedProperty.getName(),
                        m_underlineStyle);
                document.insertString(document.getLength(), ": ", m_normalStyle);
                document.insertString(document.getLength(), selectedProperty
                        .getDescription(), m_normalStyle);
                document.insertString(document.getLength(), "\n", m_normalStyle);
                document.insertString(document.getLength(), "\n", m_normalStyle);
            }

            if (selectedProcedure != null) {
                document.insertString(document.getLength(), selectedProcedure
                        .getName(), m_underlineStyle);
                document.insertString(document.getLength(), ": ", m_normalStyle);
                document.insertString(document.getLength(), selectedProcedure
                        .getDescription(), m_normalStyle);
                document.insertString(document.getLength(), "\n", m_normalStyle);
                document.insertString(document.getLength(), "\n", m_normalStyle);
                document.insertString(document.getLength(), "[", m_normalStyle);
                if (selectedProcedure.getBasePath() != null)
                    document.insertString(document.getLength(),
                            selectedProcedure.getBasePath(), m_normalStyle);
                else
                {
                    document.insertString(document.getLength(), Util.PROCEDURES_ZIP,
                            m_normalStyle);
                    document.insertString(document.getLength(), Util.FILE_SEPARATOR,
                            m_normalStyle);
                    document.insertString(document.getLength(), selectedProcedure
                            .getId(), m_normalStyle);
                }
                document.insertString(document.getLength(), "]", m_normalStyle);
            }

            m_description.setDocument(document);
        }
        catch (BadLocationException e) {
            e.printStackTrace();
        }

        // Resetting the caret to 0 scrolls the pane to the top of the new text.
        m_description.setCaretPosition(0);
    }

    /**
     * helper method to properly set up the header component
     *
     * @param scrollPane JScrollPane
     * @param value String
     */
    protected void setHeading(final JScrollPane scrollPane, final String value)
    {
        // Puts a label with two leading spaces in the column header, using the table header
        // border, so each list looks like a one-column table.
        JLabel header = new JLabel("  " + value);
        header.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        scrollPane.setColumnHeaderView(header);

    }

    public String getSelectedPropertyName()
    {
        Object obj = m_propertyList.getSelectedValue();
        if (obj == null)
            return null;
        
        return m_propertyList.getSelectedValue().getName();
    }

    public IndexElement getSelectedProcedureInfo()
    {
        IndexElement selectedProcedure = ((IndexElement) m_procedureList.getSelectedValue());
        return selectedProcedure;
    }
    
    public Map<String, EngineInfo> getAvailableEngines()
    {
        return procLibrary.getAvailableEngines();
    }
    
    /**
     * Returns the process count, or 0 after showing an error. Combo mode gives the selected index
     * + 1, with nodes fixed at 1. Free mode parses the text field.
     */
    public int getRequestedProcessCount()
    {
        int procCount = 0;
        try
        {
            if (parallelComboBox != null)
                procCount = parallelComboBox.getSelectedIndex() + 1;
            else
                procCount = Integer.parseInt(parallelTextField.getText());
        }
        catch (NumberFormatException nfe)
        {
            String message = ResourceManager.getMessage("RUN_PROC_INVALID_PROC_COUNT", parallelTextField.getText());
            JOptionPane.showMessageDialog(this, message, ResourceManager.getResource("RUN_PROC_RUN_PARALLEL"), JOptionPane.ERROR_MESSAGE);
        }
        int nodeCount = getRequestedNodeCount();
        // An invalid node count (0) also makes the process count 0.
        if (nodeCount == 0)
            procCount = 0;
        // Processes must be a whole multiple of nodes with at least one per node. 8 on 2 gives 8.
        // 8 on 3 leaves remainder 2 and gives 0. 2 on 4 gives 2 / 4 = 0 and also 0. In combo mode
        // nodes are 1, so this never triggers.
        if (procCount > 0 && nodeCount > 0 && (procCount / nodeCount < 1 || procCount % nodeCount > 0))
        {
            procCount = 0;
            String message = ResourceManager.getMessage("RUN_PROC_COUNT_MISMATCH", new String[]{parallelTextField.getText(), nodesTextField.getText()});
            JOptionPane.showMessageDialog(this, message, ResourceManager.getResource("RUN_PROC_RUN_PARALLEL"), JOptionPane.ERROR_MESSAGE);
        }
        return procCount;
    }

    /**
     * Returns false for every procedure, so isInputValid never adds the student atom-limit
     * messages.
     */
    private boolean isAtomLimitInStudentEditionReached(CACheProcedure proc)
    {
            return false;
    }

    /**
     * Combo mode always means one node. In free mode a value below 1, such as 0 or -2, and text
     * that does not parse both return 0 after an error dialog.
     */
    private int getRequestedNodeCount()
    {
        int nodeCount = 0;
        try
        {
            if (parallelComboBox != null)
                nodeCount = 1;
            else
                nodeCount = Integer.parseInt(nodesTextField.getText());
            if (nodeCount < 1)
            {
                nodeCount = 0;
                String message = ResourceManager.getMessage("RUN_PROC_INVALID_NODE_COUNT", nodesTextField.getText());
                JOptionPane.showMessageDialog(this, message, ResourceManager.getResource("RUN_PROC_RUN_PARALLEL"), JOptionPane.ERROR_MESSAGE);
            }
        }
        catch (NumberFormatException nfe)
        {
            String message = ResourceManager.getMessage("RUN_PROC_INVALID_NODE_COUNT", nodesTextField.getText());
            JOptionPane.showMessageDialog(this, message, ResourceManager.getResource("RUN_PROC_RUN_PARALLEL"), JOptionPane.ERROR_MESSAGE);
        }
        return nodeCount;
    }

    /**
     * Creates a batch of procedure runs for a list of samples.
     * All procedures will have the same parameters, but their samples
     * will be different.
     * 
     * @param parent parent component for progress and error messages
     * @param samples sample files to batch
     */
    public void batchSamples(final Component parent, List<File> samples)
    {
        // Batching turns m_justBatch on, so each built procedure is silent and checked against the
        // server of already batched procedures. A BatchSamplesWorker does the work, and the
        // listener closes the progress monitor and shows any stored exception once the worker
        // reports DONE.
        m_justBatch = true;        
        final BatchSamplesWorker worker = new BatchSamplesWorker(parent, samples); 
        worker.addPropertyChangeListener(new PropertyChangeListener() 
        {
            public void propertyChange(PropertyChangeEvent evt) 
            {
                if (evt.getNewValue() == SwingWorker.StateValue.DONE)
                {
                    worker.progressBar.close();
                    Exception batchExc = worker.getException();
                    if (batchExc != null)
                        JOptionPane.showMessageDialog(parent, batchExc.getMessage(), "Batch Procedure", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        worker.execute();
    }

    /**
     * Builds and validates one procedure per sample in the background and publishes each one for
     * registration on the event thread. The first invalid sample or build failure stops the batch
     * and is stored for the DONE handler. Procedures published before that stay registered.
     */
    private class BatchSamplesWorker extends SwingWorker<List<CACheProcedure>, CACheProcedure> 
    {
        private Exception exception;
        private ProgressMonitor progressBar;
        private List<File> samples;
        /**
         * Number of samples already published. It is incremented in the background and read by
         * process to compute the progress value.
         */
        private int processedSampleCount;

        public BatchSamplesWorker(Component parent, List<File> samples) 
        {
            this.samples = samples;

            // Monitor range is 0 to 100 percent, and it pops up after 200 ms when the work looks
            // long.
            progressBar = new ProgressMonitor(parent, "Creating a batch", null, 0, 100);
            progressBar.setMillisToPopup(200);
            progressBar.setMillisToDecideToPopup(200);
        }

        @Override
        protected List<CACheProcedure> doInBackground() throws Exception 
        {
            try
            {
                // Each sample gets a procedure built with the same selection and server, and never
                // with pre-created input.
                for (int i = 0; i < samples.size(); i++) 
                {
                    File sample = samples.get(i);
                    CACheProcedure proc = buildProcedure(getProcedureParams(sample.getAbsolutePath()), false);
                    String errValMsg = isInputValid(proc);
                    // An invalid sample deletes its work directory and stops the loop with an
                    // InvalidParameterException carrying the messages.
                    if (errValMsg != null) 
                    {
                        // in the case of invalid input selected, remove procedure folder and it's contents.
                        Procedures.deleteDirectory(proc.getWorkDir());
                        exception = new InvalidParameterException(errValMsg);
                        break;
                    }
                    // Valid procedures are marked BATCHED before publishing.
                    proc.setState(ProcedureState.BATCHED);
                    publish(proc);

                    // Cancellation is checked after publishing, so the sample just built is still
                    // batched.
                    if (progressBar.isCanceled()) 
                        break;
                    // Progress is the rounded percentage of samples done. With 3 samples, the
                    // first gives round(33.3) = 33 and the third gives 100.
                    int progress = (int) Math.round((double) ++processedSampleCount / samples.size() * 100);
                    setProgress(progress);
                }
                setProgress(100);
            } 
            catch (IOException | DocumentException ioe) 
            {
                m_log.error("Error during Batching",  ioe);
                exception = ioe;
            }
            m_log.info("BatchSamplesWorker done");
            // Returns null; procedures reach the table only through publish and process.
            return null;
        }

        /**
         * Runs on the event dispatch thread with chunks of published procedures. Each one is
         * registered with the procedure table, and the monitor's note and bar are updated.
         */
        @Override
        protected void process(List<CACheProcedure> procedures) 
        {
            for (CACheProcedure proc : procedures) 
            {
                ProcedureTableModel.getInstance().registerProcedure(proc);
                int progress = (int) Math.round((double) processedSampleCount / samples.size() * 100);
                progressBar.setNote("Added " + proc.getMainInputFileName() + " to batch");
                progressBar.setProgress(progress);
            }
        }

        public Exception getException() 
        {
            return exception;
        }
    }

    /**
     * Checks out a plugin license for each step's engine in the selected procedure. The procedure
     * XML is read from its base path, or for built-in procedures from a temporary directory that
     * Procedures.retrieveProcedure fills. Returns false after an error dialog when a license is
     * refused or when any lookup step throws.
     */
    private boolean isIFCheckout()
    {
        License license = null;
        License.Feature interfaceName = null;

            try
            {
                File sysdir = new File(WELVITIXPreferences.getCAChePath());
                String id = getSelectedProcedureInfo().getId();
                IndexElement procDesc = getSelectedProcedureInfo();
                File procfile = null;
                File tmpdir = null;
                if (procDesc.getBasePath() != null)
                {
                    procfile = new File(procDesc.getBasePath(), id + ".xml");
                }
                else
                {
                    // Procedures without a base path are fetched into a temporary directory from
                    // the path WELVITIXPreferences.getCAChePath() gives.
                    tmpdir = Procedures.retrieveProcedure(id, null, sysdir, null);
                    procfile = new File(tmpdir,id + ".xml");
                }
                if (procfile != null)
                {
                    ProcedureData procdata = Procedures.parseProcedure(procfile);
                    ProcedureStep[] steps = procdata.getSteps();
                    // Engine names map to License.Feature values, some compared
                    // case-insensitively. A name that matches no branch keeps the feature of the
                    // previous step, or null for the first step, when PluginLicense.getInstance is
                    // called.
                    for (int i = 0; i < steps.length; i +=1)
                    {
                        String engine = steps[i].getEngineName();
                        try
                        {
                            if (engine.equals(KnownEngines.LOCALSCF.getName()))
                            {
                                interfaceName = License.Feature.LOCALSCF_IF;
                            }
                            else if (engine.equals(KnownEngines.FASTDOCK.getName()))
                            {
                                interfaceName = License.Feature.FASTDOCK_IF;
                            }
                            else if (engine.equals(KnownEngines.DGAUSS.getName()))
                            {
                                interfaceName = License.Feature.DGAUSS_IF;
                            }
                            else if (engine.equals(KnownEngines.DYNAMICS.getName()))
                            {
                                interfaceName = License.Feature.DYNAMICS_IF;
                            }
                            else if (engine.equals(KnownEngines.EHT.getName()))
                            {
                                interfaceName = License.Feature.EHT_IF;
                            }
                            else if (engine.equals(KnownEngines.MECHANICS.getName()))
                            {
                                interfaceName = License.Feature.MECHANICS_IF;
                            }
                            else if (engine.equals(KnownEngines.TABULATOR.getName()))
                            {
                                interfaceName = License.Feature.TABULATOR_IF;
                            }
                            else if (engine.equals(KnownEngines.ZINDO.getName()))
                            {
                                interfaceName = License.Feature.ZINDO_IF;
                            }
                            else if (engine.equals(KnownEngines.GAMESS.getName()))
                            {
                                interfaceName = License.Feature.GAMESS_IF;
                            }
                            else if (engine.equals(KnownEngines.GAUSSIAN.getName()))
                            {
                                interfaceName = License.Feature.GAUSSIAN_IF;
                            }
                            else if (engine.equals(KnownEngines.GROMACS.getName()))
                            {
                                interfaceName = License.Feature.GROMACS_IF;
                            }
                            else if (engine.equals(KnownEngines.PUBCHEM.getName()))
                            {
                                interfaceName = License.Feature.PUBCHEM_IF;
                            }
                            else if (engine.equals(KnownEngines.LAMMPS.getName()))
                            {
                                interfaceName = License.Feature.LAMMPS_IF;
                            }
                            else if (engine.equals(KnownEngines.AMBERTOOLS.getName()))
                            {
                                interfaceName = License.Feature.AMBERTOOLS_IF;
                            } 
                            else if (engine.equals(KnownEngines.AUTODOCK.getName()))
                            {
                                interfaceName = License.Feature.AUTODOCK_IF;
                            }
                            else if (engine.equals(KnownEngines.NIEDOIDA.getName()))
                            {
                                interfaceName = License.Feature.NIEDOIDA_IF;
                            }
                            else if (engine.equals(KnownEngines.QUANTUM_ESPRESSO.getName()))
                            {
                                interfaceName = License.Feature.QE_IF;
                            }
                            else if (engine.equals("ADF") || engine.equalsIgnoreCase("ADFBAND"))
                            {
                                interfaceName = License.Feature.ADF_IF;
                            }
                            else if (engine.equalsIgnoreCase(KnownEngines.CONFLEX.getName()))
                            {
                                interfaceName = License.Feature.CONFLEX_IF;
                            }
                            else if (engine.equalsIgnoreCase(KnownEngines.CONFLEX6.getName()))
                            {
                                interfaceName = License.Feature.CONFLEX6_IF;
                            }
                            else if (engine.equalsIgnoreCase("MD-ME"))
                            {
                                interfaceName = License.Feature.MD_IF;
                            }
                            else if (engine.equalsIgnoreCase("MO-G") 
                                     || engine.equalsIgnoreCase("MO-S") 
                                     || engine.equalsIgnoreCase(KnownEngines.MOPAC.getName()))
                            {
                                interfaceName = License.Feature.MO_IF;
                            }
                            else if (engine.equals("Phase"))
                            {
                                interfaceName = License.Feature.PHASE_IF;
                            }
                            else if (engine.equals(KnownEngines.CONF_S.getName()))
                            {
                                interfaceName = License.Feature.CONFS_IF;
                            }

                            // A RuntimeException from the checkout goes to the handler below and
                            // ends the whole check with false.
                            license = PluginLicense.getInstance(interfaceName, true);
                            
                        }
                        catch (RuntimeException e)
                        {
                            String errMessage;
                            // The message depends on whether an earlier step obtained a license.
                            // With none, it is a generic invalid-license text naming the engine;
                            // otherwise it is that license's own error text.
                            if (license == null)
                            {
                                e.printStackTrace();
                                errMessage = "Cannot use " + engine + " I/F .  " + engine + " I/F license is invalid.";
                            }
                            else
                            {
                                e.printStackTrace();
                                errMessage = license.getInValidLicenseErrMsg();
                            }
                            JOptionPane.showMessageDialog(this,
                                                          "Invalid license.\n" + errMessage,
                                                          ResourceManager.getResource("ERROR_TITLE_KEY"),
                                                          JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }
                }
                // The temporary directory is emptied file by file and then removed, because
                // File.delete fails on a non-empty directory.
                if (tmpdir != null)
                {
                    File[] files = tmpdir.listFiles();
                    for(int i = 0; i < files.length; i += 1)
                        files[i].delete();
                    tmpdir.delete();
                }
                return true;
            }

            catch (Exception ex)
            {
                ex.printStackTrace();
                String errMessage = "I/F license check-out error: " + ex.getLocalizedMessage();
                JOptionPane.showMessageDialog(this,
                                              "License error.\n" + errMessage,
                                              ResourceManager.getResource("ERROR_TITLE_KEY"),
                                              JOptionPane.ERROR_MESSAGE);
            }
            return false;
    }
    
    /**
     * Enable/disable buttons depending on whatever procedure is selected
     * and on the state of the input check boxes.
     */
    private void setButtonsEnabled()
    {
        // Start and select are enabled only with a selected procedure. The multi-purpose caption
        // becomes Export, Edit or Batch depending on the check boxes.
        if (m_start != null)
            m_start.setEnabled(m_selectedProcedure != null);
        if (m_selectButton != null)
            m_selectButton.setEnabled(m_selectedProcedure != null);
        if (m_multiPurposeButton != null)
        {
            if (m_exportInputCheckBox.isSelected())
            {
                m_multiPurposeButton.setText(ResourceManager.getResource("BUTTON_EXPORT"));
                m_multiPurposeButton.setToolTipText(ResourceManager.getResource("BUTTON_EXPORT_TOOLTIP"));
            }
            else if (m_editInputCheckBox.isSelected())
            {
                m_multiPurposeButton.setText(ResourceManager.getResource("BUTTON_EDIT"));
                m_multiPurposeButton.setToolTipText(ResourceManager.getResource("RUN_PROC_EDIT_TOOLTIP"));
            }
            else 
            {
                m_multiPurposeButton.setText(ResourceManager.getResource("BUTTON_BATCH"));
                m_multiPurposeButton.setToolTipText(ResourceManager.getResource("PROCEDURE_BATCH_TOOLTIP"));
            }
        }
        
        boolean createInputVisible = false;
        IndexElement selectedProcedure = m_procedureList.getSelectedValue();

        if (selectedProcedure != null)
        {
            String[] engineNames = procLibrary.getEngineNames(selectedProcedure.getId());

            // Input creation is offered only when the procedure has at least one engine and every
            // engine is known and canCreateInput. Zero engines give false.
            createInputVisible = engineNames.length > 0;
            for (String engineName : engineNames)
            {
                KnownEngines engine = KnownEngines.getEngine(engineName);
                createInputVisible &= engine != null && engine.canCreateInput();
            }
        }

        // Selecting one check box disables the other. Hiding the boxes does not clear them, so a
        // box left selected still hides the start button.
        m_editInputCheckBox.setEnabled(!m_exportInputCheckBox.isSelected());
        m_exportInputCheckBox.setEnabled(!m_editInputCheckBox.isSelected());
        m_exportInputCheckBox.setVisible(createInputVisible);
        m_editInputCheckBox.setVisible(createInputVisible);

        // Start is hidden while either box is selected, leaving the multi-purpose button as the
        // only action.
        if (m_start != null)
            m_start.setVisible(!m_exportInputCheckBox.isSelected() && !m_editInputCheckBox.isSelected());
    }

    /**
     * Creates engine input files for the selected procedure and returns them. An empty list means
     * nothing was created, either because nothing is selected or because a message has explained
     * why. Only the first engine of the procedure decides the branch.
     */
    private List<File> createInputFiles() throws IOException
    {
        ArrayList<File> inputFiles = new ArrayList<File>();
        IndexElement selectedProcedure = m_procedureList.getSelectedValue();
        if (selectedProcedure == null)
            return inputFiles;

        String[] engineNames = procLibrary.getEngineNames(selectedProcedure.getId());
        KnownEngines engine = KnownEngines.getEngine(engineNames[0]);
        
        if (engine == KnownEngines.QUANTUM_ESPRESSO)
        {
            KnownProcedures.QECalcType[] calcTypes = KnownProcedures.MultiStepQE.getSteps(selectedProcedure.getId());
            if (calcTypes != null)
            {
                ArrayList<ChemicalSample> css = new ArrayList<ChemicalSample>();
                // For QUANTUM_ESPRESSO, every non-empty input path is loaded, and each step of the
                // multi-step procedure gets input for all loaded samples. The files are added step
                // by step in order.
                for(String inputPath : m_inputFiles.getPaths())
                    if (inputPath != null && inputPath.length() != 0)
                    {
                        ChemicalSample cs = MoleculeIO.createChemicalSample(inputPath);
                        css.add(cs);
                    }
                for (KnownProcedures.QECalcType calcType : calcTypes)
                    inputFiles.addAll(CreateQEInputUtil.createInput(css, calcType, WELVITIXPreferences.getQEPseudoPotentialsPath(), true));
            }
        }
        else if (engine == KnownEngines.GAMESS)
        {
            KnownProcedures.GAMESSCalcType calcType = KnownProcedures.GAMESSCalcType.forProcID(selectedProcedure.getId());
            // GAMESS SURFACE and ids with no GAMESSCalcType only inform the user. NEB also loads
            // slot 1 as the product sample.
            if (calcType == KnownProcedures.GAMESSCalcType.SURFACE)
            {
                String title = ResourceManager.getResource("RUN_PROC_CREATE_INPUT_BUTTON");
                JOptionPane.showMessageDialog(this, "Input for \"map reaction\" cannot be pre-created.", title, JOptionPane.INFORMATION_MESSAGE);
            }
            else if (calcType == null)
            {
                String title = ResourceManager.getResource("RUN_PROC_CREATE_INPUT_BUTTON");
                JOptionPane.showMessageDialog(this, "Selected input cannot be pre-created.", title, JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                ChemicalSample cs = MoleculeIO.createChemicalSample(m_inputFiles.getPath(0));
                ChemicalSample productSample = null;
                if (calcType == KnownProcedures.GAMESSCalcType.NEB)
                    productSample = MoleculeIO.createChemicalSample(m_inputFiles.getPath(1));

                File inputFile = CreateGAMESSInputUtil.createInput(cs, productSample, calcType, selectedProcedure, true);
                inputFiles.add(inputFile);
            }
        }
        else if (engine == KnownEngines.LAMMPS)
        {
            KnownProcedures.LAMMPS calcType = KnownProcedures.LAMMPS.forProcID(selectedProcedure.getId());
            if (calcType != null)
            {
                ChemicalSample cs = MoleculeIO.createChemicalSample(m_inputFiles.getPath(0));

                inputFiles.addAll(CreateLAMMPSInputUtil.createInputFiles(calcType, new File(m_inputFiles.getPath(0)), cs, true));
            }
            else
            {
                // An unknown LAMMPS id becomes an IOException, which the callers report as failed
                // input creation.
                throw new IOException("Unknown LAMMPS procedure");
            }
        }
        else
        {
            // Other engines get only a message and an empty list.
            String title = ResourceManager.getResource("RUN_PROC_CREATE_INPUT_BUTTON");
            JOptionPane.showMessageDialog(this, "Implemented for Quantum ESPRESSO, LAMMPS and GAMESS.", title, JOptionPane.INFORMATION_MESSAGE);
        }
        return inputFiles;
    }

    /**
     * Creates the input files, lets the user choose a target name or folder, and copies each file
     * there. Files whose type has no fixed name are renamed to the chosen base name. One
     * confirmation covers all overwrites, and the dialog closes only after every copy succeeds.
     */
    private void exportInputFiles()
    {
        try
        {
            List<File> inputFiles = createInputFiles();
            if (inputFiles.size() > 0)
            {
                // The chooser starts in the last open-from folder, or the home directory when none
                // is stored.
                String recentFolderPath = WELVITIXPreferences.getCACheOpenFromPath();
                if (recentFolderPath == null)
                    recentFolderPath = System.getProperty("user.home");
                String inputNameCore = null;
                File candidate = null;
                CACheFileType inputType = null;
                // The first file with a known CACheFileType supplies the default name and its
                // base: a file named sample1 plus that type's dot suffix gives the base sample1.
                for(File inputFile : inputFiles)
                {
                    String inputFileName = inputFile.getName();
                    inputType = CACheFileType.forName(inputFileName);
                    if (inputType != null)
                    {
                        inputNameCore = inputFileName.substring(0, inputFileName.length() - inputType.getDotSuffix().length());
                        candidate = new File(recentFolderPath, inputFileName);
                        break;
                    }
                }

                JFileChooser fileChooser = new JFileChooser();
                
                fileChooser.setSelectedFile(candidate);
                fileChooser.setApproveButtonText(ResourceManager.getResource("BUTTON_EXPORT"));
                fileChooser.setApproveButtonToolTipText("Export input file to a selected folder");

                int returnVal = fileChooser.showSaveDialog(this);
                if (returnVal == JFileChooser.APPROVE_OPTION) 
                { 
                    WELVITIXPreferences.setCACheOpenFromPath(fileChooser.getCurrentDirectory().getAbsolutePath());
                    File selectedFile = fileChooser.getSelectedFile();
                    // A chosen folder keeps the original base. A chosen file name becomes the base
                    // after stripping the suffix of the type found above, so run2 plus that suffix
                    // becomes run2.
                    File selectedFolder = selectedFile.isDirectory() ? selectedFile : selectedFile.getParentFile();
                    String selectedNameCore = selectedFile.isDirectory() ? inputNameCore : selectedFile.getName();
                    if (selectedNameCore.endsWith(inputType.getDotSuffix()))
                        selectedNameCore = selectedNameCore.substring(0, selectedNameCore.length() - inputType.getDotSuffix().length());
                    
                    // LinkedHashMap keeps insertion order, so files are copied and listed in the
                    // order createInputFiles returned them.
                    LinkedHashMap<File, File> targets = new LinkedHashMap<File, File>();
                    File existingTarget = null;
                    for(File inputFile : inputFiles)
                    {
                        String inputFileName = inputFile.getName();
                        inputType = CACheFileType.forName(inputFileName);
                        File targetFile = null;
                        // Files of unknown type or with a fixed-name type keep their names. Others
                        // take the chosen base with their own suffix, so several files of
                        // different types share one base name.
                        if (inputType == null || inputType.isFixedName())
                        {
                            targetFile = new File(selectedFolder, inputFile.getName());
                        }
                        else
                        {
                            targetFile = new File(selectedFolder, selectedNameCore + inputType.getDotSuffix());
                        }
                        targets.put(inputFile, targetFile);
                        // Only the first existing target is named in the overwrite question, but
                        // answering Yes overwrites all of them.
                        if (targetFile.exists() && existingTarget == null)
                            existingTarget = targetFile;
                    }
                    String title = ResourceManager.getResource("BUTTON_EXPORT");
                    int proceed = JOptionPane.YES_OPTION;
                    if (existingTarget != null)
                    {
                        String message = ResourceManager.getMessage("RUN_PROC_TARGET_EXISTS", existingTarget.getAbsolutePath());
                        proceed = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION);
                    }
                    if (proceed == JOptionPane.YES_OPTION)
                    {
                        for(File inputFile : targets.keySet())
                        {
                            org.apache.commons.io.FileUtils.copyFile(inputFile, targets.get(inputFile));
                        }
                        dispose();
                        // The heading is singular or plural by file count, and each target's
                        // absolute path is then listed on its own line.
                        String message = inputFiles.size() == 1 ? ResourceManager.getResource("RUN_PROC_INPUT_EXPORTED") : ResourceManager.getResource("RUN_PROC_INPUTS_EXPORTED");
                        for(File targetFile : targets.values())
                            message += "\n  * " + targetFile.getAbsolutePath();
                        JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        } catch (IOException ioe) {
            // Errors from input creation and from copying are shown and logged, and the dialog
            // stays open.
            String message = ResourceManager.getMessage("RUN_PROC_CREATE_INPUT_FAILED", ioe.getMessage());
            JOptionPane.showMessageDialog(this, message, ResourceManager.getResource("RUN_PROC_CREATE_INPUT_BUTTON"), JOptionPane.INFORMATION_MESSAGE);
            m_log.error("Failed to create input file(s)", ioe);
        }
    }
    
    /**
     * Fixed Parameters override the preferred calculation server, both for the initial label and
     * for the engine query in setVisible.
     */
    private String getCurrentServer()
    {
        if (parameters != null)
            return parameters.fixedServer;
        else
            return WELVITIXPreferences.getCurrentCalculationServer(); 
            
    }
    
    /**
     * Button that also carries the Credentials of the last selected server, which its listener
     * passes to ConfigurePLGridDialog.
     */
    private class ConfigureButton extends JButton 
    {
        private Credentials cr;

        public ConfigureButton(String text)
        {
            super(text);
        }
        
    }
    
    /**
     * Values set once through the constructor that pin the dialog. The server also disables server
     * selection. The parallelization level counts from 1 and maps to combo index level - 1. The
     * procedure is selected by category, property and name. The modality type is applied in the
     * constructor.
     */
    public static class Parameters
    {
        private String fixedServer;
        private int parallelizationLevel;
        private IndexElement selectedProcedure;
        private Dialog.ModalityType modality;
        
        public Parameters(String fixedServer, int parallelizationLevel, IndexElement selectedProcedure, Dialog.ModalityType modality)
        {
            this.fixedServer = fixedServer;
            this.parallelizationLevel = parallelizationLevel;
            this.selectedProcedure = selectedProcedure;
            this.modality = modality;
        }
        
    }
    
}
