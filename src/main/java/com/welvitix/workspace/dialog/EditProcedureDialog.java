/*
 * Provides a modal Swing dialog for building or editing a procedure as an ordered list of steps,
 * where each step is taken from another procedure's step list. The constructor first picks the
 * procedure descriptor: the one passed in, a copy of the library's selection, or a newly generated
 * one. It then writes temporary XML listings of the library and plugin procedures, parses them
 * into the engine-to-steps and step-to-procedure maps, reads categories and properties from the
 * global index, and builds the buttons and the engine and step lists. init must run next; it fills
 * a working folder, loads any existing steps and lays out the dialog. Add copies a step's source
 * files into that folder, and OK either saves the step list and records an index entry or, when
 * the list is empty, deletes the working files.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.PluginManager;
import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.ProcedureStep;
import com.commonplatform.plugin.Procedures;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.SortedListModel;
import com.welvitix.Util;
import com.welvitix.install.KnownEngines;
import com.welvitix.install.License;
import com.welvitix.install.PluginLicense;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.util.ZipfileUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Edit a stored procedure.
 */
public class EditProcedureDialog extends JDialog {

    private static final long serialVersionUID = 1282262791428984287L;
    private static final Logger logger = LogManager.getLogger(EditProcedureDialog.class);
    /**
     * Working folder under the user procedures path. It is set in init and read by the Edit, Add,
     * Remove, OK and Cancel handlers, so those handlers assume init has already run.
     */
    private File m_newDir; //directory that will hold procedure
    /**
     * Descriptor XML inside m_newDir, named after the folder rather than the procedure id. init
     * sets it, updateProcedure writes the step list into it, and it is the one XML file the OK
     * handler keeps.
     */
    private File m_procedureFile; //procedure descriptor file
    private JButton m_moveUp, m_moveDown, m_remove, m_add, m_edit;
    private JButton m_okButton;
    private JButton m_cancel;
    /**
     * Descriptor being edited. Its id, name, base path, category and property are changed by init,
     * loadDialog, the combo listeners, updateProcedure and createIndexEntry.
     */
    private IndexElement m_procedureDesc;
    private JTextField m_nameField;
    private JTextArea m_procedureDescription;

    /**
     * Tags where a procedure's files come from. The wrapped string is stored on each IndexElement
     * through setSource and compared in the Add handler to choose between copying a plugin folder
     * and extracting from the library archive.
     */
    private enum ProcSource {

        PROCEDURE_LIBRARY("procedureLibrary"),
        PLUGIN("plugin");

        private String source;

        ProcSource(String source) {
            this.source = source;
        }
    }

    private ProcedureLibrary m_procLibrary = null;
    /**
     * Stays true unless the constructor generates a new descriptor or init switches to editing or
     * copying a user procedure. While it is true, init copies the procedure into a fresh numbered
     * folder and Cancel may delete that folder.
     */
    private boolean m_createNewFromProcedureLibrary = true;
    /**
     * True only when no descriptor was given or selected. In that case no steps are parsed from
     * disk, the titles say create, and checkForReferences returns false.
     */
    private boolean m_createNew = false;
    /**
     * Set when init copies an existing user procedure into a new numbered folder. It makes init
     * change the descriptor id at the end, and it makes updateGlobalIndex add a new entry rather
     * than replace one.
     */
    boolean m_createNewFromExisting = false;

    /**
     * Created in loadDialog, so it is null until init has run. Its order is the order in which
     * updateProcedure writes the steps.
     */
    private DefaultListModel m_procedureStepModel; //contains steps bound to the procedure
    private JList m_procedureStepList; //presents steps bound to the procedure
    /**
     * Lists the keys of m_engineSteps, so only engines that the library reports as available
     * appear here.
     */
    private JList m_engineList; //presents engines in available plugins
    private JList m_stepList; //presents procedure steps associated with selected engine
    private JScrollPane m_enginePane = null; //scroll pane showing compute engines
    private JScrollPane m_stepPane = null; //scroll pane showing available steps
    private JComboBox m_categoryCombo = null; //selects procedure category
    private JComboBox m_propertyCombo = null; //selects procedure property

    /**
     * True when the descriptor's base path lies under the user procedures folder. It decides
     * whether init shows the edit-or-copy prompt and which naming rule loadDialog applies.
     */
    private boolean userCreatedProc = false;
    /**
     * Set only by the Cancel handler and read through isCancelled; OK leaves it false.
     */
    private boolean dialogCancelled = false;
    /**
     * Set by updateProcedure when writing fails, so the OK handler returns early and leaves the
     * dialog open.
     */
    private boolean m_updateFailed = false;

    /**
     * Maps an engine name to every step, across all parsed procedures, that runs on it. Steps
     * whose engine is not available are never added, so they cannot be picked.
     */
    HashMap<String, Vector<ProcedureStep>> m_engineSteps = new HashMap<>(30); //associates procedure steps with engines
    /**
     * Maps each parsed step to a minimal IndexElement for its source procedure, holding only id,
     * source and base path. Add uses it to find the files to copy, and Remove uses it to find the
     * copied descriptor to delete.
     */
    HashMap<ProcedureStep, IndexElement> m_step2Procedure = new HashMap<>(2000);//map associates procedure step with procedure
    /**
     * Maps a category name to its property names. Categories with the same name share one list, so
     * their properties are merged.
     */
    HashMap<String, Vector<String>> m_categoryPropertyTable = new HashMap<>(20);//associates categories and properties

    private int m_subSystem = 0;
    private Document m_globalIndex = null;
    /**
     * Appended to the working folder's name to form the per-procedure index file name, both in
     * createIndexEntry and in the OK handler's cleanup.
     */
    private String m_indexSuffix = "";
    private static Logger m_log = LogManager.getLogger(EditProcedureDialog.class);

    /**
     * Name held before updateProcedure applies the name field. updateGlobalIndex passes it so that
     * the library replaces the entry stored under the previous name.
     */
    private String m_oldName = "";

    /**
     * Passes no descriptor. With a non-null library, a copy of its selected procedure is edited;
     * with a null library, a library copy for the subsystem is loaded and a new procedure is
     * generated.
     */
    public EditProcedureDialog(Window parent, ProcedureLibrary procLibrary, int subSystem) {
        this(parent, procLibrary, subSystem, null);
    }

