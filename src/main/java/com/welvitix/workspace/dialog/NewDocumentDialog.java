/*
 * Shows a modal chooser for creating a new object in a project. A left list of document types
 * fills a right list of models for the chosen type, and each selection updates a preview image, a
 * description and a suggested name. Pressing OK or Enter checks the choice and the name, disposes
 * the dialog and queues run() on the event queue. run() then opens the matching builder, wizard or
 * spreadsheet under targetNode. The nested enums supply the list entries: each reads its localized
 * label and description once and loads its icon on first use. Docking, QSAR, ADMET and DeePMD
 * choices create their documents through the helper methods at the end, some after licence checks
 * and further dialogs.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.MDLReader;
import com.commonplatform.dataio.Project.ChemicalSpreadsheetItem;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.SDFField;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.PluginManager;
import com.welvitix.CACheFileType;
import com.welvitix.DocumentType;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.SwingWorkerThread;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.install.KnownEngines;
import com.welvitix.install.License;
import com.welvitix.install.LicenseDictionary;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.modelbuilders.cellbuilder.amorphous.AmorphousCellWizard;
import com.welvitix.modelbuilders.cellbuilder.infinite.InfiniteChainBuilder;
import com.welvitix.modelbuilders.cellbuilder.intface.InterfaceBuilderWizard;
import com.welvitix.modelbuilders.cellbuilder.liqcry.LiquidCrystalBuilderWizard;
import com.welvitix.modelbuilders.cellbuilder.polycrystal.SemiCrystallineBuilderDialog;
import com.welvitix.modelbuilders.cellbuilder.random.RandomBuilderWizard;
import com.welvitix.modelbuilders.cellbuilder.template.TemplateBuilderWizard;
import com.welvitix.modelbuilders.polymerbuilder.block.BlockpolymerBuilder;
import com.welvitix.modelbuilders.polymerbuilder.dendrimer.homo.HomoDendrimerBuilder;
import com.welvitix.modelbuilders.polymerbuilder.dendrimer.random.RandomDendrimerBuilder;
import com.welvitix.modelbuilders.polymerbuilder.homo.HomopolymerBuilder;
import com.welvitix.modelbuilders.polymerbuilder.random.RandompolymerBuilder;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.util.FullwidthHeuristic;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.NewAction;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLFileNewAction;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PLProcedureBrowser;
import com.welvitix.workspace.chemicalspreadsheet.dialog.QSARFromSDFDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBQSARWizardAction;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.PLTable;
import com.welvitix.workspace.chemicalspreadsheet.table.RootColumnProvider;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.dialog.deepmd.DeePMDTrainingDialog;
import com.welvitix.workspace.dialog.deepmd.DeePMDTrainingWorkbook;
import com.welvitix.workspace.md.spreadsheet.MDSpreadsheetWizard;
import com.welvitix.workspace.vlg.VLGWizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.TableColumn;

import org.apache.commons.io.FileUtils;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class NewDocumentDialog extends JDialog implements Runnable {

   
	private static final long serialVersionUID = 1L;
	/**
	 * Project handed to the builders, wizards and docking dialog that run() opens; main() passes
	 * null for it, as it does for targetNode and openedSampleWindow.
	 */
	private Project project;
	/**
	 * Project tree node that receives new documents. run() passes its project item to the
	 * builders, its folder path to the DeePMD data file, and the node itself to the spreadsheet
	 * and QSAR creators.
	 */
	private DefaultProjectTreeNode targetNode;
	/**
	 * Owner window: parent of this dialog and of the builders, wizards and messages opened from
	 * run(), and the window whose cursor the docking helpers switch to waiting.
	 */
	private JFrame frame;
    /**
     * Sample window that the interface cell builder edits in place; while it is null,
     * isValidSelection refuses that model and okAction shows the interface-specific message.
     */
    private Workspace3DChildWindow openedSampleWindow;
	private JPanel whitePanel;
	private JLabel stat1Label;
	private JTextArea descriptionArea;
	private JLabel stat6Label;
	private JLabel stat2Label;
	private JScrollPane docTypeScrollPane;
	private JButton okButton;
	private JButton cancelButton;
	private JLabel stat5Label;
	private JLabel imageLabel;
	private JLabel modelStatLabel;
	private JScrollPane modelScrollPane;
    /**
     * Name typed by the user; run() uses it trimmed as the name prefix for whatever it creates,
     * and pressing Enter in it acts as OK.
     */
    private JTextField nameTextField;
	private JLabel nameLabel;
	/**
	 * Right-hand list, whose model is replaced on each document type change; it holds entries of
	 * one of the model enums, or nothing for types without models.
	 */
	private JList<Object> modelList;
	/**
	 * Left-hand list of DocType entries; its selection drives the model list, the header above it
	 * and the suggested name.
	 */
	private JList<Object> docTypeList;
	private JLabel stat3Label;

    /**
     * Entries of the left-hand list. Each constant keeps an image file name, a default name prefix
     * and two localized strings, read from ResourceManager under the constant's name and that name
     * plus _DESCR. Enum constants are built once when the class loads, so those strings are fixed
     * at first use and shared by every dialog opened later.
     */
    private static enum DocType {
        DOC_TYPE_POLYMER("not available", "polymer"),
        DOC_TYPE_UNIT_CELL("not available",	"cell"),
        DOC_TYPE_SPREADSHEET ("spreadsheet150.png", "spreadsheet"),
        DOC_TYPE_MD_SPREADSHEET ("spreadsheet150.png", "MD spreadsheet"),
        DOC_TYPE_VIRTUAL_LIB("spreadsheet150.png", "virtual library"),
        DOC_TYPE_DOCKING("spreadsheet150.png", "docking"),
        DOC_TYPE_QSAR("spreadsheet150.png", "qsar"),          
        DOC_TYPE_ADMET("spreadsheet150.png", "admet"),          
        DOC_TYPE_BLANK("hand_drawn150.png", "ChemicalSample"),          
        DOC_TYPE_DEEPMD("DeePMD150.png", "DeePMD Training");
        
            /**
             * Resource file name looked up under /com/welvitix/workspace/images/; getIcon returns
             * null for a name with no matching resource.
             */
            private String imageName;
            /**
             * Filled lazily by getIcon and kept for the life of the constant, so every dialog
             * shares one loaded image per type.
             */
            private ImageIcon icon;

            private String localized;
            private String localizedDescr;
            /**
             * Text put into the name field when this type is chosen and the field is empty or
             * still holds some type's default prefix.
             */
            private String defaultPrefix;
            
            /**
             * Runs once per constant during class initialization, so the ResourceManager lookups
             * happen a single time per class load.
             */
            DocType(String imageName, String defaultPrefix)
            {
                this.imageName= imageName;
                localized= ResourceManager.getString(this.name());
                localizedDescr= ResourceManager.getString(this.name() + "_DESCR");
                this.defaultPrefix = defaultPrefix;
            }

            @Override
            public String toString()
            {
                // A JList's default renderer shows an entry's toString, so this localized label is
                // what the user sees in the list.
                return localized;
            }
            public String getDescription(){
                return localizedDescr;
            }
            public String getDefaultPrefix() { return defaultPrefix; }

            /**
             * Picks the types offered, in display order. The checks run in sequence: student
             * edition first, then the licence for LicenseDictionary.WELVITIX_3_16 in Edition.EU,
             * then DeePMD. With that EU licence the list holds QSAR and ADMET but not DeePMD, even
             * when DeePMD is licensed. Otherwise DeePMD appears only with its licence. Every array
             * begins with DOC_TYPE_BLANK, which the constructor's setSelectedIndex(0) selects.
             */
            public static DocType[] getArray(boolean studentEdition, boolean deePMDLicenceAvailable) {
            	if (studentEdition) {
            		return new DocType[]{DOC_TYPE_BLANK,
                                         DOC_TYPE_UNIT_CELL
                                         };
            	} else if (WELVITIXLicense.isVersionLicensed(LicenseDictionary.WELVITIX_3_16, Edition.EU)) {
            		return new DocType[]{DOC_TYPE_BLANK,
                                         DOC_TYPE_POLYMER,
                                         DOC_TYPE_UNIT_CELL,
                                         DOC_TYPE_SPREADSHEET,
                                         DOC_TYPE_MD_SPREADSHEET,
                                         DOC_TYPE_DOCKING,
                                         DOC_TYPE_QSAR,
                                         DOC_TYPE_ADMET
                                         };
                } else if (deePMDLicenceAvailable) {
            		return new DocType[]{DOC_TYPE_BLANK,
            						     DOC_TYPE_POLYMER,
                                         DOC_TYPE_UNIT_CELL,
                                         DOC_TYPE_SPREADSHEET,
                                         DOC_TYPE_DEEPMD,
                                         DOC_TYPE_MD_SPREADSHEET,
                                         DOC_TYPE_DOCKING
            							};
                } else {
            		return new DocType[]{DOC_TYPE_BLANK,
                                         DOC_TYPE_POLYMER,
                                         DOC_TYPE_UNIT_CELL,
                                         DOC_TYPE_SPREADSHEET,
                                         DOC_TYPE_MD_SPREADSHEET,
                                         DOC_TYPE_DOCKING
                                         };
            	}
            }
            
           public ImageIcon getIcon()
            {
                // When no resource exists at the path, icon stays null, so the lookup repeats on
                // each call and the image label shows no picture.
                if (icon == null)
                {            
                    URL url = this.getClass().getResource("/com/welvitix/workspace/images/" + imageName);
                    if (url != null) {
                         icon = new ImageIcon(url);
                    }
                }
                return icon;
            }
            /**
             * Tells handleDocumentTypeChange whether the name field still holds an unedited
             * default. It scans values(), so it checks every constant, whether or not that
             * constant is offered in the current list. The match is exact and case-sensitive:
             * "polymer" matches, but "Polymer" or "polymer1" do not.
             */
            public static boolean isDefaultPrefix(String prefix) {
                for (DocType type:values()) {
                    if (type.defaultPrefix.equals(prefix)) return true;
                }
                return false;
            }
    }

    
    /**
     * Models for a plain spreadsheet. run() passes true to PLFileNewAction.openNewDocument for
     * SS_MODEL_ALL and false for SS_MODEL_BLANK; both entries share one preview image.
     */
    private static enum SpreadsheetTypeModel {        
        SS_MODEL_BLANK ("spreadsheet150.png"),
        SS_MODEL_ALL ("spreadsheet150.png");
        
            private String imageName;
            private ImageIcon icon;

            private String localized;
            private String localizedDescr;
            
            /**
             * Same lookup scheme as DocType: the label is stored under the constant's name and the
             * description under that name plus _DESCR.
             */
            SpreadsheetTypeModel(String imageName)
            {
                this.imageName= imageName;
                localized= ResourceManager.getString(this.name());
                localizedDescr= ResourceManager.getString(this.name() + "_DESCR");
             }

            @Override
            public String toString()
            {
                return localized;
            }
            public String getDescription(){
                return localizedDescr;
            }
            
            public static SpreadsheetTypeModel[] getArray() {
                return new SpreadsheetTypeModel[]{SS_MODEL_BLANK,
                                         SS_MODEL_ALL
                                         };
            }
            public ImageIcon getIcon()
            {
                if (icon == null)
                {            
                    URL url = this.getClass().getResource("/com/welvitix/workspace/images/" + imageName);
                    if (url != null) {
                         icon = new ImageIcon(url);
                    }
                }
                return icon;
            }
    }
    
    /**
     * Models for a QSAR sheet. Either entry leads run() into createQSAR, which asks for an SDF
     * file to import once the spreadsheet licence is found.
     */
    private static enum QSARTypeModel {        
        QSAR_MODEL_BLANK ("spreadsheet150.png"),
        QSAR_MODEL_IMPORT ("spreadsheet150.png");
        
            private String imageName;
            private ImageIcon icon;

            private String localized;
            private String localizedDescr;
            
            QSARTypeModel(String imageName)
            {
                this.imageName= imageName;
                localized= ResourceManager.getString(this.name());
                localizedDescr= ResourceManager.getString(this.name() + "_DESCR");
             }

            @Override
            public String toString()
            {
                return localized;
            }
            public String getDescription(){
                return localizedDescr;
            }
            
            public static QSARTypeModel[] getArray() {
                return new QSARTypeModel[]{QSAR_MODEL_BLANK,
                                           QSAR_MODEL_IMPORT
                                         };
            }
            public ImageIcon getIcon()
            {
                if (icon == null)
                {            
                    URL url = this.getClass().getResource("/com/welvitix/workspace/images/" + imageName);
                    if (url != null) {
                         icon = new ImageIcon(url);
                    }
                }
                return icon;
            }
    }
    
    /**
     * Models for an ADMET sheet. ADMET_MODEL_ALL makes run() pass true to
     * PLFileNewAction.openNewDocument and ADMET_MODEL_BLANK passes false, both with SubType.ADMET.
     */
    private static enum ADMETTypeModel {        
        ADMET_MODEL_BLANK ("spreadsheet150.png"),
        ADMET_MODEL_ALL ("spreadsheet150.png");
        
            private String imageName;
            private ImageIcon icon;

            private String localized;
            private String localizedDescr;
            
            ADMETTypeModel(String imageName)
            {
                this.imageName= imageName;
                localized= ResourceManager.getString(this.name());
                localizedDescr= ResourceManager.getString(this.name() + "_DESCR");
             }

            @Override
            public String toString()
            {
                return localized;
            }
            public String getDescription(){
                return localizedDescr;
            }
            
            public static ADMETTypeModel[] getArray() {
                return new ADMETTypeModel[]{ADMET_MODEL_BLANK,
                                         ADMET_MODEL_ALL
                                         };
            }
            public ImageIcon getIcon()
            {
                if (icon == null)
                {            
                    URL url = this.getClass().getResource("/com/welvitix/workspace/images/" + imageName);
                    if (url != null) {
                         icon = new ImageIcon(url);
                    }
                }
                return icon;
            }
    }
    
    
    
    /**
     * Single model, which run() answers by opening VLGWizard with the project, the target item and
     * the name prefix.
     */
    private static enum VirtualLibraryTypeModel {        
        VL_MODEL_VLG ("spreadsheet150.png");
        
            private String imageName;
            private ImageIcon icon;

            private String localized;
            private String localizedDescr;
            
            VirtualLibraryTypeModel(String imageName)
            {
                this.imageName= imageName;
                localized= ResourceManager.getString(this.name());
                localizedDescr= ResourceManager.getString(this.name() + "_DESCR");
             }

            @Override
            public String toString()
            {
                return localized;
            }
            public String getDescription(){
                return localizedDescr;
            }
            
            public static VirtualLibraryTypeModel[] getArray() {
                return new VirtualLibraryTypeModel[]{VL_MODEL_VLG
                                         };
            }
            public ImageIcon getIcon()
            {
                if (icon == null)
                {            
                    URL url = this.getClass().getResource("/com/welvitix/workspace/images/" + imageName);
                    if (url != null) {
                         icon = new ImageIcon(url);
                    }
                }
                return icon;
            }
    }
    
    /**
     * Docking variants. run() turns the chosen constant into three flags for
     * CreateDockingObjectDialog: conformers for the two CONF entries, quantum for QUANTUM and
     * CONF_QUANTUM, and autodock for AUTO alone.
     */
    private static enum DockingTypeModel {        
        DOCKING_MODEL_AUTO ("spreadsheet150.png"),
        DOCKING_MODEL_FAST ("spreadsheet150.png"),
        DOCKING_MODEL_QUANTUM ("spreadsheet150.png"),
        DOCKING_MODEL_CONF_FAST ("spreadsheet150.png"),
        DOCKING_MODEL_CONF_QUANTUM ("spreadsheet150.png");
        
            private String imageName;
            private ImageIcon icon;

            private String localized;
            private String localizedDescr;
            
            DockingTypeModel(String imageName)
            {
                this.imageName= imageName;
                localized= ResourceManager.getString(this.name());
                localizedDescr= ResourceManager.getString(this.name() + "_DESCR");
             }

            @Override
            public String toString()
            {
                return localized;
            }
            public String getDescription(){
                return localizedDescr;
            }
            
            /**
             * Provides the array of items depending on whether AutoDock engine is licensed.
             */
            public static DockingTypeModel[] getArray() {
                // Asks the plugin manager for the AutoDock engine on every call, so the list
                // matches the engine's presence and licence each time docking is selected; a
                // missing engine counts as unlicensed.
                IComputeEngine autoDockEngine = PluginManager.getInstance().getEngine("AutoDock");
                boolean autoDockLicensed = (autoDockEngine != null) &&
                        autoDockEngine.isLicensed(false);

                if ( autoDockLicensed ) {
                    return new DockingTypeModel[] {
                            DOCKING_MODEL_AUTO,
                            DOCKING_MODEL_FAST,
                            DOCKING_MODEL_QUANTUM,
                    };
                } else {
                    return new DockingTypeModel[] {
                            DOCKING_MODEL_FAST,
                            DOCKING_MODEL_QUANTUM,
                    };
                }
            }

            public ImageIcon getIcon()
            {
                if (icon == null)
                {            
                    URL url = this.getClass().getResource("/com/welvitix/workspace/images/" + imageName);
                    if (url != null) {
                         icon = new ImageIcon(url);
                    }
                }
                return icon;
            }
    }
    
    /**
     * Cell builders listed for the cell document type; run() maps each constant to one wizard or
     * builder dialog. UC_MODEL_SEMICRYST reuses the liquid crystal image.
     */
    private static enum UnitCellModel {
        UC_MODEL_RANDOM ("random150.png"),
        UC_MODEL_TEMPLATE ("template150.png"),
        UC_MODEL_LIQUID ("liquid150.png"),
        UC_MODEL_SEMICRYST ("liquid150.png"),
        UC_MODEL_INTERFACE ("interface150.png"),
        UC_MODEL_AMORPHOUS ("amorphous150.png"),
        UC_MODEL_CHAIN ("infinite_chain150.png");

            private String imageName;
            private ImageIcon icon;

            private String localized;
            private String localizedDescr;

            UnitCellModel(String imageName)
            {
                this.imageName= imageName;
                localized= ResourceManager.getString(this.name());
                localizedDescr= ResourceManager.getString(this.name() + "_DESCR");
            }

            @Override
            public String toString()
            {
                return localized;
            }
            public String getDescription(){
                return localizedDescr;
            }
            /**
             * The one call in this dialog passes false, so all seven builders are listed; true
             * would limit the list to the random and template builders.
             */
            public static UnitCellModel[] getArray(boolean studentEdition) {
                if (studentEdition) {
                    return new UnitCellModel[]{
                            UC_MODEL_RANDOM,
                            UC_MODEL_TEMPLATE
                    };
                } else {
                    return new UnitCellModel[]{
                            UC_MODEL_RANDOM,
                            UC_MODEL_TEMPLATE,
                            UC_MODEL_LIQUID,
                            UC_MODEL_SEMICRYST,
                            UC_MODEL_INTERFACE,
                            UC_MODEL_AMORPHOUS,
                            UC_MODEL_CHAIN
                    };
                }
            }
            public ImageIcon getIcon()
            {
                if (icon == null)
                {            
                    URL url = this.getClass().getResource("/com/welvitix/workspace/images/" + imageName);
                    if (url != null) {
                         icon = new ImageIcon(url);
                    }
                }
                return icon;
            }
    }

    /**
     * Polymer and dendrimer builders for the polymer document type; run() opens the builder
     * matching each constant with the same four arguments.
     */
    private static enum MoleculeModel {        
        MOL_MODEL_HOMO_POLYMER ("homopolymer150.png"),
        MOL_MODEL_RANDOM_POLYMER ("random_polymer150.png"),
        MOL_MODEL_BLOCK_POLYMER ("block_polymer150.png"),
        MOL_MODEL_HOMO_DENDRIMER ("homodendrimer150.png"),
        MOL_MODEL_RANDOM_DENDRIMER ("random_dendrimer150.png");
        
            private String imageName;
            private ImageIcon icon;

            private String localized;
            private String localizedDescr;
            
            MoleculeModel(String imageName)
            {
                this.imageName= imageName;
                localized= ResourceManager.getString(this.name());
                localizedDescr= ResourceManager.getString(this.name() + "_DESCR");
             }

            @Override
            public String toString()
            {
                return localized;
            }
            public String getDescription(){
                return localizedDescr;
            }
            
            public static MoleculeModel[] getArray() {
                return new MoleculeModel[]{MOL_MODEL_HOMO_POLYMER,
                                         MOL_MODEL_RANDOM_POLYMER,
                                         MOL_MODEL_BLOCK_POLYMER,
                                         MOL_MODEL_HOMO_DENDRIMER,
                                         MOL_MODEL_RANDOM_DENDRIMER
                                         };
            }
            public ImageIcon getIcon()
            {
                if (icon == null)
                {            
                    URL url = this.getClass().getResource("/com/welvitix/workspace/images/" + imageName);
                    if (url != null) {
                         icon = new ImageIcon(url);
                    }
                }
                return icon;
            }
    }

    /**
     * Main method to display this JDialog
     */
    public static void main(String[] args) {
    	// Builds the dialog on the event dispatch thread with a bare frame and no project, node or
    	// sample window. A failure to set the Windows look and feel is ignored, and the default
    	// look stays.
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    			JFrame frame = new JFrame();
                try {
                	UIManager.setLookAndFeel(
                    "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                } catch (Exception e) { }

				NewDocumentDialog inst = new NewDocumentDialog(frame, null, null, null);
    			inst.setVisible(true);
    		}
    	});
    }

    /** Creates the instance of NewDocumentDialog */    
    public NewDocumentDialog(JFrame frame, Project project, DefaultProjectTreeNode targetNode, Workspace3DChildWindow openedSampleWindow) {
            super(frame);
            this.frame= frame;
            this.project= project;
            this.targetNode= targetNode;
            this.openedSampleWindow = openedSampleWindow;
            // The DeePMD licence is read once, here; the type list built in initGUI keeps that
            // answer for the life of the dialog.
            boolean deePMDLicenceAvailable = WELVITIXLicense.isFeatureLicensed(License.Feature.DEEPMD_IF);
            initGUI(deePMDLicenceAvailable);
            setLocationRelativeTo(frame);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            // Must follow initGUI, because selecting the first type fires
            // handleDocumentTypeChange. That fills the model list and header and, since the field
            // is still empty, puts the first type's prefix into the name field: ChemicalSample for
            // DOC_TYPE_BLANK.
            docTypeList.setSelectedIndex(0);
            // Sizes the window to the layout's preferred size, replacing the setSize(523, 509)
            // made at the end of initGUI.
            pack();
            // Selecting the suggested name lets the first keystroke replace it.
            nameTextField.selectAll();
            nameTextField.requestFocus();
    }
    
    /**
     * Builds the components and lays them out with two GroupLayouts. One serves the white header
     * panel; the other serves the content pane, with the type list on the left, the model list in
     * the middle, and the image and buttons on the right, plus description and name rows below.
     * Any exception is printed and swallowed, so the constructor goes on with whatever was built.
     */
    private void initGUI(boolean deePMDLicenceAvailable) {
            try { 
                // Being modal, a caller's setVisible(true) blocks until okAction or Cancel
                // disposes the dialog.
                setModal(true);
                setTitle(ResourceManager.getString("NEW_DOC_DLG_TITLE")); // title            
                
                // Main frame
                GroupLayout thisLayout = new GroupLayout((JComponent)getContentPane());
                getContentPane().setLayout(thisLayout);
                
// Top white area
                whitePanel = new JPanel();
                GroupLayout whitePanelLayout = new GroupLayout(whitePanel);
                whitePanel.setLayout(whitePanelLayout);
                whitePanel.setBackground(Color.WHITE);

                stat1Label = new JLabel();
                stat1Label.setText(ResourceManager.getString("NEW_DOC_DLG_CREATE"));

                stat2Label = new JLabel();
                stat2Label.setText(ResourceManager.getString("NEW_DOC_DLG_CHOOSE_TYPE"));

                // The first header label is held at 125 pixels, with a stretchable gap of
                // preferred size 377 after it. The second label is indented by 32 pixels and takes
                // the remaining width, preferring 470.
                whitePanelLayout.setHorizontalGroup(whitePanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(whitePanelLayout.createParallelGroup()
                            .add(GroupLayout.LEADING, whitePanelLayout.createSequentialGroup() // Label 1 
                                .add(stat1Label, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
                                .add(0, 377, Short.MAX_VALUE))
                            .add( // Label 2                           
                                    GroupLayout.LEADING,                            
                                    whitePanelLayout.createSequentialGroup()
                                    .add(32)
                                    .add(stat2Label, 0, 470, Short.MAX_VALUE)
                            ))                            
                            
                        .addContainerGap());
                        
                // Vertically, the two header labels are separated by an unrelated gap, and a gap
                // of at least 40 below them can stretch.
                whitePanelLayout.setVerticalGroup(whitePanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .add(stat1Label, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.UNRELATED)
                    .add(stat2Label, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)                    
                    .addContainerGap(40, Short.MAX_VALUE)
                    );
// Top white area complete
                
// description area
                descriptionArea = new JTextArea();
                // The text area takes the dialog's background and font and wraps at word
                // boundaries, so long descriptions fold within its fixed 463-pixel width.
                descriptionArea.setBackground(this.getBackground());
                descriptionArea.setWrapStyleWord(true);
                descriptionArea.setLineWrap(true);
                descriptionArea.setFont(this.getFont());
                               
// name
                nameLabel = new JLabel();
                nameLabel.setText("<html><b>Name</b></html>");
                
                nameTextField = new JTextField();
                // Enter in the name field runs the same checks as the OK button, so a valid choice
                // can be confirmed from the keyboard.
                nameTextField.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        okAction();
                    }
                });
                

