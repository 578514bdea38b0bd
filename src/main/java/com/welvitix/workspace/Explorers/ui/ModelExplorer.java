/*
 * Shows a chemical sample as a tree of its parts above a two-column property table for the current
 * selection, and turns edits made in that table into undoable changes on the sample. One instance
 * is created through initialize and fetched with getInstance. setChemicalSample moves the
 * listeners to the new sample and its shared container, then rebuilds the tree and refills the
 * table. Tree selections are written into the sample's selection flags, and sample events come
 * back on the Swing event thread to repaint the tree or refill the table. Table rows carry their
 * own editors (combos, text fields, coordinate spinners) that build UndoableEdit objects and pass
 * them to the shared UndoManager. A coordinate edit in progress is kept in globalUCC, so that
 * sample notifications while the spinner moves do not refill the table under the open editor.
 */
package com.welvitix.workspace.Explorers.ui;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.ui.ApplicationEvent;
import com.commonplatform.framework.ui.DockableFrameEx;
import com.jidesoft.swing.JideSplitPane;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ResourceManager;
import com.welvitix.Explorers.ui.actions.DeletePartRefAction;
import com.welvitix.Explorers.ui.actions.ToggleSurfacesAction;
import com.welvitix.Explorers.ui.actions.UngroupAction;
import com.welvitix.PrintfFormat;
import com.welvitix.Util;
import com.welvitix.chemicalsample.AngleLabel;
import com.welvitix.chemicalsample.AtomAttributes;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.ChemicalSampleChangeListener;
import com.welvitix.chemicalsample.DihedralLabel;
import com.welvitix.chemicalsample.DistanceLabel;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.ElementChoice;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.IDSampleProperty;
import com.welvitix.chemicalsample.ImproperTorsionLabel;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.LocalizedName;
import com.welvitix.chemicalsample.NameProperty;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.QuantumBonds;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.chemicalsample.StructuralError;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.SuperpositionLabel;
import com.welvitix.chemicalsample.WindowType;
import com.welvitix.chemicalsample.WindowView;
import com.welvitix.chemicalsample.atomtype.MDAtomType;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.ui.BondTypeCombo;
import com.welvitix.ui.ElementCombo;
import com.welvitix.ui.GroupTypeCombo;
import com.welvitix.ui.HybridizationCombo;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleSwapEvent;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.SurfaceLegendAction;
import com.welvitix.workspace.actions.SurfaceViewSettingsAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Listens to its own sample, the sample's shared container and its tree. Sample events repaint the
 * tree or refill the table. Container events swap the sample or refill the table and check
 * structural errors. Tree selection events drive the sample's selection.
 */
