package com.welvitix.procedure;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.CalculatedProperties;
import com.commonplatform.plugin.Procedure;
import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.ProcedureEvent;
import com.commonplatform.plugin.ProcedureEventType;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.Procedures;
import com.commonplatform.plugin.StateDate;
import com.welvitix.DockerContainer;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.NewProjectItem;
import com.welvitix.NewProjectItems;
import com.welvitix.Util;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentException;

/**
 * An experiment: a procedure of the library run on a sample. The constructor prepares a work
 * folder beside the sample (procedure definition, settings, parameter files, a copy of the
 * inputs; subclasses write engine inputs in {@link #preSetup}); a procedure manager runs the
 * steps and sends events that {@link #propagateToGUI} turns into state changes and listener
 * calls; {@link #transferResults} brings the results back into the sample's folder and its
 * <code>.io</code> folder.
 */
public class CACheProcedure extends Procedure implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LogManager.getLogger(CACheProcedure.class);

    /**
     * Requests that change how a run is shown and cleaned up.
     */
    public enum SpecialRequest {
        /** no request */
        NONE,
        /** no status window, no opening of results */
        SILENT_CALCULATIONS,
        /** remove the experiment from the list when it finishes */
        DELIST_ON_FINISH,
        /** show the procedure explorer */
        REQUEST_VISIBLE_EXPLORER,
        /** keep the work folder after the results are brought back */
        KEEP_WORKDIR,
        /** keep no copy of the sample for undo */
        NO_COPY_FOR_UNDO
    }

    /**
     * How the result files are brought back.
     */
    public enum ResultFilesTransfer {
        /** every result; the result sample overwrites the sample, which is reloaded */
        TRANSFER_ALL_OVERWRITE_CSF_RELOAD,
        /** intermediate results are ignored; the final result sample goes to the .io folder */
        IGNORE_PARTIAL_FINAL_CSF_TO_IO,
        /** nothing is brought back */
        TRANSFER_NOTHING
    }

    /**
     * Stages at which {@link CACheProcedure#postProcess} is called.
     */
    public enum PostProcessStage {
        /** on the event thread after the open sample was updated */
        EARLY_EDT_CS_UPDATED,
        /** on the manager's working thread after the results were brought back */
        SWING_CONNECTOR_WORKING_THREAD
    }

    /**
     * The state of the sample before the run, for undo: held in memory or as a file in the work
     * folder.
     */
    public static class CopyForUndo implements Serializable {
        private static final long serialVersionUID = 1L;
        /** the copy in memory, null after the procedure was stored */
        public transient ChemicalSample cs;
        /** name of the copy in the work folder */
        public String fileName;
        /** the sample file the copy belongs to */
        public File originalFile;
    }

    /** what the experiment is run with */
    protected ProcedureParams m_procedureParams;

    private final EnumSet<SpecialRequest> m_specialRequests = EnumSet.noneOf(SpecialRequest.class);
    private ResultFilesTransfer m_resultTransfer = ResultFilesTransfer.TRANSFER_ALL_OVERWRITE_CSF_RELOAD;
    private boolean m_createBackup;
    private boolean m_returnOutputFiles = true;
    private CopyForUndo m_copyForUndo;
    private StateDate m_remoteState;
    private int m_queueJobID;
    private DockerContainer m_dockerContainer;
    private final Set<String> m_referencingCells = new LinkedHashSet<String>();
    private final ArrayList<File> m_autoOpenItems = new ArrayList<File>();
    private final ArrayList<File> m_newFiles = new ArrayList<File>();
    private HashMap<File, IComputeEngine.TransferrableFiles> m_temporaryOutputFiles =
            new HashMap<File, IComputeEngine.TransferrableFiles>();
    private HashMap<File, IComputeEngine.TransferrableFiles> m_finalOutputFiles;
    private IComputeEngine.TransferrableFiles m_inputType = IComputeEngine.TransferrableFiles.CSF;
    private String m_lastMessage = "";
    private int m_currentStep = -1;
    private boolean m_sampleReplaced;
    /** true once the end of the run (finished, failed, cancelled) was told to the listeners */
    private boolean m_endReported;
    private transient ArrayList<CACheProcedureListener> m_listeners;
    private transient NewProjectItems m_newItems;

    /**
     * Prepares a new experiment in a work folder beside the main input.
     *
     * @param procedureParams inputs, procedure and server
     * @param inputType the role of the main input
     * @throws IOException when the work folder cannot be prepared
     * @throws DocumentException when the procedure definition cannot be read
     */
    public CACheProcedure(ProcedureParams procedureParams, IComputeEngine.TransferrableFiles inputType)
            throws IOException, DocumentException {
        this(procedureParams, inputType, false);
    }

    /**
     * Prepares a new experiment in a work folder beside the main input.
     *
     * @param procedureParams inputs, procedure and server
     * @param inputType the role of the main input
     * @param forceRecreateInput true to write engine inputs again even when they exist
     * @throws IOException when the work folder cannot be prepared
     * @throws DocumentException when the procedure definition cannot be read
     */
    public CACheProcedure(ProcedureParams procedureParams, IComputeEngine.TransferrableFiles inputType,
            boolean forceRecreateInput) throws IOException, DocumentException {
        m_procedureParams = procedureParams;
        m_inputType = inputType;
        m_mainInput = new File(procedureParams.getInputPaths()[0]).getAbsoluteFile();
        IndexElement proc = procedureParams.getSelectedProcedure();
        if (proc == null) {
            throw new IOException("No procedure selected");
        }
        File workDir = Util.createUniqueFile(m_mainInput, "tmp");
        if (!workDir.exists() && !workDir.mkdirs()) {
            throw new IOException("Cannot create the work folder " + workDir);
        }
        m_workDir = workDir;
        try {
            File installDir = new File(WELVITIXPreferences.getCAChePath());
            Procedures.retrieveProcedure(proc.getId(), proc.getBasePath(), installDir, workDir);
            if (m_mainInput.isFile()) {
                FileUtils.copyFileToDirectory(m_mainInput, workDir);
            }
            ProcedureData data = Procedures.parseProcedure(findProcedureFile(workDir, proc.getId()));
            m_procedureData = data;
            Procedures.retrieveParametersFiles(data.getSteps(), installDir, workDir);
            preSetup(workDir, data, forceRecreateInput);
        } catch (IOException | RuntimeException e) {
            Procedures.deleteDirectory(workDir);
            throw e;
        }
    }

    /**
     * An experiment whose work folder was already prepared (procedure definition and inputs).
     *
     * @param workDir the work folder
     * @param input the main input in its own folder
     * @throws IOException when the work folder lacks the input
     * @throws DocumentException when the procedure definition cannot be read
     */
    public CACheProcedure(File workDir, File input) throws IOException, DocumentException {
        this(workDir, input, null, new SpecialRequest[0]);
    }

    /**
     * An experiment whose work folder was already prepared (procedure definition and inputs).
     *
     * @param workDir the work folder
     * @param input the main input in its own folder
     * @param procedureParams inputs, procedure and server; null to make them from the folder
     * @throws IOException when the work folder lacks the input
     * @throws DocumentException when the procedure definition cannot be read
     */
    public CACheProcedure(File workDir, File input, ProcedureParams procedureParams)
            throws IOException, DocumentException {
        this(workDir, input, procedureParams, new SpecialRequest[0]);
    }

    /**
     * An experiment whose work folder was already prepared (procedure definition and inputs).
     *
     * @param workDir the work folder
     * @param input the main input in its own folder
     * @param procedureParams inputs, procedure and server; null to make them from the folder
     * @param requests special requests of the run
     * @throws IOException when the work folder lacks the input
     * @throws DocumentException when the procedure definition cannot be read
     */
    public CACheProcedure(File workDir, File input, ProcedureParams procedureParams, SpecialRequest[] requests)
            throws IOException, DocumentException {
        m_workDir = workDir.getAbsoluteFile();
        m_mainInput = input.getAbsoluteFile();
        String id = procedureParams != null && procedureParams.getSelectedProcedure() != null
                ? procedureParams.getSelectedProcedure().getId() : null;
        m_procedureData = Procedures.parseProcedure(findProcedureFile(m_workDir, id));
        if (procedureParams == null) {
            procedureParams = new ProcedureParams(new String[] {m_mainInput.getPath()},
                    new IndexElement(m_procedureData.getProcedureID()), "localhost");
        }
        m_procedureParams = procedureParams;
        File copy = new File(m_workDir, m_mainInput.getName());
        if (!copy.exists() && m_mainInput.isFile()) {
            FileUtils.copyFileToDirectory(m_mainInput, m_workDir);
        }
        if (requests != null) {
            for (SpecialRequest r : requests) {
                setSpecialRequest(r, true);
            }
        }
    }

    private static File findProcedureFile(File workDir, String id) throws IOException {
        File named = id == null ? null : new File(workDir, id + ".xml");
        File file = named != null && named.isFile() ? named : Procedures.findFile(workDir, "xml");
        if (file == null) {
            throw new IOException("No procedure definition in " + workDir);
        }
        return file;
    }

    /**
     * Writes the inputs of the engines into the work folder. The base copies the further input
     * files (all but the main one) that exist.
     *
     * @param tmpFolder the work folder
     * @param data the procedure definition
     * @param forceRecreateInput true to write inputs again even when they exist
     * @throws IOException when an input cannot be written
     */
    protected void preSetup(File tmpFolder, ProcedureData data, boolean forceRecreateInput) throws IOException {
        String[] inputs = m_procedureParams.getInputPaths();
        for (int i = 1; i < inputs.length; i++) {
            File f = new File(inputs[i]);
            if (f.isAbsolute() && f.isFile() && !new File(tmpFolder, f.getName()).exists()) {
                FileUtils.copyFileToDirectory(f, tmpFolder);
            }
        }
    }

    /**
     * Called after the run: on the working thread after results came back, and on the event
     * thread after the open sample was updated. The base does nothing at either stage.
     *
     * @param stage the stage
     * @param isFailed true when the run failed
     */
    public void postProcess(PostProcessStage stage, boolean isFailed) {
        logger.debug("Post-processing " + getID() + " at " + stage + (isFailed ? " (failed)" : ""));
    }

    /** @return what the experiment is run with */
    public ProcedureParams getProcedureParams() {
        return m_procedureParams;
    }

    /** @return the server the experiment runs on */
    public String getServer() {
        return m_procedureParams.getServer();
    }

    /** @return the library id of the procedure */
    public String getLibraryID() {
        IndexElement proc = m_procedureParams.getSelectedProcedure();
        return proc != null && proc.getId() != null ? proc.getId() : m_procedureData.getProcedureID();
    }

    /** @return the name of the procedure as listed */
    public String getProcedureIdentifierTerse() {
        IndexElement proc = m_procedureParams.getSelectedProcedure();
        return proc != null ? proc.getName() : getLibraryID();
    }

    /** @return the file name of the sample */
    public String getChemicalSampleName() {
        return m_mainInput.getName();
    }

    /** @return the login the experiment runs under on its server */
    public String getUserName() {
        String server = getServer();
        if (server != null) {
            int scheme = server.indexOf("://");
            int at = server.indexOf('@');
            if (scheme >= 0 && at > scheme) {
                return server.substring(scheme + 3, at);
            }
        }
        return System.getProperty("user.name");
    }

    /** @return when the experiment was submitted, or an empty text */
    public String getSubmitDate() {
        Date d = whenHappened(ProcedureState.SUBMITTED);
        return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    /** @return the time the run took (or takes so far) as h:mm:ss, or an empty text */
    public String getApproximateWallTime() {
        Date start = whenHappened(ProcedureState.STARTED);
        if (start == null) {
            return "";
        }
        Date end = null;
        if (getState().isDone()) {
            end = whenHappened(getState());
        }
        long seconds = ((end != null ? end.getTime() : System.currentTimeMillis()) - start.getTime()) / 1000;
        return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /** @return a readable status: the state, the running step and the last message */
    public String getStatus() {
        ProcedureState state = getState();
        StringBuilder sb = new StringBuilder(state.getDescription());
        if (state == ProcedureState.STARTED && m_currentStep >= 0 && m_currentStep < getStepCount()) {
            sb.append(" - step ").append(m_currentStep + 1).append(" of ").append(getStepCount()).append(" (")
                    .append(getStep(m_currentStep).getEngineName()).append(')');
        }
        if (m_remoteState != null && !Util.isLocalAddress(getServer())) {
            sb.append(" [server: ").append(m_remoteState.getState().getDescription()).append(']');
        }
        if (state == ProcedureState.FAILED && m_lastMessage != null && !m_lastMessage.isEmpty()) {
            sb.append(": ").append(m_lastMessage);
        }
        return sb.toString();
    }

    /** @return the last failure reason or message */
    public String getMessage() {
        return m_lastMessage;
    }

    /** @return true while the experiment is submitted or running */
    public boolean isRunning() {
        return getState().isBeingProcessed();
    }

    /** @return the state of the run on its server, or null */
    public synchronized StateDate getRemoteState() {
        return m_remoteState;
    }

    /** @param remoteState the state of the run on its server */
    public synchronized void setRemoteState(StateDate remoteState) {
        m_remoteState = remoteState;
    }

    /** @return the job number the server's queue gave the experiment, 0 when none */
    public synchronized int getQueueJobID() {
        return m_queueJobID;
    }

    /** @param id the job number the server's queue gave the experiment */
    public synchronized void setQueueJobID(int id) {
        m_queueJobID = id;
    }

    /** @param index the step now running */
    public void setCurrentStep(int index) {
        m_currentStep = index;
    }

    /** Tells the listeners the status changed. */
    public void updateStatus() {
        for (CACheProcedureListener l : getListenerSnapshot()) {
            l.statusChanged(this);
        }
    }

    /**
     * @param request a request
     * @param on true to set it, false to clear it
     */
    public void setSpecialRequest(SpecialRequest request, boolean on) {
        if (request == null || request == SpecialRequest.NONE) {
            return;
        }
        if (on) {
            m_specialRequests.add(request);
        } else {
            m_specialRequests.remove(request);
        }
    }

    /**
     * @param request a request
     * @return true when it is set
     */
    public boolean isSpecialRequest(SpecialRequest request) {
        if (request == SpecialRequest.NONE) {
            return m_specialRequests.isEmpty();
        }
        return m_specialRequests.contains(request);
    }

    /** @return true when the sample is backed up before a result overwrites it */
    public boolean isCreateBackup() {
        return m_createBackup;
    }

    /** @param createBackup true to back up the sample before a result overwrites it */
    public void setCreateBackup(boolean createBackup) {
        m_createBackup = createBackup;
    }

    /** @return true when the files of a stopped run are brought back */
    public boolean isReturnOutputFiles() {
        return m_returnOutputFiles;
    }

    /** @param returnFiles true to bring back the files of a stopped run */
    public void setReturnOutputFiles(boolean returnFiles) {
        m_returnOutputFiles = returnFiles;
    }

    /** @return how results are brought back */
    public ResultFilesTransfer getResultTransfer() {
        return m_resultTransfer;
    }

    /** @param transfer how results are brought back */
    public void setResultTransfer(ResultFilesTransfer transfer) {
        m_resultTransfer = transfer == null ? ResultFilesTransfer.TRANSFER_ALL_OVERWRITE_CSF_RELOAD : transfer;
    }

    /** @return the copy of the sample for undo, or null */
    public CopyForUndo getCopyForUndo() {
        return m_copyForUndo;
    }

    /**
     * Keeps the state of the sample before the run for undo: in memory, and the sample file as it
     * is now in the work folder (used after the experiment was stored and read back).
     *
     * @param cs the copy of the sample
     */
    public void setCopyForUndo(ChemicalSample cs) {
        if (isSpecialRequest(SpecialRequest.NO_COPY_FOR_UNDO)) {
            return;
        }
        CopyForUndo copy = new CopyForUndo();
        copy.cs = cs;
        copy.originalFile = m_mainInput;
        copy.fileName = "undo_" + m_mainInput.getName();
        try {
            if (m_mainInput.isFile()) {
                FileUtils.copyFile(m_mainInput, new File(m_workDir, copy.fileName));
            }
        } catch (IOException e) {
            logger.warn("Cannot store a copy for undo of " + m_mainInput, e);
        }
        m_copyForUndo = copy;
    }

    /** @return the container the run uses, or null */
    public DockerContainer getDockerContainer() {
        return m_dockerContainer;
    }

    /** @param container the container the run uses */
    public void setDockerContainer(DockerContainer container) {
        m_dockerContainer = container;
    }

    /** @param cellID a spreadsheet cell that waits for this experiment */
    public void addReferencingSpreadsheetCell(String cellID) {
        m_referencingCells.add(cellID);
    }

    /** @return the spreadsheet cells that wait for this experiment */
    public Iterable<String> getReferenceingSpreadsheetCells() {
        return new ArrayList<String>(m_referencingCells);
    }

    /**
     * @param cellID a spreadsheet cell
     * @return true when the cell waits for this experiment
     */
    public boolean isReferencedBySpreadsheetCell(String cellID) {
        return m_referencingCells.contains(cellID);
    }

    /** @return the result files to open when the experiment ends (maps) */
    public ArrayList<File> getAutoOpenItems() {
        return m_autoOpenItems;
    }

    /** @return the result files to add to the sample's project */
    public NewProjectItems getNewItems() {
        if (m_newItems == null) {
            m_newItems = new NewProjectItems();
            for (File f : m_newFiles) {
                m_newItems.add(new NewProjectItem(f, null), true);
            }
        }
        return m_newItems;
    }

    /**
     * Adds the files this experiment already made (inputs written by subclasses, results) to the
     * sample's project.
     *
     * @throws IOException when the project cannot be updated
     */
    public void addNewItemsToProject() throws IOException {
        if (getNewItems().size() > 0) {
            ProjectExplorer.getInstance().addItemsToProject(getChemicalSamplePath(),
                    getNewItems(), false);
        }
    }

    /** @return the result files in the work folder and their roles */
    public HashMap<File, IComputeEngine.TransferrableFiles> getTemporaryOutputFiles() {
        return m_temporaryOutputFiles;
    }

    /** @param files the result files in the work folder and their roles */
    public void setTemporaryOutputFiles(Map<File, IComputeEngine.TransferrableFiles> files) {
        m_temporaryOutputFiles = new HashMap<File, IComputeEngine.TransferrableFiles>(files);
    }

    /** @return the result files where they were brought back to, or null before */
    public HashMap<File, IComputeEngine.TransferrableFiles> getFinalOutputFiles() {
        return m_finalOutputFiles;
    }

    /** @return the role of the main input */
    public IComputeEngine.TransferrableFiles getInputType() {
        return m_inputType;
    }

    /**
     * Brings result files back: the result sample overwrites the sample (backed up first when
     * asked) or goes to the .io folder, maps go into the sample's .map folder under the names the
     * run gave them (name_1.map, ... when the name is taken) and are opened, everything else goes
     * to the sample's .io folder.
     *
     * @param partial true for intermediate results
     * @param files result files and their roles
     * @param outdirBasename the sample's folder and base name (no suffix)
     * @param transfer how to bring them back
     * @throws IOException when a file cannot be copied
     */
    public void transferResults(boolean partial, Map<File, IComputeEngine.TransferrableFiles> files,
            String outdirBasename, ResultFilesTransfer transfer) throws IOException {
        m_temporaryOutputFiles = new HashMap<File, IComputeEngine.TransferrableFiles>(files);
        HashMap<File, IComputeEngine.TransferrableFiles> finalFiles = new HashMap<File, IComputeEngine.TransferrableFiles>();
        if (transfer == ResultFilesTransfer.TRANSFER_NOTHING
                || (partial && transfer == ResultFilesTransfer.IGNORE_PARTIAL_FINAL_CSF_TO_IO)) {
            m_finalOutputFiles = finalFiles;
            return;
        }
        File outDir = new File(outdirBasename).getAbsoluteFile().getParentFile();
        String baseName = new File(outdirBasename).getName();
        File ioDir = null;
        for (Map.Entry<File, IComputeEngine.TransferrableFiles> entry : files.entrySet()) {
            File source = entry.getKey();
            IComputeEngine.TransferrableFiles role = entry.getValue();
            if (!source.isFile()) {
                continue;
            }
            File target;
            if (role == IComputeEngine.TransferrableFiles.CSF && source.getName().equals(m_mainInput.getName())
                    && transfer == ResultFilesTransfer.TRANSFER_ALL_OVERWRITE_CSF_RELOAD) {
                target = m_mainInput;
                // an experiment made on the copy in its own work folder (the scripting programs)
                // has its result in place already
                boolean inPlace = source.getCanonicalFile().equals(target.getCanonicalFile());
                if (m_createBackup && target.isFile() && !inPlace) {
                    File backup = uniqueFile(outDir, baseName + "_backup", ".csf");
                    FileUtils.copyFile(target, backup);
                    addNewFile(backup);
                }
                if (!inPlace) {
                    FileUtils.copyFile(source, target);
                }
                m_sampleReplaced = true;
            } else if (role == IComputeEngine.TransferrableFiles.MAPFILE && !partial) {
                File mapDir = new File(outDir, baseName + ".map");
                if (!mapDir.isDirectory() && !mapDir.mkdirs()) {
                    throw new IOException("Cannot create " + mapDir);
                }
                target = uniqueFile(mapDir, FilenameUtils.getBaseName(source.getName()),
                        "." + suffix(source.getName(), "map"));
                FileUtils.copyFile(source, target);
                m_autoOpenItems.add(target);
                addNewFile(target);
            } else if (role == IComputeEngine.TransferrableFiles.SETTINGS
                    || role == IComputeEngine.TransferrableFiles.PARAMETERS) {
                continue;
            } else {
                if (ioDir == null) {
                    ioDir = Util.getIODir(m_mainInput, true);
                    if (!ioDir.exists() && !ioDir.mkdirs()) {
                        throw new IOException("Cannot create " + ioDir);
                    }
                }
                target = new File(ioDir, source.getName());
                boolean existed = target.exists();
                FileUtils.copyFile(source, target);
                if (!existed) {
                    addNewFile(target);
                }
            }
            finalFiles.put(target, role);
        }
        m_finalOutputFiles = finalFiles;
    }

    private void addNewFile(File f) {
        m_newFiles.add(f);
        if (m_newItems != null) {
            m_newItems.add(new NewProjectItem(f, null), true);
        }
    }

    private static String suffix(String name, String def) {
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : def;
    }

    private static File uniqueFile(File dir, String base, String dotSuffix) {
        File f = new File(dir, base + dotSuffix);
        for (int i = 1; f.exists(); i++) {
            f = new File(dir, base + "_" + i + dotSuffix);
        }
        return f;
    }

    /** @return true when a result replaced the sample file */
    public boolean isSampleReplaced() {
        return m_sampleReplaced;
    }

    /**
     * @param listener told about the progress of this experiment, before those added earlier (as Swing
     *        tells its listeners): the list of experiments, added after the status window, ends a run
     *        (unlocking its sample) before the window opens its dialogs
     */
    public synchronized void addProcedureListener(CACheProcedureListener listener) {
        if (m_listeners == null) {
            m_listeners = new ArrayList<CACheProcedureListener>();
        }
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(0, listener);
        }
    }

    /** @param listener no longer told */
    public synchronized void removeProcedureListener(CACheProcedureListener listener) {
        if (m_listeners != null) {
            m_listeners.remove(listener);
        }
    }

    /** @return the listeners of this experiment */
    public synchronized ArrayList<CACheProcedureListener> getProcedureListeners() {
        if (m_listeners == null) {
            m_listeners = new ArrayList<CACheProcedureListener>();
        }
        return m_listeners;
    }

    private synchronized List<CACheProcedureListener> getListenerSnapshot() {
        return m_listeners == null ? new ArrayList<CACheProcedureListener>()
                : new ArrayList<CACheProcedureListener>(m_listeners);
    }

    /**
     * Sends a line of output to the listeners.
     *
     * @param message the line
     */
    protected void fireNewOutput(String message) {
        for (CACheProcedureListener l : getListenerSnapshot()) {
            l.handleOutput(message);
        }
    }

    /**
     * Applies an event of the procedure manager (state change, output, failure) and tells the
     * listeners, on the Swing event thread.
     *
     * @param event the event
     * @param timeoutSeconds the longest wait for the event thread
     * @param async true to return without waiting
     * @throws InterruptedException when the wait is interrupted
     */
    public void propagateToGUI(final ProcedureEvent event, int timeoutSeconds, boolean async)
            throws InterruptedException {
        propagateToGUI(Collections.singletonList(event), timeoutSeconds, async);
    }

    /**
     * Applies events of the procedure manager in their order, as {@link #propagateToGUI(ProcedureEvent, int,
     * boolean)} does, in one turn of the Swing event thread (many output lines read at once are not one
     * turn and one wait each).
     *
     * @param events the events
     * @param timeoutSeconds the longest wait for the event thread
     * @param async true to return without waiting
     * @throws InterruptedException when the wait is interrupted
     */
    public void propagateToGUI(final List<ProcedureEvent> events, int timeoutSeconds, boolean async)
            throws InterruptedException {
        if (SwingUtilities.isEventDispatchThread()) {
            events.forEach(this::handleEvent);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                events.forEach(this::handleEvent);
            } finally {
                done.countDown();
            }
        });
        if (!async && !done.await(timeoutSeconds, TimeUnit.SECONDS)) {
            logger.warn("The GUI did not take " + (events.size() == 1 ? "event " + events.get(0) : events.size() + " events")
                    + " within " + timeoutSeconds + " s");
        }
    }

    @SuppressWarnings("unchecked")
    private void handleEvent(ProcedureEvent event) {
        List<CACheProcedureListener> listeners = getListenerSnapshot();
        if (m_endReported && event.getType() != ProcedureEventType.CE_PROGRESS) {
            // an ended experiment does not change any more (a late event of a stopped run)
            logger.debug("Ignoring " + event + " of the ended experiment " + getID());
            return;
        }
        if (event.getType().isFinished()) {
            m_endReported = true;
        }
        if (event.getProcedureLog() != null && !event.getProcedureLog().isEmpty()) {
            setLog(event.getProcedureLog());
        }
        switch (event.getType()) {
        case CE_SUBMITTED:
            setState(ProcedureState.SUBMITTED);
            tell(listeners, l -> l.procedureSubmitted(this));
            break;
        case CE_STARTED:
            boolean first = getState() != ProcedureState.STARTED;
            setState(ProcedureState.STARTED);
            if (first) {
                tell(listeners, l -> l.procedureStarted(this));
            }
            break;
        case CE_PROGRESS:
            Object text = event.get(ProcedureEvent.STATUS_LOG);
            if (text != null) {
                tell(listeners, l -> l.handleOutput(text.toString()));
            }
            Object props = event.get("Properties");
            if (props instanceof CalculatedProperties) {
                tell(listeners, l -> l.propertiesCalculated((CalculatedProperties) props));
            }
            Object coords = event.get("Coordinates");
            if (coords instanceof Map) {
                tell(listeners, l -> l.updatedCoordinates((Map<Integer, double[]>) coords));
            }
            return;
        case CE_PARTIAL_RESULTS:
            // the result sample the event brings (a docking's ligand), else the sample itself
            Object partial = event.get(ProcedureEvent.OUTPUT_FILES);
            String path = partial instanceof Map && !((Map<?, ?>) partial).isEmpty()
                    ? ((Map<?, ?>) partial).keySet().iterator().next().toString() : getChemicalSamplePath();
            tell(listeners, l -> l.updateChemicalSample(this, path, true, false));
            return;
        case CE_FINISHED:
            setState(ProcedureState.FINISHED);
            if (m_sampleReplaced) {
                tell(listeners, l -> l.updateChemicalSample(this, getChemicalSamplePath(), false, false));
            }
            tell(listeners, l -> l.procedureFinished(this));
            break;
        case CE_FAILED:
            String reason = failureReason(event);
            m_lastMessage = reason;
            setState(ProcedureState.FAILED);
            if (m_sampleReplaced) {
                tell(listeners, l -> l.updateChemicalSample(this, getChemicalSamplePath(), false, false));
            }
            tell(listeners, l -> l.procedureFailed(this, reason));
            break;
        case CE_CANCELLED:
            setState(ProcedureState.CANCELLED);
            if (m_sampleReplaced) {
                tell(listeners, l -> l.updateChemicalSample(this, getChemicalSamplePath(), false, false));
            }
            tell(listeners, l -> l.procedureCancelled(this));
            break;
        default:
            break;
        }
        tell(getListenerSnapshot(), l -> l.statusChanged(this));
    }

    /**
     * Tells each listener; one that fails is logged and does not keep the others from being told.
     */
    private void tell(List<CACheProcedureListener> listeners, Consumer<CACheProcedureListener> call) {
        for (CACheProcedureListener l : listeners) {
            try {
                call.accept(l);
            } catch (RuntimeException e) {
                logger.error("Listener " + l + " failed on an event of experiment " + getID(), e);
            }
        }
    }

    private static String failureReason(ProcedureEvent event) {
        Object reason = event.get(ProcedureEvent.REASON);
        if (reason != null) {
            return reason.toString();
        }
        Object ex = event.get(ProcedureEvent.EXCEPTION);
        if (ex instanceof Throwable) {
            Throwable t = (Throwable) ex;
            return t.getMessage() != null ? t.getMessage() : t.toString();
        }
        return "unknown reason";
    }

    /** Marks the experiment detached (remote, no GUI attached) and tells the listeners. */
    public void detached() {
        setState(ProcedureState.DETACHED);
        for (CACheProcedureListener l : getListenerSnapshot()) {
            l.procedureDetached(this);
        }
        updateStatus();
    }

    /**
     * Tells the listeners about download progress.
     *
     * @param received bytes of all files received
     * @param total size of all files
     * @param fileName the file being downloaded
     * @param attempt number of the attempt
     * @param fileReceived bytes of this file received
     * @param fileTotal size of this file
     */
    public void fireDownloading(long received, long total, String fileName, int attempt, long fileReceived,
            long fileTotal) {
        for (CACheProcedureListener l : getListenerSnapshot()) {
            l.outputFileDownloading(received, total, fileName, attempt, fileReceived, fileTotal);
        }
    }

    @Override
    public String toString() {
        return getProcedureIdentifierTerse() + " on " + getChemicalSampleName() + " [" + getID() + ", "
                + getState().getDescription() + (m_lastMessage.isEmpty() ? "" : ": " + m_lastMessage) + "]";
    }
}