// labels
                stat6Label = new JLabel();
                stat6Label.setText(ResourceManager.getString("NEW_DOC_DLG_DESCRIPTION"));

// cancel button
                cancelButton = new JButton();
                cancelButton.setText(ResourceManager.getString("NEW_DOC_DLG_CANCEL"));
                // Cancel closes and disposes the dialog without scheduling run(), so nothing is
                // created.
                cancelButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setVisible(false);
                        dispose();
                    }
                });

// OK button
                okButton = new JButton();
                okButton.setText(ResourceManager.getString("NEW_DOC_DLG_OK"));
                okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        okAction();
                    }
                });

// image label
                imageLabel = new JLabel();
                imageLabel.setBorder(new LineBorder(Color.BLACK, 1, false));

// label
                stat5Label = new JLabel();
                stat5Label.setText(ResourceManager.getString("NEW_DOC_DLG_IMAGE"));

// model scroll pane
                modelScrollPane = new JScrollPane();
                // Starts empty; handleDocumentTypeChange replaces this model whenever the type
                // selection changes.
                ListModel<Object> jList1Model = 
                        new DefaultComboBoxModel<>(
                                new Object[] {});
                modelList = new JList<>();
                modelScrollPane.setViewportView(modelList);
                modelList.setModel(jList1Model);
                modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                // Each selection change here refreshes the image, the description and the enabled
                // state of the name field.
                modelList.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        handleModelListSelectionChange();
                    }
                });
                // Both lists use a 16-point font derived from their default font.
                Font biggerFont = modelList.getFont().deriveFont(16.0f);
                modelList.setFont(biggerFont);

