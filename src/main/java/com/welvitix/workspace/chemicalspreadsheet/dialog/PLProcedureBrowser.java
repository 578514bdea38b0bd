/*
 * Runs a modal Swing dialog where the user picks a column kind, then a category, a property and,
 * for some kinds, a procedure from XML procedure-library indexes, and then supplies whatever extra
 * input that choice needs. Each kind entry owns its own ProcedureLibrary copy, and selecting a
 * kind swaps that library's index document and its three lists into the shared fields and scroll
 * panes. After OK the dialog gathers an atom query, an equation, regression columns, QSAR settings
 * or a docking target, and getColumnDescriptors turns the selection into descriptors. Callers set
 * the data model and original column first, show the dialog, then read wasCancelled and the
 * descriptors. Edit and OK first check out interface licenses for every engine step of the
 * selected procedure, and server connection events refresh which engines count as available.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.PluginManager;
import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.ProcedureStep;
import com.commonplatform.plugin.Procedures;
import com.welvitix.CACheFileType;
import com.welvitix.KnownProcedures;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.install.KnownEngines;
import com.welvitix.install.License;
import com.welvitix.install.PluginLicense;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ServerConnectionListener;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnDescriptor;
import com.welvitix.workspace.chemicalspreadsheet.table.CustomDescriptors;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.DefaultColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.FormulaColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.RegressionColumn;
import com.welvitix.workspace.dialog.EditProcedureDialog;
import com.welvitix.workspace.dialog.SelectProjectMembersDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * As a ServerConnectionListener, the dialog refreshes the active library's engine set and the OK
 * button whenever a server connection succeeds, is cancelled, fails or times out.
 */
public class PLProcedureBrowser extends JDialog implements ServerConnectionListener
{
  private static final long serialVersionUID = 1L;

  /**
   * Library of the currently selected kind. The constructor's own copy only feeds the list
   * factories; the kind selection listener replaces it with the selected KindElement's library.
   */
  private ProcedureLibrary procLibrary;

  /**
   * Decides which kinds KindModel offers and in what order, and which library subsystem the
   * Property of kind loads.
   */
  private ProjectLeaderDocument.SubType subType;

  /**
   * These three lists belong to procLibrary and are replaced each time the kind changes, so never
   * cache them elsewhere.
   */
  private ProcedureLibrary.XMLJList m_categoryList;

  private ProcedureLibrary.XMLJList m_propertyList;

  private ProcedureLibrary.XMLJList m_procedureList;

  /**
   * The listeners are built once by the create*List methods and attached again to each kind's
   * lists when that kind is selected.
   */
  private ListSelectionListener m_categoryListListener;

  private ListSelectionListener m_propertyListListener;

  private ListSelectionListener m_procedureListListener;

  /**
   * Global index of the active library; xpaths from columns and callers are resolved against it,
   * so it must match the selected kind before any lookup.
   */
  private Document m_doc;

  /**
   * Project whose members are offered when a procedure needs a target molecule.
   */
  private Project m_currentProject;

  private JList<KindElement> m_kindList;

  /**
   * Kept so kinds can be compared by identity; each stays null when KindModel omits that kind.
   */
  private KindElement propertyOfKind;

  private KindElement analysisKind;

  private KindElement qsarKind;

  private JTextPane m_description;

  /**
   * Reset to the top after every description rewrite.
   */
  private JScrollBar m_descriptionScrollBar;

  private JButton m_editButton;

  private JButton m_delButton;

  /**
   * Set true by window close, Cancel, or any cancelled sub-dialog during OK; only the OK handler
   * sets it back to false.
   */
  private boolean m_cancelled;

  /**
   * Cleared by every setVisible call, including the hide inside OK, so it only holds what the OK
   * sub-dialogs store afterwards.
   */
  protected String m_addtionalInfo; // used to store extra information any dialog
                                    // makes necessary.

  protected ArrayList m_dependents; // used to store columns that the procedure will
                                    // be dependent on.

  private QSARSettings m_QSARSettings; // used for the AutoQSAR procedure

  /**
   * Lazily created shared instance used by getInstance.
   */
  private static PLProcedureBrowser m_instancePL;

  private DataModel m_dataModel; // used to access columns that might become dependent

  /**
   * Types of procedures currently supported by the Procedure Browser.
   */
  public enum Kind {
    /**
     * Matched against each KindElement's kind by the public initializeJListSelection.
     */
    PROPERTY_OF, ANALYSIS, QSAR
  };

  private static Logger m_log = LogManager.getLogger(PLProcedureBrowser.class);

  /**
   * Starts from the stored preference. Every ProcedureLibrary.getCopy call reads it, so it must
   * exist before any library copy is made.
   */
  private JCheckBox allEnginesCheckBox;

  /**
   * Returns a shared spreadsheet instance of the dialog.
   * 
   * @return the shared instance
   */
  @Deprecated
  public static PLProcedureBrowser getInstance()
  {
    // Created on the first call with the spreadsheet subtype; later calls return that same dialog,
    // with whatever selection and state it was left in.
    if (m_instancePL == null)
      m_instancePL = new PLProcedureBrowser(ProjectLeaderDocument.SubType.SPREADSHEET);
    return m_instancePL;
  }

