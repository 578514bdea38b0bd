/*
 * Builds an MDI child window that shows a chart of the sample's map beside a 3D view of the
 * conformation, in a split pane with a tool palette on the left edge and a position control below.
 * onCreate picks the layout once: a 2D chart (MapVarView with MapVarControlPanel) when the map
 * processor reports exactly one independent variable, otherwise a 3D chart (Map3DView with
 * Map3DAxisControl). The fields for the unused mode stay null, so most methods test them before
 * use. Spinner changes reach axisControlChanged, which has the MapProcessor reassign graph axes,
 * writes positions back into the control and records an undoable edit. The window also listens for
 * sample modifications, installs menus and the toolbar on activation, and closes itself if OpenGL
 * painting fails.
 */
package com.welvitix.workspace.conformation3d;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.commonplatform.visualization.GDIWatcher;
import com.jogamp.opengl.GLException;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.HexDataWithUnits;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.IntegerDataWithUnits;
import com.welvitix.chemicalsample.StringDataWithUnits;
import com.welvitix.chemicalsample.TrajectoryPart;
import com.welvitix.chemicalsample.ValueRef;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.WindowView;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSelectionModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleClosedEvent;
import com.welvitix.window.ChemicalSampleSwapEvent;
import com.welvitix.workspace.AnimatedView;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.Explorers.ui.ModelExplorer;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.StructureSketcherFrame;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.SelectConformationUndoableEdit;
import com.welvitix.workspace.chart2d.MapVarControlPanel;
import com.welvitix.workspace.chart2d.MapVarView;
import com.welvitix.workspace.conformation3d.menus.C3DAnalyzeMenu;
import com.welvitix.workspace.conformation3d.menus.C3DEditMenu;
import com.welvitix.workspace.conformation3d.menus.C3DFileMenu;
import com.welvitix.workspace.conformation3d.menus.C3DViewMenu;
import com.welvitix.workspace.dialog.Map3DPropertySpinnerModel;
import com.welvitix.workspace.map3d.M3DToolPalette;
import com.welvitix.workspace.map3d.Map3DAxisControl;
import com.welvitix.workspace.map3d.Map3DAxisControlListener;
import com.welvitix.workspace.map3d.Map3DView;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.window3d.menus.W3DWindowsMenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.LineBorder;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shows a chart of a map (2D or 3D) beside a 3D view of the selected
 * conformation, in a split pane.
 * <p>The Conformation3DChildWindow manages the separate views in the window, and
 * provides access to various methods and resources that are relevant to those
 * views.</p>
 */