// label
                stat3Label = new JLabel();
                stat3Label.setText(ResourceManager.getString("NEW_DOC_DLG_OBJECT_TYPE"));
                
                modelStatLabel= new JLabel();
                modelStatLabel.setText(ResourceManager.getString("NEW_DOC_DLG_MODEL"));

// document type scroll pane
                docTypeScrollPane = new JScrollPane();

                // Passing false means this dialog never takes the student-edition branch of
                // DocType.getArray.
                ListModel<Object> jList2Model = 
                        new DefaultComboBoxModel<>(DocType.getArray(false, deePMDLicenceAvailable));
                docTypeList = new JList<>();
                docTypeScrollPane.setViewportView(docTypeList);
                docTypeList.setModel(jList2Model);
                docTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                docTypeList.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        handleDocumentTypeChange();
                    }
                });
                Font biggerFont2 = docTypeList.getFont().deriveFont(16.0f);
                docTypeList.setFont(biggerFont2);
                
                // Vertical order from the top: the header panel (89 high); the three column
                // headers on one baseline; the lists and image (150 high each); the description
                // heading and area (50 high); the name label and field; a stretchable gap
                // preferring 24; and OK and Cancel on one baseline.
                thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
                    // white area
                    .add(whitePanel, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)                    
                    .addPreferredGap(LayoutStyle.UNRELATED)
    // Headers                    
                    .add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(GroupLayout.BASELINE, modelStatLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(GroupLayout.BASELINE, stat5Label, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(GroupLayout.BASELINE, stat3Label, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            )
                    .addPreferredGap(LayoutStyle.RELATED)
    // object types, model types
                    .add(thisLayout.createParallelGroup()
                            // left side
                        .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
                            .add(imageLabel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            )
                        .add(thisLayout.createSequentialGroup()
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(thisLayout.createParallelGroup() 
                                .add(GroupLayout.LEADING, modelScrollPane, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                .add(GroupLayout.LEADING, docTypeScrollPane, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)                            
                        ))    
                            )
                            
                    .addPreferredGap(LayoutStyle.UNRELATED)
                    .add(stat6Label, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)                    
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(descriptionArea, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                    .add(17)
                    .add( nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add( nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(0, 24, Short.MAX_VALUE) // add the space between left, right
                    .add(thisLayout.createParallelGroup(GroupLayout.BASELINE) 
                            .add(GroupLayout.BASELINE, okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)                            
                            .add(GroupLayout.BASELINE, cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)                        
                        )                    
                    .addContainerGap()
                    );                
                    
                // Horizontally, the white panel spans the full width, preferring 507. Below it,
                // three columns follow an indent. First come the type list with its labels and the
                // name field, at 130 wide. Then the model list at 163, and finally the image at
                // 150 and the buttons at 83 each, pushed right by a stretchable gap. The
                // description row spans 463.
                thisLayout.setHorizontalGroup(thisLayout.createParallelGroup()
                    .add(GroupLayout.LEADING, whitePanel, 0, 507, Short.MAX_VALUE)
                    .add(thisLayout.createSequentialGroup() 
                        .addPreferredGap(whitePanel, docTypeScrollPane, LayoutStyle.INDENT)
                    .add(thisLayout.createParallelGroup() 
                        .add(thisLayout.createSequentialGroup()
                            // Left column 
                            .add(thisLayout.createParallelGroup()
                                .add(GroupLayout.LEADING, docTypeScrollPane, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                .add(GroupLayout.LEADING, stat3Label, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                .add(GroupLayout.LEADING, stat6Label, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)                            
                                .add(GroupLayout.LEADING, nameLabel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)                            
                                .add(GroupLayout.LEADING, nameTextField, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)                            
                            )                
                            .addPreferredGap(LayoutStyle.UNRELATED)
                            // Right column
                            .add(thisLayout.createParallelGroup()
                                .add(GroupLayout.LEADING, modelScrollPane, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE)
                                .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
                                    .add(modelStatLabel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                    .add(33)
                                    )                            
                            )
                            .add(10)
        // Far right column
                            .add(thisLayout.createParallelGroup()                
                                .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
                                    .add(0, 0, Short.MAX_VALUE)
                                    .add(okButton, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.UNRELATED)
                                    .add(cancelButton, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)                                                
                                    )
                                .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
                                    .add(imageLabel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                    .add(0, 26, Short.MAX_VALUE)                                               
                                    )   
                                .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
                                    .add(stat5Label, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                    .add(0, 46, Short.MAX_VALUE)                                     
                                    )   
                                )                    
                        )
                    .add(GroupLayout.LEADING, thisLayout.createSequentialGroup() // second row                         
                        .add(descriptionArea, GroupLayout.PREFERRED_SIZE, 463, GroupLayout.PREFERRED_SIZE)                                                
                        .add(0, 26, Short.MAX_VALUE)
                    )                
                    )                
                        
                    .addContainerGap()
                    )
                    );
                
                // Keeps OK and Cancel equally wide even when their translated labels differ in
                // length.
                thisLayout.linkSize(new Component[] {okButton, cancelButton}, GroupLayout.HORIZONTAL);
				
                // Superseded by the pack() the constructor calls afterwards, which sets the
                // preferred size instead.
                setSize(523, 509);
			} catch (Exception e) {
				e.printStackTrace();
			}
    }
    
    
    /**
     * Reacts to the type list by swapping in the model list for the chosen type and selecting its
     * first entry; that fires handleModelListSelectionChange to show the entry's image and
     * description. Types without models (blank sample, MD spreadsheet, DeePMD) get an empty list
     * and show their own image and description. It then sets the header over the model list and
     * may replace the name.
     */
    private void handleDocumentTypeChange() {
        DocType selectedType= (DocType)docTypeList.getSelectedValue();

        if (selectedType == DocType.DOC_TYPE_UNIT_CELL) {
            ListModel<Object> model=
                    new DefaultComboBoxModel<>(UnitCellModel.getArray(false));
            modelList.setModel(model);
            modelList.setSelectedIndex(0);
        }else if (selectedType == DocType.DOC_TYPE_BLANK) {
            // The icon and text are set after the model swap because replacing a JList model
            // clears the old selection. That clearing runs handleModelListSelectionChange, which
            // would otherwise blank both.
            modelList.setModel(new DefaultComboBoxModel<>());
            imageLabel.setIcon(selectedType.getIcon());
            descriptionArea.setText(selectedType.getDescription());
        } else if (selectedType == DocType.DOC_TYPE_POLYMER) {
            ListModel<Object> model=
                    new DefaultComboBoxModel<>(MoleculeModel.getArray());
            modelList.setModel(model);
            modelList.setSelectedIndex(0);
        } else if (selectedType == DocType.DOC_TYPE_SPREADSHEET) {
            ListModel<Object> model=
                    new DefaultComboBoxModel<>(SpreadsheetTypeModel.getArray());
            modelList.setModel(model);
            modelList.setSelectedIndex(0);
        } else if (selectedType == DocType.DOC_TYPE_MD_SPREADSHEET) {
            modelList.setModel(new DefaultComboBoxModel<>());
            imageLabel.setIcon(selectedType.getIcon());
            descriptionArea.setText(selectedType.getDescription());
        } else if (selectedType == DocType.DOC_TYPE_VIRTUAL_LIB) {
            ListModel<Object> model=
                    new DefaultComboBoxModel<>(VirtualLibraryTypeModel.getArray());
            modelList.setModel(model);
            modelList.setSelectedIndex(0);
        } else if (selectedType == DocType.DOC_TYPE_DOCKING) {
            ListModel<Object> model=
                    new DefaultComboBoxModel<>(DockingTypeModel.getArray());
            modelList.setModel(model);
            modelList.setSelectedIndex(0);            
        } else if (selectedType == DocType.DOC_TYPE_QSAR) {
            ListModel<Object> model=
                    new DefaultComboBoxModel<>(QSARTypeModel.getArray());
            modelList.setModel(model);
            modelList.setSelectedIndex(0);            
        } else if (selectedType == DocType.DOC_TYPE_ADMET) {
            ListModel<Object> model=
                    new DefaultComboBoxModel<>(ADMETTypeModel.getArray());
            modelList.setModel(model);
            modelList.setSelectedIndex(0);            
        } else if (selectedType == DocType.DOC_TYPE_DEEPMD) {
            modelList.setModel(new DefaultComboBoxModel<>());
            imageLabel.setIcon(selectedType.getIcon());
            descriptionArea.setText(selectedType.getDescription());
        } else if (selectedType == null) {
        	// A null value means the type list has no selection; the model list is emptied and the
        	// name is left as it is.
        	modelList.setModel(new DefaultComboBoxModel<>());
        }
        // Header text is empty for the blank sample, NEW_DOC_DLG_MODEL for cell and polymer, and
        // NEW_DOC_DLG_TYPE for every other type and for no selection.
        if (selectedType == DocType.DOC_TYPE_BLANK) {
            modelStatLabel.setText("");
        }else if ((selectedType != DocType.DOC_TYPE_UNIT_CELL) && 
                  (selectedType != DocType.DOC_TYPE_POLYMER)) {
            modelStatLabel.setText(ResourceManager.getString("NEW_DOC_DLG_TYPE"));
        } else modelStatLabel.setText(ResourceManager.getString("NEW_DOC_DLG_MODEL"));

        // The name is replaced only while it is empty or equals some type's default prefix, so a
        // name the user typed survives type changes. Example: switching from polymer to cell turns
        // "polymer" into "cell", but "myBlend" stays as it is.
        String currentName = nameTextField.getText().trim();
        if (selectedType != null && (currentName.length() == 0 || DocType.isDefaultPrefix(currentName))) {
            nameTextField.setText(selectedType.getDefaultPrefix());
        }
            // Focus and full selection are restored after every type change, so typing goes
            // straight into the name.
            nameTextField.selectAll();
            nameTextField.requestFocus();
        
    }
    
    /**
     * Shows the chosen model's image and description; with no selection, or an entry outside the
     * known enums, both are cleared. It also disables the name field for the interface cell
     * builder, which in run() edits the open sample and takes no name prefix.
     */
    private void handleModelListSelectionChange() {
        Object model = modelList.getSelectedValue();
        if ((model != null) && (model instanceof MoleculeModel)) {
            imageLabel.setIcon(((MoleculeModel)model).getIcon());
            descriptionArea.setText(((MoleculeModel)model).getDescription());
        } else if ((model != null) && (model instanceof UnitCellModel)) {
            imageLabel.setIcon(((UnitCellModel)model).getIcon());
            descriptionArea.setText(((UnitCellModel)model).getDescription());            
        } else if ((model != null) && (model instanceof SpreadsheetTypeModel)) {
            imageLabel.setIcon(((SpreadsheetTypeModel)model).getIcon());
            descriptionArea.setText(((SpreadsheetTypeModel)model).getDescription());
        } else if ((model != null) && (model instanceof VirtualLibraryTypeModel)) {
            imageLabel.setIcon(((VirtualLibraryTypeModel)model).getIcon());
            descriptionArea.setText(((VirtualLibraryTypeModel)model).getDescription());
        } else if ((model != null) && (model instanceof DockingTypeModel)) {
            imageLabel.setIcon(((DockingTypeModel)model).getIcon());
            descriptionArea.setText(((DockingTypeModel)model).getDescription());
        } else if ((model != null) && (model instanceof QSARTypeModel)) {
            imageLabel.setIcon(((QSARTypeModel)model).getIcon());
            descriptionArea.setText(((QSARTypeModel)model).getDescription());
        } else if ((model != null) && (model instanceof ADMETTypeModel)) {
            imageLabel.setIcon(((ADMETTypeModel)model).getIcon());
            descriptionArea.setText(((ADMETTypeModel)model).getDescription());            
        } else {
            imageLabel.setIcon(null);
            descriptionArea.setText("");            
        }
        
            nameTextField.selectAll();
            nameTextField.requestFocus();

        // Only UC_MODEL_INTERFACE disables naming; any other selection, including none, enables
        // the label and field again.
        if ((model != null) && (model == UnitCellModel.UC_MODEL_INTERFACE)) {
            nameLabel.setEnabled(false);
            nameTextField.setEnabled(false);
        } else {
            nameLabel.setEnabled(true);
            nameTextField.setEnabled(true);
        }
    }
    
    /**
     * Gate used by okAction. A selection is valid when three things hold. First, the type needs no
     * model (blank, docking, spreadsheet, MD spreadsheet, QSAR, ADMET, DeePMD) or a model is
     * selected. Second, the interface builder has a sample window to work on. Third, the trimmed
     * name is not empty. Example: cell with UC_MODEL_INTERFACE and no open window fails. With a
     * window it passes, as long as the disabled name field still holds text such as "cell".
     */
    private boolean isValidSelection() {
        DocType selectedType= (DocType)docTypeList.getSelectedValue();
        Object model= modelList.getSelectedValue();
        
        boolean missingInterfaceCell= false;
        if ((model != null) && (model == UnitCellModel.UC_MODEL_INTERFACE)) {
            if (openedSampleWindow == null) {
                missingInterfaceCell= true;
            } // end if no window selected
        }
        
        // Whitespace-only names count as empty, so "   " is refused just like "".
        boolean emptyName= (nameTextField.getText().trim().length() == 0);
        return (selectedType == DocType.DOC_TYPE_BLANK || 
                selectedType == DocType.DOC_TYPE_DOCKING || 
                selectedType == DocType.DOC_TYPE_SPREADSHEET || 
                selectedType == DocType.DOC_TYPE_MD_SPREADSHEET || 
                selectedType == DocType.DOC_TYPE_QSAR || 
                selectedType == DocType.DOC_TYPE_ADMET || 
                selectedType == DocType.DOC_TYPE_DEEPMD || 
                (model != null)) && 
                !missingInterfaceCell && !emptyName;
    }

    /**
     * Performs the creation once the dialog is gone, after okAction queues it with
     * SwingUtilities.invokeLater. It reads the type, model and trimmed name from the components,
     * which keep their values after dispose. The blank sample and spreadsheets go through
     * NewAction or PLFileNewAction. Cell and polymer models go through their builders with
     * ProjectExplorer as listener. Docking, QSAR, ADMET and DeePMD go through the helpers below.
     */
    public void run() {
        DocType selectedType= (DocType)docTypeList.getSelectedValue();
        Object model= modelList.getSelectedValue();
        String namePrefix= nameTextField.getText().trim();

        if (selectedType == DocType.DOC_TYPE_BLANK) {
            try {
                // A failure to open the blank sample is reported against the owner frame instead
                // of propagating out of the queued call.
                NewAction.openNewDocument(targetNode, namePrefix);
            } catch (Exception ex) {
                new AWTExceptionHandler().handle(frame, ex, "Create new document:");
            }
        } // end handle ChemicalSample
        else if ((model != null) && (model instanceof UnitCellModel)) {

            // Every builder here except the interface builder receives the project, the target
            // node's project item and the name prefix, and gets ProjectExplorer registered or
            // passed in as listener.
            UnitCellModel ucModel= ((UnitCellModel)model);
            if (ucModel == UnitCellModel.UC_MODEL_RANDOM) {
                RandomBuilderWizard rbWizard= new RandomBuilderWizard(frame, project,  
                        targetNode.getProjectItem(), namePrefix);
                rbWizard.addListener(ProjectExplorer.getInstance());
                rbWizard.show();
            } // end handle RandomBuilderWizard
            else if (ucModel == UnitCellModel.UC_MODEL_TEMPLATE) {
                TemplateBuilderWizard tbWizard= new TemplateBuilderWizard(frame, project, 
                        targetNode.getProjectItem(), namePrefix);
                tbWizard.addListener(ProjectExplorer.getInstance());
                tbWizard.show();
            } // end handle TemplateBuilderWizard
            else if (ucModel == UnitCellModel.UC_MODEL_LIQUID) {
                LiquidCrystalBuilderWizard lcWizard= new LiquidCrystalBuilderWizard(frame, project, 
                        targetNode.getProjectItem(), namePrefix);
                lcWizard.addListener(ProjectExplorer.getInstance());
                lcWizard.show();
            } // end handle LiquidCrystalBuilderWizard                
            else if (ucModel == UnitCellModel.UC_MODEL_SEMICRYST) {
                SemiCrystallineBuilderDialog dialog = new SemiCrystallineBuilderDialog(frame, project, 
                        targetNode.getProjectItem(), namePrefix, ProjectExplorer.getInstance());
                dialog.setVisible(true);
            } // end handle SemiCrystallineBuilderDialog
            else if (ucModel == UnitCellModel.UC_MODEL_INTERFACE) {   
                // A full copy is taken before the interface wizard runs, because the wizard works
                // on the open sample itself. The copy becomes the undo state when the cell
                // changed, and is destroyed otherwise.
                ChemicalSample copyForUndo= CACheUndoManager.copyAll(openedSampleWindow.getChemicalSample());
                InterfaceBuilderWizard intWizard= new InterfaceBuilderWizard(frame, 
                        openedSampleWindow.getChemicalSample(), project);
                intWizard.addListener(ProjectExplorer.getInstance());
                intWizard.show();
                // Checked right after show() returns, to decide between recording an undo step and
                // discarding the copy.
                if (intWizard.isCellUpdated()) {
                    // set regeneration flag for all changed view settings:
                    ViewSettings vset= openedSampleWindow.getChemicalSample().getViewSettings(openedSampleWindow.getWindowPartRef());
                    vset.setVertexRegenerationNeeded(true);
                    vset.clearCaches();
                    // reset active view to fit window:
                    openedSampleWindow.fitInWindow(ViewSettings.ResetViewStyle.RESET);
                    
                    // make change undoable:
                    CACheUndoManager um= Workspace.getInstance().getUndoManager();
                    // The edit carries the copy taken before the wizard together with the window,
                    // and is handed to the workspace's undo manager as a new undoable change.
                    um.undoableEditHappened(new UndoableEditEvent(true, 
                        new WorkspaceUndoableEdit(copyForUndo, ResourceManager.getString("INTERFACE_CELL_BUILDER"), 
                        openedSampleWindow)));
                } else {
                    copyForUndo.destroy();
                } // end if cell was updated
            } // end handle InterfaceBuilderWizard
            else if (ucModel == UnitCellModel.UC_MODEL_AMORPHOUS) {
                AmorphousCellWizard amorWizard= new AmorphousCellWizard(frame, project, 
                        targetNode.getProjectItem(), namePrefix);
                amorWizard.addListener(ProjectExplorer.getInstance());
                amorWizard.show();
            } // end handle AmorphousCellWizard
            else if (ucModel == UnitCellModel.UC_MODEL_CHAIN) {
                 InfiniteChainBuilder chainBuilder= new InfiniteChainBuilder(frame, project, 
                     targetNode.getProjectItem(), namePrefix);
                chainBuilder.addListener(ProjectExplorer.getInstance());
                chainBuilder.setVisible(true);                
            } // end handle InfiniteChainBuilder
        }
        else if ((model != null) && (model instanceof MoleculeModel)) {
            MoleculeModel molModel= ((MoleculeModel)model);
            if (molModel == MoleculeModel.MOL_MODEL_HOMO_POLYMER) {
                HomopolymerBuilder builder= new HomopolymerBuilder(frame, project, 
                        targetNode.getProjectItem(), namePrefix);
                builder.addListener(ProjectExplorer.getInstance());
                builder.setVisible(true);
            } 
            else if (molModel == MoleculeModel.MOL_MODEL_RANDOM_POLYMER) {
                RandompolymerBuilder builder= new RandompolymerBuilder(frame, project, 
                        targetNode.getProjectItem(), namePrefix);
                builder.addListener(ProjectExplorer.getInstance());
                builder.setVisible(true);
            } 
            else if (molModel ==MoleculeModel.MOL_MODEL_BLOCK_POLYMER) {
                BlockpolymerBuilder builder= new BlockpolymerBuilder(frame, project, 
                        targetNode.getProjectItem(), namePrefix);
                builder.addListener(ProjectExplorer.getInstance());
                builder.setVisible(true);
            } 
            else if (molModel == MoleculeModel.MOL_MODEL_HOMO_DENDRIMER) {
                HomoDendrimerBuilder builder= new HomoDendrimerBuilder(frame, project, 
                        targetNode.getProjectItem(), namePrefix);
                builder.addListener(ProjectExplorer.getInstance());
                builder.setVisible(true);
            } 
            else if (molModel == MoleculeModel.MOL_MODEL_RANDOM_DENDRIMER) {
                RandomDendrimerBuilder builder= new RandomDendrimerBuilder(frame, project, 
                        targetNode.getProjectItem(), namePrefix);
                builder.addListener(ProjectExplorer.getInstance());
                builder.setVisible(true);
            }
        } // end handle MoleculeModel
        else if ((model != null) && (model instanceof SpreadsheetTypeModel)) {            
            try {
                // SS_MODEL_ALL gives true and SS_MODEL_BLANK false for the first argument; the
                // sheet is made under targetNode with the typed name and SubType.SPREADSHEET.
                PLFileNewAction.openNewDocument(model == SpreadsheetTypeModel.SS_MODEL_ALL, targetNode, namePrefix, ProjectLeaderDocument.SubType.SPREADSHEET);
            } catch (Exception ex) {
                new AWTExceptionHandler().handle(frame, ex,
                        "Error during Spreadsheet creation");
            }
        } // end handle SpreadsheetTypeModel
        else if (selectedType == DocType.DOC_TYPE_MD_SPREADSHEET) {            
            // The MD spreadsheet has no model entries, so this branch tests the type rather than
            // the model; the wizard gets the same arguments as the builders.
            MDSpreadsheetWizard builder= new MDSpreadsheetWizard(frame, project, targetNode.getProjectItem(), namePrefix);
            builder.addListener(ProjectExplorer.getInstance());
            builder.show();
        } // end handle MDSpreadsheetWizard
        else if ((model != null) && (model instanceof VirtualLibraryTypeModel)) {            
            if ( model == VirtualLibraryTypeModel.VL_MODEL_VLG) {
                VLGWizard builder = new VLGWizard(frame, project, targetNode.getProjectItem(), namePrefix);
                builder.addListener(ProjectExplorer.getInstance());
                builder.show();
            }
        } // end handle VLGWizard
        else if ((model != null) && (selectedType == DocType.DOC_TYPE_DOCKING)) {            
            // make sure user has spreadsheet license:
            if (!WELVITIXLicense.isFeatureLicensed(License.Feature.SPREADSHEET)) { // license not acquired
                // Without the licence, the user sees the VALIDATION_FEATURE_NOT_AVAILABLE message
                // naming Spreadsheet, and run() ends before the docking dialog is shown.
                String errMessage= ResourceManager.getMessage("VALIDATION_FEATURE_NOT_AVAILABLE", "Spreadsheet");
                JOptionPane.showMessageDialog(frame, errMessage, 
                    ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
                return;
            } // end if license not acquired
            
            // Example: DOCKING_MODEL_QUANTUM gives conformers false, quantum true and autodock
            // false. createDockingSpreadsheet then adds a fast docking column and a quantum column
            // rooted on it.
            boolean conformers = (model == DockingTypeModel.DOCKING_MODEL_CONF_FAST) ||
                    (model == DockingTypeModel.DOCKING_MODEL_CONF_QUANTUM); 
            boolean quantum = (model == DockingTypeModel.DOCKING_MODEL_QUANTUM) ||
                    (model == DockingTypeModel.DOCKING_MODEL_CONF_QUANTUM); 
            boolean autodock = (model == DockingTypeModel.DOCKING_MODEL_AUTO);

            CreateDockingObjectDialog dockingDialog= new CreateDockingObjectDialog(frame, project, conformers, quantum, autodock);
            dockingDialog.setVisible(true);
            // Only a confirmed docking dialog leads to a sheet. AUTO uses the single-column
            // builder; every other model uses the fast docking builder with optional conformer and
            // quantum columns.
            if (!dockingDialog.isCancelled()) {
                if ( autodock ) {
                    createAutoDockingSpreadsheet(dockingDialog, namePrefix);
                } else {
                    createDockingSpreadsheet(dockingDialog, conformers, quantum, namePrefix);
                }

            } // end if user did not cancel

        } // end handle CreateDockingObjectDialog
        else if ((model != null) && (model instanceof QSARTypeModel)) {            
            // The licence check, file choice and field dialog for QSAR all happen inside
            // createQSAR.
            createQSAR(model == QSARTypeModel.QSAR_MODEL_IMPORT, namePrefix);
        } // end handle QSARTypeModel
        else if ((model != null) && (model instanceof ADMETTypeModel)) {            
            // ADMET needs its own feature licence, checked before anything is created; without it
            // the message names ADMET and run() ends.
            if (!WELVITIXLicense.isFeatureLicensed(License.Feature.ADMET)) { // license not acquired
                String errMessage= ResourceManager.getMessage("VALIDATION_FEATURE_NOT_AVAILABLE", "ADMET");
                JOptionPane.showMessageDialog(frame, errMessage, 
                    ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            try {
                PLFileNewAction.openNewDocument(model == ADMETTypeModel.ADMET_MODEL_ALL, targetNode, namePrefix, ProjectLeaderDocument.SubType.ADMET);
            }
            catch (Exception ex) {
                // Unlike the other branches, an ADMET creation error is shown as its localized
                // message in a plain dialog rather than through AWTExceptionHandler.
                JOptionPane.showMessageDialog(this, ex.getLocalizedMessage());
            }
        }
        else if (selectedType == DocType.DOC_TYPE_DEEPMD) {
            // The result is null for no initial potential, a chosen file to start from, or the
            // INITIAL_POTENTIAL_CANCELLED object, which is compared by identity.
            File initialPotential = getInitialPotential();
            if ( initialPotential == INITIAL_POTENTIAL_CANCELLED ) {
                return; // user cancelled
            }
            // The training data file sits in the target node's folder, named with the prefix plus
            // the DPD suffix. It goes through Util.createUniqueFile before the workbook is built
            // on it.
            File dataFile = new File(targetNode.getFilePath(), namePrefix+CACheFileType.DPD.getDotSuffix());
            dataFile = Util.createUniqueFile(dataFile);
            DeePMDTrainingWorkbook trainingData = new DeePMDTrainingWorkbook(dataFile);
            try {
                // The workbook is saved and added to the project first. The chosen potential is
                // then copied into the workbook's work directory under the fixed name
                // frozen_model.pb. Finally the training dialog opens, with the DeePMD plugin
                // folder as its script location.
                trainingData.save();
                ProjectExplorer.getInstance().addItemsToProject(targetNode, dataFile, DocumentType.DEEPMD, false);
                if ( initialPotential != null ) {
                    FileUtils.copyFile(initialPotential, new File(trainingData.getWorkdir(), "frozen_model.pb") );
                }
                File scriptLocation = PluginManager.getInstance().getPluginFolder(KnownEngines.DEEPMD);
                DeePMDTrainingDialog dialog = new DeePMDTrainingDialog(frame, targetNode.getProject(), trainingData, scriptLocation );
                dialog.setVisible(true);

            } catch ( IOException ioe ) {
                // Any IOException from saving, adding or copying is reported, and the training
                // dialog is not opened.
                new AWTExceptionHandler().handle(frame, ioe,	"Cannot create the training data file");
            }

        }
    }

    /**
     * Marker for a cancelled choice. getInitialPotential returns this very object and run() tests
     * it with ==, so a real chosen file named "cancelled" is a different object and is not taken
     * for it.
     */
    private static final File INITIAL_POTENTIAL_CANCELLED = new File("cancelled");

    /**
     * Asks whether DeePMD training should start from an existing potential. Option 0 returns null,
     * meaning start without one. Option 1 opens a file chooser for DPB files and returns the
     * chosen file, or the marker if the chooser is not approved. Option 2, or closing the window
     * (choice -1), returns the marker.
     */
    private File getInitialPotential() {
        File initialPotential = null;
        String question = ResourceManager.getResource("NEW_DOC_DLG_INIT_POT_QUERY");
        Object[] options = { ResourceManager.getString("NEW_DOC_DLG_INIT_POT_NO"),
                ResourceManager.getString("NEW_DOC_DLG_INIT_POT_SELECT"),
                ResourceManager.getString("BUTTON_CANCEL")
        };
        int choice = JOptionPane.showOptionDialog(this,
                                question,
                                ResourceManager.getString("NEW_DOC_DLG_INIT_POT_TITLE"),
                                JOptionPane.DEFAULT_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                options,
                                options[0]);
        if (choice == 1 ) {
            CACheFileChooser chooser = new CACheFileChooser(this, false, false);
            int fileChoice = chooser.showOpenDialog(CACheFileType.DPB, false);
            if ( fileChoice == JFileChooser.APPROVE_OPTION) {
                initialPotential = chooser.getSelectedFile();
            } else {
                initialPotential = INITIAL_POTENTIAL_CANCELLED;
            }
        } else if (choice < 0 || choice == 2) {
            initialPotential = INITIAL_POTENTIAL_CANCELLED;
        }
        return initialPotential;
    }

    /**
     * Checks the spreadsheet licence, then asks for an SDF file. It reads the file's data field
     * names into a LinkedHashMap, which keeps them in the order the reader adds them, for
     * QSARFromSDFDialog. It shows that dialog modally and, unless it is cancelled or leaves no
     * naming field, hands everything to the static createQSAR. Any exception on the way is
     * reported through AWTExceptionHandler.
     */
    private void createQSAR(boolean importData, String namePrefix)   {
        if (!WELVITIXLicense.isFeatureLicensed(License.Feature.SPREADSHEET)) { // license not acquired
            String errMessage= ResourceManager.getMessage("VALIDATION_FEATURE_NOT_AVAILABLE", "Spreadsheet");
            JOptionPane.showMessageDialog(frame, errMessage, 
                ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Let user choose file(s) to import
        try {
     
        CACheFileChooser chooser= new CACheFileChooser(frame, false, false);
            // Anything but approval in the file chooser ends the method with nothing created.
            if (chooser.showOpenDialog(CACheFileChooser.UseCase.IMPORT_SDF) != JFileChooser.APPROVE_OPTION) {
                return;
            }        
            HashMap<String, SDFField> nameBy = new LinkedHashMap<>();
            MDLReader.getListOfDataFieldsFromSDF(chooser.getSelectedFile(),
                        nameBy );
            QSARFromSDFDialog dialog = new QSARFromSDFDialog(frame, chooser.getSelectedFile().getAbsolutePath(), nameBy);
            dialog.setModal(true);
            dialog.setVisible(true);
            // The static createQSAR reads getNameBy().getName(), so a cancelled dialog or a null
            // choice stops here.
            if (dialog.wasCancelled() || dialog.getNameBy() == null) {
                return;
            }
            createQSAR(frame, targetNode, namePrefix, chooser.getSelectedFile(), dialog);
        } catch (Exception ex) {
                new AWTExceptionHandler().handle(frame, ex,
                        "Error during QSAR creation");
        }       
    }

    /**
     * Builds the QSAR sheet of an SDF as QSARFromSDFDialog was filled: the SDF's molecules, named as
     * chosen, with its data fields as columns, their files in the sheet's own samples folder in the
     * project (read from a copy of the SDF there). A QSAR column of each kind chosen then predicts
     * the data chosen, as the spreadsheet's QSAR actions run it (quick 1, quantum 2, complete 3),
     * each tested against that data when auto test is ticked, and the wizard follows when chosen.
     *
     * @return the worker that evaluates the QSAR columns, or null when no sheet was made
     */
    static SwingWorkerThread createQSAR(JFrame frame, DefaultProjectTreeNode targetNode, String namePrefix, File sdf,
            final QSARFromSDFDialog dialog) throws Exception {
        // The sheet is made with false and SubType.QSAR under targetNode; a null document returns
        // null before any file is copied.
        final ProjectLeaderDocument plDoc = PLFileNewAction.openNewDocument(false, targetNode, namePrefix,
                ProjectLeaderDocument.SubType.QSAR);
        if (plDoc == null) {
            return null;
        }
        // the molecules' files are written beside the SDF read: it is read from a copy in the sheet's
        // own folder, so they stay in the project with the sheet
        File projectSDF = new File(ChemicalSpreadsheetItem.getInternalFolder(plDoc.getFilePath()), sdf.getName());
        FileUtils.copyFile(sdf, projectSDF);
        final PLWorksheet worksheet = plDoc.getActiveWorksheet();
        List<String> comments = new ArrayList<>();
        // The molecules are named by the field chosen, converted from 2D to 3D and given missing
        // hydrogens as the dialog says. Any notes collected in comments are then shown in one
        // message titled with the SDF's name.
        worksheet.getLeftTableView().readSDF(projectSDF, dialog.getNameBy().getName(), dialog.getConvert2Dto3D(),
                dialog.getAddMissingHydrogens(), comments);
        if (!comments.isEmpty()) {
            JOptionPane.showMessageDialog(frame, String.join("\n", comments), sdf.getName(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        // The project is saved once after the import, before any QSAR work starts, so the imported
        // molecules are written first.
        plDoc.getWindow().writeProject(plDoc.getFilePath().getAbsolutePath());

        final PLTable plTable = worksheet.getRightTableView();
        Column dataToPredict = null;
        // The loop does not stop at a match, so when several numeric columns share the chosen
        // heading the last one is used; with no match, dataToPredictColumn stays null.
        for (Column column : plTable.getDataModel().getNumericColumns()) {
            if (column.getHeading(false).equals(dialog.getDataToPredictName())) {
                dataToPredict = column;
            }
        }
        final Column dataToPredictColumn = dataToPredict;
        // the QSAR types chosen, none without the data to predict
        final List<Integer> qsarTypes = new ArrayList<>();
        // Example: quick and complete ticked, with a matching column, give [1, 3], so doAutoQSAR
        // runs with type 1 and then with type 3; with no matching column the list stays empty.
        if (dataToPredictColumn != null) {
            if (dialog.getQuickQSAR()) {
                qsarTypes.add(1);
            }
            if (dialog.getQuantumQSAR()) {
                qsarTypes.add(2);
            }
            if (dialog.getCompleteQSAR()) {
                qsarTypes.add(3);
            }
        }
        SwingWorkerThread qsarThread = new SwingWorkerThread() {
            public Object construct() {
                // The worker lowers its own thread to priority 4, one below Thread.NORM_PRIORITY.
                Thread.currentThread().setPriority(4);
                for (int qsarType : qsarTypes) {
                    // The column set is captured before each doAutoQSAR, so the column it adds is
                    // the one missing from the capture. Example: {Name, pIC50} before and {Name,
                    // pIC50, Q} after leave only Q as new, and only Q goes to testQSAR when auto
                    // test is ticked.
                    Set<TableColumn> before = new HashSet<>(Collections.list(plTable.getDataModel().getAllColumns()));
                    plTable.doAutoQSAR(dataToPredictColumn, null, false, dialog.getPreviouslyPreconditioned(), qsarType, null);
                    // the new QSAR column is tested against the data it predicts
                    for (TableColumn column : Collections.list(plTable.getDataModel().getAllColumns())) {
                        if (dialog.getAutoTest() && column instanceof AutoQSARColumn && !before.contains(column)) {
                            plTable.testQSAR((AutoQSARColumn) column, dataToPredictColumn);
                        }
                    }
                }
                return null;
            }

            // Repaints the sheet, fires a table change and saves the project again, now with the
            // QSAR columns. A failed save is reported, and the wizard step below still follows.
            public void finished() {
                worksheet.resizeAndRepaint();
                worksheet.fireTableChanged();
                try {
                    plDoc.getWindow().writeProject(plDoc.getFilePath().getAbsolutePath());
                } catch (IOException ioe) {
                    new AWTExceptionHandler().handle(frame, ioe, "Error during QSAR creation");
                }
                if (dialog.getWizardQSAR()) {
                    // the wizard works on the active tab: the sheet, not the tabs of a model made above
                    plDoc.getWindow().getPanes().setSelectedComponent(worksheet);
                    // This capture lets the column added by the wizard be told apart from the QSAR
                    // columns made earlier.
                    final Set<TableColumn> before = new HashSet<>(Collections.list(plTable.getDataModel().getAllColumns()));
                    // The wizard action is built and fired directly, with the QSAR dialog as the
                    // event source, so it runs within this call before the new-column scan below.
                    new WBQSARWizardAction(Workspace.getInstance().getMainFrame(), plDoc.getWindow(),
                            "WBQSARWIZARD", "WBWIZARD_TOOLTIP").actionPerformed(
                                    new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "WBQSARWIZARD"));
                    // the wizard evaluates the cells selected, none in a new sheet: its column is
                    // evaluated on every row, and tested, as the kinds above
                    for (TableColumn column : Collections.list(plTable.getDataModel().getAllColumns())) {
                        // Each new AutoQSARColumn gets its own worker. When auto test is ticked,
                        // the column is tested against its first dependent, taken as the data it
                        // predicts.
                        if (column instanceof AutoQSARColumn && !before.contains(column)) {
                            final AutoQSARColumn wizardColumn = (AutoQSARColumn) column;
                            new SwingWorkerThread() {
                                public Object construct() {
                                    plTable.selectAll();
                                    plTable.evaluateColumns(new ArrayList<>(Collections.singletonList(wizardColumn)));
                                    if (dialog.getAutoTest()) {
                                        plTable.testQSAR(wizardColumn, wizardColumn.getDependents().get(0));
                                    }
                                    return null;
                                }

                                public void finished() {
                                    worksheet.resizeAndRepaint();
                                    worksheet.fireTableChanged();
                                }
                            }.start();
                        }
                    }
                }
            }
        };
        // The worker is started before being returned, so a caller gets it already running; the
        // instance createQSAR does not use the returned value.
        qsarThread.start();
        return qsarThread;
    }

    /**
     * Builds a fast docking spreadsheet: a new sheet under targetNode, each ligand file from the
     * dialog added as a chemical sample, and the protein file set as the procedure browser's
     * dependent. Property columns are then inserted from index 1 onward. On success the project is
     * saved. On any exception the wait cursor is reset and the error is reported under
     * NEW_DOC_DLG_CREATE_DOCK_FAILED.
     */
    private void createDockingSpreadsheet(CreateDockingObjectDialog dialog, boolean conformers, boolean quantum, String namePrefix) {
        Util.setWaitCursor(frame, true);
        ProjectLeaderDocument plDoc = null;
        try {
            // Create new PL doc
            plDoc= PLFileNewAction.openNewDocument(false, targetNode, namePrefix, ProjectLeaderDocument.SubType.SPREADSHEET); 
            PLWorksheet worksheet= plDoc.getActiveWorksheet();
            // Add ligands:
            for (File ligand:dialog.getSelectedLigands()) {
                worksheet.addChemicalSample(ligand.getAbsolutePath(), null); 
            }
            worksheet.getProcedureBrowser().setDependent(dialog.getProteinFile());

            Column conformersColumn = null;
            // Column positions count up as columns go in. With conformers and quantum, the
            // conformer column lands at 1, fast docking at 2 and quantum at 3; without conformers,
            // fast docking is at 1 and quantum at 2.
            int columnIndex = 1;
            if ( conformers) {
                String conformersProcedureName = dialog.getSelectedConformersProcedureName();
                // Procedures are picked from the property index by name through this XPath, with
                // the chosen procedure name placed between the single quotes.
                String conformersXPath ="//PropertyIndex/category/property/procedure[@name='"+conformersProcedureName + "']";
                conformersColumn = worksheet.insertColumn(PLProcedureBrowser.Kind.PROPERTY_OF, conformersXPath,
                                                  columnIndex++, null);
            }
            String fastDockProcedureName = dialog.getSelectedDockingProcedureName();
            String xpath ="//PropertyIndex/category/property/procedure[@name='"+fastDockProcedureName + "']";
            // With conformers, the fast docking column is rooted on the conformer column through a
            // RootColumnProvider; without them it gets null as its root provider.
            RootColumnProvider fastDockRootProvider = conformers ? new RootColumnProvider(conformersColumn) : null;
            Column fastDockColumn = worksheet.insertColumn(PLProcedureBrowser.Kind.PROPERTY_OF, xpath,
                                                  columnIndex++, fastDockRootProvider);

            if (quantum) {
                // if requested, add column:
                String localSCFProcedureName = dialog.getSelectedQuantumProcedureName();
                // The quantum procedure is looked up only under the property with id
                // lscf_dock_binding_energy, and its column is rooted on the fast docking column.
                xpath = "//PropertyIndex/category/property[@id='lscf_dock_binding_energy']/procedure[@name='" +
                  localSCFProcedureName + "']";
                worksheet.insertColumn( PLProcedureBrowser.Kind.PROPERTY_OF, xpath, columnIndex++, new RootColumnProvider( fastDockColumn ) );
            }

            // save it:
            plDoc.getWindow().writeProject(plDoc.getFilePath().getAbsolutePath());
        } catch (Exception ex) {
            // The cursor is reset before the error dialog, so the user does not read the error
            // under a wait cursor; the early return skips the reset at the end.
            Util.setWaitCursor(frame, false);
            String messageLead= ResourceManager.getString("NEW_DOC_DLG_CREATE_DOCK_FAILED");
            new AWTExceptionHandler().handle(frame, ex, messageLead);
            return;
        }
        Util.setWaitCursor(frame, false);
    }

    /**
     * Creates a spreadsheet with a single column: autodock
     */
    private void createAutoDockingSpreadsheet(CreateDockingObjectDialog dialog, String namePrefix) {
        Util.setWaitCursor(frame, true);

        ProjectLeaderDocument plDoc = null;
        try {
            // Create new PL doc
            plDoc = PLFileNewAction.openNewDocument(false, targetNode, namePrefix, ProjectLeaderDocument.SubType.SPREADSHEET);
            PLWorksheet worksheet = plDoc.getActiveWorksheet();
            // Add ligands:
            for (File ligand : dialog.getSelectedLigands()) {
                worksheet.addChemicalSample(ligand.getAbsolutePath(), null);
            }
            worksheet.getProcedureBrowser().setDependent(dialog.getProteinFile());

            // The AutoDock column goes in at index 1 with no root provider. The ligands and
            // protein are set up exactly as in createDockingSpreadsheet.
            int columnIndex = 1;
            String autoDockProcedureName = dialog.getSelectedDockingProcedureName();
            String xpath = "//PropertyIndex/category/property/procedure[@name='" + autoDockProcedureName + "']";
            worksheet.insertColumn(PLProcedureBrowser.Kind.PROPERTY_OF, xpath, columnIndex, null);

            // save it:
            plDoc.getWindow().writeProject(plDoc.getFilePath().getAbsolutePath());

        } catch (Exception ex) {
            Util.setWaitCursor(frame, false);
            String messageLead = ResourceManager.getString("NEW_DOC_DLG_CREATE_DOCK_FAILED");
            new AWTExceptionHandler().handle(frame, ex, messageLead);
            return;
        }

        Util.setWaitCursor(frame, false);

    }


    /**
     * Validates the choice and, if all passes, closes the dialog and schedules run(). Checks run
     * in order: selection through isValidSelection, then forbidden characters, then full-width
     * characters in the JP edition. Each failure shows one message and leaves the dialog open for
     * correction.
     */
    private void okAction() {
        // if invalid selection, show error
        boolean invalidName;
        boolean fullWidth;
        if (isValidSelection()) {
            // Full width is checked only in the JP edition; when a name also has forbidden
            // characters, the forbidden-character message is the one shown.
            fullWidth =WELVITIXPreferences.getEdition() == Edition.JP && FullwidthHeuristic.hasFullwidth(nameTextField.getText());
            // Checked on the untrimmed text: any of ? * " < > anywhere fails, so "run*1" and "a<b"
            // are refused while "run_1" passes.
            invalidName =  nameTextField.getText().matches(".*[\\?\\*\"<>].*");
            if (invalidName) {
                JOptionPane.showMessageDialog(this, "Invalid file name - you cannot use any of these characters: ? * \" < >", 
                    ResourceManager.getString("NEW_DOC_DLG_NEW_OBJECT"), JOptionPane.INFORMATION_MESSAGE);
            } else if (fullWidth) {
                String message =  ResourceManager.getString("NEW_DOC_DLG_FULL_WIDTH");
                JOptionPane.showMessageDialog(this, message, 
                     ResourceManager.getString("NEW_DOC_DLG_NEW_OBJECT"),JOptionPane.INFORMATION_MESSAGE);
           } else {
                // Disposing ends the modal block of whoever opened the dialog. run() is queued
                // behind pending events, so builders open only after this dialog is gone.
                this.dispose();
                 frame.requestFocus();
                // run the creation later on the event dispatch thread
                SwingUtilities.invokeLater(this);
           }
        } else {
            Object model= modelList.getSelectedValue();
            // An invalid interface-cell choice gets its own message, since the open sample window,
            // not the name, is what is missing.
            if ((model != null) && (model instanceof UnitCellModel)) {
                if ((UnitCellModel)model == UnitCellModel.UC_MODEL_INTERFACE) {
                    JOptionPane.showMessageDialog(this, ResourceManager.getString("NEW_DOC_DLG_INVALID_INTERFACE_CELL"), 
                        ResourceManager.getString("NEW_DOC_DLG_NEW_OBJECT"), JOptionPane.INFORMATION_MESSAGE);
                    return;
                } // end if interface cell builder selected
            } // end if model != null
            JOptionPane.showMessageDialog(this, ResourceManager.getString("NEW_DOC_DLG_INVALID"), 
                ResourceManager.getString("NEW_DOC_DLG_NEW_OBJECT"), JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
}
