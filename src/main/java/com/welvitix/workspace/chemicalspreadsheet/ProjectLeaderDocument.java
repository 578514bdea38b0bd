package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.dataio.Project.CompositeFileItem;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.CACheFileType;
import com.welvitix.CACheFileTypeFamily;
import com.welvitix.DocumentType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ImportLog;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.ChemicalSampleChangeListener;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.window.SpreadsheetListener;
import com.welvitix.window.SpreadsheetModifiedEvent;
import com.welvitix.workspace.MRUItems;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.dialog.SaveAsDialog;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * Document behind a chemical spreadsheet window. Sample change events are accepted but have no
 * effect here.
 */
public class ProjectLeaderDocument extends Document implements ChemicalSampleChangeListener {
    /**
     * Each subtype names the file type it is saved as. Three subtypes share CSS, and only ADMET
     * uses ADM.
     */
    public enum SubType {
        SPREADSHEET(CACheFileType.CSS), MD_SPREADSHEET(CACheFileType.CSS), QSAR(CACheFileType.CSS), ADMET(CACheFileType.ADM);

        private CACheFileType fileType;

        SubType(CACheFileType fileType) {
            this.fileType = fileType;
        }

        public CACheFileType getFileType() {
            return fileType;
        }

        /**
         * QSAR is not counted as a spreadsheet here, although it shares the CSS file type.
         */
        public boolean isSpreadsheet() {
            return this == SPREADSHEET || this == MD_SPREADSHEET;
        }
    }

    /**
     * The constructor replaces this default, so the value passed in must be non-null: open reads
     * its file type.
     */
    private SubType subType = SubType.SPREADSHEET;
    /**
     * Stays null until an SDF or SMILES import runs, and also when readSDF returns null.
     */
    private List<File> importSampleFiles;
    private List<String> sdfImportComments;
    private EventListenerList listenerList = new EventListenerList();

    public ProjectLeaderDocument(SubType subType) {
        this.subType = subType;
        // ProjectExplorer is the listener that fireSpreadsheetModified notifies when the modified
        // state changes.
        listenerList.add(SpreadsheetListener.class, ProjectExplorer.getInstance());
    }

    public SubType getSubType() {
        return subType;
    }

    public void setSubType(SubType subType) {
        this.subType = subType;
    }

    public void sampleChange(ChemicalSampleChangeEvent event) {
    }

    /**
     * Create a new document. normally, this doesn't need to do anything
     *
     * @return true if the document was created, false if it was aborted
     */
    public boolean createNew() {
        return true;
    }

    /**
     * Open a document file.
     *
     * @param progressParent The Component to use as a parent for any progress bar that is to be
     *                       displayed.
     * @param filepath       Full pathname to document that is to be opened.
     * @param selectedFileType CACache file type
     * @param log            Logfile for operation
     * @return true if the file was opened successfully.
     * @throws Exception If the base class open fails.
     */
    @Override
    public boolean open(Component progressParent, String filepath, CACheFileType selectedFileType, ImportLog log) throws Exception {
        // The base open runs first and its exceptions propagate. Exceptions from the branches
        // below are reported to the user instead, and open then returns false.
        super.open(progressParent, filepath, selectedFileType, log);
        boolean opened = false;

        try {
            // Tested first, so a file with this subtype's suffix always loads as a native project,
            // whatever type was selected.
            if (filepath.endsWith(subType.getFileType().getDotSuffix())) { // a dotCSS if spreadsheet
                Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
                File file = new File(filepath);
                ProjectWindow pw = getWindow();
                pw.loadProject(file);

                pw.setTitle(filepath);
                opened = true;
                MRUItems.addElement(file.getPath(), subType.getFileType());

                Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);

            } else if (CACheFileTypeFamily.SDF.isMember(filepath)) {
                Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
                ProjectWindow pw = getWindow();
                List<PLWorksheet> worksheets = pw.getAllWorksheets();
                // Imports go into the first worksheet, so the window must have at least one.
                PLWorksheet plWorksheet = worksheets.get(0);

                sdfImportComments = new ArrayList<>();
                // readSDF also fills sdfImportComments. A null result means nothing was imported,
                // and open returns false.
                importSampleFiles = plWorksheet.getLeftTableView().readSDF(new File(filepath), sdfImportComments);

                if (importSampleFiles != null) {
                    // The flag is cleared before the path is replaced. setModified only notifies
                    // listeners when the state actually changes.
                    setModified(false); // mark as unmodified

                    // The import is kept as a spreadsheet file derived from the source name, for
                    // example mols.sdf to mols.css, made unique by createUniqueFile.
                    File cssFile = Util.createUniqueFile(new File(Util.changeExtension(filepath, CACheFileType.CSS)));

                    // Reassigned so that setName below uses the new CSS path rather than the SDF
                    // path.
                    filepath = cssFile.getAbsolutePath();
                    setFilePath(cssFile);
                    pw.setTitleAndPath(filepath, filepath);

                    save();
                    opened = true;
                    MRUItems.addElement(cssFile.getPath(), CACheFileType.CSS);
                }

                Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);

            } else if (selectedFileType == CACheFileType.CSV_SMILES) {
                ProjectWindow pw = getWindow();
                List<PLWorksheet> worksheets = pw.getAllWorksheets();
                PLWorksheet plWorksheet = worksheets.get(0);

                // For SMILES, the target file and title are set before reading, because readSMILES
                // is given cssFile.
                File cssFile = Util.createUniqueFile(new File(Util.changeExtension(filepath, CACheFileType.CSS)));

                setFilePath(cssFile);
                pw.setTitleAndPath(cssFile.getAbsolutePath(), cssFile.getAbsolutePath());

                importSampleFiles = plWorksheet.readSMILES(progressParent, filepath, log, cssFile);

                filepath = cssFile.getAbsolutePath();
                save();
                opened = true;
            }