    /**
     * Builds everything that does not depend on the working folder. The caller must then call
     * init, and show the dialog only if init returns true.
     */
    public EditProcedureDialog(Window parent, ProcedureLibrary procLibrary, int subSystem, IndexElement procedureDesc) {

        super(parent);

        m_procLibrary = procLibrary; //library of procedures
        m_subSystem = subSystem;    //identifies subsystem

        // A given descriptor wins over the library's selection. Only when both are absent does the
        // descriptor stay null, which leads to the new-procedure branch below.
        if (procedureDesc != null) {
            m_procedureDesc = procedureDesc; //procedure descriptor
            m_createNew = false;
        } else if (m_procLibrary != null) {
            m_procedureDesc = m_procLibrary.getSelectedProcedureInfo().copy();
            m_createNew = false;
        } else {
            // Without a library, a copy for the subsystem is loaded so that the global index and
            // the available engines can still be read.
            m_procLibrary = ProcedureLibrary.getCopy(subSystem);
        }

        if (m_procedureDesc == null) {
            m_createNew = true;
            m_createNewFromProcedureLibrary = false;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMMyy");
            Date today = Calendar.getInstance().getTime();
            // The id is "User_Procedure_", then today's date in day, short month name and
            // two-digit year, then the current millisecond field (0 to 999).
            String newProcedureId = "User_Procedure_" + simpleDateFormat.format(today) + "_" + Calendar.getInstance().get(Calendar.MILLISECOND);
            m_procedureDesc = new IndexElement(newProcedureId);
            m_procedureDesc.setName(m_procedureDesc.getId());
            // Same folder that init builds as its procedures path, so a generated procedure counts
            // as user-created there. init does not create its working folder; the Add handler
            // creates it for library steps.
            String basePath = WELVITIXPreferences.getCACheUserPath() + Util.FILE_SEPARATOR + "ExpEnvironment" + Util.FILE_SEPARATOR + "Procedures";
            m_procedureDesc.setBasePath(basePath);
            m_procedureDesc.setDescription("User-created Empty Procedure");
            m_procedureDesc.setCategoryName("chemical sample");
            m_procedureDesc.setPropertyName("optimized geometry");
            m_procedureDesc.setType("procedure");
            m_procedureDesc.setSource("procedureLibrary");
        }

        // The global index serves the category table, the name and reference lookups, and the
        // category and property copies made in createIndexEntry.
        m_globalIndex = m_procLibrary.getGlobalIndex(); //XML index source file

        m_indexSuffix = Util.getIndexSuffix(m_subSystem);

        // Being modal, the dialog blocks the caller's setVisible until OK or Cancel disposes it,
        // after which isCancelled can be read.
        setModal(true);

        if (m_createNew) {
            setTitle(ResourceManager.getResource("CREATE_PROCEDURE") + m_procedureDesc.getName() + " (" + m_procedureDesc.getId() + ")");
        } else {
            setTitle(ResourceManager.getResource("EDIT_PROCEDURE") + m_procedureDesc.getName() + " (" + m_procedureDesc.getId() + ")");
        }

        m_engineSteps.clear();
        m_step2Procedure.clear();

        // Library procedures are read before plugin procedures, and both feed the same two maps.
        // If the library listing throws, the plugin listing is skipped and only the steps already
        // collected remain.
        try {
            File procedureStepFile = createProcedureStepFile(ProcSource.PROCEDURE_LIBRARY);
            makeProcedureStepMetaData(procedureStepFile, ProcSource.PROCEDURE_LIBRARY);

            procedureStepFile = createProcedureStepFile(ProcSource.PLUGIN);
            makeProcedureStepMetaData(procedureStepFile, ProcSource.PLUGIN);
        } catch (IOException | DocumentException ex) {
            new AWTExceptionHandler().handle(this, ex, "Error occurred while parsing available procedures");
        }

        // Order matters. makeButtons fills the combos from the category table, so that table must
        // exist first. makeEngineAndStepPanes selects the first engine, and its listener only
        // enables Add once m_add exists.
        makeCategoryPropertyMetaData();
        makeButtons(); //make buttons before panes are created
        makeEngineAndStepPanes();
    }

    /**
     * Assemble information to populate category and property menus.
     */
    private void makeCategoryPropertyMetaData() {

        // Reads only the category elements directly under the index root, plus the property
        // elements directly under each category. Duplicate property names within a category are
        // kept.
        Element root = m_globalIndex.getRootElement();
        List categories = root.elements("category");
        Iterator categoryIt = categories.iterator();

        while (categoryIt.hasNext()) { //for each category element,...

            Element categoryElement = (Element) categoryIt.next();
            IndexElement category = new IndexElement(categoryElement);//collect category information
            // Looking up the list before creating it lets repeated category names append to one
            // shared list.
            Vector<String> props = m_categoryPropertyTable.get(category.getName());

            if (props == null) {
                props = new Vector<>(50);
                m_categoryPropertyTable.put(category.getName(), props);
            }

            List properties = categoryElement.elements("property"); //get properties under category node
            Iterator propertyIt = properties.iterator();

            while (propertyIt.hasNext()) { //for each property under category,...

                Element propertyElement = (Element) propertyIt.next();
                IndexElement property = new IndexElement(propertyElement); //collect property information
                props.add(property.getName());
            }
        }
    }

    /**
     * Generate file containing the set of all procedures under base directory. Parameter indicates whether to include Procedure Library entries or custom plugin procedures.
     */
    private File createProcedureStepFile(ProcSource source) throws IOException, DocumentException {

        // The ExpEnvironment folder must already exist; otherwise createTempFile throws an
        // IOException, which the constructor reports. The temporary file is removed when the JVM
        // exits, and each call makes a new one.
        File expEnvirFolder = new File(WELVITIXPreferences.getCACheUserPath(), "ExpEnvironment");
        File file = File.createTempFile("procedureSteps", ".xml", expEnvirFolder);
        file.deleteOnExit();

        if (source == ProcSource.PROCEDURE_LIBRARY) {

            File procLibFolder = new File(WELVITIXPreferences.getCAChePath(), "Procedure Library");
            File proceduresZIP = new File(procLibFolder, "Procedures.zip");

            // The library listing is the XML that ZipfileUtility collects from Procedures.zip,
            // wrapped in a procedures root so it parses as one document. The finally block closes
            // the writer even if collecting fails.
            PrintWriter pw = new PrintWriter(file);

            try {
                pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                pw.println();
                pw.println("<procedures>");
                ZipfileUtility.collectProcedureXML(proceduresZIP, pw);
                pw.println("</procedures>");
            } finally {
                pw.close();
            }

        } else {
            //create document
            Document doc = DocumentHelper.createDocument();
            //create root element
            Element root = DocumentHelper.createElement("procedures");
            //get list of plugin procedures
            List<Element> pluginProcedures = m_procLibrary.getProceduresByBasePath(true);

            //iterate through each procedure element
            for (Element procElem : pluginProcedures) {
                // For each plugin procedure, the descriptor is expected at basePath/<folder
                // name>.xml; for example, ".../Foo" is read from ".../Foo/Foo.xml". A missing file
                // is logged and skipped, and basePath is copied onto the parsed root so later
                // steps can locate the procedure's files.
                String basePath = procElem.attribute("basePath").getText();
                //get procedure folder from base path attribute
                File procFolder = new File(basePath);
                //procedure xml file located in procedure folder w/the same name
                File procXML = new File(procFolder, procFolder.getName() + ".xml");

                if (!procXML.exists()) {
                    logger.warn("Cannot locate xml file for the following basePath: " + basePath);
                } else {
                    //parse procedure file
                    Document procDetailsDoc = Util.parse(procXML.toURI().toURL());
                    Element procDetailsElem = procDetailsDoc.getRootElement();
                    //append basePath
                    procDetailsElem.addAttribute("basePath", basePath);
                    //add procedure to root
                    root.add(procDetailsElem);
                }
            }

            //set root element
            doc.setRootElement(root);
            //write to file
            Util.write(doc, file);
        }

        // The caller parses this file right away with makeProcedureStepMetaData, passing the same
        // source value.
        return file;
    }

    /**
     * Assemble procedure steps into categorized bins.
     */
    private void makeProcedureStepMetaData(File procedureStepFile, ProcSource source) throws DocumentException, IOException {

        // For each procedure element, it records an IndexElement and maps every step to it. Only
        // steps of available engines are added to m_engineSteps. A parse failure for one procedure
        // is reported and ends processing of the rest of this file, but steps already stored stay
        // in the maps.
        Document doc = null;
        doc = ProcedureLibrary.parse(procedureStepFile.toURI().toURL());

        Element root = doc.getRootElement();
        List procedures = root.elements("procedure");
        Iterator procedureIt = procedures.iterator();

        while (procedureIt.hasNext()) {
            Element procedureElement = (Element) procedureIt.next();
            // The id attribute is required here; basePath is optional and is only present in the
            // plugin listing.
            IndexElement procedure = new IndexElement(procedureElement.attribute("id").getText());
            procedure.setSource(source.source);
            String basePath = procedureElement.attributeValue("basePath");

            if (basePath != null) {
                procedure.setBasePath(basePath);
            }

            try {

                ProcedureData procedureData = Procedures.parseProcedureStepMetaData(procedureElement);
                Vector<ProcedureStep> stepVec = new Vector<>();
                ProcedureStep[] steps = procedureData.getSteps();

                for (int i = 0; i < steps.length; i++) {
                    stepVec.add(steps[i]);
                    String engine = steps[i].getEngineName();

                    // An engine's vector keeps steps in the order they are met across procedures,
                    // and identical steps from different procedures each get an entry.
                    if (m_procLibrary.getAvailableEngines().keySet().contains(engine)) {//if engine is available,...
                        Vector<ProcedureStep> vec = m_engineSteps.get(engine); //get vector for engine

                        if (vec == null) {//if newly-encountered engine,...
                            vec = new Vector<>(30);//create vector to store all steps for engine
                            m_engineSteps.put(engine, vec);//store association of engine with cumulative steps vector
                        }
                        vec.add(steps[i]);//add current procedure step to cumulative vector for engine
                    }

                    m_step2Procedure.put(steps[i], procedure);//associate current step with procedure
                }

            } catch (DocumentException de) {
                String message = "Could not parse procedure step file";
                new AWTExceptionHandler().handle(this, de, message);
                return;
            } catch (IOException ioe) {
                String message = "Could not parse procedure step file";
                new AWTExceptionHandler().handle(this, ioe, message);
                return;
            }

        }//while (procedureIt.hasNext())

    }