  /**
   * Build order matters: the engines panel creates the checkbox read by getCopy, and the list
   * factories need procLibrary before the kind list can swap lists into their panes.
   */
  public PLProcedureBrowser(final ProjectLeaderDocument.SubType subType)
  {
    super(Workspace.getInstance().getMainFrame());
    setSize(800, 500);
    setResizable(true);
    setTitle(ResourceManager.getResource("PROCEDURE_BROWSER"));
    setModal(true);

    this.subType = subType;

    final JPanel enginesPanel = createEnginesPanel();

    // This copy only seeds the category, property and procedure factories; the kind selection at
    // the end of the constructor replaces it.
    procLibrary = ProcedureLibrary.getCopy(2, allEnginesCheckBox.isSelected());

    // One row of four equal-width columns: kind, category, property, procedure.
    final JPanel listsPanel = new JPanel(new GridLayout(1, 4, 4, 4));

    column1SP = createKindList();
    column1SP.setBorder(null);
    listsPanel.add(column1SP);
    column2SP = createCategoryList();
    listsPanel.add(column2SP);
    column3SP = createPropertyList();
    // The property list is single-select; the procedure list's mode is set per kind by
    // setMultipleProcedureSelectionAllowed.
    m_propertyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listsPanel.add(column3SP);

    column4SP = createProcedureList();
    listsPanel.add(column4SP);

    getContentPane().add(enginesPanel, BorderLayout.NORTH);

    final GriddedPanel mainPanel = new GriddedPanel();
    mainPanel.setPreferredSize(new Dimension(700, 300));

    mainPanel.addComponent(listsPanel, 1, 1, 4, 3, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH);
    mainPanel.addComponent(createDescriptionPane(), 5, 1, 4, 3,
        GridBagConstraints.WEST, GridBagConstraints.BOTH);
    mainPanel.setBorder(new EmptyBorder(new Insets(0, 10, 10, 10)));

    getContentPane().add(mainPanel, BorderLayout.CENTER);

    final ButtonPanel buttons = createButtonPanel();
    getContentPane().add(buttons, BorderLayout.SOUTH);

    // Closing the window is the same as Cancel.
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(final WindowEvent e)
      {
        m_cancelled = true;
      }
    });

    // Enter triggers OK. setVisible resets this on each show.
    getRootPane().setDefaultButton(okButton);

    // this will also set our column2heading properly via our JList selection change
    // listener
    m_kindList.setSelectedIndex(1);
  }

  /**
   * A single checkbox row; toggling it recomputes engine availability for every kind and stores
   * the choice as a preference.
   */
  private JPanel createEnginesPanel()
  {
    final JPanel enginePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
    allEnginesCheckBox = new JCheckBox(
        "Include procedures for non-licensed engines that might be licensed on a server",
        WELVITIXPreferences.isAllEnginesAvailableInSpreadsheet());
    enginePanel.add(allEnginesCheckBox);
    allEnginesCheckBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(final ActionEvent e)
      {
        updateAvailableEngines();

      }
    });

    return enginePanel;
  }

  /**
   * Builds an engine-name map from the plugin manager, where a later entry with a duplicate name
   * replaces an earlier one. It pushes the map to every kind's library, not only the active one,
   * so switching kinds afterwards shows the same availability.
   */
  private void updateAvailableEngines()
  {
    final HashMap<String, EngineInfo> availableEngines = new HashMap<>();
    for (final EngineInfo item : PluginManager.getInstance()
        .getEnginesInfo(allEnginesCheckBox.isSelected()))
      availableEngines.put(item.getEngineName(), item);
    for (int i = 0; i < m_kindList.getModel().getSize(); i++)
    {
      final KindElement selectedKind = m_kindList.getModel().getElementAt(i);
      selectedKind.getProcedureLibrary().setAvailableEngines(availableEngines);
    }

    WELVITIXPreferences.setAllEnginesAvailableInSpreadsheet(allEnginesCheckBox.isSelected());
  }

  /**
   * column1SP holds the kind list. The viewports of panes 2 to 4 are swapped on each kind change.
   */
  private JScrollPane column1SP;

  private JScrollPane column2SP;

  private JScrollPane column3SP;

  private JScrollPane column4SP;

  /**
   * A single DescriptorCountMouseListener is shared by the kind list and, through KindModel, by
   * the QSAR kind's three lists. The selection listener below installs the chosen kind's library
   * and lists.
   */
  protected JScrollPane createKindList()
  {
    m_kindList = new JList<>();

    final JScrollPane catSP = new JScrollPane(m_kindList);
    catSP.setPreferredSize(LIST_DIMENSION);
    setHeading(catSP, ResourceManager.getResource("COLUMN_TYPE"));
    final DescriptorCountMouseListener listener = new DescriptorCountMouseListener();
    // Constructing the model creates the KindElements, and each makes its own library copy.
    m_kindList.setModel(new KindModel(listener));
    m_kindList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_kindList.addMouseListener(listener);
    m_kindList.addListSelectionListener(new ListSelectionListener()
    {

      @Override
      public void valueChanged(final ListSelectionEvent e)
      {
        final KindElement k = m_kindList.getSelectedValue();

        if (k != null)
        {
          // Both the shared library and the xpath index now follow the selected kind.
          procLibrary = k.getProcedureLibrary();
          m_doc = procLibrary.getGlobalIndex();

          setHeading(column2SP, ResourceManager.getResource(k.getCol2Key()));
          setHeading(column3SP, ResourceManager.getResource(k.getCol3Key()));
          setHeading(column4SP, ResourceManager.getResource(k.getCol4Key()));

          // An empty column-4 key hides the procedure column. getSelectedProcedureInfo then falls
          // back to the property list.
          column4SP.setVisible(k.getCol4Key().length() > 0 ? true : false);

          m_categoryList = procLibrary.getCategoryList();
          // The chosen kind's lists get the shared listeners here, because each kind has separate
          // list instances.
          m_categoryList.addListSelectionListener(m_categoryListListener);

          m_propertyList = procLibrary.getPropertyList();
          m_propertyList.addListSelectionListener(m_propertyListListener);

          m_procedureList = procLibrary.getProcedureList();
          m_procedureList.addListSelectionListener(m_procedureListListener);

          // Hidden categories and properties are removed before the lists are shown.
          hideUnwantedItems();

          column2SP.setViewportView(m_categoryList);
          column3SP.setViewportView(m_propertyList);
          column4SP.setViewportView(m_procedureList);

          // Selecting the first category fires the category listener, which refreshes the
          // description.
          m_categoryList.setSelectedIndex(0);
          setEditable(); // this is to set the initial state of the buttons when the
                         // dialog is opened
          updateTextBox();
        }
        else
          m_log.error("k is null for " + m_kindList);
      }
    });
    ToolTipManager.sharedInstance().registerComponent(m_kindList);

    return catSP;
  }

  /**
   * Standalone launch; it still needs the Workspace main frame as parent.
   */
  public static void main(final String args[])
  {
    final JDialog dialog = new PLProcedureBrowser(ProjectLeaderDocument.SubType.SPREADSHEET);
    dialog.setVisible(true);
  }

  public boolean wasCancelled()
  {
    return m_cancelled;
  }

  /**
   * Returns the selected KindElement, or null when no kind is selected.
   */
  public IndexElement getKind()
  {
    return m_kindList.getSelectedValue();
  }

  /**
   * These getters read whichever lists the current kind installed and return null when nothing is
   * selected there.
   */
  public IndexElement getCategory()
  {
    return m_categoryList.getSelectedValue();
  }

  public IndexElement getProperty()
  {
    return m_propertyList.getSelectedValue();
  }

  public IndexElement getProcedure()
  {
    return m_procedureList.getSelectedValue();
  }

  public void setCurrentProject(final Project currentProject)
  {
    this.m_currentProject = currentProject;
  }

  /**
   * Every show or hide clears m_addtionalInfo. That is why the OK branches store it only after
   * their own setVisible(false).
   */
  @Override
  public void setVisible(final boolean visibility)
  {
    m_addtionalInfo = null;
    getRootPane().setDefaultButton(okButton);

    // The procedure list is repainted before the dialog is shown.
    m_procedureList.repaint();
    super.setVisible(visibility);
  }

  /**
   * Created in createButtonPanel; enabled or disabled by handleServerChange according to whether a
   * procedure is selected.
   */
  private JButton okButton = null;

  private ButtonPanel createButtonPanel()
  {
    final ButtonPanel buttons = new ButtonPanel(3, 0, 6);

    m_editButton = new JButton(ResourceManager.getResource("BUTTON_EDIT"));

    // Runs the license check first. A custom QSAR category opens descriptor selection. Anything
    // else opens EditProcedureDialog on the active library while this dialog is hidden, and the
    // finally block shows the browser again after any outcome.
    m_editButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(final ActionEvent e)
      {
        if (!isIFCheckout())
          return;

        final IndexElement category = m_categoryList.getSelectedValue();

        if (category != null && KnownProcedures.isCustomQSAR(category.getId()))
        {
          final CustomDescriptors customDescriptors = new CustomDescriptors();

          try
          {
            // A failed load goes to the exception handler with a prefixed message, and no
            // descriptor dialog is shown.
            customDescriptors.load();

            final SelectDescriptorsDialog dlg = new SelectDescriptorsDialog(
                PLProcedureBrowser.this, customDescriptors);
            dlg.setVisible(true);

          }
          catch (final IOException ioe)
          {
            new AWTExceptionHandler().handle(PLProcedureBrowser.this, ioe,
                ResourceManager.getString("CUST_DESCR_LOAD_ERR_PREFIX"));
          }

        }
        else
        {
          try
          {
            final EditProcedureDialog dialog = new EditProcedureDialog(PLProcedureBrowser.this,
                procLibrary, 2);
            dialog.setLocationRelativeTo(PLProcedureBrowser.this);

            // When init returns false the edit dialog never appears and the browser stays as it
            // was.
            if (dialog.init())
            {
              dialog.setLocationRelativeTo(PLProcedureBrowser.this);
              // Hiding also clears m_addtionalInfo through the setVisible override.
              setVisible(false);
              dialog.setVisible(true);
            }
          }
          catch (final Exception ee)
          {
            m_log.error("Caught an exception trying to edit procedure ", ee);
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
                ResourceManager.getResource("EDIT_PROCEDURE_ERROR"));

          }
          finally
          {
            setVisible(true);
          }
        }
      }
    });

    m_delButton = new JButton(ResourceManager.getResource("BUTTON_DEL"));
    m_delButton.setToolTipText(ResourceManager.getResource("DEL_PROCEDURE_TOOLTIP"));

    // Only user procedures, which have a base path, can be deleted; built-in ones get an
    // information message. After confirmation, the id's directory and its index file under the
    // user procedures folder are removed, then the entry is removed from the library.
    m_delButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(final ActionEvent e)
      {
        try
        {
          if (getSelectedProcedureInfo().getBasePath() == null)
          {
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
                ResourceManager.getResource("DEL_PROCEDURE_ERROR_DEFAULT"), "Information",
                JOptionPane.INFORMATION_MESSAGE);
          }
          else
          {
            if (JOptionPane.showConfirmDialog(Workspace.getInstance().getMainFrame(),
                ResourceManager.getResource("DEL_PROCEDURE_ASK"), "Are you sure?",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
              final File basePath = new File(
                  WELVITIXPreferences.getCACheUserPath() + Util.FILE_SEPARATOR + "ExpEnvironment");

              final File procPath = new File(basePath.getPath() + Util.FILE_SEPARATOR + "Procedures");
              // For id MyProc this is <user path>/ExpEnvironment/Procedures/MyProc, and the next
              // file is MyProc-indexPL.xml in the same folder.
              final File newDir = new File(procPath + Util.FILE_SEPARATOR
                  + m_procedureList.getSelectedValue().getId());
              final File newFile = new File(procPath + Util.FILE_SEPARATOR
                  + m_procedureList.getSelectedValue().getId() + "-indexPL.xml");

              System.gc();
              // forceDelete throws when a path is missing or cannot be removed. The catch then
              // shows the error, and the library entry is kept.
              FileUtils.forceDelete(newDir);
              FileUtils.forceDelete(newFile);

              // Reached only after both deletions succeed, so the list never drops an entry whose
              // files remain.
              procLibrary.deleteSelectedProcedure();
            }
          }
        }
        catch (final Exception e1)
        {
          m_log.error("Caught an exception trying to delete procedure ", e1);
          JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
              ResourceManager.getResource("DEL_PROCEDURE_ERROR"));
        }
        finally
        {
          // Runs after every outcome, restoring modality and showing the browser again.
          setModal(true);
          setVisible(true);
        }
      }
    });

    okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
    // Checks licenses, marks the dialog as confirmed and hides it, then picks a branch. Category
    // checks come first, so the target-molecule branch runs only when no category branch matched.
    // Any cancelled sub-dialog or failed validation sets m_cancelled back to true.
    okButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(final ActionEvent e)
      {
        if (!isIFCheckout())
          return;

        m_cancelled = false;
        // This hide clears m_addtionalInfo, so the branches below set it afterwards.
        setVisible(false);
        // Cleared so settings from an earlier QSAR confirmation never reach a non-QSAR descriptor.
        m_QSARSettings = null;
        final IndexElement property = m_propertyList.getSelectedValue();
        final IndexElement category = m_categoryList.getSelectedValue();
        final IndexElement procedure = m_procedureList.getSelectedValue();

        // Needs category name atom and a property id containing query. The query dialog edits the
        // original column, or none for a new column.
        if (category.getName().equals("atom") && StringUtils.contains(property.getId(), "query"))
        {
          AtomQuery atomQuery = new AtomQuery(PLProcedureBrowser.this, m_originalColumn);
          atomQuery.setVisible(true);
          if (!atomQuery.isCancelled())
          {
            m_addtionalInfo = atomQuery.getQuery();
          }
          else
          {
            m_cancelled = true;
          }
          atomQuery.dispose();
          atomQuery = null;
        }
        else if (category.getId().equalsIgnoreCase("Regression"))
        {
          RegressionColumnChooser dialog = new RegressionColumnChooser(m_dataModel,
              property.getId(), m_originalColumn);

          dialog.setLocationRelativeTo(PLProcedureBrowser.this);
          dialog.setVisible(true);

          if (!dialog.wasCancelled())
            m_dependents = dialog.getSelectedColumns();
          else
            m_cancelled = true;

          dialog.dispose();
          dialog = null;
        }
        else if (category.getId().endsWith("QSAR"))
        { // QSAR or customQSAR
          final ArrayList<Column> additionalData = m_dataModel
              .getNumericColumns();
          final ArrayList<Column> sampleColumns = m_dataModel.getRootSampleColumns();
          QSARSettings currentSettings = null;

          // When an existing AutoQSAR column is edited, its settings pre-fill the dialog.
          if (m_originalColumn != null && m_originalColumn instanceof AutoQSARColumn)
            currentSettings = ((AutoQSARColumn) m_originalColumn).getSettings();

          QSARFromPLTableDialog dialog = new QSARFromPLTableDialog(PLProcedureBrowser.this,
              sampleColumns, additionalData, currentSettings,
              KnownProcedures.isQuantumQSAR(category.getId()));

          dialog.setLocationRelativeTo(PLProcedureBrowser.this);
          dialog.setModal(true);
          dialog.setVisible(true);

          if (!dialog.wasCancelled())
          {
            // Dependents order: the column to predict first, then any additional descriptor
            // columns in the dialog's order.
            m_dependents = new ArrayList<>();
            m_dependents.add(dialog.getDataToPredictColumn());
            if (dialog.getUseAdditionalDescriptors())
            {
              final ArrayList<Column> additionalDescriptors = dialog.getAdditionalDescriptors();
              final int n = additionalDescriptors.size();
              for (int i = 0; i < n; i++)
                m_dependents.add(additionalDescriptors.get(i));
            }

            m_QSARSettings = dialog.getSettings();
          }
          else
          {
            m_cancelled = true;
          }

          dialog.dispose();
          dialog = null;
        }
        else if (category.getId().equalsIgnoreCase("Analysis Equation"))
        {
          EquationEditor editor = new EquationEditor(m_originalColumn);
          editor.setLocationRelativeTo(PLProcedureBrowser.this);
          editor.setVisible(true);

          if (!editor.wasCancelled())
          {
            m_addtionalInfo = editor.getEquation();
          }
          else
          {
            m_cancelled = true;
          }

          editor.dispose();
          editor = null;
        }
        else if (procedure != null && procedure.getId().contains("GETTARGET"))
        {
          boolean autodock = false;
          if (procedure.getId().contains("AutoDock"))
          {
            autodock = true;
          }

          // Asks for exactly one project member of CSF type under the TARGET_MOLECULE label, which
          // is also the key used to read the selection back.
          final SelectProjectMembersDialog membersDialog = new SelectProjectMembersDialog(
              PLProcedureBrowser.this, m_currentProject, new String[] { TARGET_MOLECULE },
              new File[1], 1, new CACheFileType[] { CACheFileType.CSF });

          membersDialog.setVisible(true);

          if (!membersDialog.isCancelled())
          {
            final File target = membersDialog.getSelection(TARGET_MOLECULE);

            if (validateProteinForDocking(target, autodock))
            {
              m_dependents = new ArrayList<>();
              // The target file becomes the sole dependent; getColumnDescriptors reads it from
              // index 0.
              m_dependents.add(target);
            }
            else
              m_cancelled = true;
          }
          else
          {
            m_cancelled = true;
          }
        }

        // Runs even after a cancelled sub-dialog. The remembered xpath is the fallback for columns
        // without one in setSelectedTypeBasedOnColumn.
        if (m_originalColumn != null)
        {
          previousXpath = m_originalColumn.getXpath();
        }
      }
    });

    // Cancel disposes the dialog instead of only hiding it. Showing it again recreates its native
    // resources, so the shared instance stays usable.
    final JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
    cancel.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(final ActionEvent e)
      {
        m_cancelled = true;
        PLProcedureBrowser.this.dispose();
      }
    });

    getRootPane().setDefaultButton(okButton);
    // Left-to-right order: delete, edit, cancel, OK.
    buttons.addButton(m_delButton);
    buttons.addButton(m_editButton);
    buttons.addButton(cancel);
    buttons.addButton(okButton);
    buttons.setBorder(new EmptyBorder(new Insets(0, 10, 10, 10)));
    return buttons;
  }

  private static final Dimension LIST_DIMENSION = new Dimension(225, 250);

  private static final String TARGET_MOLECULE = "Target molecule";

  private MutableAttributeSet m_underlineStyle;

  private SimpleAttributeSet m_normalStyle;

  /**
   * Xpath of the column last confirmed with OK.
   */
  private String previousXpath = null;

  /**
   * Column being edited, or null for a new column. Set by setSelectedTypeBasedOnColumn and passed
   * to the OK sub-dialogs.
   */
  private Column m_originalColumn;

  /**
   * The listener built here is reused for every kind's category list. It ignores events that leave
   * the selection empty, such as clears during list swaps.
   */
  protected JScrollPane createCategoryList()
  {
    m_categoryList = procLibrary.getCategoryList();
    m_categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_categoryListListener = new ListSelectionListener()
    {
      @Override
      public void valueChanged(final ListSelectionEvent e)
      {
        if (m_categoryList.isSelectionEmpty())
          return;

        updateTextBox();
      }
    };

    final JScrollPane catSP = new JScrollPane(m_categoryList);
    catSP.setBorder(null);
    catSP.setPreferredSize(LIST_DIMENSION);
    setHeading(catSP, ResourceManager.getResource("CATEGORY_HEADER"));
    ToolTipManager.sharedInstance().registerComponent(m_categoryList);
    return catSP;
  }

  /**
   * Same pattern as the category list: the listener is shared across kinds and skips empty
   * selections.
   */
  protected JScrollPane createPropertyList()
  {
    m_propertyList = procLibrary.getPropertyList();

    ToolTipManager.sharedInstance().registerComponent(m_propertyList);
    m_propertyListListener = new ListSelectionListener()
    {

      @Override
      public void valueChanged(final ListSelectionEvent e)
      {
        if (m_propertyList.isSelectionEmpty())
          return;

        updateTextBox();
      }
    };

    final JScrollPane propSP = new JScrollPane(m_propertyList);
    propSP.setBorder(null);
    propSP.setPreferredSize(LIST_DIMENSION);
    setHeading(propSP, ResourceManager.getResource("PROPERTY_HEADER"));
    return propSP;
  }

  /**
   * Besides the description, a procedure selection also recomputes the Edit and Delete button
   * states.
   */
  protected JScrollPane createProcedureList()
  {
    m_procedureList = procLibrary.getProcedureList();
    m_procedureListListener = new ListSelectionListener()
    {

      @Override
      public void valueChanged(final ListSelectionEvent e)
      {
        if (m_procedureList.isSelectionEmpty())
          return;
        updateTextBox();

        setEditable();
      }
    };
    ToolTipManager.sharedInstance().registerComponent(m_procedureList);
    final JScrollPane procSP = new JScrollPane(m_procedureList);
    procSP.setBorder(null);
    procSP.setPreferredSize(LIST_DIMENSION);
    setHeading(procSP, ResourceManager.getResource("PROCEDURE_HEADER"));
    return procSP;
  }

  /**
   * Edit is enabled for Property of procedures that are not fixed, or for the customQSAR category.
   * Delete is enabled only for Property of procedures that are not fixed. Fixed ids start with
   * PLeval, ManualEntry or ExtractFromSample; for example, Property of with ManualEntryX disables
   * both buttons. With no procedure selected, the kind and category alone decide.
   */
  private void setEditable()
  {
    final KindElement selectedKind = m_kindList.getSelectedValue();
    // Identity comparison, so it is false when the model has no Property of entry and
    // propertyOfKind is null.
    final boolean propertyOf = selectedKind == propertyOfKind;

    final IndexElement selectedCategory = m_categoryList.getSelectedValue();
    final boolean customQSAR = ((selectedCategory != null)
        ? (selectedCategory.getId().equals("customQSAR"))
        : false);

    final IndexElement selectedProcedure = m_procedureList.getSelectedValue();
    if (selectedProcedure != null)
    {
      final String selProcID = selectedProcedure.getId();
      final boolean fixedProc = selProcID.startsWith("PLeval")
          || selProcID.startsWith("ManualEntry") || selProcID.startsWith("ExtractFromSample");
      m_editButton.setEnabled((propertyOf && !fixedProc) || customQSAR);
      m_delButton.setEnabled(propertyOf && !fixedProc);
    }
    else
    {
      m_editButton.setEnabled(propertyOf || customQSAR);
      m_delButton.setEnabled(propertyOf);
    }

  }

  private void setHeading(final JScrollPane scrollPane, final String value)
  {
    // The two leading spaces indent the text, and the table-header border makes it look like a
    // column header.
    final JLabel header = new JLabel("  " + value);
    header.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    scrollPane.setColumnHeaderView(header);
  }

  /**
   * Joins the library archive path to a built-in procedure id in the description.
   */
  private static final String SEPARATOR = ":/";

  /**
   * Builds a fresh styled document each time. It always shows the property block when one is
   * selected. The procedure block is skipped when the property id is Editor or when several
   * procedures are selected. It ends with the bracketed location: the base path for user
   * procedures, or archive path, separator and id for built-ins. For example, id X gives
   * [<archive>:/X].
   */
  private void updateTextBox()
  {
    final IndexElement selectedProcedure = m_procedureList.getSelectedValue();
    final boolean multipleSelection = m_procedureList.getSelectedIndices().length > 1 ? true
        : false;

    final IndexElement selectedProperty = m_propertyList.getSelectedValue();
    final boolean newChemicalSample = ((selectedProperty != null)
        ? (selectedProperty.getId().equalsIgnoreCase("Editor"))
        : false);

    final StyledDocument document = new DefaultStyledDocument();
    try
    {
      if (selectedProperty != null)
      {
        document.insertString(0, selectedProperty.getName(), m_underlineStyle);
        document.insertString(document.getLength(), ": ", m_normalStyle);
        document.insertString(document.getLength(), selectedProperty.getDescription(),
            m_normalStyle);
        document.insertString(document.getLength(), "\n", m_normalStyle);
        document.insertString(document.getLength(), "\n", m_normalStyle);
      }

      if (selectedProcedure != null && (!newChemicalSample) && !multipleSelection)
      {
        document.insertString(document.getLength(), selectedProcedure.getName(), m_underlineStyle);
        document.insertString(document.getLength(), ": ", m_normalStyle);
        document.insertString(document.getLength(), selectedProcedure.getDescription(),
            m_normalStyle);
        document.insertString(document.getLength(), "\n", m_normalStyle);
        document.insertString(document.getLength(), "\n", m_normalStyle);
        document.insertString(document.getLength(), "[", m_normalStyle);

        if (selectedProcedure.getBasePath() != null)
          document.insertString(document.getLength(), selectedProcedure.getBasePath(),
              m_normalStyle);
        else
        {
          // built-in procedures are shown by their location inside the library archive
          document.insertString(document.getLength(), PROCEDURE_LIBRARY, m_normalStyle);
          document.insertString(document.getLength(), SEPARATOR, m_normalStyle);
          document.insertString(document.getLength(), selectedProcedure.getId(), m_normalStyle);
        }
        document.insertString(document.getLength(), "]", m_normalStyle);
      }

      m_description.setDocument(document);
    }
    catch (final BadLocationException e)
    {
      e.printStackTrace();
    }

    // Moves the caret and scroll bar to the top so each new description is read from its start.
    m_description.setCaretPosition(0);
    m_descriptionScrollBar.setValue(0);
  }

  /**
   * Read-only pane with the panel background. With no horizontal scroll bar, long text wraps.
   */
  protected JScrollPane createDescriptionPane()
  {
    m_description = new JTextPane();

    m_description.setFont(getFont());

    m_description.setEditable(false);
    m_description.setBackground(new JPanel().getBackground());

    final JScrollPane jsp = new JScrollPane(m_description, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jsp.setBorder(new BevelBorder(BevelBorder.LOWERED));
    jsp.setPreferredSize(new Dimension(500, 125));

    m_descriptionScrollBar = jsp.getVerticalScrollBar();

    return jsp;
  }

  /**
   * Computed once when the class loads, from the installation path preference at that moment.
   */
  public static final String PROCEDURE_LIBRARY = WELVITIXPreferences.getCAChePath()
      + System.getProperty("file.separator") + "Procedure Library"
      + System.getProperty("file.separator") + "Procedures.zip";

  /**
   * Returns the first descriptor: the first selected procedure's, or the procedure-less descriptor
   * when none is selected.
   */
  public ColumnDescriptor getColumnDescriptor()
  {
    final ArrayList<ColumnDescriptor> descr = getColumnDescriptors();
    return (descr.size() > 0) ? descr.get(0) : null;
  }

  /**
   * Makes one descriptor per selected procedure, in ascending index order. All of them share the
   * kind, category, property, additional info and dependents list. With no procedure selected it
   * returns one descriptor with a null procedure and a null extra-object map.
   */
  public ArrayList<ColumnDescriptor> getColumnDescriptors()
  {
    final ArrayList<ColumnDescriptor> descriptors = new ArrayList<ColumnDescriptor>();

    final IndexElement kind = m_kindList.getSelectedValue();
    final IndexElement category = m_categoryList.getSelectedValue();
    final IndexElement property = m_propertyList.getSelectedValue();

    final int[] selectedIndices = m_procedureList.getSelectedIndices();

    for (final int i : selectedIndices)
    {
      final Integer procIndex = i;

      final IndexElement procedure = m_procedureList.getModel().getElementAt(procIndex);

      final HashMap<String, Object> additionalObjects = new HashMap<String, Object>();

      if (procedure != null)
      {
        final String procedureID = procedure.getId();
        // GETTARGET ids have their "()" suffix cut off in place, so the list element itself
        // changes. For example XGETTARGET() becomes XGETTARGET; an id without "()" is kept whole.
        // The target file comes from the dependent stored by OK.
        if (procedureID != null && procedureID.indexOf("GETTARGET") > -1)
        {
          procedure.setId(StringUtils.substringBefore(procedure.getId(), "()"));
          final File targetFile = (File) m_dependents.get(0);
          additionalObjects.put("targetFile", targetFile);
        }
      }

      // Matches on the kind's display name. The settings are null unless the last OK went through
      // the QSAR branch.
      if (getKind().getName().equals("QSAR"))
      {
        additionalObjects.put("qsarSettings", m_QSARSettings);
      }
      final ColumnDescriptor descr = new ColumnDescriptor(kind, category, property, procedure,
          m_addtionalInfo, additionalObjects, m_dependents);
      descriptors.add(descr);
    }

    if (m_procedureList.getSelectedIndices().length == 0)
      descriptors
          .add(new ColumnDescriptor(kind, category, property, null, m_addtionalInfo, null, m_dependents));

    return descriptors;
  }

  /**
   * Replaces any dependents with this single object, creating the list on first use.
   */
  public void setDependent(final Object dependent)
  {
    if (m_dependents == null)
      m_dependents = new ArrayList<Object>();

    m_dependents.clear();
    m_dependents.add(dependent);
  }

  public void setDataModel(final DataModel dataModel)
  {
    this.m_dataModel = dataModel;
  }

  /**
   * Maps the column class to a kind: regression or formula to Analysis, property or default to
   * Property of, AutoQSAR to QSAR; any other class keeps the current kind. The kind is switched
   * before the xpath lookup, so m_doc already belongs to the new kind's index.
   */
  public void setSelectedTypeBasedOnColumn(final Column tc)
  {
    KindElement selected = null;

    if (tc instanceof RegressionColumn || tc instanceof FormulaColumn)
    {
      selected = analysisKind;
    }
    else if ((tc instanceof PropertyColumn) || (tc instanceof DefaultColumn))
    {
      selected = propertyOfKind;
    }
    else if (tc instanceof AutoQSARColumn)
    {
      selected = qsarKind;
    }

    m_originalColumn = tc;

    // Skips reselecting the current kind so its lists are not rebuilt.
    if (selected != null && selected != m_kindList.getSelectedValue())
    {
      m_kindList.setSelectedValue(selected, true);
    }

    String xpath = tc.getXpath();
    if (xpath == null)
    {
      // fall back to the xpath remembered when the dialog was last confirmed
      xpath = previousXpath;
    }
    if (xpath != null)
    {
      final Element selectedElement = (Element) m_doc.selectSingleNode(xpath);
      if (selectedElement != null)
        initializeJListSelection(selectedElement);
    }
    else
    {
      m_log.debug("xpath was null for " + tc);
    }
  }

  /**
   * Applies the mode to every kind's procedure list, so it still holds after the user switches
   * kinds.
   */
  public void setMultipleProcedureSelectionAllowed(final boolean allowed)
  {

    for (int i = 0; i < m_kindList.getModel().getSize(); i++)
    {
      final KindElement selectedKind = m_kindList.getModel().getElementAt(i);
      final ProcedureLibrary.XMLJList procedureList = selectedKind.procLibrary.getProcedureList();
      if (allowed)
      {
        procedureList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

      }
      else
        procedureList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

  }

  /**
   * Resolves the hierarchy from an index element. A procedure's parent is its property and its
   * grandparent its category, and they are selected top-down. A property selects only itself and
   * its category. Other element types select nothing. Matching uses JList equality against freshly
   * built IndexElement wrappers.
   */
  private void initializeJListSelection(final Element selectedElement)
  {
    final IndexElement leaf = new IndexElement(selectedElement);

    if (leaf.getType().equals("procedure"))
    {
      final IndexElement property = new IndexElement(selectedElement.getParent());
      final IndexElement category = new IndexElement(selectedElement.getParent().getParent());

      m_categoryList.setSelectedValue(category, true);
      m_propertyList.setSelectedValue(property, true);
      // Clearing first leaves only the leaf selected, even in multiple-selection mode.
      m_procedureList.clearSelection(); // remove any selection
      m_procedureList.setSelectedValue(leaf, true);
    }
    else if (leaf.getType().equals("property"))
    {
      final IndexElement category = new IndexElement(selectedElement.getParent());

      m_categoryList.setSelectedValue(category, true);
      m_propertyList.setSelectedValue(leaf, true);
    }

  }

  /**
   * Selects the kind whose enum matches (the last match if several), then resolves the xpath in
   * that kind's index. Returns whether an element was found. If no kind matches, the previous
   * kind's index is searched.
   */
  public boolean initializeJListSelection(final Kind kind, final String xpath)
  {
    for (int i = 0; i < m_kindList.getModel().getSize(); i++)
    {
      if (m_kindList.getModel().getElementAt(i).kind == kind)
        m_kindList.setSelectedIndex(i);
    }

    final Element element = (Element) m_doc.selectSingleNode(xpath);
    if (element != null)
      initializeJListSelection(element);
    return element != null;
  }

  /**
   * Holds the column kinds that can be selected from the KindList when using the
   * Procedure Browser dialog.
   * 
   */
  class KindModel extends AbstractListModel<KindElement>
  {
    private static final long serialVersionUID = 1L;

    private KindElement elements[];

    /**
     * Kind order: normally Property of (when the global index loads), Analysis and QSAR (when
     * their index files exist). An MD spreadsheet gets Analysis, then Property of, and no QSAR.
     * Only the QSAR entry gets the descriptor-count listener. Creating the entries also sets the
     * outer kind fields.
     */
    public KindModel(final DescriptorCountMouseListener listener)
    {
      final ArrayList<KindElement> kindList = new ArrayList<KindElement>(5);

      final boolean isMDSpreadsheet = (PLProcedureBrowser.this.subType == ProjectLeaderDocument.SubType.MD_SPREADSHEET);

      if (Util.loadGlobalIndex(2) != null && !isMDSpreadsheet)
      {
        propertyOfKind = new KindElement("Property of", Kind.PROPERTY_OF, null);
        kindList.add(propertyOfKind);

      }
      if (Util.hasIndex("analysis_pl.xml"))
      {
        analysisKind = new KindElement("Analysis", Kind.ANALYSIS, null);
        kindList.add(analysisKind);
      }

      if (isMDSpreadsheet)
      {
        propertyOfKind = new KindElement("Property of", Kind.PROPERTY_OF, null);
        kindList.add(propertyOfKind);
      }

      if (Util.hasIndex("QSAR_pl.xml") && !isMDSpreadsheet)
      {
        qsarKind = new KindElement("QSAR", Kind.QSAR, listener);
        kindList.add(qsarKind);
      }

      // Get the elements into an array
      elements = new KindElement[kindList.size()];
      // The sized array is passed only to fix the element type; toArray fills it and returns it.
      elements = kindList.toArray(elements);
    }

    @Override
    public KindElement getElementAt(final int index)
    {
      return elements[index];
    }

    @Override
    public int getSize()
    {
      return elements.length;
    }
  }

  /**
   * Simplified node class for JList proxy objects.
   * 
   */
  class KindElement extends IndexElement
  {
    private static final long serialVersionUID = 1L;

    private Kind kind;

    private String col2Key;

    private String col3Key;

    private String col4Key;

    private ProcedureLibrary procLibrary;

    /**
     * Chooses the library subsystem, the resource keys for the column 2 to 4 headings and a fresh
     * library copy from the display name, ignoring case. Any other name leaves the keys and
     * library null. An empty column-4 key means the procedure column is hidden for that kind.
     */
    public KindElement(final String name, final Kind kind, final DescriptorCountMouseListener listener)
    {
      super(name);
      int subsystem = -1;
      this.kind = kind;

      if (name.equalsIgnoreCase("chemical sample"))
      {
        subsystem = 5;
        col2Key = "CATEGORY_HEADER";
        col3Key = "CREATE_USING";
        col4Key = "";
        procLibrary = ProcedureLibrary.getCopy(subsystem, allEnginesCheckBox.isSelected());
      }
      else if (name.equalsIgnoreCase("Sample Component"))
      {
        subsystem = 6;
        col2Key = "SAMPLE_COMPONENT";
        col3Key = "SELECT";
        col4Key = "";
        procLibrary = ProcedureLibrary.getCopy(subsystem, allEnginesCheckBox.isSelected());
      }
      else if (name.equalsIgnoreCase("Property of"))
      {
        // The MD spreadsheet loads a different subsystem for Property of.
        if (PLProcedureBrowser.this.subType == ProjectLeaderDocument.SubType.MD_SPREADSHEET)
          subsystem = 9;
        else
          subsystem = 2;

        col2Key = "CATEGORY_HEADER";
        col3Key = "PROPERTY_HEADER";
        col4Key = "PROCEDURE_HEADER";
        procLibrary = ProcedureLibrary.getCopy(subsystem, allEnginesCheckBox.isSelected());
      }
      else if (name.equalsIgnoreCase("Analysis"))
      {
        subsystem = 7;
        col2Key = "ANALYSIS_METHOD";
        col3Key = "ANALYSIS_TYPE";
        col4Key = "";
        procLibrary = ProcedureLibrary.getCopy(subsystem, allEnginesCheckBox.isSelected());
      }
      else if (name.equalsIgnoreCase("QSAR"))
      {
        subsystem = 8;
        col2Key = "QSAR_METHOD";
        col3Key = "QSAR_TYPE";
        col4Key = "QSAR_DESCR_COUNT";
        procLibrary = ProcedureLibrary.getCopy(subsystem, allEnginesCheckBox.isSelected());

        // All three QSAR lists get the descriptor-count listener, so a click anywhere in them can
        // reselect the remembered count.
        procLibrary.getCategoryList().addMouseListener(listener);
        procLibrary.getPropertyList().addMouseListener(listener);
        procLibrary.getProcedureList().addMouseListener(listener);
      }
    }

    public String getCol2Key()
    {
      return col2Key;
    }

    public String getCol3Key()
    {
      return col3Key;
    }

    public String getCol4Key()
    {
      return col4Key;
    }

    public ProcedureLibrary getProcedureLibrary()
    {
      return procLibrary;
    }
  }

  @Override
  public void connected(final Map<String, EngineInfo> availableEngines)
  {
    // Failures, cancellations and timeouts all pass an empty map, so no server engine counts as
    // available.
    handleServerChange(availableEngines);
  }

  @Override
  public void cancelled()
  {
    handleServerChange(new HashMap<String, EngineInfo>());
  }

  @Override
  public void failed(final Exception ex)
  {
    handleServerChange(new HashMap<String, EngineInfo>());

  }

  @Override
  public void timeouted()
  {
    handleServerChange(new HashMap<String, EngineInfo>());
  }

  /**
   * Only the active kind's library is updated, and only when the engine set changed. The OK button
   * is then enabled only when something is selected in the last visible list.
   */
  private void handleServerChange(final Map<String, EngineInfo> availableEngines)
  {

    if (!procLibrary.isSameSet(availableEngines))
    {
      procLibrary.setAvailableEngines(availableEngines);

    }

    okButton.setEnabled(getSelectedProcedureInfo() != null);

  }

  public IndexElement getSelectedProcedureInfo()
  {
    // With the procedure column hidden, the selected property counts as the procedure.
    final IndexElement selectedProcedure = column4SP.isVisible() ?(IndexElement) m_procedureList.getSelectedValue():(IndexElement) m_propertyList.getSelectedValue();
    return selectedProcedure;
  }

  /**
   * Searches each kind's index in model order and returns the first element found, or null.
   */
  public Element getElement(final String xpath)
  {
    final KindModel model = (KindModel) m_kindList.getModel();

    for (int i = 0; i < model.elements.length; i++)
    {
      final KindElement kind = model.elements[i];
      final Node node = kind.getProcedureLibrary().getGlobalIndex().selectSingleNode(xpath);
      if (node != null)
        return (Element) node;
    }

    return null;
  }

  /**
   * Locates the selected procedure's XML: under its base path for user procedures, otherwise
   * extracted into a directory that Procedures.retrieveProcedure returns. Each step's engine name
   * is mapped to an interface license feature and checked out. A RuntimeException during checkout
   * reports an invalid license and returns false. Any other exception reports a checkout error and
   * returns false. A missing procedure file means no step is checked and the result is true.
   */
  private boolean isIFCheckout()
  {
    License license = null;
    License.Feature interfaceName = null;

    try
    {
      final File sysdir = new File(WELVITIXPreferences.getCAChePath());
      final String id = getSelectedProcedureInfo().getId();
      ProcedureStep[] steps;
      File procfile = null;
      File tmpdir = null;
      final IndexElement procDesc = getSelectedProcedureInfo();

      if (procDesc.getBasePath() != null)
      {
        procfile = new File(procDesc.getBasePath(), id + ".xml");
      }
      else
      {
        // The built-in procedure is extracted into this directory, which is deleted after the
        // checks.
        tmpdir = Procedures.retrieveProcedure(id, null, sysdir, null);
        procfile = new File(tmpdir, id + ".xml");
      }

      if (procfile != null && procfile.exists())
      {

        final ProcedureData procdata = Procedures.parseProcedure(procfile);
        steps = procdata.getSteps();

        for (int i = 0; i < steps.length; i++)
        {
          final String engine = steps[i].getEngineName();

          try
          {
            // map the step's engine to the interface license feature it needs
            if (engine.equals(KnownEngines.LOCALSCF.getName()))
              interfaceName = License.Feature.LOCALSCF_IF;
            else if (engine.equals(KnownEngines.FASTDOCK.getName()))
              interfaceName = License.Feature.FASTDOCK_IF;
            else if (engine.equals(KnownEngines.DGAUSS.getName()))
              interfaceName = License.Feature.DGAUSS_IF;
            else if (engine.equals(KnownEngines.DYNAMICS.getName()))
              interfaceName = License.Feature.DYNAMICS_IF;
            else if (engine.equals(KnownEngines.EHT.getName()))
              interfaceName = License.Feature.EHT_IF;
            else if (engine.equals(KnownEngines.MECHANICS.getName()))
              interfaceName = License.Feature.MECHANICS_IF;
            else if (engine.equals(KnownEngines.TABULATOR.getName()))
              interfaceName = License.Feature.TABULATOR_IF;
            else if (engine.equals(KnownEngines.ZINDO.getName()))
              interfaceName = License.Feature.ZINDO_IF;
            else if (engine.equals(KnownEngines.GAMESS.getName()))
              interfaceName = License.Feature.GAMESS_IF;
            else if (engine.equals(KnownEngines.GAUSSIAN.getName()))
              interfaceName = License.Feature.GAUSSIAN_IF;
            else if (engine.equals(KnownEngines.GROMACS.getName()))
              interfaceName = License.Feature.GROMACS_IF;
            else if (engine.equals(KnownEngines.PUBCHEM.getName()))
              interfaceName = License.Feature.PUBCHEM_IF;
            else if (engine.equals(KnownEngines.LAMMPS.getName()))
              interfaceName = License.Feature.LAMMPS_IF;
            else if (engine.equals(KnownEngines.AMBERTOOLS.getName()))
              interfaceName = License.Feature.AMBERTOOLS_IF;
            else if (engine.equals(KnownEngines.AUTODOCK.getName()))
              interfaceName = License.Feature.AUTODOCK_IF;
            else if (engine.equals(KnownEngines.NIEDOIDA.getName()))
              interfaceName = License.Feature.NIEDOIDA_IF;
            else if (engine.equals(KnownEngines.QUANTUM_ESPRESSO.getName()))
              interfaceName = License.Feature.QE_IF;
            else if (engine.equals("ADF") || engine.equalsIgnoreCase("ADFBAND"))
              interfaceName = License.Feature.ADF_IF;
            else if (engine.equalsIgnoreCase(KnownEngines.CONFLEX.getName()))
              interfaceName = License.Feature.CONFLEX_IF;
            else if (engine.equalsIgnoreCase(KnownEngines.CONFLEX6.getName()))
              interfaceName = License.Feature.CONFLEX6_IF;
            else if (engine.equalsIgnoreCase("MD-ME"))
              interfaceName = License.Feature.MD_IF;
            else if (engine.equalsIgnoreCase("MO-G") || engine.equalsIgnoreCase("MO-S")
                || engine.equalsIgnoreCase(KnownEngines.MOPAC.getName()))
              interfaceName = License.Feature.MO_IF;
            else if (engine.equals("Phase"))
              interfaceName = License.Feature.PHASE_IF;

            license = PluginLicense.getInstance(interfaceName, true);

          }
          catch (final RuntimeException e)
          {
            String errMessage = "";

            // license still holds the last successful checkout, if any. Without one, the message
            // names the engine; otherwise it uses that license's own invalid-license text.
            if (license == null)
            {
              e.printStackTrace();
              errMessage = "Cannot use " + engine + " I/F .  " + engine
                  + " I/F license is invalid.";
            }
            else
            {
              e.printStackTrace();
              errMessage = license.getInValidLicenseErrMsg();
            }

            JOptionPane.showMessageDialog(this, "Invalid license.\n" + errMessage,
                ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);

            return false;
          }
        }
      }

      // The extracted files and then their directory are removed.
      if (tmpdir != null)
      {
        final File[] files = tmpdir.listFiles();
        for (int i = 0; i < files.length; i++)
          files[i].delete();
        tmpdir.delete();
      }
    }
    catch (final Exception ex)
    {
      ex.printStackTrace();
      final String errMessage = "I/F license check-out error: " + ex.getLocalizedMessage();
      JOptionPane.showMessageDialog(this, "License error.\n" + errMessage,
          ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  /**
   * Remembers the numeric descriptor count last clicked in the procedure list. When the user
   * clicks the kind, category or property list, the entry with that count is reselected, or 5
   * before any valid click. For example, after clicking 8 and then another method, the entry 8 is
   * selected again if present.
   */
  private class DescriptorCountMouseListener extends MouseAdapter
  {
    private static final int DEFAULT_DESCRIPTOR_COUNT = 5;

    private int selectedDescriptorCount;

    @Override
    public void mouseClicked(final MouseEvent ev)
    {
      if (ev.getSource() == m_procedureList) // Save the last selected element in
                                             // m_procedureList element
      {
        final Object selOb = m_procedureList.getSelectedValue();

        try
        {
          if (selOb != null)
          {
            final String selStr = selOb.toString();
            // A non-numeric entry is only logged, and the previous count is kept.
            selectedDescriptorCount = Integer.parseInt(selStr);
          }
        }
        catch (final NumberFormatException nfe)
        {
          m_log.warn("Unexpected value: " + selOb.toString());
        }
      }
      else if (ev.getSource() == m_propertyList || ev.getSource() == m_categoryList
          || ev.getSource() == m_kindList)
      {
        final int toBeSelected = (selectedDescriptorCount > 0) ? selectedDescriptorCount
            : DEFAULT_DESCRIPTOR_COUNT;

        final ListModel procListModel = m_procedureList.getModel();
        String candidateStr = null;

        // The first entry equal to the wanted count is selected and the search stops. When none
        // matches, the selection is unchanged.
        for (int i = 0; i < procListModel.getSize(); i++)
        {
          candidateStr = procListModel.getElementAt(i).toString();

          try
          {
            final int candidateInt = Integer.parseInt(candidateStr);

            if (candidateInt == toBeSelected)
            {
              m_procedureList.setSelectedIndex(i);
              return;
            }
          }
          catch (final NumberFormatException nfe)
          {
            m_log.warn("Unexpected value: " + candidateStr);
          }
        }
      }
    }
  }

  /**
   * Removes hidden categories and properties by id, ignoring case. The lists belong to the kind's
   * library, so the removals persist for later selections of that kind.
   */
  private void hideUnwantedItems()
  {
    for (final String categoryToRemoveID : KnownProcedures.HIDDEN_CATEGORIES)
    {
      for (int i = 0; i < m_categoryList.getContents().getSize(); i++)
      {
        if ((m_categoryList.getContents().getElementAt(i).getId().equalsIgnoreCase(categoryToRemoveID)))
          m_categoryList.getContents().remove(i);
      }
    }
    m_categoryList.revalidate();
    m_categoryList.repaint();

    for (final String propertyToRemoveID : KnownProcedures.HIDDEN_PROPERTIES)
    {
      for (int i = 0; i < m_propertyList.getContents().getSize(); i++)
      {
        if ((m_propertyList.getContents().getElementAt(i).getId().equalsIgnoreCase(propertyToRemoveID)))
          m_propertyList.getContents().remove(i);
      }
    }
    m_propertyList.revalidate();
    m_propertyList.repaint();
  }

  /**
   * Called by the OK button when a procedure that needs a target molecule is selected.
   * 
   * @param proteinFile the file containing the protein/receptor
   * @param autodock true to check for the AutoDock input files, false to check the
   *          active sites of the protein
   * @return true if the protein checks out (the AutoDock files exist, or it contains
   *         one and only one active site), false otherwise
   */
  private boolean validateProteinForDocking(final File proteinFile, final boolean autodock)
  {
    // When autodock is true, the molecule file's extension is stripped (receptor.csf gives
    // receptor, while a name starting with a dot stays whole). Then receptor.pdbqt, receptor.pdb
    // and conf.txt must all exist in the sample's io subdirectory.
    if (autodock)
    {
      final File ioFolder = Util.getSampleSubdirectory(proteinFile, "io", false);

      String proteinName = proteinFile.getName();
      final int pos = proteinName.lastIndexOf(".");
      if (pos > 0)
        proteinName = proteinName.substring(0, pos);

      final File pdbqtFile = new File(ioFolder, proteinName + ".pdbqt");
      final File pdbFile = new File(ioFolder, proteinName + ".pdb");
      final File configFile = new File(ioFolder, "conf.txt");

      if (!pdbqtFile.exists() || !pdbFile.exists() || !configFile.exists())
      {
        JOptionPane.showMessageDialog(this,
            ResourceManager.getString("CREATE_DOCK_DLG_NO_AUTODOCK_FILES"),
            ResourceManager.getString("CREATE_DOCK_DLG_SET_ERR"), JOptionPane.WARNING_MESSAGE);

        return false;
      }
    }
    else
    {
      // Otherwise the sample is loaded and its active-site groups are counted; docking needs
      // exactly one, and zero or several each show their own warning.
      final ChemicalSample proteinChemSamp = MoleculeIO.createChemicalSample(proteinFile.getAbsolutePath());
      final PartRef[] activeSiteRefs = proteinChemSamp.getGroups()
          .getAllGroupsOfType(GroupType.AS);

      Util.setWaitCursor(this, false);

      if (activeSiteRefs == null || activeSiteRefs.length == 0)
      {
        JOptionPane.showMessageDialog(this,
            ResourceManager.getString("CREATE_DOCK_DLG_MISSING_AS"),
            ResourceManager.getString("CREATE_DOCK_DLG_SET_ERR"), JOptionPane.WARNING_MESSAGE);

        return false;
      }
      else if (activeSiteRefs.length > 1)
      {
        JOptionPane.showMessageDialog(this,
            ResourceManager.getString("CREATE_DOCK_DLG_TOO_MANY_AS"),
            ResourceManager.getString("CREATE_DOCK_DLG_SET_ERR"), JOptionPane.WARNING_MESSAGE);

        return false;
      }
    }

    return true;
  }

}