public class Conformation3DChildWindow extends ChemicalSampleChildWindow implements
        Map3DAxisControlListener, ChemSampSharedContainerListener {
    private static final long serialVersionUID = 1L;

    private static Logger m_log = LogManager.getLogger(Conformation3DChildWindow.class);

    // This map is used to maintain the state of buttons and menus, and used by
    // the individual menus on the main frame menu bar.
    private HashMap<String, CACheAction> m_toolMap = new HashMap<String, CACheAction>();

    private Conformation3DView m_Conformation3DView;
    private Map3DView m_Map3DView;
    private MapVarView m_Chart2DView;

    private ChemicalSampleView m_ChartView; // Map3DView or MapVarView

    /**
     * True when the map has one independent variable; set in onCreate and fixes which chart and
     * control fields are non-null for the window's lifetime.
     */
    private boolean mode2D = true;

    private JSplitPane m_splitPane;
    private Map3DAxisControl m_axisControl; //Spinners for 3D graph, control position on map in 3D
    private MapVarControlPanel m_chart2DControl; // Pop-ups and scroll bar for 2D graph, control position on map in 2D
    private M3DToolPalette m_toolPallette;

    /**
     * Last view passed to setActiveView; stays null until onCreate ends, so setEnabled does
     * nothing before then.
     */
    private ChemicalSampleView m_ActivePane = null;

    /**
     * Static, so it is shared by every instance; each activation through updateMainFrame replaces
     * it, and onActivated sets its 2D/3D mode.
     */
    private static C3DViewMenu m_viewMenu;

    /**
     * Map variable index shown on graph axis one and axis two in 3D mode; starts as {0, 1}; null
     * in 2D mode.
     */
    private int[] m_currentAxes;
    /**
     * Current tick position of every map variable, indexed by variable index rather than by axis;
     * null in 2D mode.
     */
    private int[] m_currentAxisValues;

    /**
     * Set once a GLException escapes painting; from then on paintChildren returns at once.
     */
    private boolean giveupPaint;

    // Whether the children have been painted at least once; selects the
    // message shown when a GL failure closes the window
    private boolean componentPainted;

    /**
     * Null when the native support is unavailable; paintChildren then skips the GDI level check.
     */
    private GDIWatcher gdiWatcher;

    //------------------------------------------------------------
    // Conformation3DChildWindow
    //------------------------------------------------------------

    /**
     * Constructor
     *
     * @param view The drawing area.
     * @param parent The frame that holds everything.
     */
    public Conformation3DChildWindow(View view, MDIMainFrame parent) {
        super(view, parent);

        try {
            // getInstance can fail with linkage errors when the native library is absent; catching
            // them leaves the watcher null instead of failing window creation.
            gdiWatcher = GDIWatcher.getInstance();
        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            // No implementation of the library is OK
        }
    }

    //------------------------------------------------------------
    // updateMainFrame
    //------------------------------------------------------------

    @Override
    public void updateMainFrame(MDIMainFrame parentFrame, boolean activated) {
        JMenuBar menuBar = parentFrame.getMainMenuBar();

        // A sample with an MD box is treated as a unit cell, which changes what the Analyze menu
        // offers.
        boolean isUnitCell = getChemicalSample().getMDBox() != null;

        IMap map = getChemicalSample().getMap(0);
        // Only the sample's first map is consulted to decide whether Quantum ESPRESSO analysis
        // applies.
        boolean isQuantumESPRESSOMap = map != null && map.getSource() == IMap.Source.QUANTUM_ESPRESSO;

        // Add the menus to the main frame if this window is being activated ...
        if (activated) {
            menuBar.add(new C3DFileMenu((WorkspaceMainFrame) parentFrame,
                    "MENU_FILE", m_toolMap));
            menuBar.add(new C3DEditMenu((WorkspaceMainFrame) parentFrame,
                    "MENU_EDIT", new JToolBar()));
            m_viewMenu = new C3DViewMenu((WorkspaceMainFrame) parentFrame, "MENU_VIEW",
                    m_toolMap);
            menuBar.add(m_viewMenu);
            menuBar.add(new C3DAnalyzeMenu((WorkspaceMainFrame) parentFrame,
                    "MENU_ANALYZE", m_toolMap, isUnitCell, isQuantumESPRESSOMap, getChemicalSample().getPath()));
            menuBar.add(new W3DWindowsMenu((WorkspaceMainFrame) parentFrame,
                    "MENU_WINDOW"));
            menuBar.add(new CACheHelpMenu());
        }
    }

    /**
     * Ignores the flag and reapplies the current active view.
     *
     * @param enable Not used.
     */
    @Override
    public void setEnabled(final boolean enable) {
        // When the pane is already the conformation view, setActiveView makes no setActive calls,
        // so this has no visible effect in that case.
        setActiveView(m_ActivePane);
    }

    /**
     * Create the child window.
     */
    @Override
    public void onCreate() {
        // Records this window's layout in the sample's window view part under this window's part
        // reference.
        WindowView windowView = (WindowView) getChemicalSample().getOrMakeSamplePart(DataDictionary.WINDOWVIEWID);

        Rectangle bounds = getBounds();

        // Stored as top, left, bottom, right; for example bounds x=10, y=20, width 300, height 200
        // give {20, 10, 220, 310}.
        int[] rect = new int[4];
        rect[0] = (int) bounds.getY();
        rect[1] = (int) bounds.getX();
        rect[2] = (int) (bounds.getY() + bounds.getHeight());
        rect[3] = (int) (bounds.getX() + bounds.getWidth());

        windowView.setValueAt(new ValueRef(getWindowPartRef(), "WindowOrder"), new IntegerDataWithUnits("WindowOrder",
                "noUnit", 0, 1, 1));
        windowView.setValueAt(new ValueRef(getWindowPartRef(), "WindowRect_TLBR"), new IntegerDataWithUnits(
                "WindowRect_TLBR", "noUnit", 0, rect, 4));
        windowView.setValueAt(new ValueRef(getWindowPartRef(), "ViewClass"), new StringDataWithUnits(
                "CViewMapConformation", "noUnit", 0, "CViewMapConformation", 9));
        windowView.setValueAt(new ValueRef(getWindowPartRef(), "ViewerName"), new StringDataWithUnits("CAChe", "noUnit",
                0, "CAChe", 32));
        windowView.setValueAt(new ValueRef(getWindowPartRef(), "dflag"), new HexDataWithUnits("dflag", "noUnit", 0, 0,
                1));

        disableTemplateGunMolecules();

        // Used for three-dimensional view
        m_Conformation3DView = (Conformation3DView) getView();
        m_Conformation3DView.setWindow(this);
        m_Conformation3DView.initialize();

        MapProcessor mapProcessor = getDocument().getMapProcessor();

        mode2D = mapProcessor.independentCount() == 1;

        // A saved map point is restored only in 3D mode and only when it is zero or more; in 2D
        // mode, or when none is saved, the map processor chooses the initial minimum instead.
        IntProperty specialProp = (IntProperty) windowView.getProperty("SpecialPoint");
        int specialPoint = -1;  //the saved selected point on the map
        if (specialProp != null) {
            specialPoint = specialProp.getAsInt(getWindowPartRef());
        }
        if (specialPoint >= 0 && !mode2D) {
            m_Conformation3DView.setCurrentPosition(specialPoint);
        } else {
            mapProcessor.selectInitialMinima(0);
        }

        if (mode2D) {
            m_Chart2DView = new MapVarView(getDocument());
            m_Chart2DView.setWindow(this);
            m_Chart2DView.initialize();
            m_ChartView = m_Chart2DView;

            m_chart2DControl = new MapVarControlPanel(m_Chart2DView);
            m_Chart2DView.setController(m_chart2DControl);
        } else {
            // Used for chart or graph
            m_Map3DView = new Map3DView(getDocument());
            m_Map3DView.setWindow(this);
            m_Map3DView.initialize();
            m_ChartView = m_Map3DView;

            m_axisControl = new Map3DAxisControl(m_Map3DView);
            m_axisControl.initializeSpinners();
            // Variable 0 starts on axis one and variable 1 on axis two; the new array is
            // zero-filled, so only index 1 needs setting.
            m_currentAxes = new int[2];
            m_currentAxes[1] = 1;
            m_currentAxisValues = mapProcessor.axisPositions();
            // The spinners are filled before this window is registered as their listener, so no
            // callback reaches axisControlChanged during setup.
            mapProcessor.updateAxisControl(m_axisControl, m_currentAxes, m_currentAxisValues, false);
            m_axisControl.setAxisControlListener(this);
        }

        m_toolPallette = new M3DToolPalette(this);
        // The palette is given a fixed 23-pixel width so the WEST slot of the border layout stays
        // narrow.
        m_toolPallette.setSize(23, 200);
        m_toolPallette.setBorder(null);

        // Rotate is the starting tool for both views; this must follow view creation because the
        // setter skips views that are still null.
        setRotateTool();

        // The first 2D chart draw uses the control's current selection; 3D charts are drawn
        // through their own view.
        if (mode2D) {
            m_Chart2DView.updateChart(m_chart2DControl.getSelection(), true, false, false, true);
        }

        m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        m_splitPane.setBorder(BorderFactory.createEmptyBorder());
        m_splitPane.setOneTouchExpandable(true);

        // 2D chart reference

        Component leftComponent = null;

        // The 2D chart is wrapped in a panel, while in 3D mode the map's GL canvas goes straight
        // into the split pane.
        if (mode2D) {
            leftComponent = new JPanel(new BorderLayout());
            ((JPanel) leftComponent).add(m_Chart2DView.getPanel(), BorderLayout.CENTER);
        } else {
            // 3D Chart reference
            leftComponent = m_Map3DView.getGLDisplay().getGLCanvas();
        }

        m_splitPane.setLeftComponent(leftComponent);

        m_Conformation3DView.getDisplay().getGLCanvas().setBorder(new LineBorder(Color.BLACK, 1));

        // Map Conformation Pane
        m_splitPane.setRightComponent(m_Conformation3DView.getDisplay().getGLCanvas());

        getContentPane().setLayout(new BorderLayout());

        // The bottom strip holds the spinner control in 3D mode and the pop-up and scroll bar
        // panel in 2D mode.
        if (!mode2D) {
            getContentPane().add(m_axisControl, BorderLayout.SOUTH);
        } else {
            getContentPane().add(m_chart2DControl, BorderLayout.SOUTH);
        }

        getContentPane().add(m_toolPallette, BorderLayout.WEST);
        getContentPane().add(m_splitPane, BorderLayout.CENTER);

        // Fit the scene within the window
        m_ChartView.fitInWindow(ViewSettings.ResetViewStyle.FIT);
        m_Conformation3DView.fitInWindow(ViewSettings.ResetViewStyle.FIT);

        // The divider starts at half the window width, and resize weight 0.5 shares later size
        // changes equally between the two sides.
        m_splitPane.setDividerLocation(this.getWidth() / 2);
        m_splitPane.setResizeWeight(0.5);

        // Make the 3D view active by default
        setActiveView(m_Conformation3DView);

        this.repaint();

        // Refits both scenes after the split pane reports a dividerSize change so neither is left
        // out of frame.
        PropertyChangeListener pcl = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {

                if (evt.getPropertyName() == "dividerSize") {

                    m_ChartView.fitInWindow(ViewSettings.ResetViewStyle.FIT);
                    m_Conformation3DView.fitInWindow(ViewSettings.ResetViewStyle.FIT);

                }

            }

        };

        m_splitPane.addPropertyChangeListener(pcl);

        // Registers for container events handled by sampleChanged, which removes this listener
        // again when the sample closes.
        getDocument().getChemSampSharedContainer().addChemSampSharedContainerListener(this);

        getChemicalSample().addChangeListener(this);
    }

    /**
     * Close this window.
     *
     * @return True if window is closed.
     */
    @Override
    public boolean close() {
        Document doc = getDocument();

        // Both views are detached from the document before the base close runs; only the 2D chart,
        // when present, needs an explicit close here.
        doc.removeView(m_ChartView);
        doc.removeView(m_Conformation3DView);

        if (m_Chart2DView != null) {
            m_Chart2DView.close();
        }

        return super.close();
    }

    /**
     * Called only in 3D mode, because the axis control listener is registered only there.
     */
    @Override
    public void axisControlChanged() {
        MapProcessor mapProcessor = getDocument().getMapProcessor();

        // Read before any axis is reassigned and handed to the undo edit, so undo can return to
        // the previous selection.
        int[] localAxisValues = mapProcessor.getAxisValues();

        int axisOneIndex = m_axisControl.selectedAxisOneIndex();
        int axisTwoIndex = m_axisControl.selectedAxisTwoIndex();

        // The ticks shown on the spinners belong to the variables that were on the axes before
        // this change, so they are saved under the old indices first. Example: axes {0, 1}, values
        // {3, 7, 0}; axis one shows tick 4 and the user picks variable 2 for it, so values become
        // {4, 7, 0} and axes become {2, 1}.
        if (m_currentAxes[0] < m_currentAxisValues.length) { //avoid ArrayIndexOutOfBoundsException
            m_currentAxisValues[m_currentAxes[0]] = m_axisControl.selectedAxisOneTick();
        }

        if (m_currentAxes.length > 1 && m_currentAxes[1] < m_currentAxisValues.length) { //avoid ArrayIndexOutOfBoundsException
            m_currentAxisValues[m_currentAxes[1]] = m_axisControl.selectedAxisTwoTick();
        }

        // The listener is detached while updateAxisControl rewrites the spinners so those updates
        // do not call back into this method.
        m_axisControl.setAxisControlListener(null);

        m_currentAxes[0] = axisOneIndex;
        mapProcessor.assignMapVariableToGraphAxis(m_Map3DView, 1, axisOneIndex);

        if (m_currentAxes.length > 1) {
            m_currentAxes[1] = axisTwoIndex;
            mapProcessor.assignMapVariableToGraphAxis(m_Map3DView, 2, axisTwoIndex);
        }

        // Pushes the stored tick of each newly chosen variable into the spinners; in the example
        // above variable 2 comes back at tick 0.
        mapProcessor.updateAxisControl(m_axisControl, m_currentAxes, m_currentAxisValues, false);

        m_axisControl.setAxisControlListener(this);

        // Notify the sample's tables that their data changed
        if (getDocument().getChemSampSharedContainer() != null) {
            ChemicalSample chemicalSample = getDocument().getChemicalSample();
            if (chemicalSample != null) {
                chemicalSample.fireAllTablesDataChanged();
            }
        }

        CACheUndoManager um = Workspace.getInstance().getUndoManager();
        um.undoableEditHappened(new UndoableEditEvent(this,
                new SelectConformationUndoableEdit(localAxisValues, ResourceManager.getResource("CONFORMATION_CHANGE"),
                        mapProcessor)));
    }

    /**
     * Sets the tool to SELECT mode for the 3D view pane.
     */
    public void setSelectTool() {
        if (m_Conformation3DView != null) {
            m_Conformation3DView.setSelectTool();
        }

        // m_Map3DView is null in 2D mode, so there only the conformation view changes tool; the
        // same holds for the other tool setters.
        if (m_Map3DView != null) {
            m_Map3DView.setSelectTool();
        }
    }

    /**
     * Sets the tool to ROTATE mode for the 3D view pane.
     */
    public void setRotateTool() {
        if (m_Conformation3DView != null) {
            m_Conformation3DView.setRotateTool();
        }

        if (m_Map3DView != null) {
            m_Map3DView.setRotateTool();
        }
    }

    /**
     * Sets the tool to TRANSLATE mode for the 3D view pane.
     */
    public void setTranslateTool() {
        if (m_Conformation3DView != null) {
            m_Conformation3DView.setTranslateTool();
        }

        if (m_Map3DView != null) {
            m_Map3DView.setTranslateTool();
        }
    }

    /**
     * Sets the tool to SCALE mode for the 3D view pane.
     */
    public void setScaleTool() {
        if (m_Conformation3DView != null) {
            m_Conformation3DView.setScaleTool();
        }

        if (m_Map3DView != null) {
            m_Map3DView.setScaleTool();
        }
    }

    /**
     * Sets the active view for this window.
     *
     * @param view The view.
     */
    public void setActiveView(ChemicalSampleView view) {
        // A null view is ignored and the current active pane stays as it was.
        if (view == null) {
            return;
        }

        // Re-selecting the conformation view while it is already active makes no setActive calls.
        if (view == m_Conformation3DView) {
            if (m_ActivePane != m_Conformation3DView) {
                m_Conformation3DView.setActive(true);
                if (m_Map3DView != null) { // m_Map3DView will be null if mode2D
                    m_Map3DView.setActive(false);
                }
            }
        } else if (view == m_Map3DView) {
            m_Map3DView.setActive(true);
            m_Conformation3DView.setActive(false);
        } else {
            if (m_Map3DView != null) {
                m_Map3DView.setActive(false);
            }
            m_Conformation3DView.setActive(false);
        }

        // Recorded even for views other than the two 3D ones, so setEnabled later reapplies that
        // same choice.
        m_ActivePane = view;
        m_log.debug("Active view is " + view.getClass());
    }

    public Map3DAxisControl getAxisControl() {
        return m_axisControl;
    }

    public void sampleChanged(final ChemSampModifiedEvent e) {
        // The event source is the shared container, and after a close event nothing else is done.
        if (e instanceof ChemicalSampleClosedEvent) {
            ChemSampSharedContainer csc = (ChemSampSharedContainer) e.getSource();
            csc.removeChemSampSharedContainerListener(this);
            return;
        }
        if (e instanceof ChemicalSampleSwapEvent) {
            // A swap means the sample content changed under the 3D map, so its graph points must
            // be rebuilt on the next draw.
            if (m_Map3DView != null) {
                m_Map3DView.setRegenerateGraphPoints(true);
            }
        }

        // Selection-only changes do not mark the sample as modified, but every event that reaches
        // this point still flags the window as modified and repaints it.
        if (!(e instanceof ChemSampSelectionModifiedEvent)) {
            getDocument().getChemicalSample().setIsModified(true);
        }

        getRootPane().putClientProperty("windowModified", Boolean.TRUE);
        repaint();
    }

    public Map3DView getMap3DView() {
        return m_Map3DView;
    }

    public Conformation3DView getConformation3DView() {
        return m_Conformation3DView;
    }

    public ChemicalSampleView getActiveChemicalSampleView() {
        // Always the conformation view, whatever m_ActivePane holds.
        return getConformation3DView();
    }

    /**
     * Gets the number of frames of the map processor.
     *
     * @return Total number of viewable conformations
     */
    public int getTotalViewableConfs() {
        int totalViewableConfs = 0;
        if (getDocument().getMapProcessor() != null) {
            // Returns 0 when the document has no map processor.
            totalViewableConfs = getDocument().getMapProcessor().getNumberOfFrames();
        }

        return totalViewableConfs;
    }

    /**
     * Gets the tool palette.
     *
     * @return The tool palette component.
     */
    public M3DToolPalette getToolPalette() {
        return m_toolPallette;
    }

    public int[] getCurrentAxes() {
        // Returns the live array rather than a copy, so a caller writing to it changes this
        // window's axis state; null in 2D mode.
        return m_currentAxes;
    }

    public int[] getCurrentAxisValues() {
        // Also the live array, read and written by axisControlChanged; null in 2D mode.
        return m_currentAxisValues;
    }

    /**
     * Activate or deactivate the window.
     *
     * @param activated True if window is activated.
     */
    @Override
    public void onActivated(boolean activated) {
        super.onActivated(activated);

        boolean showTool = WELVITIXPreferences.isShowToolbar();

        boolean enablePostProcess = ChemicalSampleDisplayTypeSetter
                .canDisplayAsPartialChargeAndBondOrder(getChemicalSample());

        // The toolbar is looked up by name on the parent frame, so one toolbar instance serves
        // every window of this kind.
        Conformation3DToolbar toolbar3d = (Conformation3DToolbar) m_Parent
                .getToolbar(Conformation3DToolbar.getToolbarName());

        boolean hasMDBox = getChemicalSample().getMDBox() != null;

        if (toolbar3d != null) {
            // Buttons follow activation, post-processing support and the MD box flag, with the box
            // flag passed both negated and plain.
            toolbar3d.setButtonsEnabled(activated, enablePostProcess, !hasMDBox, hasMDBox);
            m_Parent.showToolbar(Conformation3DToolbar.getToolbarName(), showTool);
        } else {
            // On the first activation the frame has no such toolbar, so one is created and added;
            // when create returns null the toolbar is skipped.
            Conformation3DToolbar tb = Conformation3DToolbar.create((WorkspaceMainFrame) m_Parent);
            if (tb != null) {
                m_Parent.addToolbar(tb);
                tb.setButtonsEnabled(activated, enablePostProcess, !hasMDBox, hasMDBox);
                m_Parent.showToolbar(Conformation3DToolbar.getToolbarName(), showTool);
            }
        }

        if (activated) {
            // Switches the view menu between its 2D and 3D layouts to match this window.
            m_viewMenu.setMode(mode2D);

            ModelExplorer.getInstance().setChemicalSample(getDocument().getChemicalSample());

            StructureSketcherFrame.getInstance().setChemicalSample(
                    getDocument().getChemicalSample(), getWindowPartRef());
        }
    }

    public AnimatedView getAnimatedView() {
        // The 2D chart when present, otherwise the 3D map view, so exactly one of the two is
        // returned after onCreate.
        return m_Chart2DView != null ? m_Chart2DView : m_Map3DView;
    }

    /**
     * Updates the 2D chart.
     *
     * @param doReset Passed to the chart as its preserve-axes flag.
     */
    public void update2DChart(boolean doReset) {
        // Valid only in 2D mode, since the chart and control fields are null in 3D mode; the
        // presence of a trajectory part is passed to the chart.
        TrajectoryPart traj = (TrajectoryPart) getChemicalSample().getSamplePart(DataDictionary.TRAJECTORYID);

        m_Chart2DView.updateChart(m_chart2DControl.getSelection(), false, traj != null, doReset, false);
    }

    public Map3DPropertySpinnerModel get2DModeXAxisModel() {
        // Null in 3D mode, where no 2D control exists.
        return m_chart2DControl != null ? m_chart2DControl.getXAxisModel() : null;
    }

    public void clearGeometryLabels() {
        if (m_Chart2DView != null) {
            m_Chart2DView.clearGeometryLabels();
        } else {
            m_log.warn("Clear Geometry Labels called while chart view is null");
        }
    }

    public void move(KeyEvent e) {
        // Only arrow keys move the map position; they go to the 3D map when present, otherwise to
        // the 2D control, and other keys are ignored.
        if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_UP
                || e.getKeyCode() == KeyEvent.VK_DOWN) {
            if (m_Map3DView != null) {
                m_Map3DView.move(e);
            } else if (m_chart2DControl != null) {
                m_chart2DControl.move(e);
            }
        }
    }

    /**
     * Paints the child components; closes the window if OpenGL fails.
     *
     * @param g The graphics context.
     */
    @Override
    protected void paintChildren(Graphics g) {
        // After the first failure the window paints nothing more, since it is already closing.
        if (giveupPaint) { //if GLException occurs on event dispatch thread, give up further paint
            return;
        }
        try {
            super.paintChildren(g);
        } catch (GLException gle) {
            m_log.error("GLException on event dispatch thread!", gle);
            giveupPaint = true; // give up further paint
            // When an earlier paint succeeded, the message reports that the window was closed and
            // appends the GL error text; otherwise it reports that the window could not be
            // created.
            String errorMsg = componentPainted ?
                    ResourceManager.getResource("GL_EXCEPTION_WINDOW_CLOSED")
                            + " "
                            + gle.getLocalizedMessage()
                    : ResourceManager.getResource("CREATE_WINDOW_GL_EXCEPTION");
            m_Parent.notifyOnClosed(this, errorMsg);

            doDefaultCloseAction();
        }
        componentPainted = true;
        // The GDI level is checked after each paint that gets past the early return, when the
        // watcher exists.
        if (gdiWatcher != null) {
            gdiWatcher.checkGDILevel(m_Parent);
        }
    }

    /**
     * Hides the atoms and bonds of the gun molecule templates in this window
     * when the first map of the sample is content changing.
     */
    private void disableTemplateGunMolecules() {
        ChemicalSample cs = getDocument().getChemicalSample();

        IMap map = cs.getMap(0);

        // Nothing is hidden when the first map is missing or not content changing.
        if (map == null || !map.isContentChanging()) {
            return;
        }

        // For each gun molecule template, every atom view and bond view this window has for the
        // group's atoms and bonds is made invisible; other windows' views are not touched.
        for (PartRef part : cs.getSupergroups().getGunMoleculeTemplates()) {

            for (PartRef atom : cs.getGroups().getGroupAtoms(part)) {
                PartRef atomView = cs.getAtomViewTable().getAtomView(atom, getWindowPartRef(), true);
                cs.getAtomViewTable().setVisible(atomView, false);
            }

            for (PartRef bond : cs.getGroups().getGroupBonds(part)) {
                PartRef bondView = cs.getBondViewTable().getBondView(bond, getWindowPartRef(), true);
                cs.getBondViewTable().setVisible(bondView, false);
            }

        }
    }
}