public class ModelExplorer extends DockableFrameEx implements ChemicalSampleChangeListener, ChemSampSharedContainerListener,
        TreeSelectionListener, TreeExpansionListener, TreeWillExpandListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Owner frame for the element chooser. Only initialize sets it, after the constructor has run,
     * so no code that runs during construction may use it.
     */
    private JFrame m_parentFrame;
    /**
     * The tree's renderer and mouse handling are wired to this frame in the constructor. Its model
     * is replaced on every refreshModelTree call rather than updated in place.
     */
    protected ModelExplorerTree m_Tree;
    /**
     * The model is replaced on every refreshPropertyTable call. Each row's editors therefore live
     * only as long as one selection snapshot.
     */
    protected MyJTable m_PropertyTable;
    /**
     * Heading above the table. It is reset to "Object" on every refresh, then set to a summary of
     * the selection such as "Atom: C5", "Bond: C1-O2" or a formula cut to 32 characters.
     */
    protected JLabel m_TableLabel;
    /**
     * The constructor overwrites this initial manager with the one passed to initialize. Every
     * edit built by the table's editors is therefore recorded in that shared history.
     */
    protected UndoManager m_undoManager = new UndoManager();
    /**
     * Column headers for every table model built here. Rows are {label, value} pairs, and editable
     * rows use the flags {false, true}, so only the value column can ever be edited.
     */
    protected static String[] columnNames =
            { "Property", "Value" };
    /**
     * The sample being shown. When it is null, the tree has no model and the table keeps only its
     * headers.
     */
    protected ChemicalSample m_ChemicalSample;
    /**
     * Part refs with structural errors at the last check. sampleChanged compares a fresh check
     * against this set, so the error node is expanded only when problems appear that were not
     * there before.
     */
    private Set<PartRef> m_ChemicalSampleProblems;
    /**
     * Container found from the sample's path. It may be null, and then no swap or modification
     * events reach this frame.
     */
    private ChemSampSharedContainer m_sharedContainer;
    /**
     * Listeners registered through addListener and removed through removeListener. Being a Vector,
     * it keeps insertion order and allows the same listener to be added twice.
     */
    private Vector<ModelExplorerListener> m_listeners = new Vector<ModelExplorerListener>();
    /**
     * Set in setChemicalSample to the first window-view row whose view class passes
     * WindowType.isView, and replaced on ACTIVEVIEW_CHANGED. The tree's context menu does not open
     * while this is null.
     */
    private PartRef m_activeView = null; // the active view, ie, one of the 2D and 3D views

    /*
     * Protocol: UndoableChangeCoord's update() method to change coords. UndoManager removes out-of-date edits as new edits are placed into
     * it, so there is no need for UndoableChangeCoord to return a boolean.
     */
    private UndoableChangeCoord globalUCC; // if set, any chemicalSample changes will be ignored, since they'll be coming from the property table editor


    /**
     * Index into the three-element coordinate arrays (0 = X, 1 = Y, 2 = Z). Each CoordField is
     * given one of these to say which axis it edits.
     */
    public static final int COORD_X = 0;
    public static final int COORD_Y = 1;
    public static final int COORD_Z = 2;

    /**
     * The single instance. Only initialize assigns it, and getInstance returns it.
     */
    private static ModelExplorer m_Instance = null;

    // this is for code which might use the modelExplorer selection model to create a selection "programmatically"
    private int m_ignoreSelections = 0;

    /**
     * Format used for the "Weight" row of the whole-sample summary.
     */
    private PrintfFormat massFmt = new PrintfFormat("%.8g");

    /**
     * Returns null and writes a message to standard error when initialize has not yet run, so
     * every caller must handle a null result.
     */
    public static ModelExplorer getInstance()
    {
        if (m_Instance == null)
        {
            System.err.println("ModelExplorer has not been initialized");
            return null;
        }
        return m_Instance;
    }

    /**
     * Creates the instance only once. A second call prints a message, returns false and leaves the
     * first instance, its frame and its undo manager unchanged.
     */
    public static boolean initialize(JFrame parentFrame, UndoManager undoManager)
    {
        if (m_Instance != null)
        {
            System.err.println("Attempting to re-instantiante ModelExplorer");
            return false;
        }

        // The constructor already refreshes the empty tree and table. The parent frame is assigned
        // just after it returns, which works because no element combo can be built until a sample
        // is set.
        m_Instance = new ModelExplorer(undoManager);
        m_Instance.m_parentFrame = parentFrame;
        return true;
    }

    /**
     * Builds the tree above the property table in a vertical split and registers this frame for
     * the tree's selection and expansion events.
     */
    private ModelExplorer(UndoManager undoManager)
    {
        super(ResourceManager.getString("ME_TITLE"));

        setDockable(12);

        // Replaces the field's default manager, so edits go into the application-wide history
        // supplied by the caller.
        m_undoManager = undoManager;

        m_Tree = new ModelExplorerTree(this);

        m_Tree.setCellRenderer(new ModelExplorerTreeNodeRenderer(this));
        // A Swing JTree shows its renderer's tooltips only once it is registered with the shared
        // ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(m_Tree);
        m_Tree.addTreeSelectionListener(this);
        m_Tree.addTreeWillExpandListener(this);
        m_Tree.addTreeExpansionListener(this);
        // Discontiguous selection lets the user pick several unrelated nodes. valueChanged adds
        // the parts behind every selected node to the sample's selection.
        m_Tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // Right-press opens the context menu, and a double-click opens the editor for the clicked
        // part.
        m_Tree.addMouseListener(new TreeMouseAdapter());

        JideSplitPane split = new JideSplitPane(JideSplitPane.VERTICAL_SPLIT);

        // Placeholder model with headers only. refreshPropertyTable replaces it as soon as it
        // runs.
        m_PropertyTable = new MyJTable(new ModelExplorerTableModel(columnNames, 0));

        JPanel tablePanel = new JPanel(new BorderLayout());
        // Initial heading. refreshPropertyTable also resets the label to "Object" before deciding
        // what to show.
        m_TableLabel = new JLabel("Object");
        tablePanel.add(m_TableLabel, BorderLayout.NORTH);
        tablePanel.add(new JScrollPane(m_PropertyTable), BorderLayout.CENTER);

        split.add(new JScrollPane(m_Tree));
        split.add(tablePanel);

        getContentPane().add(split);

        getContext().setInitSide(4);

        setPreferredSize(new Dimension(200, 600));

        // With no sample yet, refreshModelTree clears the tree model and refreshPropertyTable
        // leaves the table with headers only.
        refreshModelTree(true);
        refreshPropertyTable();

    }
    
    /**
     * A counter rather than a flag, so nested callers can each suppress selection handling.
     * valueChanged ignores events while it is above zero, so each increment must be paired with a
     * decrement.
     */
    public void incrementIgnoreSelections()
    {
        m_ignoreSelections++;
    }
    
    /**
     * Must match an earlier incrementIgnoreSelections. If left unmatched, the count stays positive
     * and tree clicks stop changing the sample's selection.
     */
    public void decrementIgnoreSelections()
    {
        m_ignoreSelections --;
    }

    /**
     * Switches the frame to another sample, or to none when given null. Listeners are moved, the
     * error snapshot and active view are recomputed, and then the tree and table are rebuilt.
     */
    public void setChemicalSample(ChemicalSample sample)
    {
        // Detaching from the old sample and container first stops their later events from
        // refreshing this frame against the new sample.
        if (m_ChemicalSample != null)
            m_ChemicalSample.removeChangeListener(this);

        if (m_sharedContainer != null)
            m_sharedContainer.removeChemSampSharedContainerListener(this);

        // The tree keeps its expansion state when the new sample has the same path (ignoring case)
        // as a live previous sample. For example, the SAMPLE_RENAMED handler passes the current
        // sample back in; both paths come from the same object, so they match and the tree is
        // restored rather than rebuilt.
        boolean rebuildTree = true; // certain events don't need us to rebuild the tree,
                                    // since its structure will stay intact.
        if (m_ChemicalSample != null && sample != null && !m_ChemicalSample.isDestroyed()
                && m_ChemicalSample.getPath().compareToIgnoreCase(sample.getPath()) == 0)
            rebuildTree = false;

        m_ChemicalSample = sample;
        // A null sample gets an empty set rather than null, so the removeAll in sampleChanged
        // always has a set to work with.
        m_ChemicalSampleProblems = (m_ChemicalSample != null) ? StructuralError.getErrors(m_ChemicalSample) : new HashSet<PartRef>();
        // Cleared before being looked up again, so that a null sample or a missing container
        // leaves no stale reference behind.
        m_sharedContainer = null;
        m_activeView = null;

        if (m_ChemicalSample != null)
        {
            m_ChemicalSample.addChangeListener(this);

            // Lookup by path. If no container is registered for the path, the result is null, and
            // swap or modification events from it are not received.
            m_sharedContainer = ChemSampSharedContainer.getChemSampSharedContainer(m_ChemicalSample.getPath());
            if (m_sharedContainer != null)
                m_sharedContainer.addChemSampSharedContainerListener(this);

            // determine which is the active view
            m_activeView = null;
            WindowView windowViewPart = m_ChemicalSample.getWindowViewTable();

            // Scans the window-view rows in order and keeps the first one whose view class is a
            // view. If none qualifies, m_activeView stays null and the tree's context menu stays
            // disabled.
            for (int i = 0; i < windowViewPart.size(); i++)
            {
                String viewClass = windowViewPart.getViewClass(windowViewPart.getPartRef(i));

                if (viewClass != null && WindowType.isView(viewClass))
                {
                    m_activeView = windowViewPart.getPartRef(i);
                    break;
                }
            }

            // For a sample named "aspirin", the title becomes the localized ME_TITLE text followed
            // by " - aspirin".
            setTitle(ResourceManager.getString("ME_TITLE") + " - " + m_ChemicalSample.getName());
        }
        else
            setTitle(ResourceManager.getString("ME_TITLE")); // no name

        // The tree is refreshed before the table. Both read the fields just assigned, and a path
        // match keeps the tree's expansion.
        refreshModelTree(rebuildTree);

        refreshPropertyTable();

    }

    /**
     * Sample events may arrive on any thread. Swing components are only touched on the event
     * thread: directly when already there, otherwise through invokeLater.
     */
    @Override
    public void sampleChange(final ChemicalSampleChangeEvent event)
    {
        if (SwingUtilities.isEventDispatchThread()) // run synchronously
            awtSampleChange(event);
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    awtSampleChange(event);
                }
            }
            );
        }
    }

    /**
     * Dispatches on the event's property name. Unless a branch turns it off, the property table is
     * refilled afterwards.
     */
    private void awtSampleChange(final ChemicalSampleChangeEvent event)
    {
        boolean refresh = true;

        // SAMPLE_MODIFIED rebuilds the tree without restoring expansion state, because the
        // sample's structure may have changed.
        if (event.getPropertyName() == "SAMPLE_MODIFIED")
        {
            // A pending coordinate edit must be committed once the sample
            // turns from modified to unmodified (e.g. by a new or delete action)
            if (globalUCC != null && (Boolean) (event.getOldValue()) && !((Boolean) (event.getNewValue())))
            {
                // Flags the live coordinate edit. When its spinner is removed, it is committed to
                // the undo history instead of reverted.
                globalUCC.setCommitRequired();
            }

            // A full rebuild: refreshModelTree with true discards the saved expansion paths.
            refreshModelTree(true);
        }
        else if (event.getPropertyName() == "SELECTION_CHANGED")
        {
            // a selection change also requires a pending coordinate edit to be committed
            if (globalUCC != null)
            {
                // A selection change moves which atoms a coordinate edit would affect. Marking it
                // for commit records the motion made so far, so leaving the spinner does not roll
                // it back.
                globalUCC.setCommitRequired();
            }

            // Only a repaint is needed here. The renderer reads the selection flags directly, so
            // the tree model does not have to be replaced.
            m_Tree.repaint();
        }
        else if (event.getPropertyName() == "SAMPLE_RENAMED")
        {
            // a new path (import, first save) finds the sample's container; the title follows
            setChemicalSample(m_ChemicalSample);
            // setChemicalSample has just refilled the table, so the refresh at the end is skipped.
            refresh = false;
        }
        else if (event.getPropertyName() == "ACTIVEVIEW_CHANGED")
        {
            // Only a PartRef whose view class passes WindowType.isView becomes the active view.
            // Any other value leaves the previous active view in place.
            if (event.getNewValue() instanceof PartRef)
            {
                PartRef activeView = (PartRef) (event.getNewValue());

                String windowType = m_ChemicalSample.getWindowViewTable().getViewClass(activeView);

                if (windowType != null && WindowType.isView(windowType)) // active window is a chemical sample
                    m_activeView = activeView;
            }
        }

        else if (event.getPropertyName() == "READ_LOCKED")
        {
            // A READ_LOCKED event refills the table only when its new value is true. Otherwise the
            // current rows are kept.
            refresh = (Boolean) (event.getNewValue());
        }

        if (refresh)
            refreshPropertyTable();
    }

    /**
     * Returns the expanded descendant paths of the tree's root, or null if the tree has no model or root.
     * 
     * @param tree
     * @return
     */
    public Enumeration saveExpansionState(JTree tree)
    {
        if (tree != null)
        {
            TreeModel treeModel = tree.getModel();
            if (treeModel != null)
            {
                Object root = treeModel.getRoot();
                if (root != null)
                {
                    TreePath path = new TreePath(root);
                    // Swing returns null here when the root is not expanded; refreshModelTree then
                    // falls back to a full rebuild. The paths hold node objects of the current
                    // model, so they must be captured before the model is replaced.
                    return tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));
                }
            }
        }
        return null;
    }

    /**
     * Expands each saved path against the tree's current model. A null enumeration does nothing,
     * so a missing snapshot is harmless.
     */
    public void loadExpansionState(JTree tree, Enumeration enumeration)
    {
        if (enumeration != null)
        {
            while (enumeration.hasMoreElements())
            {
                TreePath treePath = (TreePath) enumeration.nextElement();
                // Null entries are skipped, and any other path is handed to expandPath. A path is
                // re-expanded only when the new model presents equal node objects along it.
                if (treePath != null)
                {
                    tree.expandPath(treePath);
                }
            }
        }
    }

    /**
     * Replaces the tree model, which clears the tree's selection. The ignore counter is raised for
     * the whole swap, so that the resulting selection event is not written back into the sample as
     * an empty selection.
     */
    private void refreshModelTree(boolean rebuild)
    {
        incrementIgnoreSelections();

        if (m_ChemicalSample == null)
        {
            // Clearing the model leaves an empty tree. The counter is lowered before the early
            // return, so that a missing sample cannot leave selection handling switched off.
            m_Tree.setModel(null);
            decrementIgnoreSelections();
            return;
        }

        // Captured before setModel, because replacing the model drops the tree's expanded state.
        Enumeration expansionState = saveExpansionState(m_Tree);
        m_Tree.setModel(new ModelExplorerTreeModel(m_ChemicalSample));

        // Expansion is restored only for a refresh that keeps the structure (rebuild false) and
        // when a snapshot exists. Otherwise the tree starts collapsed.
        if (!rebuild && expansionState != null)
            loadExpansionState(m_Tree, expansionState);
        else
        {
            ModelExplorerTreeModel model = (ModelExplorerTreeModel) m_Tree.getModel();
            m_Tree.getModel().getChildCount(model.getRoot());
        }

        decrementIgnoreSelections();
    }

    /**
     * Refills the property table for the current selection. It always starts from a new, empty
     * model, so editors from earlier rows cannot survive. One section is chosen by a fixed order:
     * whole-sample summary, then one atom, one bond or one calculated bond when that is the only
     * selected item, then one supergroup, group, surface or label, whatever else is selected.
     */
    private void refreshPropertyTable()
    {
        m_PropertyTable.setModel(new ModelExplorerTableModel(columnNames, 0));
        ModelExplorerTableModel m = (ModelExplorerTableModel) m_PropertyTable.getModel();
        m_TableLabel.setText("Object");

        if (m_ChemicalSample == null)
            return;

        // Each list holds the user-selected parts of one table. Supergroups are read by class with
        // the USELECT flag, because there is no dedicated getter for them.
        PartRefList selAtoms = m_ChemicalSample.getSelectedAtoms();
        PartRefList selBonds = m_ChemicalSample.getSelectedBonds();
        PartRefList selQuantumBonds = m_ChemicalSample.getSelectedQuantumBonds();
        PartRefList selGroups = m_ChemicalSample.getSelectedGroups();
        PartRefList selSurfaces = m_ChemicalSample.getSelectedSurfaces();
        PartRefList selDistanceLabels = m_ChemicalSample.getSelectedDistanceLabels();
        PartRefList selAngleLabels = m_ChemicalSample.getSelectedAngleLabels();
        PartRefList selDihedralLabels = m_ChemicalSample.getSelectedDihedralLabels();
        PartRefList selImproperTorsionLabels = m_ChemicalSample.getSelectedImproperTorsionLabels();
        PartRefList selSuperpositionLabels = m_ChemicalSample.getSelectedSuperpositionLabels();
        PartRefList selSupergroups = m_ChemicalSample.getSelPartRefsInClass(DataDictionary.SUPERGROUPID, SelFlag.USELECT);

        // The sum of all selection lists. The atom, bond and calculated-bond branches require it
        // to be exactly 1, so they appear only when that one item is the whole selection.
        int totalSelected = selAtoms.size() + selBonds.size() + selQuantumBonds.size() + selGroups.size() + selSurfaces.size()
                + selDistanceLabels.size() + selAngleLabels.size() + selDihedralLabels.size() + selImproperTorsionLabels.size()
                + selSuperpositionLabels.size() + selSupergroups.size();

        // The summary is shown when every atom is selected. An empty sample also passes, since
        // both counts are zero, but rows are added only when getMolecularFormula reports a
        // positive atom count.
        if (m_ChemicalSample.getAtomCount() == selAtoms.size())
        {
            StringBuffer molecularFormula = new StringBuffer();
            // Fills the buffer with the formula text and returns the number of atoms counted. A
            // count of zero or less leaves the table empty.
            int atoms = m_ChemicalSample.getMolecularFormula(molecularFormula);
            if (atoms > 0)
            {
                String molFormula = molecularFormula.toString();

                @SuppressWarnings("unused")
                int width = m_PropertyTable.getWidth();

                // assume that 32 characters can be can be fit in the molecular formula area.
                // Good enough. Long molecular formulas aren't that common.

                if (molFormula.length() > 32)
                {
                    // The cut applies only to the heading. A 40-character formula shows its first
                    // 32 characters plus "..." in the label, while the "Formula" row keeps the
                    // full text.
                    molFormula = molFormula.substring(0, 32) + "...";
                }

                m_TableLabel.setText(molFormula);
                m.addRow(new Object[]
                { "Formula", molecularFormula.toString() });
                m.addRow(new Object[]
                { "Weight", massFmt.sprintf(m_ChemicalSample.getMolecularWeight()) });
                m.addRow(new Object[]
                { "Net Charge", Integer.valueOf(m_ChemicalSample.getNetCharge()) });
                m.addRow(new Object[]
                { "Total Atoms", Integer.valueOf(atoms) });
                m.addRow(new Object[]
                { "Heavy Atoms", Integer.valueOf(m_ChemicalSample.getAtomCountNoH()) });
                m.addRow(new Object[]
                { "Bonds", Integer.valueOf(m_ChemicalSample.getBondsTable().size()) });

                // The "Calculated Bonds" row appears only when the sample has a calculated-bond
                // table with at least one entry.
                if (m_ChemicalSample.getQuantumBonds() != null && m_ChemicalSample.getQuantumBonds().size() > 0)
                    m.addRow(new Object[]
                    { "Calculated Bonds", Integer.valueOf(m_ChemicalSample.getQuantumBonds().size()) });
            }
        }
        else if (totalSelected == 1 && selAtoms.size() == 1)
        {
            PartRef object = selAtoms.get(0);
            // Records which part the table describes, before any rows are added.
            m.setPartRef(object);
            if (object != null && object.isTable(DataDictionary.ATOMID))
            {
                int index = object.getPartIDasInt();
                // The starting value of the hybridization combo comes from the attributes fetched
                // for the first row of the window-view table.
                AtomAttributes atomAttributes = m_ChemicalSample.getAtomAttributes(m_ChemicalSample.getWindowViewTable().getPartRef(0));
                double[] coords = m_ChemicalSample.getAtomsTable().getAtomXYZ(object);
                int chargeRaw = m_ChemicalSample.getAtomsTable().getFormalCharge(object);
                // The formal-charge getter uses Integer.MIN_VALUE as a "no value" marker. That
                // case becomes a null cell rather than a large negative number.
                Integer charge = (chargeRaw != Integer.MIN_VALUE) ? Integer.valueOf(chargeRaw) : null;
                Double pcharge = m_ChemicalSample.getAtomsTable().getPartialCharge(object);
                Double mass = m_ChemicalSample.getAtomsTable().getMass(object, false);
                String hybrd = m_ChemicalSample.getAtomsTable().getHybridizationString(object);
                PartRef[] bonds = m_ChemicalSample.getAtomsTable().getConnectedBonds(object);
                String symb = m_ChemicalSample.getAtomsTable().getAtomSymbol(object);
                int atomicNum = m_ChemicalSample.getAtomsTable().getAtomicNumber(object);
                String name = m_ChemicalSample.getAtomsTable().getAtomName(object);
                MDAtomType mdAtomType = m_ChemicalSample.getAtomsTable().getMEMDAtomType(object);
                Character configuration = m_ChemicalSample.getAtomsTable().getConfiguration(object);

                String id = Integer.toString(index);
                String bondStr = new String();
                // Lists each bonded neighbour as symbol plus ID. For example, an atom bonded to O2
                // and H3 gives "O2,H3". A bond whose other end cannot be resolved is skipped.
                for (int b = 0; b < bonds.length; b++)
                {
                    PartRef otherAtom = m_ChemicalSample.getBondsTable().getBondedAtom(bonds[b], object);
                    if (otherAtom != null)
                    {
                        String label2 = m_ChemicalSample.getAtomsTable().getAtomSymbol(otherAtom);
                        int index2 = otherAtom.getPartIDasInt();
                        bondStr += label2 + Integer.toString(index2);
                        if (b < bonds.length - 1)
                            bondStr += ",";
                    }
                }

                m_TableLabel.setText("Atom: " + symb + id);
                // Column 0 (the label) is never editable. Column 1 is editable only while the
                // sample is not write-locked, which isCellEditable checks when an edit starts.
                boolean[] editable =
                { false, true };

                m.addRow(new Object[]
                { "ID", id });
                // The element cell gets its own combo editor, which records an element change for
                // the selected atoms.
                m.addRow(new Object[]
                { "Element", symb }, editable, new TableCellEditor[]
                { null, new DefaultCellEditor(makeElementCombo(atomicNum, symb)) });
                // Marked editable but given no editor of its own, so MyJTable falls back to
                // JTable's default editor for the column class.
                m.addRow(new Object[]
                { "Charge", charge }, editable);

                // The name row, with its text editor, exists only for atoms that have a name.
                if (name != null)
                    m.addRow(new Object[]
                    { "name", name }, editable, new TableCellEditor[]
                    { null, new DefaultCellEditor(makeAtomNameEditor(name)) });

                if (mdAtomType != null)
                    m.addRow(new Object[]
                    { "MD Atom Type", mdAtomType.toString() });

                // Mass gets a text editor that rejects negative or unparsable input.
                if (mass != null)
                    m.addRow(new Object[]
                    { "Mass", mass }, editable, new TableCellEditor[]
                    { null, new DefaultCellEditor(makeAtomMassEditor(mass)) });

                // The hybridization combo starts from the attributes value read above, not from
                // the hybridization string shown in the cell.
                m.addRow(new Object[]
                { "Hybridization", hybrd }, editable, new TableCellEditor[]
                { null, new DefaultCellEditor(makeHybridizationCombo(atomAttributes.getHybridization())) });
                m.addRow(new Object[]
                { "Partial Charge", pcharge });
                // Coordinates may be unavailable, in which case no position rows appear. Each axis
                // gets its own spinner in atom mode (molecule = false).
                if (coords != null)
                {
                    m.addRow(new Object[]
                    { "X Position", Double.valueOf(coords[0]) }, editable, new TableCellEditor[]
                    { null, new CoordField(coords[0], COORD_X, false) });
                    m.addRow(new Object[]
                    { "Y Position", Double.valueOf(coords[1]) }, editable, new TableCellEditor[]
                    { null, new CoordField(coords[1], COORD_Y, false) });
                    m.addRow(new Object[]
                    { "Z Position", Double.valueOf(coords[2]) }, editable, new TableCellEditor[]
                    { null, new CoordField(coords[2], COORD_Z, false) });
                }
                if (bondStr.length() > 0)
                    m.addRow(new Object[]
                    { "Bonds", bondStr });

                // Shown read-only. Because column classes come from row 0, the boolean appears as
                // text.
                boolean isLocked = m_ChemicalSample.getAtomsTable().isLocked(object);

                m.addRow(new Object[]
                { "Locked", isLocked });

                if (configuration != null)
                    m.addRow(new Object[]
                    { "Configuration", configuration });
            }
        }
        else if (totalSelected == 1 && selBonds.size() == 1)
        {
            // The bond branch, reached only when one bond is the only selected item.
            PartRef object = selBonds.get(0);
            m.setPartRef(object);
            Bonds bonds = m_ChemicalSample.getBondsTable();
            Atoms atoms = m_ChemicalSample.getAtomsTable();
            IDSampleProperty IDProperty = bonds.getIDProperty();
            int index = object.getPartIDasInt();
            NameID type = bonds.getBondType(object);
            boolean isAromatic = bonds.isAromaticBond(object);
            boolean isRing = bonds.isRingBond(object);
            PartRef bondedAtoms[] = bonds.getBondEnds(object);

            // Defaults for a bond with no ends. One end gives "C1" for both texts. Two ends give
            // "C1,O2" for the Atoms row and "Bond: C1-O2" for the heading.
            String atomStr = "none";
            String bondNameStr = "unconnected";

            if (bondedAtoms.length > 0)
            {
                String sym1 = atoms.getAtomSymbol(bondedAtoms[0]);
                int atom1Idx = bondedAtoms[0].getPartIDasInt();
                String sym2 = "";

                if (bondedAtoms.length >= 2)
                {
                    sym2 = atoms.getAtomSymbol(bondedAtoms[1]);
                    int atom2Idx = bondedAtoms[1].getPartIDasInt();
                    atomStr = sym1 + atom1Idx + "," + sym2 + atom2Idx;
                    bondNameStr = sym1 + atom1Idx + "-" + sym2 + atom2Idx;
                }
                else
                {
                    atomStr = sym1 + atom1Idx;
                    bondNameStr = sym1 + atom1Idx;
                }
            }
            m_TableLabel.setText("Bond: " + bondNameStr);
            boolean[] editable =
            { false, true };

            String id = Integer.toString(index);

            m.addRow(new Object[]
            { "ID", id });
            // The type cell shows the localized name, and its combo records a bond-type change for
            // the selected bonds.
            m.addRow(new Object[]
            { "Type", LocalizedName.getLocalizedName(type) }, editable, new TableCellEditor[]
            { null, new DefaultCellEditor(makeBondTypeCombo(type)) });
            m.addRow(new Object[]
            { "Aromatic", Boolean.valueOf(isAromatic) });
            m.addRow(new Object[]
            { "Ring", Boolean.valueOf(isRing) });
            m.addRow(new Object[]
            { "Atoms", atomStr });
            // The bond-order row appears only when the bonds table has a "bond_order" property and
            // this bond has a value in it.
            DoubleProperty bondOrderProperty = (DoubleProperty) bonds.getProperty("bond_order");

            if (bondOrderProperty != null)
            {
                // The property is indexed by row, so the bond's ID is first converted to its row
                // index.
                Double bondOrder = bondOrderProperty.getAsDouble(IDProperty.IDtoIndex(object));
                if (bondOrder != null)
                {
                    // Rounding mode 4 is BigDecimal.ROUND_HALF_UP. For example, 1.23456 becomes
                    // 1.2346, and 0.00004 becomes 0.0000.
                    bondOrder = Double.valueOf(BigDecimal.valueOf(bondOrder.doubleValue()).setScale(4, 4).doubleValue());

                    // Any rounded value below 0.0001 is shown as 0.0. This includes negative
                    // values, so -0.5 is displayed as 0.0.
                    if (bondOrder < .0001)
                        bondOrder = Double.valueOf(0.0);

                    m.addRow(new Object[]
                    { "Bond Order", bondOrder });
                }
            }
            
            // When a "BondStrain" property exists, its row is added even if this bond's value is
            // null.
            DoubleProperty bondStrainProperty = (DoubleProperty) bonds.getProperty("BondStrain");
            if (bondStrainProperty != null)
            {
                Double strain = bondStrainProperty.getAsDouble(IDProperty.IDtoIndex(object));

                m.addRow(new Object[] 
                { "Bond Strain", strain }); 
                
            }
            
            
        }

        else if (totalSelected == 1 && selQuantumBonds.size() == 1)
        {
            PartRef object = selQuantumBonds.get(0);
            m.setPartRef(object);
            // Calculated bonds come from their own table, so the ID-to-index mapping below uses
            // that table's ID property.
            QuantumBonds quantumBonds = m_ChemicalSample.getQuantumBonds();
            Atoms atoms = m_ChemicalSample.getAtomsTable();
            IDSampleProperty IDProperty = quantumBonds.getIDProperty();
            int index = object.getPartIDasInt();
            PartRef bondedAtoms[] = quantumBonds.getBondEnds(object);
            String sym1 = atoms.getAtomSymbol(bondedAtoms[0]);
            int atom1Idx = bondedAtoms[0].getPartIDasInt();
            String sym2 = "";
            String atomStr = "";
            String bondNameStr = "";

            if (bondedAtoms.length >= 2)
            {
                sym2 = atoms.getAtomSymbol(bondedAtoms[1]);
                int atom2Idx = bondedAtoms[1].getPartIDasInt();
                atomStr = sym1 + atom1Idx + "," + sym2 + atom2Idx;
                bondNameStr = sym1 + atom1Idx + "-" + sym2 + atom2Idx;
            }
            else
            {
                atomStr = sym1 + atom1Idx;
                bondNameStr = sym1 + atom1Idx;
            }

            m_TableLabel.setText("Calculated Bond: " + bondNameStr);
            String id = Integer.toString(index);

            m.addRow(new Object[]
            { "ID", id });
            m.addRow(new Object[]
            { "Atoms", atomStr });
            // The same half-up rounding to four places and clamp to 0.0 are used as for ordinary
            // bonds.
            DoubleProperty bondOrderProperty = (DoubleProperty) quantumBonds.getProperty("bond_order");

            if (bondOrderProperty != null)
            {
                Double bondOrder = bondOrderProperty.getAsDouble(IDProperty.IDtoIndex(object));
                if (bondOrder != null)
                {
                    bondOrder = Double.valueOf(BigDecimal.valueOf(bondOrder.doubleValue()).setScale(4, 4).doubleValue());

                    if (bondOrder < .0001)
                        bondOrder = Double.valueOf(0.0);

                    m.addRow(new Object[]
                    { "Bond Order", bondOrder });
                }
            }

        }
        else if (selSupergroups.size() == 1)
        {
            PartRef object = selSupergroups.get(0);
            m.setPartRef(object);
            // The heading is "Compound: " plus the supergroup name. The Count row is the number of
            // members returned by the supergroup table.
            Supergroups sgTable = m_ChemicalSample.getSupergroups();
            String name = sgTable.getName(object);
            m_TableLabel.setText("Compound: " + name);
            int index = object.getPartIDasInt();
            String id = Integer.toString(index);
            boolean[] editable =
            { false, true };

            m.addRow(new Object[]
            { "ID", id });
            // The name editor records a rename of the supergroup through an undoable edit.
            m.addRow(new Object[]
            { "Name", name }, editable, new TableCellEditor[]
            { null, new DefaultCellEditor(makeSuperGroupNameEditor(name)) });

            int memberCount = sgTable.getMembers(object).length;
            m.addRow(new Object[]
            { "Count", Integer.valueOf(memberCount) });
        }
        else if (selGroups.size() == 1)
        {
            PartRef object = selGroups.get(0);
            m.setPartRef(object);
            Groups groups = m_ChemicalSample.getGroups();
            String name = groups.getGroupName(object);
            NameProperty types = groups.getGroupTypeProperty();
            NameID type = types.getNameID(object);
            IDSampleProperty IDProperty = groups.getIDProperty();
            int index = object.getPartIDasInt();
            String id = Integer.toString(index);
            // The name and ID are joined with no space. A group named ALA with ID 12 gives "Group:
            // ALA12".
            m_TableLabel.setText("Group: " + name + id);
            boolean[] editable =
            { false, true };

            m.addRow(new Object[]
            { "ID", id });
            m.addRow(new Object[]
            { "Name", name }, editable, new TableCellEditor[]
            { null, new DefaultCellEditor(makeGroupNameEditor(name)) });
            m.addRow(new Object[]
            { "Type", LocalizedName.getLocalizedName(type) }, editable, new TableCellEditor[]
            { null, new DefaultCellEditor(makeGroupTypeCombo(type)) });

            // Center-of-mass spinners are built in molecule mode (true), so a coordinate edit here
            // moves the group rather than a single atom.
            double coords[] = groups.getCenterOfMass(object);

            m.addRow(new Object[]
            { "Center of Mass X", Double.valueOf(coords[0]) }, editable, new TableCellEditor[]
            { null, new CoordField(coords[0], COORD_X, true) });
            m.addRow(new Object[]
            { "Center of Mass Y", Double.valueOf(coords[1]) }, editable, new TableCellEditor[]
            { null, new CoordField(coords[1], COORD_Y, true) });
            m.addRow(new Object[]
            { "Center of Mass Z", Double.valueOf(coords[2]) }, editable, new TableCellEditor[]
            { null, new CoordField(coords[2], COORD_Z, true) });

            // Optional per-group text properties. Each row appears only if the property exists and
            // its value is not null, not empty and not the single character "~".
            StringProperty stringProperty = (StringProperty) groups.getProperty("PDBName");

            if (stringProperty != null)
            {
                String val = stringProperty.getAsString(object);
                if (val != null && val.length() > 0 && val.compareTo("~") != 0)
                    m.addRow(new Object[]
                    { "PDB Name", val });
            }

            stringProperty = (StringProperty) groups.getProperty("AAcode");

            if (stringProperty != null)
            {
                String val = stringProperty.getAsString(object);
                if (val != null && val.length() > 0 && val.compareTo("~") != 0)
                    m.addRow(new Object[]
                    { "AA Code", val });
            }

            // The sequence number is shown only when it is zero or greater. A negative value
            // produces no row.
            IntProperty intProperty = (IntProperty) groups.getProperty("Seqnum");

            if (intProperty != null)
            {
                if (intProperty.getAsInt(object) >= 0)
                {
                    m.addRow(new Object[]
                    { "Sequence Number", Integer.valueOf(intProperty.getAsInt(object)) });
                }
            }

            // The "SS_pdb" name property is shown when it is non-empty. Unlike the text properties
            // around it, it is not checked against "~".
            NameProperty nameProperty = (NameProperty) groups.getProperty("SS_pdb");

            if (nameProperty != null)
            {
                String val = nameProperty.getAsString(object);
                if (val != null && val.length() > 0)
                    m.addRow(new Object[]
                    { "Secondary Stucture", val });
            }

            stringProperty = (StringProperty) groups.getProperty("iCode");

            if (stringProperty != null)
            {
                String val = stringProperty.getAsString(object);
                if (val != null && val.length() > 0 && val.compareTo("~") != 0)
                    m.addRow(new Object[]
                    { "Insertion Code", val });
            }

            stringProperty = (StringProperty) groups.getProperty("Chain");

            if (stringProperty != null)
            {
                String val = stringProperty.getAsString(object);
                if (val != null && val.length() > 0 && val.compareTo("~") != 0)
                    m.addRow(new Object[]
                    { "Chain", val });
            }
        }
        else if (selSurfaces.size() == 1)
        {
            PartRef object = selSurfaces.get(0);
            m.setPartRef(object);
            GraphicsFiles surfaces = m_ChemicalSample.getGraphicsFilesTable();
            String name = surfaces.getName(object, true);
            String type = surfaces.getSurfaceType(object);
            int index = object.getPartIDasInt();
            String id = Integer.toString(index);
            boolean[] editable =
            { false, true };

            // The name and ID are joined with no space, as in the group heading.
            m_TableLabel.setText("Surface: " + name + id);

            m.addRow(new Object[]
            { "ID", id });
            // The surface name editor renames the first selected surface directly, without going
            // through the undo manager.
            m.addRow(new Object[]
            { "Name", name }, editable, new TableCellEditor[]
            { null, new DefaultCellEditor(makeSurfaceNameEditor(name)) });
            m.addRow(new Object[]
            { "Type", type });

        }
        else if (selDistanceLabels.size() == 1)
        {
            PartRef object = selDistanceLabels.get(0);
            m.setPartRef(object);
            DistanceLabel labels = m_ChemicalSample.getDistanceLabelTable();
            String atomsLabel = labels.getPartRefLabel(object);
            IDSampleProperty IDProperty = labels.getIDProperty();
            int index = object.getPartIDasInt();

            String id = Integer.toString(index);
            m_TableLabel.setText("Distance Label: ");

            m.addRow(new Object[]
            { "ID", id });
            m.addRow(new Object[]
            { "Atoms", atomsLabel });

            // The distance is measured when the table is built and shown unformatted. It is not
            // updated until the next refresh.
            double value = labels.measureValue(object);

            m.addRow(new Object[]
            { "Value", Double.valueOf(value) });
        }
        else if (selAngleLabels.size() == 1)
        {
            PartRef object = selAngleLabels.get(0);
            m.setPartRef(object);
            AngleLabel labels = m_ChemicalSample.getAngleLabelTable();
            String atomsLabel = labels.getPartRefLabel(object);
            IDSampleProperty IDProperty = labels.getIDProperty();
            int index = object.getPartIDasInt();

            String id = Integer.toString(index);
            m_TableLabel.setText("Angle Label: ");

            m.addRow(new Object[]
            { "ID", id });
            m.addRow(new Object[]
            { "Atoms", atomsLabel });

            // Formats the angle with at most six decimals, swaps the locale's decimal separator
            // for '.', and parses it back. For example, 109.4712206 becomes 109.471221 whether the
            // locale writes a comma or a point.
            DecimalFormat fmt = new DecimalFormat("####.######");
            String valueText = fmt.format(labels.measureValue(object)).replace(fmt.getDecimalFormatSymbols().getDecimalSeparator(), '.');
            double value = Util.parseDouble(valueText);

            m.addRow(new Object[]
            { "Value", Double.valueOf(value) });
        }
        else if (selDihedralLabels.size() == 1)
        {
            PartRef object = selDihedralLabels.get(0);
            m.setPartRef(object);
            DihedralLabel labels = m_ChemicalSample.getDihedralLabelTable();
            String atomsLabel = labels.getPartRefLabel(object);
            IDSampleProperty IDProperty = labels.getIDProperty();
            int index = object.getPartIDasInt();

            String id = Integer.toString(index);
            m_TableLabel.setText("Dihedral Label: ");

            m.addRow(new Object[]
            { "ID", id });
            m.addRow(new Object[]
            { "Atoms", atomsLabel });

            // The same six-decimal round trip as for angles, applied to the measured dihedral.
            DecimalFormat fmt = new DecimalFormat("####.######");
            String valueText = fmt.format(labels.measureValue(object)).replace(fmt.getDecimalFormatSymbols().getDecimalSeparator(), '.');
            double value = Util.parseDouble(valueText);

            m.addRow(new Object[]
            { "Value", Double.valueOf(value) });
        }
        else if (selImproperTorsionLabels.size() == 1)
        {
            PartRef object = selImproperTorsionLabels.get(0);
            m.setPartRef(object);
            ImproperTorsionLabel labels = m_ChemicalSample.getImproperTorsionLabelTable();
            String atomsLabel = labels.getPartRefLabel(object);
            IDSampleProperty IDProperty = labels.getIDProperty();
            int index = object.getPartIDasInt();

            String id = Integer.toString(index);
            m_TableLabel.setText("Improper Torsion Label: ");

            m.addRow(new Object[]
            { "ID", id });
            m.addRow(new Object[]
            { "Atoms", atomsLabel });

            // The same six-decimal round trip, applied to the improper-torsion measurement.
            DecimalFormat fmt = new DecimalFormat("####.######");
            String valueText = fmt.format(labels.measureValue(object)).replace(fmt.getDecimalFormatSymbols().getDecimalSeparator(), '.');
            double value = Util.parseDouble(valueText);

            m.addRow(new Object[]
            { "Value", Double.valueOf(value) });
        }

        else if (selSuperpositionLabels.size() == 1)
        {
            PartRef object = selSuperpositionLabels.get(0);
            m.setPartRef(object);
            SuperpositionLabel labels = m_ChemicalSample.getSuperpositionLabelTable();
            int index = object.getPartIDasInt();

            String id = Integer.toString(index);
            m_TableLabel.setText("Superposition Label: ");

            m.addRow(new Object[]
            { "ID", id });

            // The RMS value is rounded to six decimals through the same format-and-parse round
            // trip.
            DecimalFormat fmt = new DecimalFormat("####.######");
            String valueText = fmt.format(labels.getRMSValue(object)).replace(fmt.getDecimalFormatSymbols().getDecimalSeparator(), '.');
            double value = Util.parseDouble(valueText);

            m.addRow(new Object[]
            { "RMS Value", Double.valueOf(value) });
        }
    }

    /**
     * Adds to the listener Vector. Adding the same listener twice stores two entries.
     */
    public void addListener(ModelExplorerListener listener)
    {
        m_listeners.add(listener);
    }

    /**
     * Removes only the first matching entry.
     */
    public void removeListener(ModelExplorerListener listener)
    {
        m_listeners.remove(listener);
    }

    /**
     * Writes the tree's selection into the sample. It clears the affected selection, selects the
     * parts behind every selected node, and then fires a single selection-changed event.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
        TreePath[] treePaths = m_Tree.getSelectionPaths();
        
        // Programmatic selections made under incrementIgnoreSelections, and model swaps in
        // refreshModelTree, stop here without touching the sample.
        if (m_ignoreSelections > 0)
            return;
        
        // When every selected node is a surface, only the surfaces' user-selection flags are
        // cleared, so atoms selected elsewhere stay selected. Any other mix clears the sample's
        // whole selection.
        SamplePart toBeCleared = isClearSamplePart(treePaths);
        if (toBeCleared == null)
            m_ChemicalSample.emptySelection();
        else
            toBeCleared.clearAllSelectionFlag(SelFlag.USELECT);

        Vector<PartRef> partRefs = new Vector<PartRef>();

        // treePaths is null when the selection is empty
        if (treePaths != null)
        {
            for (int i = 0; i < treePaths.length; i++)
            {
                Object node = treePaths[i].getLastPathComponent();
                // A node for the whole sample selects everything in it.
                if (node instanceof ChemicalSample)
                    ((ChemicalSample) node).selectAll();
                else if (node instanceof SamplePart)
                {
                    // A table node contributes every row of that table.
                    SamplePart samplePart = (SamplePart) node;
                    int size = samplePart.size();
                    for (int row = 0; row < size; row++)
                        partRefs.add(samplePart.getPartRef(row));
                }
                else if (node instanceof GroupType.Enumeration)
                {
                    // A group-type node contributes every group of that type. For example,
                    // selecting the node for one type adds each group whose type equals it, in
                    // table order.
                    Groups groupTable = m_ChemicalSample.getGroups();
                    NameID selectedGroupType = ((GroupType.Enumeration) node).getNameID();
                    for (int group = 0; group < groupTable.size(); group++)
                    {
                        if (groupTable.getGroupType(group).equals(selectedGroupType))
                            partRefs.add(groupTable.getPartRef(group));
                    }
                }
                else if (node instanceof PartRef)
                    partRefs.add((PartRef) node);
            }
        }

        // Parts are selected in one call after collecting them, rather than one call per node.
        if (partRefs.size() > 0)
        {
            PartRef[] parts = new PartRef[partRefs.size()];
            parts = partRefs.toArray(parts);
            m_ChemicalSample.selectPartRefs(parts);
        }

        // Fired even when nothing was selected, so listeners also see a cleared selection.
        m_ChemicalSample.fireSelectionChanged();
    }

    /**
     * Returns the surfaces table when every selected node is the surfaces table itself or a
     * surface part. Returns null when no paths are given or when any node refers to something
     * else. Nodes of classes not tested here leave the result unchanged.
     */
    private SamplePart isClearSamplePart(TreePath[] treePaths)
    {
        if (treePaths == null)
            return null;

        boolean isPureGraphicsFiles = true;

        for (int i = 0; i < treePaths.length; i++)
        {
            Object node = treePaths[i].getLastPathComponent();

            if (node instanceof ChemicalSample)
                isPureGraphicsFiles = false;
            else if (node instanceof GroupType.Enumeration)
                isPureGraphicsFiles = false;
            else if (node instanceof SamplePart)
            {
                SamplePart samplePart = (SamplePart) node;

                if (!(samplePart instanceof GraphicsFiles))
                    isPureGraphicsFiles = false;
            }
            else if (node instanceof PartRef)
            {
                if (!((PartRef) node).isTable(DataDictionary.GRAPHICSFILESID))
                    isPureGraphicsFiles = false;
            }
        }

        // Needs at least one path. For example, a surfaces-table node plus one surface PartRef
        // returns the table, but adding an atom PartRef returns null.
        if (isPureGraphicsFiles && treePaths.length > 0)
            return m_ChemicalSample.getGraphicsFilesTable();

        return null;
    }

    public void onEventFired(ApplicationEvent event)
    {

    } // onEventFired end

    @Override
    public void treeExpanded(TreeExpansionEvent event)
    {
        int i = 5;

    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event)
    {
        int i = 5;
    }

    @Override
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
    {
        int i = 5;

    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
    {
        int i = 5;
    }

    /**
     * Builds the right-click menu. It acts on all selected PartRef nodes, but opens only when the
     * node under the pointer is itself a selected PartRef.
     */
    private void contextMenu(MouseEvent e)
    {
        // right click for context menu;
        TreePath clickedItem = m_Tree.getClosestPathForLocation(e.getPoint().x, e.getPoint().y);

        if (clickedItem == null || clickedItem.getLastPathComponent() == null)
            return;

        Object clickedComponent = clickedItem.getLastPathComponent();

        // Right-clicking an unselected node, or a table or group-type node, opens no menu and does
        // not change the selection.
        if (!(clickedComponent instanceof PartRef) || !m_ChemicalSample.isSelected((PartRef) clickedComponent))
            return;

        TreePath[] items = m_Tree.getSelectionPaths();

        if (items == null)
            return;

        ArrayList<PartRef> allPartRefs = new ArrayList<PartRef>();
        ArrayList<PartRef> groupPartRefs = new ArrayList<PartRef>();
        ArrayList<PartRef> surfacePartRefs = new ArrayList<PartRef>();

        for (TreePath item : items)
        {
            Object node = item.getLastPathComponent();

            if (node instanceof PartRef)
            {
                PartRef ref = (PartRef) node;
                allPartRefs.add(ref);

                // Parts are sorted into groups and surfaces for the type-specific actions. Every
                // selected PartRef stays in allPartRefs for the delete action.
                if (ref.isTable(DataDictionary.MOLGROUPID))
                    groupPartRefs.add(ref);
                if (ref.isTable(DataDictionary.GRAPHICSFILESID))
                    surfacePartRefs.add(ref);
            }
        }

        // No menu opens without at least one PartRef, without a known active view, or for a sample
        // whose file type is MAP.
        if (allPartRefs.size() <= 0 || m_activeView == null || m_ChemicalSample.getFileType() == CACheFileType.MAP)
            return;

        JPopupMenu popup = new JPopupMenu();

        // Deleting is offered only when the sample is not write-locked. Ungrouping and the surface
        // items are not tied to that check.
        if (!m_ChemicalSample.isWriteLocked())
        {
            DeletePartRefAction deletePartRefsAction = new DeletePartRefAction(m_ChemicalSample, allPartRefs, m_undoManager,
                    ResourceManager.getString("DELETE_PARTREFS_ITEM"), ResourceManager.getString("DELETE_PARTREFS_ITEM_TT"));

            popup.add(deletePartRefsAction);
        }

        if (groupPartRefs.size() > 0)
            popup.add(new UngroupAction(m_ChemicalSample, groupPartRefs, m_undoManager, ResourceManager.getString("UNGROUP_ITEM"),
                    ResourceManager.getString("UNGROUP_ITEM_TT")));

        if (surfacePartRefs.size() > 0)
        {
            // The surface actions need the active child window to be a sample window. Otherwise
            // none of them is added.
            MDIChildWindow childWindow = Workspace.getInstance().getMainFrame().getActiveChildWindow();

            if (childWindow instanceof ChemicalSampleChildWindow)
            {
                ChemicalSampleChildWindow csWindow = ((ChemicalSampleChildWindow) childWindow).getMainWindow();

                popup.add(new SurfaceViewSettingsAction(m_ChemicalSample, surfacePartRefs, ResourceManager.getString("SURFACE_VIEW_ITEM"),
                        ResourceManager.getString("SURFACE_VIEW_ITEM_TT"), csWindow));
                
                GraphicsFiles gf = m_ChemicalSample.getGraphicsFilesTable();
                
                // The legend item is left out when exactly one surface is selected and it is a
                // transition-amplitude surface. With several surfaces selected, the legend item is
                // present but disabled.
                boolean hideLegend = (surfacePartRefs.size() == 1) && (gf.getKnownSurfaceType(surfacePartRefs.get(0)) == GraphicsFiles.SurfaceType.TRANSITION_AMPLITUDE);
                
                if (!hideLegend)
                {
	                JMenuItem surfaceLegendItem = popup.add(new SurfaceLegendAction(ResourceManager.getString("SURFACE_LEGEND_ITEM"),
	                        ResourceManager.getString("SURFACE_LEGEND_ITEM_TT"), csWindow));
	                surfaceLegendItem.setEnabled(surfacePartRefs.size() == 1);
                }

                // The visibility of the first selected surface's view decides whether the
                // toggle shows or hides all selected surfaces.
                PartRef surfaceViewRef = gf.getSurfaceView(surfacePartRefs.get(0), csWindow.getWindowPartRef());
                boolean surfaceEnabled = m_ChemicalSample.getSurfaceViewTable().isVisible(surfaceViewRef);
                String menuTitle = surfaceEnabled ? ResourceManager.getString("SURFACE_DISABLE_ITEM") : ResourceManager.getString("SURFACE_ENABLE_ITEM");
                String menuToolTip = surfaceEnabled ? ResourceManager.getString("SURFACE_DISABLE_ITEM_TT") : ResourceManager.getString("SURFACE_ENABLE_ITEM_TT");
                // The action is built with the opposite of the first surface's visibility, so one
                // click either shows or hides every selected surface.
                popup.add(new ToggleSurfacesAction(m_ChemicalSample, csWindow.getWindowPartRef(), surfacePartRefs, !surfaceEnabled, menuTitle, menuToolTip));
            }
        }

        // Shown only when at least one item was added. For example, a write-locked sample with
        // only atoms selected gets no delete item, so no popup appears.
        if (popup.getSubElements().length > 0)
            popup.show(m_Tree, e.getPoint().x, e.getPoint().y);
    }

    private class TreeMouseAdapter extends MouseAdapter
    {

        @Override
        public void mousePressed(MouseEvent e)
        {
            // The menu opens on the press of the right button rather than on release.
            if (e.getButton() == MouseEvent.BUTTON3)
                contextMenu(e);

        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
            // double click edits the clicked part
            if (e.getClickCount() == 2)
            {
                // Write-locked samples and MAP files ignore double-clicks, so no editor opens.
                if (m_ChemicalSample.isWriteLocked() || m_ChemicalSample.getFileType() == CACheFileType.MAP)
                    return;

                TreePath item = m_Tree.getClosestPathForLocation(e.getPoint().x, e.getPoint().y);
                if (item != null)
                {
                    Object node = item.getLastPathComponent();
                    if (node instanceof PartRef)
                    {
                        PartRef partRef = (PartRef) node;
                        // The clicked part is selected before the workspace opens its editor, so
                        // the editor works on that part.
                        m_ChemicalSample.selectPartRef(partRef);
                        Workspace.getInstance().editPartRef(e.getSource(), m_ChemicalSample, partRef);
                    }
                }
            }
        }

    }

    /**
     * Table model that stores, for each row, which columns are editable and which editors to use,
     * in maps keyed by row index. Rows are only ever appended, so these keys stay aligned with the
     * rows they describe.
     */
    private class ModelExplorerTableModel extends DefaultTableModel
    {
        private PartRef m_partRef = null;
        /**
         * Row index to per-column editable flags. Rows with no entry are read-only.
         */
        private HashMap<Integer, boolean[]> m_rowEditable = new HashMap<Integer, boolean[]>();
        /**
         * Row index to per-column editors. Null entries mean MyJTable falls back to JTable's
         * default editor.
         */
        private HashMap<Integer, TableCellEditor[]> m_rowEditors = new HashMap<Integer, TableCellEditor[]>();

        public ModelExplorerTableModel(Object[] columnNames, int rowCount)
        {
            super(columnNames, rowCount);
            m_partRef = null;
        }

        @Override
        public void addRow(Object[] rowData)
        {
            // The plain one-argument addRow marks every column read-only, so rows added this way
            // can never be edited.
            boolean[] editable = new boolean[rowData.length];

            for (int i = 0; i < editable.length; i++)
                editable[i] = false;

            addRow(rowData, editable, null);
        }

        public void addRow(Object[] rowData, boolean[] editable)
        {
            // The flags must cover each column of the row, or the row is rejected with an
            // exception.
            if (rowData.length != editable.length)
                throw new CACheException("rowData array must be same length as the editable array");

            TableCellEditor[] editors = new TableCellEditor[rowData.length];
            for (int i = 0; i < editors.length; i++)
                editors[i] = null;
            addRow(rowData, editable, editors);
        }

        public void addRow(Object[] rowData, boolean[] editable, TableCellEditor[] editors)
        {
            // All three addRow forms end here. The length check is repeated because callers may
            // reach this form directly.
            if (rowData.length != editable.length)
                throw new CACheException("rowData array must be same length as the editable array");

            super.addRow(rowData);
            // DefaultTableModel appends at the end, so the new row's index is the count minus one.
            // For example, the fifth row is stored under key 4.
            int lastRow = getRowCount() - 1;
            m_rowEditable.put(Integer.valueOf(lastRow), editable);
            m_rowEditors.put(Integer.valueOf(lastRow), editors);
        }

        public ModelExplorerTableModel(Object[] columnNames, int rowCount, PartRef partRef)
        {
            this(columnNames, rowCount);
            m_partRef = partRef;
        }

        public void setPartRef(PartRef partRef)
        {
            m_partRef = partRef;
        }

        @SuppressWarnings(
        { "unchecked" })
        @Override
        public Class getColumnClass(int c)
        {
            // Uses the class of the value in row 0 for the whole column, or null when the table is
            // empty. Every table built here starts with a String in both columns, so both columns
            // report String.class and booleans or numbers are rendered as text.
            return (getRowCount() > 0) ? getValueAt(0, c).getClass() : null;
        }

        public PartRef getPartRef()
        {
            return m_partRef;
        }

        @Override
        public boolean isCellEditable(int row, int col)
        {
            Object vals = m_rowEditable.get(Integer.valueOf(row));
            if (vals instanceof boolean[])
            {
                boolean[] editable = (boolean[]) vals;
                // The write lock is checked each time an edit starts, so locking the sample blocks
                // edits without a table refresh. A column beyond the flags array is never
                // editable.
                return (col < editable.length && !m_ChemicalSample.isWriteLocked()) ? editable[col] : false;
            }
            return false;

        }

        /**
         * Returns null for negative rows and for rows added without editors.
         */
        public TableCellEditor[] getEditors(int row)
        {
            if (row >= 0)
            {
                return m_rowEditors.get(Integer.valueOf(row));
            }
            return null;
        }
    }

    /**
     * Table that asks the model for a per-cell editor before falling back to JTable's editor for
     * the column class.
     */
    private class MyJTable extends JTable
    {
        public MyJTable(TableModel model)
        {
            super(model);
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column)
        {
            TableModel model = getModel();
            if (model instanceof ModelExplorerTableModel)
            {
                ModelExplorerTableModel tmodel = (ModelExplorerTableModel) model;
                TableCellEditor[] editors = tmodel.getEditors(row);
                // A missing array, an out-of-range column or a null entry all fall back to
                // JTable's default editor.
                if (editors != null && column < editors.length)
                {
                    TableCellEditor editor = editors[column];
                    if (editor != null)
                        return editor;
                }
            }
            return super.getCellEditor(row, column);
        }
    }

    /**
     * Builds the element chooser for the Element row. Picking an element records a change that
     * sets every selected atom to the chosen atomic number and symbol.
     */
    private ElementCombo makeElementCombo(int atomicNum, String sym)
    {

        ElementCombo combo = new ElementCombo(m_parentFrame);
        // The element is preselected before the listener is added, so the initial selection does
        // not record an edit.
        combo.selectElement(new ElementChoice(atomicNum, sym));
        combo.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                ElementChoice elementChoice = (ElementChoice) (e.getItem());
                int atomicNumber = elementChoice.getAtomicNumber();

                // Changing a combo fires DESELECTED for the old item and SELECTED for the new one.
                // Only the SELECTED event with a non-negative atomic number records an edit, so
                // each pick records one.
                if (atomicNumber >= 0 && e.getStateChange() == ItemEvent.SELECTED)
                {
                    m_undoManager.undoableEditHappened(new UndoableEditEvent(this, new UndoableChangeElement(m_ChemicalSample, atomicNumber, elementChoice
                            .getSymbol()))

                    );
                }
            }
        }
        );
        combo.setToolTipText(ResourceManager.getString("STYLE_ELEMENT_TT"));

        return combo;
    }

    /**
     * Spinner-based cell editor for one coordinate axis, for an atom or for a group's center of
     * mass. The first change in a session creates a live coordinate edit and publishes it in
     * globalUCC. Each further change moves the coordinate. stopCellEditing files the edit with the
     * undo manager. Removing the spinner without committing either commits the edit or reverts it.
     */
    class CoordField extends AbstractCellEditor implements TableCellEditor, ChangeListener
    {
        private JSpinner spinner;
        private UndoableChangeCoord ucc;
        /**
         * Spinner value captured at the first change of an editing session. Later values are
         * compared against it to decide whether the coordinate moved.
         */
        private double startEditValue;
        /**
         * Set by stopCellEditing after a successful commitEdit. When the spinner is removed, the
         * handler uses it to tell a finished edit from an abandoned one.
         */
        private boolean editCommitted;
        private int coordIndex;
        private boolean molecule;

        CoordField(double val, int coordIndex, boolean molecule)
        {
            this.coordIndex = coordIndex;
            this.molecule = molecule;
            // No minimum or maximum, and a step of 0.1. For example, the up arrow moves 1.25 to
            // 1.35.
            spinner = new JSpinner(new SpinnerNumberModel(Double.valueOf(val), null, null, Double.valueOf(.1)));
            spinner.addChangeListener(this);
            spinner.addAncestorListener(new AncestorListener()
            {
                @Override
                public void ancestorRemoved(AncestorEvent event)
                {
                    // Runs when the table removes the spinner, for example when editing is
                    // cancelled or the table model is replaced. Only an uncommitted session with a
                    // live edit is handled here.
                    if (!editCommitted && ucc != null)
                    {
                        double currentEditValue = ((Number) spinner.getValue()).doubleValue();
                        // Moves smaller than 1e-9 count as no change, so neither a commit nor a
                        // revert happens.
                        if (Math.abs(currentEditValue - startEditValue) > 1.0e-9)
                        {
                            // A pending commit (set on a selection change, or when the sample
                            // turns from modified to unmodified) records the motion. Otherwise the
                            // coordinate is put back.
                            if (ucc.isCommitRequired())
                            {
                                stopCellEditing();
                            }
                            else
                            {
                                ucc.revert();
                            }
                        }
                    }
                    // Clearing globalUCC lets sampleChanged refill the table again, and the next
                    // change starts a new session.
                    ucc = null;
                    globalUCC = null;
                }

                @Override
                public void ancestorMoved(AncestorEvent event)
                {
                }

                @Override
                public void ancestorAdded(AncestorEvent event)
                {
                }
            });
            setToolTipText(ResourceManager.getString(molecule ? "STYLE_MOL_XYZ_TT" : "STYLE_XYZ_TT"));
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            // The incoming cell value is loaded into the spinner when editing starts.
            spinner.setValue(value);
            return spinner;
        }

        @Override
        public boolean isCellEditable(EventObject evt)
        {
            // Mouse edits start only on a double-click. Keyboard and other triggers start editing
            // at once.
            if (evt instanceof MouseEvent)
                return ((MouseEvent) evt).getClickCount() >= 2;
            return true;
        }

        @Override
        public Object getCellEditorValue()
        {
            return spinner.getValue();
        }

        @Override
        public boolean stopCellEditing()
        {
            try
            {
                // Parses any typed text into the spinner's value. A ParseException skips the undo
                // registration and leaves editCommitted false, so the removal handler decides
                // between commit and revert.
                spinner.commitEdit();
                editCommitted = true;
                double currentEditValue = ((Number) spinner.getValue()).doubleValue();
                if (Math.abs(currentEditValue - startEditValue) > 1.0e-9)
                {
                    // The live edit, which has already moved the coordinate, is handed to the undo
                    // manager as one step, and only when the value moved by more than 1e-9.
                    m_undoManager.undoableEditHappened(new UndoableEditEvent(this, ucc));
                }
            }
            catch (ParseException e)
            {
            }
            // The superclass notifies the table, which removes the spinner. This triggers
            // ancestorRemoved, which clears ucc and globalUCC.
            return super.stopCellEditing();
        }

        // This method is called when a spinner editor value changes.
        // First call for an editing session creates the undoable and subsequent calls
        // just tell it a new value is available.
        // It is expected that the undoable will listen and undo the effect of its actual motion through the listener mechanism.
        // NOTE, however, that this does not make changes to the global undo history --- that will only happen when we do stopCellEditing ---
        // and then only if the value of the coordinate changed.
        @Override
        public void stateChanged(ChangeEvent e)
        {
            if (ucc == null)
            {
                ucc = new UndoableChangeCoord(m_ChemicalSample, coordIndex, molecule);
                globalUCC = ucc;
                editCommitted = false;
                startEditValue = ((Number) spinner.getValue()).doubleValue();
            }
            double currentEditValue = ((Number) spinner.getValue()).doubleValue();
            // Each call passes the full new value, not a difference. For example, stepping 1.0 to
            // 1.1 to 1.2 calls update(1.1) and then update(1.2).
            ucc.update(currentEditValue);
        }
    }

    /**
     * Text editor for a group name. Enter fires the action, surrounding spaces are trimmed (" ALA
     * " becomes "ALA"), and blank input is ignored.
     */
    private JTextField makeGroupNameEditor(String name)
    {
        final JTextField field = new JTextField(name);
        field.setToolTipText(ResourceManager.getString("STYLE_GROUPNAME_TT"));
        field.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                String newValue = field.getText().trim();
                if (newValue.length() == 0)
                    return;

                // The edit class throws CACheException unless exactly one group is selected.
                m_undoManager.undoableEditHappened(new UndoableEditEvent(this, new UndoableChangeGroupName(m_ChemicalSample, newValue)));
            }
        }
        );
        return field;
    }

    /**
     * Text editor for a surface name. The change is applied directly to the first selected surface
     * and is not recorded in the undo history.
     */
    private JTextField makeSurfaceNameEditor(String name)
    {
        final JTextField field = new JTextField(name);
        field.setToolTipText(ResourceManager.getString("STYLE_SURFACENAME_TT"));
        field.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                String newValue = field.getText().trim();

                if (newValue.length() == 0)
                    return;

                GraphicsFiles groups = m_ChemicalSample.getGraphicsFilesTable();
                PartRef[] parts = groups.getSelectedPartRefs();
                groups.setName(parts[0], newValue);
                // Notifies all table listeners, since no undoable edit is there to do it.
                m_ChemicalSample.fireAllTablesDataChanged();
            }
        }
        );
        return field;
    }

    /**
     * Text editor for an atom name. Blank input after trimming is ignored, and anything else
     * becomes an undoable rename.
     */
    private JTextField makeAtomNameEditor(String name)
    {
        final JTextField field = new JTextField(name);
        field.setToolTipText(ResourceManager.getString("STYLE_ATOMNAME_TT"));
        field.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                String newValue = field.getText().trim();
                if (newValue.length() == 0)
                    return;

                m_undoManager.undoableEditHappened(new UndoableEditEvent(this, new UndoableChangeAtomName(m_ChemicalSample, newValue)));
            }
        }
        );
        return field;
    }

    /**
     * Text editor for an atom's mass. Empty or unparsable text and negative numbers show an error
     * dialog instead of recording an edit.
     */
    private JTextField makeAtomMassEditor(Double mass)
    {
        final JTextField field = new JTextField(mass.toString());
        field.setToolTipText(ResourceManager.getString("STYLE_ATOMMASS_TT"));
        field.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                Double newMass = null;

                String newValue = field.getText().trim();
                try
                {
                    if (newValue.length() > 0)
                        newMass = Double.valueOf(newValue);
                }
                catch (NumberFormatException e1)
                {

                }

                // For example, "12.011" and "0" are accepted, while "-1", "abc" and an empty field
                // all end in the dialog.
                if (newMass != null && !(newMass < 0.0))
                    m_undoManager.undoableEditHappened(new UndoableEditEvent(this, new UndoableChangeAtomMass(m_ChemicalSample, newMass)));
                else
                    JOptionPane.showMessageDialog(ModelExplorer.this, ResourceManager.getString("MODEXP_INVALID_MASS"));
            }
        }
        );
        return field;
    }

    /**
     * Text editor for a supergroup name. Blank input after trimming is ignored, and anything else
     * becomes an undoable rename.
     */
    private JTextField makeSuperGroupNameEditor(String name)
    {
        final JTextField field = new JTextField(name);
        field.setToolTipText(ResourceManager.getString("STYLE_SUPERGROUPNAME_TT"));
        field.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                String newValue = field.getText().trim();
                if (newValue.length() == 0)
                    return;

                m_undoManager.undoableEditHappened(new UndoableEditEvent(this, new UndoableChangeSuperGroupName(m_ChemicalSample, newValue)));
            }
        }
        );
        return field;
    }

    /**
     * Hybridization chooser. It is preselected before the listener is added, and records a change
     * only on the SELECTED event of a new pick.
     */
    private HybridizationCombo makeHybridizationCombo(NameID hybrid)
    {
        HybridizationCombo combo = new HybridizationCombo();
        combo.selectItem(hybrid);
        combo.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                NameID hybridization = ((LocalizedName) (e.getItem())).getNameID();

                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    m_undoManager.undoableEditHappened(new UndoableEditEvent(this, new UndoableChangeHybridization(m_ChemicalSample, hybridization))

                    );
                }
            }
        }
        );
        combo.setToolTipText(ResourceManager.getString("STYLE_CONFIGURATION_TT"));

        return combo;
    }

    /**
     * Bond-type chooser. It is preselected before the listener is added, and only the SELECTED
     * event records a change for the selected bonds.
     */
    private BondTypeCombo makeBondTypeCombo(NameID type)
    {
        BondTypeCombo combo = new BondTypeCombo();
        combo.setSelected(type);
        combo.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                NameID type = ((LocalizedName) (e.getItem())).getNameID();

                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    m_undoManager.undoableEditHappened(new UndoableEditEvent(this, new UndoableChangeBondType(m_ChemicalSample, type))

                    );
                }
            }
        }
        );
        combo.setToolTipText(ResourceManager.getString("STYLE_CONFIGURATION_TT"));

        return combo;
    }

    /**
     * Group-type chooser. It is preselected before the listener is added, and only the SELECTED
     * event records a change for the selected groups.
     */
    private GroupTypeCombo makeGroupTypeCombo(NameID type)
    {
        GroupTypeCombo combo = new GroupTypeCombo();
        combo.selectItem(type);
        combo.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                NameID type = ((LocalizedName) (e.getItem())).getNameID();

                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    m_undoManager.undoableEditHappened(new UndoableEditEvent(this, new UndoableChangeGroupType(m_ChemicalSample, type))

                    );
                }
            }
        }
        );
        combo.setToolTipText(ResourceManager.getString("STYLE_GROUPTYPE_TT"));

        return combo;
    }

    /**
     * Change the atomic number and the symbol combination of the currently selected atoms.
     */
    class UndoableChangeElement implements UndoableEdit
    {
        private ChemicalSample m_chemicalSample = null;
        private int m_newAtomicNum = 6;
        private String m_newAtomicSym;
        /**
         * Atoms selected when the command last ran, with their previous numbers and symbols in
         * parallel arrays at the same index.
         */
        PartRef[] m_saveSelectedAtoms = null;
        int[] m_saveAtomicNumbers = null;
        String[] m_saveAtomicSymbols = null;

        public UndoableChangeElement(ChemicalSample chemSamp, int atomicNum, String sym)
        {
            m_chemicalSample = chemSamp;
            m_newAtomicNum = atomicNum;
            m_newAtomicSym = sym;
            doCommand();
        }

        /**
         * Each run, including a redo, takes a new snapshot of the current selection. A redo
         * therefore applies to whatever atoms are selected at that moment.
         */
        private void doCommand()
        {
            Atoms atoms = m_chemicalSample.getAtomsTable();
            m_saveSelectedAtoms = atoms.getSelectedPartRefs();

            m_saveAtomicNumbers = new int[m_saveSelectedAtoms.length];
            m_saveAtomicSymbols = new String[m_saveSelectedAtoms.length];

            for (int i = 0; i < m_saveSelectedAtoms.length; i++)
            {
                PartRef atom = m_saveSelectedAtoms[i];

                m_saveAtomicNumbers[i] = atoms.getAtomicNumber(atom);
                m_saveAtomicSymbols[i] = atoms.getAtomSymbol(atom);
            }
            // Set only after the old values are stored, so that undo can restore them.
            atoms.setSelectedAtomicNumbers(m_newAtomicNum, m_newAtomicSym);

            m_ChemicalSample.fireAllTablesDataChanged();
        }

        @Override
        public void undo() throws CannotUndoException
        {
            Atoms atoms = m_chemicalSample.getAtomsTable();

            // Restores both the atomic number and the symbol of each snapshotted atom, whatever is
            // selected now.
            for (int i = 0; i < m_saveSelectedAtoms.length; i++)
            {
                PartRef atom = m_saveSelectedAtoms[i];
                atoms.setAtomicNumber(atom, m_saveAtomicNumbers[i]);
                atoms.setAtomSymbol(atom, m_saveAtomicSymbols[i]);
            }

            m_ChemicalSample.fireAllTablesDataChanged();
        }

        @Override
        public boolean canUndo()
        {
            // Undo is offered only while a sample with this path is still registered with
            // ChemSampSharedContainer.
            return ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath()) != null;
        }

        @Override
        public void redo() throws CannotRedoException
        {
            try
            {
                doCommand();
            }
            catch (Exception e)
            {
                // Any failure while reapplying is reported to the undo manager as
                // CannotRedoException.
                throw new CannotRedoException();
            }
        }

        @Override
        public boolean canRedo()
        {
            return ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath()) != null;
        }

        @Override
        public void die()
        {
        }

        @Override
        public boolean addEdit(UndoableEdit anEdit)
        {
            // Returning false here and from replaceEdit keeps each element change a separate step
            // in the history.
            return false;
        }

        @Override
        public boolean replaceEdit(UndoableEdit anEdit)
        {
            return false;
        }

        @Override
        public boolean isSignificant()
        {
            return true;
        }

        @Override
        public String getPresentationName()
        {
            return "Change Element";
        }

        @Override
        public String getUndoPresentationName()
        {
            return "Undo: " + getPresentationName();
        }

        @Override
        public String getRedoPresentationName()
        {
            return "Redo: " + getPresentationName();
        }
    }

    /**
     * Undoable change of hybridization for the selected atoms, following the same
     * snapshot-then-apply pattern as the element change.
     */
    class UndoableChangeHybridization implements UndoableEdit
    {
        private ChemicalSample m_chemicalSample = null;
        private NameID m_newHybridization = AtomHybrid.SP3_Hybrid;
        PartRef[] m_saveSelectedAtoms = null;
        NameID[] m_saveHybrids = null;

        public UndoableChangeHybridization(ChemicalSample chemSamp, NameID hybridization)
        {
            m_chemicalSample = chemSamp;
            m_newHybridization = hybridization;
            doCommand();
        }

        private void doCommand()
        {
            Atoms atoms = m_chemicalSample.getAtomsTable();
            // Redo takes a new snapshot of the current selection, as in the element change.
            m_saveSelectedAtoms = atoms.getSelectedPartRefs();

            m_saveHybrids = new NameID[m_saveSelectedAtoms.length];

            for (int i = 0; i < m_saveSelectedAtoms.length; i++)
            {
                PartRef atom = m_saveSelectedAtoms[i];

                m_saveHybrids[i] = atoms.getHybridization(atom);
            }

            atoms.setSelectedHybridization(m_newHybridization);

            m_ChemicalSample.fireAllTablesDataChanged();
        }

        @Override
        public void undo() throws CannotUndoException
        {
            Atoms atoms = m_chemicalSample.getAtomsTable();

            // Puts back each snapshotted atom's earlier hybridization, one atom at a time.
            for (int i = 0; i < m_saveSelectedAtoms.length; i++)
            {
                PartRef atom = m_saveSelectedAtoms[i];
                NameID oldHybrid = m_saveHybrids[i];
                atoms.setHybridization(atom, oldHybrid);
            }

            m_ChemicalSample.fireAllTablesDataChanged();
        }

        @Override
        public boolean canUndo()
        {
            return ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath()) != null;
        }

        @Override
        public void redo() throws CannotRedoException
        {
            try
            {
                doCommand();
            }
            catch (Exception e)
            {
                throw new CannotRedoException();
            }
        }

        @Override
        public boolean canRedo()
        {
            return ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath()) != null;
        }

        @Override
        public void die()
        {
        }

        @Override
        public boolean addEdit(UndoableEdit anEdit)
        {
            return false;
        }

        @Override
        public boolean replaceEdit(UndoableEdit anEdit)
        {
            return false;
        }

        @Override
        public boolean isSignificant()
        {
            return true;
        }

        @Override
        public String getPresentationName()
        {
            return "Change Hybrization";
        }

        @Override
        public String getUndoPresentationName()
        {
            return "Undo: " + getPresentationName();
        }

        @Override
        public String getRedoPresentationName()
        {
            return "Redo: " + getPresentationName();
        }
    }

    /**
     * Undoable change of bond type for every bond flagged as user-selected, with each bond's
     * earlier type stored at the matching index.
     */
    class UndoableChangeBondType implements UndoableEdit
    {
        private ChemicalSample m_chemicalSample = null;
        private NameID m_newType = BondType.Single;
        PartRef[] m_saveSelectedBonds = null;
        NameID[] m_saveTypes = null;

        public UndoableChangeBondType(ChemicalSample chemSamp, NameID type)
        {
            m_chemicalSample = chemSamp;
            m_newType = type;
            doCommand();
        }

        private void doCommand()
        {
            Bonds bonds = m_chemicalSample.getBondsTable();
            m_saveSelectedBonds = bonds.getSelectedPartRefs();

            m_saveTypes = new NameID[m_saveSelectedBonds.length];
            for (int i = 0; i < m_saveSelectedBonds.length; i++)
            {
                PartRef bond = m_saveSelectedBonds[i];
                m_saveTypes[i] = bonds.getBondType(bond);
            }

            // Applies the new type to the bonds carrying the USELECT flag, then drops the atom
            // view table's label cache before notifying listeners.
            bonds.setSelectedBondType(m_newType, SelFlag.USELECT);
            m_chemicalSample.getAtomViewTable().destroyLabelCache();
            m_chemicalSample.fireAllTablesDataChanged();
        }

        @Override
        public void undo() throws CannotUndoException
        {
            Bonds bonds = m_chemicalSample.getBondsTable();

            // Each stored bond gets its earlier type back, independent of the current selection.
            for (int i = 0; i < m_saveSelectedBonds.length; i++)
            {
                PartRef bond = m_saveSelectedBonds[i];
                NameID oldType = m_saveTypes[i];
                bonds.setBondType(bond, oldType);
            }
            m_chemicalSample.fireAllTablesDataChanged();
        }

        @Override
        public boolean canUndo()
        {
            return ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath()) != null;
        }

        @Override
        public void redo() throws CannotRedoException
        {
            try
            {
                doCommand();
            }
            catch (Exception e)
            {
                throw new CannotRedoException();
            }
        }

        @Override
        public boolean canRedo()
        {
            return ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath()) != null;
        }

        @Override
        public void die()
        {
        }

        @Override
        public boolean addEdit(UndoableEdit anEdit)
        {
            return false;
        }

        @Override
        public boolean replaceEdit(UndoableEdit anEdit)
        {
            return false;
        }

        @Override
        public boolean isSignificant()
        {
            return true;
        }

        @Override
        public String getPresentationName()
        {
            return "Change Bond Type";
        }

        @Override
        public String getUndoPresentationName()
        {
            return "Undo: " + getPresentationName();
        }

        @Override
        public String getRedoPresentationName()
        {
            return "Redo: " + getPresentationName();
        }
    }

    /**
     * Undoable change of group type for the selected groups. Unlike the other type changes, it
     * sets each group one at a time inside the snapshot loop.
     */
    class UndoableChangeGroupType implements UndoableEdit
    {
        private ChemicalSample m_chemicalSample = null;
        private NameID m_newType = GroupType.UNKNOWN;
        PartRef[] m_saveSelectedParts = null;
        NameID[] m_saveTypes = null;

        public UndoableChangeGroupType(ChemicalSample chemSamp, NameID type)
        {
            m_chemicalSample = chemSamp;

            m_newType = type;
            doCommand();
        }

        private void doCommand()
        {
            Groups groups = m_chemicalSample.getGroups();
            m_saveSelectedParts = groups.getSelectedPartRefs();
            m_saveTypes = new NameID[m_saveSelectedParts.length];

            for (int i = 0; i < m_saveSelectedParts.length; i++)
            {
                PartRef group = m_saveSelectedParts[i];

                // The old type is stored before it is overwritten, so that undo can restore it.
                m_saveTypes[i] = groups.getGroupType(group);
                groups.setGroupType(group, m_newType);
            }

            m_ChemicalSample.fireAllTablesDataChanged();
        }

        @Override
        public void undo() throws CannotUndoException
        {
            Groups groups = m_chemicalSample.getGroups();

            for (int i = 0; i < m_saveSelectedParts.length; i++)
            {
                PartRef group = m_saveSelectedParts[i];
                NameID oldType = m_saveTypes[i];
                groups.setGroupType(group, oldType);
            }
            m_ChemicalSample.fireAllTablesDataChanged();
        }

        @Override
        public boolean canUndo()
        {
            return ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath()) != null;
        }

        @Override
        public void redo() throws CannotRedoException
        {
            try
            {
                doCommand();
            }
            catch (Exception e)
            {
                throw new CannotRedoException();
            }
        }

        @Override
        public boolean canRedo()
        {
            return ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath()) != null;
        }

        @Override
        public void die()
        {
        }

        @Override
        public boolean addEdit(UndoableEdit anEdit)
        {
            return false;
        }

        @Override
        public boolean replaceEdit(UndoableEdit anEdit)
        {
            return false;
        }

        @Override
        public boolean isSignificant()
        {
            return true;
        }

        @Override
        public String getPresentationName()
        {
            return "Change Group Type";
        }

        @Override
        public String getUndoPresentationName()
        {
            return "Undo: " + getPresentationName();
        }

        @Override
        public String getRedoPresentationName()
        {
            return "Redo: " + getPresentationName();
        }
    }

    /**
     * Undoable rename of the only selected group. The group and its old name are captured on the
     * first run and reused for every redo.
     */
    class UndoableChangeGroupName implements UndoableEdit
    {
        private ChemicalSample m_chemicalSample = null;
        private String m_newVal = "NoName";
        PartRef m_group = null;
        String m_oldVal = null;

        public UndoableChangeGroupName(ChemicalSample chemSamp, String name)
        {
            // Rejects any selection other than exactly one group, before any state is set.
            if (chemSamp.getGroups().getSelectedCount() != 1)
                throw new CACheException(" change group name allowed for only one group at a time");

            m_chemicalSample = chemSamp;
            m_newVal = name;
            doCommand();
        }

        private void doCommand()
        {
            Groups groups = m_chemicalSample.getGroups();
            PartRef[] parts = groups.getSelectedPartRefs();

            // The group is chosen once. A later redo renames the same group even if the selection
            // has changed since.
            if (m_group == null)
            {
                m_group = parts[0];
                m_oldVal = groups.getGroupName(m_group);
            }

            groups.setGroupName(m_group, m_newVal);
            m_ChemicalSample.fireAllTablesDataChanged();
        }

        @Override
        public void undo() throws CannotUndoException
        {
            Groups groups = m_chemicalSample.getGroups();

            groups.setGroupName(m_group, m_oldVal);

            m_ChemicalSample.fireAllTablesDataChanged();
        }

        @Override
        public boolean canUndo()
        {
            return ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath()) != null;
        }

        @Override
        public void redo() throws CannotRedoException
        {
            try
            {
                doCommand();
            }
            catch (Exception e)
            {
                throw new CannotRedoException();
            }
        }

        @Override
        public boolean canRedo()
        {
            return ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath()) != null;
        }

        @Override
        public void die()
        {
        }

        @Override
        public boolean addEdit(UndoableEdit anEdit)
        {
            return false;
        }

        @Override
        public boolean replaceEdit(UndoableEdit anEdit)
        {
            return false;
        }

        @Override
        public boolean isSignificant()
        {
            return true;
        }

        @Override
        public String getPresentationName()
        {
            return "Change Group Name";
        }

        @Override
        public String getUndoPresentationName()
        {
            return "Undo: " + getPresentationName();
        }

        @Override
        public String getRedoPresentationName()
        {
            return "Redo: " + getPresentationName();
        }
    }

    /**
     * Handles container events. A swap switches to the container's new sample. Any other event
     * refills the table and checks for new structural errors, unless a coordinate edit is open.
     */
    @Override
    public void sampleChanged(ChemSampModifiedEvent e)
    {
        if (e instanceof ChemicalSampleSwapEvent)
        {
            setChemicalSample(e.getChemicalSample());
        }
        else
        {
            // changes made while a coordinate edit is in progress are ignored
            if (globalUCC != null)
            {
                // Returning here skips both the table refill and the error check while a spinner
                // edit is open, so the editor is not replaced under the user.
                return;
            }

            refreshPropertyTable();

            HashSet<PartRef> presentProblems = StructuralError.getErrors(m_ChemicalSample);
            // Copied before removeAll changes the original. The copy becomes the new baseline,
            // while the original keeps only the newly found problems.
            HashSet<PartRef> presentProblemsCopy = (HashSet<PartRef>) presentProblems.clone();
            presentProblems.removeAll(m_ChemicalSampleProblems);
            // For example, a previous set {A} and a current set {A, B} leave {B}, so the error
            // node is expanded. A current set of {A} leaves nothing, and the tree is not changed.
            if (presentProblems.size() > 0)
            {
                // Path from the sample through its groups table to the structural-error group-type
                // node.
                TreePath path = new TreePath(new Object[]
                                                       { m_ChemicalSample, m_ChemicalSample.getGroups(),
                                                         GroupType.Enumeration._STRUCT_ERR });
                m_Tree.expandPath(path);
            }
            m_ChemicalSampleProblems = presentProblemsCopy;
        }
    }

    /**
     * Returns PartRef to the active view.
     * 
     * @return PartRef
     */
    public PartRef getActiveViewRef()
    {
        // Null when no sample is set or no window-view row passes WindowType.isView.
        return m_activeView;
    }
    
}