            // Runs for every branch, even when none matched. In that case the name is the path as
            // given.
            setName(filepath);

        } catch (Exception e) {
            Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
            (new AWTExceptionHandler()).handle(Workspace.getInstance().getMainFrame(), e,
                    "There was a problem opening " + filepath);

        }

        return opened;
    }

    /**
     * Save the document.
     *
     * @return true if the data was saved.
     * @throws IOException Thrown by save routines.
     */
    @Override
    public boolean save() throws IOException {
        ProjectWindow window = getWindow();

        if (window.save()) {

            // Sample files are registered only when the window saved and the project holds a
            // composite item at the window's project path.
            Project project = ProjectExplorer.getInstance().getProject(getFilePath());
            ProjectObject projectObject = project != null ? project.getItem(window.getProjectPath()) : null;

            if (projectObject != null && projectObject instanceof CompositeFileItem) {
                CompositeFileItem projectCompositeItem = (CompositeFileItem) projectObject;

                List<PLWorksheet> worksheet = window.getAllWorksheets();
                ListIterator<PLWorksheet> iter = worksheet.listIterator();
                while (iter.hasNext()) {
                    PLWorksheet theWorksheet = iter.next();
                    Vector<ChemicalSampleReference> samples = theWorksheet.getAllChemicalSampleRefs();
                    Iterator<ChemicalSampleReference> sample = samples.iterator();
                    while (sample.hasNext()) {
                        // Adds the file of every sample reference in every worksheet.
                        projectCompositeItem.addItem(new File(sample.next().getPath()));
                    }
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Save the document under a new name.
     *
     * @param export Not used.
     * @return The File handle of the new file, or null if unable to process the save operation.
     * @throws IOException If unable to save the file.
     */
    public File saveAs(boolean export) throws IOException {
        ProjectWindow window = getWindow();
        // Captured before saving, so the previous tree node can still be found afterwards.
        File oldPath = new File(window.getProjectPath());
        File newPath = null;
        File parentFile = null;

        Project activeProject = ProjectExplorer.getInstance().getActiveProject();
        // Without an active project, the window picks the target itself. Otherwise the project
        // dialog does, and cancelling it returns null with nothing changed.
        if (activeProject == null) {
            newPath = window.saveAs();
        } else {
            WorkspaceMainFrame mainFrame = Workspace.getInstance().getMainFrame();
            SaveAsDialog dialog = new SaveAsDialog(mainFrame, activeProject, this);
            dialog.setVisible(true);
            newPath = dialog.getFinalChoice();

            if (newPath == null) {
                return null;
            }

            // The suffix includes the dot, for example "mols.css" gives ".css". A name with no dot
            // makes substring throw.
            String suffix = newPath.getName().substring(newPath.getName().lastIndexOf('.'));
            CACheFileType selectedType = CACheFileType.forSuffix(suffix);
            parentFile = dialog.getParentFile();

            saveAs(newPath, selectedType, false);
        }

        if (newPath != null) // update the document's properties
        {
            setFilePath(newPath);
            setName(newPath.getAbsolutePath());

            // This is a plain string prefix test on absolute paths.
            if (activeProject != null && newPath.getAbsolutePath().startsWith(activeProject.getPath())) { // saved inside the active project directory
                DefaultProjectTreeNode oldNode = ProjectExplorer.getInstance().getProjectPaths().getNode(oldPath);
                if (oldNode != null) {
                    // The old node is marked closed, since the document now points at the new
                    // file.
                    oldNode.getProjectItem().setOpen(false);
                }

                if (!activeProject.contains(newPath.getPath())) // saved as a new file

                {

                    // The new file goes under the folder chosen in the dialog. If that folder has
                    // no node, it goes under the project root.
                    DefaultProjectTreeNode parentNode = ProjectExplorer.getInstance().getProjectPaths().getNode(parentFile);
                    if (parentNode == null) {
                        parentNode = ProjectExplorer.getInstance().getActiveProjectNode();
                    }

                    ArrayList<File> toBeAdded = new ArrayList<>();
                    toBeAdded.add(newPath);
                    ProjectExplorer.getInstance().addItemsToProject(parentNode, newPath, DocumentType.SPREADSHEET, true);
                } // saved as an existing file that was added to the project (probably overwriting another node) - give precedence to the saved file

                else {
                    // Overwriting a file already in the project marks its node as open.
                    DefaultProjectTreeNode overwrittenNode = ProjectExplorer.getInstance().getProjectPaths().getNode(newPath);
                    if (overwrittenNode != null) {
                        overwrittenNode.getProjectItem().setOpen(true);
                    }
                }
            }
        }

        return newPath;
    }

    /**
     * Save under a different type.
     *
     * @param fileName     The file to write the project to.
     * @param selectedType Not used.
     * @param export       Not used.
     * @return always true
     * @throws IOException If unable to write the project.
     */
    @Override
    public boolean saveAs(File fileName, CACheFileType selectedType, boolean export) throws IOException {
        // set the properties on the document and save it
        ProjectWindow window = getWindow();
        // Writes the project and clears the window's flag. selectedType and export are ignored,
        // and the method always returns true.
        window.writeProject(fileName.getPath());
        window.setModified(false);

        setFilePath(fileName);
        setName(fileName.getAbsolutePath());

        return true;
    }

    /**
     * Set the current modification state and notify the spreadsheet listeners when it changes.
     *
     * @param modified The state of the document.
     */
    @Override
    public void setModified(boolean modified) {
        boolean current = isModified();
        // Acts only on a real change. Listeners are notified only once the document has a file
        // path.
        if (current ^ modified) {
            super.setModified(modified);
            if (getFilePath() != null) fireSpreadsheetModified(new SpreadsheetModifiedEvent(getFilePath(), modified));
        }
    }

    /**
     * Export the data from the worksheet into a series of HTML files.
     *
     * @param exportDirectory The directory in which the files should be created.
     */
    public void exportProjectAsHTML(File exportDirectory) {
        ProjectWindow window = getWindow();
        window.exportHTML(exportDirectory);
    }

    /**
     * Export the data from the active tab as HTML.
     *
     * @param exportDirectory The directory to export to.
     */
    public void exportHTML(File exportDirectory) {
        ProjectWindow window = getWindow();
        // The active tab must be a PLTab or null.
        PLTab plTab = (PLTab) window.getActiveTab();
        if (plTab != null) plTab.exportHTML(exportDirectory);
    }

    /**
     * Export the data from the active worksheet into a Comma Separated Values file.
     */
    public void exportCSV() throws IOException {
        ProjectWindow window = getWindow();
        PLTab plTab = (PLTab) window.getActiveTab();
        if (plTab instanceof PLWorksheet) ((PLWorksheet) plTab).exportCSV();
    }

    /**
     * Export the data from the active worksheet into an SDF file.
     */
    public void exportSDF() {
        // The substring keeps the leading separator, so "/a/b.css" gives "/b.css". A separator at
        // index 0 leaves the whole name.
        int nameIndex = ProjectLeaderDocument.this.getName().lastIndexOf(File.separatorChar);
        String name = nameIndex > 0 ? ProjectLeaderDocument.this.getName().substring(nameIndex) : ProjectLeaderDocument.this.getName();
        ProjectWindow window = getWindow();

        PLTab plTab = (PLTab) window.getActiveTab();
        if (plTab instanceof PLWorksheet)((PLWorksheet)plTab).exportWorksheetToSDF(name);
    }

    /**
     * Export from the selected column the property value to User Defined Property Name and molecular property to be used SDF
     * exporting.
     *
     * @return a message describing the result of the export
     */
    public String exportColumnToSDF() {
        int nameIndex = ProjectLeaderDocument.this.getName().lastIndexOf(File.separatorChar);
        String name = nameIndex > 0 ? ProjectLeaderDocument.this.getName().substring(nameIndex) : ProjectLeaderDocument.this.getName();
        ProjectWindow window = getWindow();

        PLTab plTab = (PLTab) window.getActiveTab();
        String message = null;
        
        if (plTab instanceof PLWorksheet) {
            PLWorksheet worksheet = (PLWorksheet) plTab;
            Column[] columns = worksheet.getSelectedColumns();
            // Exactly one column must be selected. A negative export count leaves the message
            // null.
            if (columns.length == 0) {
            	message = ResourceManager.getString("EXPORT_COLUMN_EMPTY_SELECTION");
            }
            else if (columns.length > 1) {
            	message = ResourceManager.getString("EXPORT_COLUMN_MULTI_SELECTION");
            }
            else {
            	int exportedCount = worksheet.exportColumnToSDF(name, columns[0]);
            	if (exportedCount == 0) {
            		message = ResourceManager.getString("EXPORT_COLUMN_EXPORTED_0");
            	}
            	else if (exportedCount > 0) {
            		message = ResourceManager.getMessage("EXPORT_COLUMN_EXPORTED_N", String.valueOf(exportedCount));
            	}
            }
        }
        else {
        	message = ResourceManager.getString("EXPORT_COLUMN_NON_WORKSHEET");
        }
        
        return message;
    }
    
    /**
     * Print Setup
     */
    public void printSetup() {
        ProjectWindow window = getWindow();
        window.printSetup();
    }

    /**
     * Print the document
     */
    public void print() {
        ProjectWindow window = getWindow();
        // Notes print their own content. Every other tab prints the window data.
        if (window.getActiveTab() instanceof PLNote) {
            PLNote plNote = (PLNote) window.getActiveTab();
            plNote.printDocument();
        } else window.printData();
    }

    /**
     * Returns null unless the first view is a ProjectLeaderView. Most methods here use the result
     * directly, so they need a view attached.
     */
    public ProjectWindow getWindow() {
        View[] views = getViews(false);
        if (views.length > 0 && views[0] != null && views[0] instanceof ProjectLeaderView)
            return ((ProjectLeaderView) views[0]).getWindow();
        return null;
    }

    public PLWorksheet getActiveWorksheet() {
        // Returns null when the active tab is not a worksheet.
        PLTab plTab = (PLTab) getWindow().getActiveTab();
        if (plTab != null && plTab instanceof PLWorksheet) {
            return (PLWorksheet) plTab;
        }
        return null;
    }

    public List<File> getImportSampleFiles() {
        return importSampleFiles;
    }

    public List<String> getSDFImportComments() {
        return sdfImportComments;
    }

    /**
     * A file that is referenced twice and missing counts twice.
     */
    public int getMissingSampleFilesCount(ProjectWindow window) {
        int count = 0;

        List<PLWorksheet> worksheet = window.getAllWorksheets();
        ListIterator<PLWorksheet> iter = worksheet.listIterator();
        while (iter.hasNext()) {
            PLWorksheet theWorksheet = iter.next();
            Vector<ChemicalSampleReference> samples = theWorksheet.getAllChemicalSampleRefs();
            for (ChemicalSampleReference ref : samples) {
                if (!ref.referencedFileExists()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Only the active worksheet is repaired. Nothing happens when the active tab is not a
     * worksheet.
     */
    public void fixChemicalSampleReferences(File sourceFolder) throws IOException {
        PLWorksheet worksheet = getActiveWorksheet();
        if (worksheet != null) {
            getWindow().fixChemicalSampleReferences(worksheet, sourceFolder);
        }
    }

    /**
     * Always SPREADSHEET, whatever the subtype.
     */
    public DocumentType getDocumentType() {
        return DocumentType.SPREADSHEET;
    }

    /**
     * The listener array holds (class, listener) pairs, so the loop steps by two from the last
     * pair.
     */
    private void fireSpreadsheetModified(SpreadsheetModifiedEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SpreadsheetListener.class) {
                ((SpreadsheetListener) listeners[i + 1]).spreadsheetChanged(e);
            }
        }
    }
}