    /**
     * Creates the step-editing, OK and Cancel buttons, and the category and property combos. Add
     * starts disabled, and enableButtons later drives Remove, Up, Down and Edit from the selection
     * in the procedure step list.
     */
    private void makeButtons() {

        m_edit = new JButton(ResourceManager.getResource("BUTTON_EDIT"));
        m_edit.setToolTipText(ResourceManager.getResource("EDIT_STEPSETTINGS_TOOLTIP"));
        m_edit.addActionListener(new ActionListener() {

            // Edits the settings file of the step selected in the procedure step list, a file
            // already copied into m_newDir. The license check only reports a problem, and the edit
            // goes ahead either way; the engine plugin receives the absolute path and this dialog
            // as its parent.
            public void actionPerformed(ActionEvent e) {

                ProcedureStep selectedProcedureStep = (ProcedureStep) m_procedureStepList.getSelectedValue();
                String engineName = selectedProcedureStep.getEngineName();
                String settingsName = getSettingsName(selectedProcedureStep, engineName);
                isIFCheckout(engineName);

                if (settingsName == null) {//if could not find settings file within procedure step, defensive measure
                    JOptionPane.showMessageDialog(EditProcedureDialog.this, "Edit step", "Broken procedure or broken code", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // The settings file is resolved inside the working folder, not in the step's
                // source procedure, so the edit changes only this procedure's copy.
                File settingsFile = new File(m_newDir + Util.FILE_SEPARATOR + settingsName); //get absolute path
                IComputeEngine ice = PluginManager.getInstance().getEngine(engineName);

                if (ice != null) {//if plugin is available,...
                    ice.editSettings(settingsFile.getAbsolutePath(), EditProcedureDialog.this); //edit settings for specified compute engine/plugin
                } else {
                    m_log.error("Unavailable plugin " + engineName + ", it shouldn't have happened because procedures with unavailable plugins are not to be displayed");
                }

            }

            /**
             * Return identifier of settings file embedded in procedure step.
             */
            private String getSettingsName(ProcedureStep step, String engineName) {

                // Collects the step's files typed as SETTINGS. If there is exactly one, it is
                // returned. With several, the last one in set iteration order whose name starts
                // with the engine name, ignoring case, is returned; for example, engine "Alpha"
                // with "alpha_opt.dat" and "beta.dat" gives "alpha_opt.dat". If none match, null
                // is returned.
                Set<String> files = step.getFiles();
                List<String> settings = new ArrayList<String>();

                for (String file : files) {
                    if (step.getFileType(file) == IComputeEngine.TransferrableFiles.SETTINGS) {
                        settings.add(file);
                    }
                }

                String selectedSettings = null;

                if (settings.size() == 1) {
                    selectedSettings = settings.get(0);
                } else if (settings.size() > 0) {
                    for (String setting : settings) {
                        if (setting.toLowerCase().startsWith(engineName.toLowerCase())) {
                            selectedSettings = setting;
                        }
                    }
                }

                return selectedSettings;
            }//private String getSettingsName(ProcedureStep step, String engineName) {
        });

        m_add = new JButton(ResourceManager.getResource("ADD_BUTTON"));
        m_add.setToolTipText(ResourceManager.getResource("ADD_STEP_TOOLTIP"));
        m_add.setEnabled(false);
        m_add.addActionListener(new ActionListener() {

            // Appends the step selected in the available-steps list. First it copies the source
            // procedure's files into the working folder: the whole plugin folder for plugin steps,
            // or the archive entry "Procedures/<id>" for library steps. Files from different steps
            // share one folder, so a file with a name already present is overwritten.
            public void actionPerformed(ActionEvent e) {
                ProcedureStep step = (ProcedureStep) m_stepList.getSelectedValue();
                String engineName = step.getEngineName();
                String settingsName = getSettingsName(step, engineName);
                isIFCheckout(engineName);

                // The map holds every parsed step, so a null here means the selected object was
                // not one of the parsed steps.
                IndexElement procedure = m_step2Procedure.get(step);

                if (procedure == null) {
                    JOptionPane.showMessageDialog(EditProcedureDialog.this, "Add step", "procedure is null", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                if (settingsName == null) {//if could not find settings file within procedure step
                    JOptionPane.showMessageDialog(EditProcedureDialog.this, "Add step", "Broken procedure or broken code", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                try {
                    String source = procedure.getSource();

                    if (source != null && source.equals(ProcSource.PLUGIN.source)) {

                        File baseDir = new File(procedure.getBasePath()); //directory containing all the procedure files

                        // If the plugin folder is missing, nothing is copied but the step is still
                        // appended.
                        if (baseDir.exists()) {

                            File[] files = baseDir.listFiles();

                            for (int i = 0; i < files.length; i++) {
                                FileUtils.copyFileToDirectory(files[i], m_newDir);
                            }
                        }

                    } else {

                        if (!m_newDir.exists()) { //if copied procedure does not yet exist then create directory
                            m_newDir.mkdirs();
                        }

                        // Library steps are extracted from the archive by the source procedure's
                        // id, and m_newDir is created first because a brand-new procedure has no
                        // folder yet.
                        Util.extractProcedureFilesToDirectory("Procedures" + Util.FILE_SEPARATOR + procedure.getId(), m_newDir.getPath()); //copy files from procedure to directory
                    }
                } catch (IOException ex) {
                    // A failed copy is printed, and the step is not added to the list.
                    ex.printStackTrace();
                    return;
                }

                // Adding to the model also fires the list data listener from loadDialog, which
                // refreshes the buttons again.
                m_procedureStepModel.addElement(step);
                enableButtons();

            }

            // Uses the same selection rule as the Edit button's helper: one settings file, or else
            // the last one in set order whose name starts with the engine name, ignoring case, or
            // otherwise null.
            private String getSettingsName(ProcedureStep step, String engineName) {
                Set<String> files = step.getFiles();
                List<String> settings = new ArrayList<String>();

                for (String file : files) {
                    if (step.getFileType(file) == IComputeEngine.TransferrableFiles.SETTINGS) {
                        settings.add(file);
                    }
                }

                String selectedSettings = null;

                if (settings.size() == 1) {
                    selectedSettings = settings.get(0);
                } else if (settings.size() > 0) {
                    for (String setting : settings) {
                        if (setting.toLowerCase().startsWith(engineName.toLowerCase())) {
                            selectedSettings = setting;
                        }
                    }
                }

                return selectedSettings;
            }//private String getSettingsName(ProcedureStep step, String engineName) {
        });

        m_remove = new JButton(ResourceManager.getResource("REMOVE"));
        m_remove.setToolTipText(ResourceManager.getResource("REMOVE_STEP_TOOLTIP"));
        m_remove.addActionListener(new ActionListener() {

            // Deletes from the working folder each file the selected step lists, then the copied
            // descriptor "<source id>.xml" of the step's source procedure, then removes the step
            // from the list. A failed delete is logged and shown, but the step is still removed.
            public void actionPerformed(ActionEvent e) {
                ProcedureStep step = (ProcedureStep) m_procedureStepList.getSelectedValue();
                System.gc(); //collect garbage before deleting procedure files

                if (step == null) {
                    return;
                }

                Set<String> files = step.getFiles();
                Iterator<String> it = files.iterator();

                while (it.hasNext()) {
                    String fileName = it.next();
                    File file = new File(m_newDir.getPath() + Util.FILE_SEPARATOR + fileName);

                    if (file.exists()) {
                        try {
                            FileUtils.forceDelete(file);
                        } catch (Exception e1) {
                            m_log.error("Caught an exception trying to delete: " + fileName, e1);
                            JOptionPane.showMessageDialog(EditProcedureDialog.this, ResourceManager.getResource("DEL_FILE_FAIL"));
                        }
                    }
                }

                // The copied source descriptor is named by the source procedure's id, which
                // differs from m_procedureFile, so this does not remove the procedure's own
                // descriptor unless the two names match.
                IndexElement procedure = m_step2Procedure.get(step);

                if (procedure != null) {

                    File procedureFile = new File(m_newDir.getPath() + Util.FILE_SEPARATOR + procedure.getId() + ".xml");

                    if (procedureFile.exists()) {
                        try {
                            FileUtils.forceDelete(procedureFile);
                        } catch (Exception e1) {
                            m_log.error("Caught an exception trying to delete: " + procedureFile, e1);
                            JOptionPane.showMessageDialog(EditProcedureDialog.this, ResourceManager.getResource("DEL_FILE_FAIL"));
                        }
                    }
                }

                // The index is read after the deletes; the selection is unchanged because nothing
                // above touches the list.
                int index = m_procedureStepList.getSelectedIndex();
                m_procedureStepModel.remove(index);

                enableButtons();
            }
        });

        m_moveUp = new JButton(ResourceManager.getResource("BUTTON_MOVEUP"));
        m_moveUp.setToolTipText(ResourceManager.getResource("MOVEUP_TOOLTIP"));
        m_moveUp.addActionListener(new ActionListener() {

            // Swaps the selected step with the one above it and moves the selection with it. For
            // example, with index 2, items 1 and 2 swap and index 1 becomes selected. An index of
            // 0 or -1 does nothing.
            public void actionPerformed(ActionEvent e) {
                ProcedureStep selectedProcedureStep = (ProcedureStep) m_procedureStepList.getSelectedValue();
                int index = m_procedureStepList.getSelectedIndex();

                if (index >= 1) {

                    ProcedureStep tmpStep = (ProcedureStep) m_procedureStepModel.get(index - 1);
                    m_procedureStepModel.set(index - 1, selectedProcedureStep);
                    m_procedureStepModel.set(index, tmpStep);

                    m_procedureStepList.setSelectedIndex(index - 1);
                    enableButtons();
                }
            }
        });

        m_moveDown = new JButton(ResourceManager.getResource("BUTTON_MOVEDOWN"));
        m_moveDown.setToolTipText(ResourceManager.getResource("MOVEDOWN_TOOLTIP"));
        m_moveDown.addActionListener(new ActionListener() {

            // Swaps the selected step with the one below it and moves the selection with it.
            // enableButtons disables this button on the last row, so index + 1 stays inside the
            // list when the button is pressed.
            public void actionPerformed(ActionEvent e) {

                ProcedureStep selectedProcedureStep = (ProcedureStep) m_procedureStepList.getSelectedValue();
                int index = m_procedureStepList.getSelectedIndex();

                if (index < m_procedureStepModel.size() && index >= 0) {

                    ProcedureStep tmpStep = (ProcedureStep) m_procedureStepModel.get(index + 1);
                    m_procedureStepModel.set(index + 1, selectedProcedureStep);
                    m_procedureStepModel.set(index, tmpStep);

                    m_procedureStepList.setSelectedIndex(index + 1);
                    enableButtons();
                }
            }
        });

        m_okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
        m_okButton.addActionListener(new ActionListener() {

            // Writes the step list first and stops, with the dialog still open, if that fails.
            // With steps, it records the index entry and deletes every other XML file in the
            // working folder. With no steps, it deletes the descriptor, the folder and the index
            // file. In every non-failing case, it then disposes.
            public void actionPerformed(ActionEvent e) {

                m_updateFailed = false;
                updateProcedure(); //write procedure entries to file

                if (m_updateFailed) {
                    return;
                }

                // The XML files removed here are the source descriptors that Add copied in; only
                // m_procedureFile is kept, compared by path while ignoring case.
                if (m_procedureStepModel.size() > 0) {
                    createIndexEntry();
                    String fileName = "";

                    try {

                        if (m_newDir.exists()) {
                            System.gc(); //collect garbage

                            // Deletion stops at the first failure, and the path of the file being
                            // deleted is shown.
                            File[] files = Procedures.getFiles(m_newDir, "xml");

                            for (int i = 0; i < files.length; i++) {
                                File file = files[i];

                                if (!file.getPath().equalsIgnoreCase(m_procedureFile.getPath())) {

                                    fileName = file.getPath();
                                    File f = new File(file.getPath());
                                    FileUtils.forceDelete(f);
                                }
                            }
                        }
                    } catch (Exception e1) {
                        m_log.error("Caught an exception trying to delete unneeded files", e1);
                        JOptionPane.showMessageDialog(EditProcedureDialog.this, ResourceManager.getResource("DEL_FILE_FAIL") + ": " + fileName);
                    }

                } else {
                    String indexSuffix = Util.getIndexSuffix(m_subSystem);
                    File basePath = new File(WELVITIXPreferences.getCACheUserPath() + Util.FILE_SEPARATOR + "ExpEnvironment");
                    File procPath = new File(basePath.getPath() + Util.FILE_SEPARATOR + "Procedures");
                    // These paths are built from the working folder, which may carry a suffix.
                    File newDir = new File(m_newDir.getPath());
                    // Mirrors the target name built in createIndexEntry, which is the working
                    // folder's name plus the subsystem's index suffix.
                    File indexFile = new File(procPath + Util.FILE_SEPARATOR + m_newDir.getName() + indexSuffix);
                    File newFile = new File(m_procedureFile.getPath());

                    System.gc();

                    try {

                        if (newFile.exists()) {
                            FileUtils.forceDelete(newFile);
                        }
                    } catch (Exception e2) {
                        m_log.error("Caught an exception trying to delete unneeded files", e2);
                        JOptionPane.showMessageDialog(EditProcedureDialog.this, ResourceManager.getResource("DEL_FILE_FAIL") + ": " + newFile);
                    }

                    try {

                        if (newDir.exists()) {
                            FileUtils.forceDelete(newDir);
                        }
                    } catch (Exception e2) {
                        m_log.error("Caught an exception trying to delete unneeded files", e2);
                        JOptionPane.showMessageDialog(EditProcedureDialog.this, ResourceManager.getResource("DEL_FILE_FAIL") + ": " + newDir);
                    }

                    try {

                        if (indexFile.exists()) {
                            FileUtils.forceDelete(indexFile);
                        }
                    } catch (Exception e2) {
                        m_log.error("Caught an exception trying to delete unneeded files", e2);
                        JOptionPane.showMessageDialog(EditProcedureDialog.this, ResourceManager.getResource("DEL_FILE_FAIL") + ": " + indexFile);
                    }

                    // A brand-new procedure also has both flags false, so this branch runs for it
                    // too.
                    if (!m_createNewFromExisting && !m_createNewFromProcedureLibrary) {//if not creating a procedure from existing or library
                        if (m_procLibrary != null) {
                            m_procLibrary.deleteSelectedProcedure();
                        }
                    }
                }

                // Reached on both the saving path and the empty-list path; only a failed write
                // returns before it.
                dispose();
            }
        });

        m_cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        m_cancel.addActionListener(new ActionListener() {

            // Marks the dialog cancelled. It deletes the working folder only when no global index
            // entry refers to it and the dialog was copying from the library or creating a new
            // procedure. Editing an existing user procedure therefore keeps its folder, including
            // files that Add copied in during this session.
            public void actionPerformed(ActionEvent e) {

                dialogCancelled = true;

                if (!checkForReferences()) {

                    if (m_newDir.exists() && (m_createNewFromProcedureLibrary || m_createNew)) { //cancel was hit, delete directory
                        File dir = new File(m_newDir.getPath());

                        System.gc(); //collect garbage

                        try {
                            FileUtils.forceDelete(dir);
                        } catch (Exception e1) {
                            m_log.error("Caught an exception trying to delete directory: " + dir, e1);
                            JOptionPane.showMessageDialog(EditProcedureDialog.this, ResourceManager.getResource("DEL_FILE_FAIL"));
                        }
                    }
                }

                dispose();
            }
        });

        //Make category, property combo boxes
        Vector<String> categories = new Vector<String>(m_categoryPropertyTable.keySet());
        // categories.get(0) requires the index to hold at least one category. Keys come in HashMap
        // order, so which category shows first is not fixed. The property list is copied because a
        // JComboBox built on a Vector uses that vector as its model, and removeAllItems would
        // otherwise empty the table's own list.
        Vector<String> properties = new Vector<String>(m_categoryPropertyTable.get(categories.get(0)));

        m_categoryCombo = new JComboBox<String>(categories);
        m_categoryCombo.addActionListener(new ActionListener() {
            // Stores the chosen category and refills the property combo with that category's
            // names. removeAllItems fires the property listener with null, which it ignores. The
            // first addItem selects that item, so the descriptor's property becomes the first
            // property of the new category.
            public void actionPerformed(ActionEvent e) {
                String category = (String) m_categoryCombo.getSelectedItem();
                if (category != null) {
                    m_procedureDesc.setCategoryName(category); //set new category name
                    Vector<String> properties = m_categoryPropertyTable.get(category); //get properties for category

                    if (properties != null) {
                        m_propertyCombo.removeAllItems();

                        for (String item : properties) {
                            m_propertyCombo.addItem(item);
                        }
                    }
                }
            }
        });

        m_propertyCombo = new JComboBox<String>(properties);
        m_propertyCombo.addActionListener(new ActionListener() {

            // Records the chosen property in the descriptor; the null selection that occurs while
            // the list is cleared is skipped.
            public void actionPerformed(ActionEvent e) {
                String property = (String) m_propertyCombo.getSelectedItem();
                if (property != null) {
                    m_procedureDesc.setPropertyName(property); //set new property name
                }
            }
        });

    }

    /**
     * Update procedure file with new step list
     */
    private void updateProcedure() {

        try {

            //first set properties in Procedure Descriptor
            m_procedureDesc.setCategoryName((String) m_categoryCombo.getSelectedItem()); //set new category name
            // Reading both combos here makes the saved descriptor match what is shown, even if a
            // listener set a different value earlier.
            m_procedureDesc.setPropertyName((String) m_propertyCombo.getSelectedItem()); //set new property name

            // Steps and engine names are taken in list order, one engine per step, with duplicates
            // kept. The engine names become the descriptor's licensed products.
            ProcedureStep[] steps = new ProcedureStep[m_procedureStepModel.size()];
            String[] engines = new String[m_procedureStepModel.size()];

            for (int i = 0; i < m_procedureStepModel.size(); i++) {
                steps[i] = ((ProcedureStep) m_procedureStepModel.get(i));
                engines[i] = steps[i].getEngineName();
            }
            ProcedureData procedure = new ProcedureData(steps, m_procedureDesc.getId());

            //update the name and description
            m_oldName = m_procedureDesc.getName();
            // The previous name is saved just above before the field's text replaces it, because
            // updateGlobalIndex needs it to find the entry to replace.
            m_procedureDesc.setName(m_nameField.getText());
            m_procedureDesc.setDescription(m_procedureDescription.getText());
            m_procedureDesc.setLicensedProducts(engines);
            // The descriptor's name, description and products are updated before the write, so
            // they keep their new values even when the write throws.
            Procedures.writeProcedure(procedure, m_procedureFile);//write procedure entries to file

        } catch (Exception e) {

            // Failure is reported, and the OK handler stops before index and file updates.
            m_updateFailed = true;
            JOptionPane.showMessageDialog(this, "failed to save new procedure file " + m_procedureFile.getPath() + ": " + e.getMessage(), "Update Procedure", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * Initialize dialog and return true if initialization is successful.
     */
    public boolean init() {

        // Chooses and fills the working folder, renames its descriptor to match the folder, loads
        // the existing steps and builds the layout. It returns false if the user dismisses the
        // prompt, the rename fails, or the descriptor cannot be parsed; the caller should then not
        // show the dialog.
        File basePath = new File(WELVITIXPreferences.getCACheUserPath() + Util.FILE_SEPARATOR + "ExpEnvironment");
        File procPath = new File(basePath.getPath() + Util.FILE_SEPARATOR + "Procedures");

        // mkdir creates a single level, so the user cache path itself must already exist.
        if (!basePath.exists()) {
            basePath.mkdir();
            procPath.mkdir();

        } else if (!procPath.exists()) {
            procPath.mkdir();
        }

        File existingDir = null;
        String newId = null;

        // Default working folder: <procedures path>/<procedure id>.
        m_newDir = new File(procPath.getPath() + Util.FILE_SEPARATOR + m_procedureDesc.getId());

        if (m_procedureDesc.getBasePath() != null && m_procedureDesc.getBasePath().startsWith(procPath.getPath())) {
            userCreatedProc = true;
        }

        int counter = 1;

        // The prompt appears only for a user procedure whose folder exists and contains files.
        // Dismissing it makes init return false without changing anything.
        if (userCreatedProc && m_newDir.exists() && m_newDir.listFiles().length != 0) {

            Object[] possibleValues = {"Edit Existing Procedure", "Create New Procedure From This Procedure"};
            Object selectedValue = JOptionPane.showInputDialog(this, ResourceManager.getResource("PROCEDURE_EXISTS"),
                    "Input", JOptionPane.INFORMATION_MESSAGE, null,
                    possibleValues, possibleValues[0]);

            if (selectedValue == null) {
                return false;
            }

            // Editing works in place, in the descriptor's base path, or in Util.PROC_PATH/<id>
            // when no base path is set.
            if (selectedValue.equals("Edit Existing Procedure")) {

                m_createNewFromProcedureLibrary = false;
                String path = m_procedureDesc.getBasePath();

                if (StringUtils.isEmpty(path)) {
                    m_newDir = new File(Util.PROC_PATH + Util.FILE_SEPARATOR + m_procedureDesc.getId());
                } else {
                    m_newDir = new File(path);
                }

            } else {

                m_createNewFromProcedureLibrary = false;
                m_createNewFromExisting = true;
                existingDir = m_newDir;

                // The folder is known to exist here, so the loop runs at least once and newId is
                // set. For example, with id "X" and "X_1" taken, the result is folder "X_2" and
                // newId "X_2".
                while (m_newDir.exists()) {
                    newId = m_procedureDesc.getId() + "_" + counter;
                    m_newDir = new File(Util.PROC_PATH + Util.FILE_SEPARATOR + m_procedureDesc.getId() + "_" + counter);
                    counter++;
                }
            }

            if (!m_newDir.exists()) {
                m_newDir.mkdir();
            }

            // The whole existing folder is copied into the numbered one; a copy failure is only
            // printed, and init continues.
            if (m_createNewFromExisting) {

                try {

                    File baseDir = existingDir; //directory containing all the procedure files

                    if (baseDir.exists()) {

                        File[] files = baseDir.listFiles();

                        for (int i = 0; i < files.length; i++) {
                            FileUtils.copyFileToDirectory(files[i], m_newDir);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Still true only when no user-procedure branch above changed it. If the first candidate
        // folder is free, the loop does not run and newId stays null, which is harmless because it
        // is only used for m_createNewFromExisting.
        if (m_createNewFromProcedureLibrary) {

            try {
                while (m_newDir.exists()) {
                    newId = m_procedureDesc.getId() + "_" + counter;
                    m_newDir = new File(Util.PROC_PATH + Util.FILE_SEPARATOR + m_procedureDesc.getId() + "_" + counter);
                    counter++;
                }

                if (!m_newDir.exists()) {
                    m_newDir.mkdir();
                }

                String source = m_procedureDesc.getSource();

                // Plugin procedures are copied from their folder on disk; other procedures are
                // extracted from the library archive by id.
                if (source != null && source.equals("plugin")) {

                    File baseDir = new File(m_procedureDesc.getBasePath()); //directory containing all the procedure files

                    if (baseDir.exists()) {

                        File[] files = baseDir.listFiles();

                        for (int i = 0; i < files.length; i++) {
                            FileUtils.copyFileToDirectory(files[i], m_newDir);
                        }
                    }

                } else {
                    Util.extractProcedureFilesToDirectory("Procedures" + Util.FILE_SEPARATOR + m_procedureDesc.getId(), m_newDir.getPath()); //copy files from procedure to directory
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The copied descriptor is named by the source id, while the procedure's own descriptor
        // must be named after its folder. For example, "X_2/X.xml" becomes "X_2/X_2.xml". If the
        // old file is absent, as for a new procedure, no rename is attempted.
        File oldPath = new File(m_newDir.getPath() + Util.FILE_SEPARATOR + m_procedureDesc.getId() + ".xml");
        File newPath = new File(m_newDir.getPath() + Util.FILE_SEPARATOR + m_newDir.getName() + ".xml");

        if (oldPath.exists() && !oldPath.renameTo(newPath)) { //get descriptor file from directory and rename file
            String message = ResourceManager.getResource("PROC_ITEM_RENAME_FAILED") + " " + m_procedureDesc.getId() + ".xml";
            String title = (m_createNew) ? ResourceManager.getResource("CREATE_PROCEDURE") : ResourceManager.getResource("EDIT_PROCEDURE");
            JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        Vector<ProcedureStep> stepVec = new Vector<ProcedureStep>();

        try {

            m_procedureFile = newPath;
            // A new procedure starts with an empty step list and has no descriptor to parse yet.
            if (!m_createNew) {

                ProcedureData procedure = Procedures.parseProcedure(newPath);
                ProcedureStep[] steps = procedure.getSteps();

                for (int i = 0; i < steps.length; i++) {
                    stepVec.add(steps[i]);
                }
            }

        } catch (IOException ioe) {
            String message = "Could not parse descriptor file " + oldPath.getPath() + ": " +
                    ioe.getMessage();
            new AWTExceptionHandler().handle(this, ioe, message);
            return false;
        }//catch
        // The property is read first because selecting the category below refills the property
        // combo and overwrites the descriptor's property with that category's first entry. The
        // category must be selected before the property so that the combo holds the right list.
        String property = m_procedureDesc.getPropertyName();
        m_categoryCombo.setSelectedItem(m_procedureDesc.getCategoryName());
        m_propertyCombo.setSelectedItem(property);

        loadDialog(stepVec);

        pack();

        // The id change is applied after loadDialog, and createIndexEntry later sets it from the
        // folder name again, which equals newId.
        if (m_createNewFromExisting) {
            m_procedureDesc.setId(newId);
        }

        return true;
    }

    /**
     * Builds the engine list and the available-steps list, both sorted through SortedListModel.
     * Selecting an engine refills the steps list with that engine's steps and selects the first
     * one; selecting a step enables Add. The first engine is selected at the end, which triggers
     * this chain once.
     */
    private void makeEngineAndStepPanes() {

        m_enginePane = null;
        m_stepPane = null;

        Vector<String> engines = new Vector<String>(m_engineSteps.keySet());

        m_engineList = new JList<String>(engines);
        m_engineList.setModel(new SortedListModel(m_engineList.getModel()));

        Vector<ProcedureStep> steps = new Vector<ProcedureStep>();

        m_stepList = new JList<ProcedureStep>(steps);
        m_stepList.setModel(new SortedListModel(m_stepList.getModel()));

        ToolTipManager.sharedInstance().registerComponent(m_engineList);
        m_enginePane = new JScrollPane(m_engineList);
        m_enginePane.setBorder(null);
        m_enginePane.setPreferredSize(new Dimension(200, 150));
        m_engineList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        m_engineList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {

                // Guards against selection events that arrive before the buttons exist; the
                // constructor creates the buttons first, so later events pass.
                if (m_add == null) {
                    return;
                }

                if (m_engineList.isSelectionEmpty()) {
                    m_add.setEnabled(false);
                    return;
                }

                String engine = (String) m_engineList.getSelectedValue();

                if (engine != null) {//if an engine has been selected,...
                    m_add.setEnabled(true);//activate step add button

                    Vector<ProcedureStep> newSteps = m_engineSteps.get(engine);

                    // The captured vector is refilled, and a fresh sorted model is then set,
                    // because changing the vector does not notify the list's current model.
                    steps.clear();
                    steps.addAll(newSteps);

                    JList temp = new JList<ProcedureStep>(steps);
                    m_stepList.setModel(new SortedListModel(temp.getModel()));

                    m_stepList.setSelectedIndex(0);
                }
            }
        });

        ToolTipManager.sharedInstance().registerComponent(m_stepList);
        m_stepPane = new JScrollPane(m_stepList);
        m_stepPane.setBorder(null);
        m_stepPane.setPreferredSize(new Dimension(200, 150));
        m_stepList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        m_stepList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {

                if (m_add == null) {
                    return;
                }

                if (m_stepList.isSelectionEmpty()) {
                    m_add.setEnabled(false);
                    return;
                }

                ProcedureStep step = (ProcedureStep) m_stepList.getSelectedValue(); //get step

                if (step != null) {
                    m_add.setEnabled(true);
                }
            }
        });

        if (m_engineList.getModel().getSize() > 0) {
            m_engineList.setSelectedIndex(0);
        }
    }

    /**
     * Puts a label styled like a table header at the top of the scroll pane; the temporary JTable
     * only supplies the header colours.
     */
    protected void setHeading(JScrollPane scrollPane, String value) {
        JTable table = new JTable();

        JLabel header = new JLabel("  " + value);
        header.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        header.setBackground(table.getTableHeader().getBackground());
        header.setForeground(table.getTableHeader().getForeground());

        scrollPane.setColumnHeaderView(header);

    }

    /**
     * Load dialog.
     *
     * @param procedureStepVec procedure steps that will be loaded into procedure
     */
    private void loadDialog(Vector<ProcedureStep> procedureStepVec) {

        // Fills the procedure step list and hooks selection and data listeners so the buttons
        // follow every change. It then sets the name field, points the descriptor's base path at
        // the working folder, and lays out the panels. The name rules depend on userCreatedProc
        // and m_createNewFromProcedureLibrary.
        m_procedureStepModel = new DefaultListModel<ProcedureStep>();

        for (ProcedureStep step : procedureStepVec) {
            m_procedureStepModel.addElement(step);
        }

        m_procedureStepList = new JList<ProcedureStep>(m_procedureStepModel);
        m_procedureStepList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With an empty list this selects nothing, so enableButtons leaves Remove, Edit, Up and
        // Down disabled.
        m_procedureStepList.setSelectedIndex(0);

        m_procedureStepList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                enableButtons();
            }
        });

        m_procedureStepList.getModel().addListDataListener(new ListDataListener() {

            public void contentsChanged(ListDataEvent e) {
                enableButtons();
            }

            public void intervalAdded(ListDataEvent e) {
                enableButtons();
            }

            public void intervalRemoved(ListDataEvent e) {
                enableButtons();
            }
        });

        JScrollPane listPane = new JScrollPane(m_procedureStepList);
        listPane.setPreferredSize(new Dimension(200, 150));

        Box labelListPane = Box.createHorizontalBox();
        labelListPane.add(new JLabel(ResourceManager.getResource("PROCEDURE_STEPS")));
        labelListPane.add(Box.createHorizontalGlue());
        GriddedPanel procedureStepsBox = new GriddedPanel();
        procedureStepsBox.addComponent(labelListPane, 1, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        procedureStepsBox.addComponent(listPane, 2, 1, 2, 3, GridBagConstraints.CENTER, GridBagConstraints.BOTH);

        Box labelStepPane = Box.createHorizontalBox();
        labelStepPane.add(new JLabel(ResourceManager.getResource("AVAILABLE_STEPS")));
        labelStepPane.add(Box.createHorizontalGlue());
        GriddedPanel availableStepsBox = new GriddedPanel();
        availableStepsBox.addComponent(labelStepPane, 1, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        availableStepsBox.addComponent(m_stepPane, 2, 1, 2, 3, GridBagConstraints.CENTER, GridBagConstraints.BOTH);

        Box labelEnginePane = Box.createHorizontalBox();
        labelEnginePane.add(new JLabel(ResourceManager.getResource("COMPUTE_ENGINES")));
        labelEnginePane.add(Box.createHorizontalGlue());
        GriddedPanel computeEnginesBox = new GriddedPanel();
        computeEnginesBox.addComponent(labelEnginePane, 1, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        computeEnginesBox.addComponent(m_enginePane, 2, 1, 2, 3, GridBagConstraints.CENTER, GridBagConstraints.BOTH);

        Box categories = Box.createHorizontalBox();
        categories.add(new JLabel(ResourceManager.getResource("PROCEDURE_CATEGORY")));
        categories.add(Box.createHorizontalStrut(5));
        categories.add(m_categoryCombo);

        Box properties = Box.createHorizontalBox();
        properties.add(new JLabel(ResourceManager.getResource("PROCEDURE_PROPERTY")));
        properties.add(Box.createHorizontalStrut(5));
        properties.add(m_propertyCombo);

        JPanel editButtonsBox = new JPanel(new GridLayout(2, 1, 10, 10));
        editButtonsBox.add(m_add);
        editButtonsBox.add(m_remove);

        Box name = Box.createHorizontalBox();
        name.add(new JLabel(ResourceManager.getResource("PROCEDURE_NAME")));
        name.add(Box.createHorizontalStrut(5));
        m_nameField = new JTextField();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMMyy");
        Date today = Calendar.getInstance().getTime();
        //add a name if this is a new procedure made from the procedure library list
        if (!userCreatedProc) {
            // For a library copy, the name becomes "<name>_<today>_1", and the counter is raised
            // while any procedure in the index has that name. For example, "Opt" with "_1" taken
            // becomes "Opt_<today>_2".
            if (m_createNewFromProcedureLibrary) {
                String newName = m_procedureDesc.getName() + "_" + simpleDateFormat.format(today) + "_1";
                int counter = 2;
                while (checkForProcName(newName)) {
                    newName = m_procedureDesc.getName() + "_" + simpleDateFormat.format(today) + "_" + counter;
                    counter++;
                }
                m_nameField.setText(newName);
            } else {
                // This branch keeps the last name found taken, or "_1" if none is taken. For
                // example, with "_1" and "_2" taken, the loop stops at "_3" and "_2" is used.
                String newName = m_procedureDesc.getName() + "_" + simpleDateFormat.format(today) + "_1";
                int counter = 2;
                String originalName = newName;
                while (checkForProcName(newName)) {
                    originalName = newName;
                    newName = m_procedureDesc.getName() + "_" + simpleDateFormat.format(today) + "_" + counter;
                    counter++;
                }
                m_nameField.setText(originalName);
            }
        } else {
            if (m_createNewFromProcedureLibrary) {
                //If the name ends with a date and a version number separated by underscores,
                //increment the version for today's date or restart it at 1 for an older date.

                String procName = m_procedureDesc.getName();
                // With at least three underscore-separated parts and a numeric last part, a name
                // dated today gets its number raised by one, for example "Opt_<today>_3" becomes
                // "Opt_<today>_4". An older date is replaced by today with number 1. A non-numeric
                // last part is logged and leaves the name unchanged.
                StringTokenizer tokens = new StringTokenizer(procName, "_");
                int tokenCount = tokens.countTokens();
                if (tokenCount >= 3) {
                    ArrayList<String> toks = new ArrayList<String>();
                    while (tokens.hasMoreTokens()) {
                        toks.add(tokens.nextToken());
                    }
                    String version = toks.get(tokenCount - 1);
                    String date = toks.get(tokenCount - 2);
                    try {
                        int vers = Integer.parseInt(version);
                        if (simpleDateFormat.format(today).equals(date)) {
                            int newVers = vers + 1;
                            // lastIndexOf finds the final "_<version>", so an earlier identical
                            // number in the name is left alone; any text after the version is
                            // kept.
                            int pos = procName.lastIndexOf("_" + version);
                            procName = procName.substring(0, pos) + "_" + newVers + procName.substring(pos + version.length() + 1);
                        } else {
                            procName = StringUtils.replace(procName, "_" + date + "_" + vers, "_" + simpleDateFormat.format(today) + "_1");
                        }
                    } catch (Exception e) {
                        m_log.info("Could not parse existing procedure label");
                    }
                    m_nameField.setText(procName);
                } else {
                    // Names with fewer than three parts simply get "_1" appended.
                    m_nameField.setText(m_procedureDesc.getName() + "_1");
                }
            } else {
                // Editing a user procedure in place keeps its current name.
                m_nameField.setText(m_procedureDesc.getName());
            }
        }

        // The saved descriptor, the index entry and checkForReferences all use this base path, so
        // it must match the working folder.
        m_procedureDesc.setBasePath(m_newDir.getPath());

        name.add(m_nameField);
        m_nameField.setCaretPosition(0);

        GriddedPanel desc = new GriddedPanel();
        m_procedureDescription = new JTextArea();
        m_procedureDescription.setLineWrap(true);
        m_procedureDescription.setWrapStyleWord(true);
        m_procedureDescription.setRows(5);

        JScrollPane jsp = new JScrollPane(m_procedureDescription);
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        desc.addComponent(jsp, 2, 1, 3, 2, GridBagConstraints.CENTER, GridBagConstraints.BOTH);

        m_procedureDescription.setText(m_procedureDesc.getDescription());
        m_procedureDescription.setCaretPosition(0);

        Box descLabel = Box.createHorizontalBox();
        descLabel.add(new JLabel(ResourceManager.getResource("PROCEDURE_DESCRIPTION")));
        descLabel.add(Box.createHorizontalGlue());
        desc.addComponent(descLabel, 1, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);

        GriddedPanel editProcedureBox = new GriddedPanel();
        Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        if (m_createNew) {
            border = BorderFactory.createTitledBorder(border, ResourceManager.getResource("CREATE_PROCEDURE"));
        } else {
            border = BorderFactory.createTitledBorder(border, ResourceManager.getResource("EDIT_PROCEDURE"));
        }
        editProcedureBox.setBorder(border);

        editProcedureBox.addComponent(categories, 1, 1, 2, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);
        editProcedureBox.addComponent(properties, 2, 1, 2, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);
        editProcedureBox.addComponent(name, 3, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        editProcedureBox.addComponent(desc, 4, 1, 2, 3, GridBagConstraints.WEST, GridBagConstraints.BOTH);

        // The empty label fills the lower-left cell, so Move Down sits under Move Up in the right
        // column.
        JPanel editStepsPanel = new JPanel(new GridLayout(2, 2, 5, 5)); //(rows, cols, hgap, vgap)
        editStepsPanel.add(m_edit);
        editStepsPanel.add(m_moveUp);
        editStepsPanel.add(new JLabel());
        editStepsPanel.add(m_moveDown);

        //Panel for buttons (OK and Cancel)
        JPanel okCancelBox = new JPanel(new GridLayout(1, 2, 5, 5)); //(rows, cols, hgap, vgap)
        okCancelBox.add(m_okButton);
        okCancelBox.add(m_cancel);

        GriddedPanel content = new GriddedPanel();
        content.setBorder(new EmptyBorder(new Insets(7, 7, 7, 7)));
        content.addComponent(computeEnginesBox, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
        content.addComponent(availableStepsBox, 1, 2, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
        content.addComponent(editButtonsBox, 1, 3, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE);
        content.addComponent(procedureStepsBox, 1, 4, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
        content.addComponent(editProcedureBox, 2, 1, 2, 2, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL);
        content.addComponent(editStepsPanel, 2, 4, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE);
        content.addComponent(okCancelBox, 3, 4, 1, 1, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE);
        getContentPane().add(content, BorderLayout.CENTER);

        // Sets the initial button state to match the initial selection.
        enableButtons();
    }

    /**
     * Returns true when any procedure in the global index has the working folder as its base path,
     * matched exactly as a string. A procedure being created from scratch always returns false.
     */
    private boolean checkForReferences() {

        if (m_createNew) { //procedure is being created from scratch
            return false;
        }

        String xpath = "//procedure[@basePath=" + "\"" + m_newDir.getPath() + "\"" + "]";
        List dependents = m_globalIndex.selectNodes(xpath);

        if (dependents != null && dependents.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns true when any procedure in the global index already uses the exact given name;
     * loadDialog uses it to pick a free name.
     */
    private boolean checkForProcName(String name) {

        String xpath = "//procedure[@name=" + "\"" + name + "\"" + "]";
        List dependents = m_globalIndex.selectNodes(xpath);

        if (dependents != null && dependents.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a PropertyIndex document holding a copy of the category, a copy of the property and
     * the procedure element, writes it to the per-procedure index file, and then adds the
     * procedure to the library's index. The category is matched by name, and the property by name
     * anywhere in the index.
     */
    private void createIndexEntry() {

        Element catCopy = null;
        Element propCopy = null;

        // The id is set from the working folder's name; substringBefore returns the whole name
        // when ".xml" is absent.
        m_procedureDesc.setId(StringUtils.substringBefore(m_newDir.getName(), ".xml"));
        Element proc = m_procedureDesc.toElement();
        // For example, ".../Procedures/X_2" gives the file "X_2" plus the index suffix under
        // Util.PROC_PATH.
        File target = new File(Util.PROC_PATH + Util.FILE_SEPARATOR + StringUtils.substringAfterLast(m_newDir.getPath(), Util.FILE_SEPARATOR) + m_indexSuffix);
        String xpath = "//category[@name=" + "\"" + m_procedureDesc.getCategoryName() + "\"" + "]";
        Element catElem = (Element) m_globalIndex.selectSingleNode(xpath);

        if (catElem != null) {
            catCopy = catElem.createCopy();
            xpath = "//property[@name=" + "\"" + m_procedureDesc.getPropertyName() + "\"" + "]";
            Element propElem = (Element) m_globalIndex.selectSingleNode(xpath);

            if (propElem != null) {
                propCopy = propElem.createCopy();
            }
        }

        // The copies keep their attributes but lose their child elements, so the written file
        // holds only this procedure under its category and property.
        Element category = detachChildren(catCopy);
        Element property = detachChildren(propCopy);
        Document doc = DocumentHelper.createDocument();
        Element root = DocumentHelper.createElement("PropertyIndex");

        property.add(proc);
        category.add(property);
        root.add(category);
        doc.setRootElement(root);

        // A write failure is only printed; the global index is still updated below.
        try {
            Util.write(doc, target);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The document is written before this call because updateGlobalIndex detaches the
        // procedure element from it.
        updateGlobalIndex(doc);

        if (m_procLibrary != null) {
            m_procLibrary.setCurrentProcedure(category.attributeValue("name"), property.attributeValue("name"), proc.attributeValue("name"));
        }

    }

    /**
     * Update master index with user-generated procedure.
     */
    private void updateGlobalIndex(Document doc) {

        // Removes the procedure element from the written document so it can be added to the
        // library's index, since a dom4j element can have only one parent. Any exception here is
        // logged and not shown.
        try {

            Element prop = doc.getRootElement().element("category").element("property");
            Element proc = prop.element("procedure");
            proc.detach();
            // When editing, the entry with the previous name is replaced. For a copy, null adds a
            // new entry.
            String replaceProcName = (!m_createNewFromProcedureLibrary && !m_createNewFromExisting) ? m_oldName : null;
            // When editing, the entry under the previous name is replaced; a brand-new procedure
            // also has both flags false, so it passes its generated starting name.
            m_procLibrary.addProcedure(proc, replaceProcName);

        } catch (Exception e) {
            m_log.error("caught an exception whilst trying to update global index with new procedure: ", e);
        }
    }

    /**
     * Detaches every child element except those named "m_procedureDescription", leaving attributes
     * in place. It returns the same element it was given.
     */
    private Element detachChildren(Element elem) {

        List children = elem.elements();

        for (int i = 0; i < children.size(); i++) {

            Element element = (Element) children.get(i);

            if (!element.getName().equals("m_procedureDescription")) {
                element.detach();
            }
        }

        return elem;
    }

    /**
     * Enable or disable buttons when procedure steps are manipulated.
     */
    private void enableButtons() {

        // Remove and Edit need a selection, Up needs a row above, and Down needs a row below. For
        // example, with three steps and index 2 selected, Down is disabled.
        int selectedIndex = m_procedureStepList.getSelectedIndex();
        m_remove.setEnabled(selectedIndex >= 0);
        m_moveUp.setEnabled(selectedIndex > 0);
        m_moveDown.setEnabled(selectedIndex >= 0 && selectedIndex < m_procedureStepList.getModel().getSize() - 1);
        m_edit.setEnabled(selectedIndex >= 0);
    }

    /**
     * Check if the requested plugin interface has a currently-available license.
     *
     * @param engine a compute engine such as ADF
     */
    private void isIFCheckout(String engine) {

        // Engines in the first list need no check. The other known names map to a license feature,
        // and any unknown name leaves the feature null; PluginLicense.getInstance is still called
        // in both cases. Two names in the mapping are compared case-sensitively.
        License license = null;
        String errMessage = null;
        License.Feature interfaceName = null;

        try {

            //Validate interface and check license
            if ((engine.equalsIgnoreCase("Dynamics")) || (engine.equalsIgnoreCase("EHT")) || (engine.equalsIgnoreCase("GAMESS")) || (engine.equalsIgnoreCase("Gaussian")) || (engine.equalsIgnoreCase("Mechanics")) || (engine.equalsIgnoreCase("DGauss")) || (engine.equalsIgnoreCase("Tabulator")) || (engine.equalsIgnoreCase("ZINDO")) || (engine.equalsIgnoreCase("LocalSCF")) || (engine.equalsIgnoreCase("AutoDock")) || (engine.equalsIgnoreCase("FastDock"))) {
                ; //Valid compute engines that don't require license
            } else {
                if ((engine.equals("ADF")) || (engine.equalsIgnoreCase("ADFBAND"))) {
                    interfaceName = License.Feature.ADF_IF;
                } else if (engine.equalsIgnoreCase(KnownEngines.CONFLEX.getName())) {
                    interfaceName = License.Feature.CONFLEX_IF;
                } else if (engine.equalsIgnoreCase(KnownEngines.CONFLEX6.getName())) {
                    interfaceName = License.Feature.CONFLEX6_IF;
                } else if (engine.equalsIgnoreCase("MD-ME")) {
                    interfaceName = License.Feature.MD_IF;
                } else if ((engine.equalsIgnoreCase("MO-G")) || (engine.equalsIgnoreCase("MO-S")) || (engine.equalsIgnoreCase(KnownEngines.MOPAC.getName()))) {
                    interfaceName = License.Feature.MO_IF;
                } else if (engine.equals("Phase")) {
                    interfaceName = License.Feature.PHASE_IF;
                } else if (engine.equalsIgnoreCase(KnownEngines.NIEDOIDA.getName())) {
                    interfaceName = License.Feature.NIEDOIDA_IF;
                }

                //check availability of selected compute-engine
                license = PluginLicense.getInstance(interfaceName, true);
            }

        } catch (RuntimeException e) {

            // Only a RuntimeException is caught. It is printed and shown in an error dialog with
            // no parent, and the calling button handler carries on either way.
            if (license == null) {
                e.printStackTrace();
                errMessage = "Cannot use " + engine + " I/F.  " + engine + " I/F license is invalid.";
            } else {
                e.printStackTrace();
                errMessage = license.getInValidLicenseErrMsg();
            }

            JOptionPane.showMessageDialog(
                    null,
                    "Invalid license.\n" + errMessage,
                    ResourceManager.getResource("ERROR_TITLE_KEY"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * True only after Cancel was pressed; OK and closing the window do not set it.
     */
    public boolean isCancelled() {
        return dialogCancelled;
    }
}
