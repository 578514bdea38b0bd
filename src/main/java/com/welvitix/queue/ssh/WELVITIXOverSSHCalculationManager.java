package com.welvitix.queue.ssh;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.iplugin.IRemoteCalculationManager;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.ProcedureEvent;
import com.commonplatform.plugin.ProcedureEventType;
import com.commonplatform.plugin.ProcedureState;
import com.commonplatform.plugin.ProcedureStep;
import com.commonplatform.plugin.RemoteProcedureListener;
import com.commonplatform.plugin.StateDate;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.welvitix.Protocol;
import com.welvitix.install.KnownEngines;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ManagedProcedure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs experiments on a WELVITIX server reached over SSH: one computer (ssh://) or the head
 * node of a cluster whose jobs go through a PBS-style queue (queue://, strictqueue://).
 * <p>
 * The server lives in the folder <code>WELVITIX_server</code> of the login's home. Each
 * experiment gets the folder <code>WELVITIX_server/tmp/&lt;experiment id&gt;</code>, into which
 * the experiment's work folder and a <code>job.properties</code> file (procedure, main input,
 * user, steps with engine, processes and nodes) are uploaded. In that folder the server keeps:
 * <ul>
 * <li><code>state.log</code>: one line per state reached, "&lt;epoch milliseconds&gt;
 * &lt;state&gt;" (SUBMITTED, STARTED, FINISHED, FAILED, CANCELLED); the client writes the first
 * SUBMITTED line</li>
 * <li><code>output.log</code>: the output of the engines, line by line</li>
 * <li><code>outputs.lst</code>: when the run ends, one line per result file, "&lt;role&gt;
 * &lt;file&gt;" (the role a TransferrableFiles name)</li>
 * <li><code>reason.txt</code>: why a run failed</li>
 * <li><code>jobid</code>: the queue job number, for queued jobs</li>
 * </ul>
 * Commands, run in the server folder: <code>./welvitix engines</code> (the engines, see
 * {@link QueryEnginesResult}), <code>./welvitix submit tmp/&lt;id&gt;</code> (run now),
 * <code>./qsub.sh tmp/&lt;id&gt; &lt;processes&gt; &lt;nodes&gt;</code> (queue it; prints the
 * job number), <code>./welvitix terminate tmp/&lt;id&gt; &lt;method&gt;</code> (the method a
 * TerminateMethod name) and <code>./qdel.sh &lt;job number&gt;</code> (drop a queued job).
 * On a queue:// server experiments whose steps are all single-process runs of the product's own
 * engines run on the head node; on a strictqueue:// server every experiment is queued.
 */
public class WELVITIXOverSSHCalculationManager implements IRemoteCalculationManager {

    private static final Logger logger = LogManager.getLogger(WELVITIXOverSSHCalculationManager.class);

    /** the folder of the jobs in the server folder */
    public static final String JOBS_FOLDER = "tmp";
    /** the description of a job */
    public static final String JOB_FILE = "job.properties";
    /** the states of a job */
    public static final String STATE_FILE = "state.log";
    /** the output of a job */
    public static final String OUTPUT_FILE = "output.log";
    /** the result files of a job */
    public static final String OUTPUTS_LIST_FILE = "outputs.lst";
    /** why a job failed */
    public static final String REASON_FILE = "reason.txt";
    /** the queue job number */
    public static final String JOB_ID_FILE = "jobid";

    private static final Pattern SAFE_ID = Pattern.compile("[A-Za-z0-9._-]+");
    private static final Pattern FIRST_NUMBER = Pattern.compile("(\\d+)");
    private static final String SECTION = "@@WELVITIX@@";
    /** exit status of the status command when the job folder is missing */
    private static final int MISSING = 3;

    private final URI m_uri;
    private final SSHSessionManager m_sessionManager;
    private final Protocol m_protocol;
    /**
     * per job: state lines and output lines already read (kept for the program's run, since its
     * callers make a new manager for each poll)
     */
    private static final Map<String, int[]> s_cursors = new HashMap<String, int[]>();
    /** per job: the states read so far and when they were reached (the log its events carry) */
    private static final Map<String, Map<ProcedureState, Date>> s_logs = new HashMap<String, Map<ProcedureState, Date>>();

    /**
     * @param uri the server address (its scheme is the protocol)
     * @param sessionManager the session to the server
     */
    public WELVITIXOverSSHCalculationManager(URI uri, SSHSessionManager sessionManager) {
        m_uri = uri;
        m_sessionManager = sessionManager;
        Protocol p = Protocol.forPrefix(uri.toString());
        m_protocol = p != null ? p : sessionManager.getProtocol() != null ? sessionManager.getProtocol() : Protocol.SSH;
    }

    /** @return the server address */
    public URI getURI() {
        return m_uri;
    }

    private static String jobFolder(String procedureID) throws RemoteException {
        if (procedureID == null || !SAFE_ID.matcher(procedureID).matches()) {
            throw new RemoteException("Not an experiment id: " + procedureID);
        }
        return SSHToolbox.SERVER_FOLDER + "/" + JOBS_FOLDER + "/" + procedureID;
    }

    private ExecResult run(String command) throws RemoteException {
        try {
            return new SSHExec(m_sessionManager.getSession()).execute(command);
        } catch (JSchException | IOException e) {
            throw new RemoteException("Cannot run a command on " + m_uri + ": " + e.getMessage(), e);
        }
    }

    @Override
    public EngineInfo[] getEnginesInfo() throws RemoteException {
        QueryEnginesResult result;
        try {
            result = SSHToolbox.queryAvailableEngines(m_sessionManager.getSession(), SSHToolbox.SERVER_FOLDER, false);
        } catch (JSchException | IOException e) {
            throw new RemoteException("Cannot ask " + m_uri + " for its engines: " + e.getMessage(), e);
        }
        if (result.getExitStatus() != 0) {
            throw new RemoteException(SSHToolbox.aggregateErrorMessages(result, "The server at " + m_uri + " lists no engines"));
        }
        return result.getEnginesInfo();
    }

    @Override
    public Map<String, StateDate> getJobsStatus(String userName) {
        String command = "cd " + SSHToolbox.SERVER_FOLDER + "/" + JOBS_FOLDER + " 2>/dev/null || exit 0; "
                + "for d in */; do d=${d%/}; [ -f \"$d/" + STATE_FILE + "\" ] && echo \"$d $(tail -n 1 \"$d/"
                + STATE_FILE + "\")\"; done; exit 0";
        ExecResult result;
        try {
            result = run(command);
        } catch (RemoteException re) {
            logger.warn("Cannot reach " + m_uri + ": " + re.getMessage());
            return null;
        }
        if (result.getExitStatus() != 0) {
            logger.warn(SSHToolbox.aggregateErrorMessages(result, "Cannot list the experiments on " + m_uri));
            return null;
        }
        Map<String, StateDate> states = new LinkedHashMap<String, StateDate>();
        for (String line : result.getStdoutLines()) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 3) {
                continue;
            }
            StateDate state = parseState(f[1], f[2]);
            if (state != null) {
                states.put(f[0], state);
            }
        }
        if (userName != null && m_sessionManager.getLogin() != null && !userName.equals(m_sessionManager.getLogin())) {
            logger.warn("Experiments of " + userName + " asked from the account of " + m_sessionManager.getLogin());
        }
        return states;
    }

    private static StateDate parseState(String millis, String name) {
        try {
            return new StateDate(ProcedureState.valueOf(name.trim()), new Date(Long.parseLong(millis.trim())));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public ProcedureEvent[] getJobStatus(String procedureID) throws RemoteException {
        String folder = jobFolder(procedureID);
        int[] cursor;
        synchronized (s_cursors) {
            cursor = s_cursors.computeIfAbsent(procedureID, k -> new int[2]);
        }
        String command = "cd " + folder + " 2>/dev/null || exit " + MISSING + "; "
                + "echo " + SECTION + "STATE; tail -n +" + (cursor[0] + 1) + " " + STATE_FILE + " 2>/dev/null; "
                + "echo " + SECTION + "OUTPUT; tail -n +" + (cursor[1] + 1) + " " + OUTPUT_FILE + " 2>/dev/null; "
                + "echo " + SECTION + "FILES; cat " + OUTPUTS_LIST_FILE + " 2>/dev/null; echo; "
                + "echo " + SECTION + "REASON; cat " + REASON_FILE + " 2>/dev/null; echo; "
                + "echo " + SECTION + "JOBID; cat " + JOB_ID_FILE + " 2>/dev/null; echo; exit 0";
        ExecResult result = run(command);
        if (result.getExitStatus() == MISSING) {
            throw new RemoteException("The experiment " + procedureID + " is missing on " + m_uri);
        }
        if (result.getExitStatus() != 0) {
            throw new RemoteException(SSHToolbox.aggregateErrorMessages(result, "Cannot read the experiment " + procedureID));
        }
        synchronized (s_cursors) {
            return readEvents(procedureID, result.getStdout(), cursor);
        }
    }

    /**
     * Turns the output of the status command into events: the states reached (a queue job
     * number and the log of the states read so far added), one progress event per new output
     * line, and at the end of the run the result files (and why it failed). The cursor (state
     * lines, output lines) is moved past what was read.
     *
     * @param procedureID the experiment
     * @param stdout the output of the status command
     * @param cursor state lines and output lines read before
     * @return the new events, the ending one last
     */
    static ProcedureEvent[] readEvents(String procedureID, String stdout, int[] cursor) {
        Map<String, List<String>> sections = sections(stdout);
        Integer jobID = null;
        for (String line : sections.get("JOBID")) {
            Matcher m = FIRST_NUMBER.matcher(line);
            if (m.find()) {
                jobID = Integer.valueOf(m.group(1));
                break;
            }
        }
        List<ProcedureEvent> events = new ArrayList<ProcedureEvent>();
        List<ProcedureEvent> endEvents = new ArrayList<ProcedureEvent>();
        List<String> outputLines = sections.get("OUTPUT");
        List<String> stateLines = sections.get("STATE");
        Map<ProcedureState, Date> log = s_logs.get(procedureID);
        if (log == null) {
            log = new LinkedHashMap<ProcedureState, Date>();
            s_logs.put(procedureID, log);
        }
        for (String line : stateLines) {
            String[] f = line.trim().split("\\s+");
            StateDate state = f.length >= 2 ? parseState(f[0], f[1]) : null;
            ProcedureEventType type = state == null ? null : eventType(state.getState());
            if (type == null) {
                continue;
            }
            ProcedureEvent event = new ProcedureEvent(null, procedureID, type);
            log.remove(state.getState());
            log.put(state.getState(), state.getDate());
            event.setProcedureLog(log);
            if (jobID != null) {
                event.put(ManagedProcedure.QUEUE_JOB_ID, jobID);
            }
            if (type.isFinished()) {
                event.put(ProcedureEvent.OUTPUT_FILES, outputFiles(sections.get("FILES")));
                if (type == ProcedureEventType.CE_FAILED && !sections.get("REASON").isEmpty()) {
                    event.put(ProcedureEvent.REASON, String.join("\n", sections.get("REASON")));
                }
            }
            (type.isFinished() ? endEvents : events).add(event);
        }
        for (String line : outputLines) {
            ProcedureEvent progress = new ProcedureEvent(null, procedureID, ProcedureEventType.CE_PROGRESS);
            progress.put(ProcedureEvent.STATUS_LOG, line);
            events.add(progress);
        }
        events.addAll(endEvents);
        cursor[0] += stateLines.size();
        cursor[1] += outputLines.size();
        return events.toArray(new ProcedureEvent[events.size()]);
    }

    /**
     * Splits the status output into its sections. An unfinished last line of a file ends up in
     * front of the next section marker; it is left out and read again, complete, next time.
     */
    private static Map<String, List<String>> sections(String stdout) {
        Map<String, List<String>> sections = new HashMap<String, List<String>>();
        for (String name : new String[] { "STATE", "OUTPUT", "FILES", "REASON", "JOBID" }) {
            sections.put(name, new ArrayList<String>());
        }
        List<String> current = null;
        String[] lines = stdout.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int marker = line.indexOf(SECTION);
            if (marker >= 0) {
                // text before the marker is a line the server has not finished: read it next time
                current = sections.get(line.substring(marker + SECTION.length()).trim());
                continue;
            }
            boolean lastOfSection = i + 1 >= lines.length || lines[i + 1].contains(SECTION);
            if (current == null || (lastOfSection && line.isEmpty())) {
                continue;
            }
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            current.add(line);
        }
        return sections;
    }

    private static ProcedureEventType eventType(ProcedureState state) {
        switch (state) {
        case SUBMITTED:
            return ProcedureEventType.CE_SUBMITTED;
        case STARTED:
            return ProcedureEventType.CE_STARTED;
        case FINISHED:
            return ProcedureEventType.CE_FINISHED;
        case FAILED:
            return ProcedureEventType.CE_FAILED;
        case CANCELLED:
            return ProcedureEventType.CE_CANCELLED;
        default:
            return null;
        }
    }

    private static Map<File, IComputeEngine.TransferrableFiles> outputFiles(List<String> lines) {
        Map<File, IComputeEngine.TransferrableFiles> files = new LinkedHashMap<File, IComputeEngine.TransferrableFiles>();
        for (String line : lines) {
            String[] f = line.trim().split("\\s+", 2);
            if (f.length < 2) {
                continue;
            }
            IComputeEngine.TransferrableFiles role = IComputeEngine.TransferrableFiles.forName(f[0]);
            if (role == null) {
                logger.warn("Unknown role of a result file: " + line);
                role = IComputeEngine.TransferrableFiles.OUTPUT;
            }
            files.put(new File(f[1].trim()), role);
        }
        return files;
    }

    @Override
    public void getJobResults(String procedureID, String localDir, RemoteProcedureListener listener,
            Map<File, IComputeEngine.TransferrableFiles> files) throws IOException {
        String folder = jobFolder(procedureID);
        File dir = new File(localDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        List<String> remotes = new ArrayList<String>();
        for (File f : files.keySet()) {
            String rel = f.getPath().replace(File.separatorChar, '/');
            if (rel.startsWith("/") || rel.contains("..")) {
                throw new IOException("Not a result file of the experiment: " + rel);
            }
            remotes.add(rel);
        }
        try {
            SFTPFrom sizes = new SFTPFrom(m_sessionManager, null);
            long[] fileSizes = new long[remotes.size()];
            long total = 0;
            for (int i = 0; i < remotes.size(); i++) {
                fileSizes[i] = sizes.size(folder + "/" + remotes.get(i));
                total += fileSizes[i];
            }
            long done = 0;
            for (int i = 0; i < remotes.size(); i++) {
                final String name = new File(remotes.get(i)).getName();
                final long before = done;
                final long fileSize = fileSizes[i];
                final long totalSize = total;
                SFTPFrom from = new SFTPFrom(m_sessionManager, bytes -> listener == null
                        || listener.downloaded(procedureID, name, bytes, fileSize, 1, before + bytes, totalSize));
                from.download(folder + "/" + remotes.get(i), new File(dir, name));
                done += fileSize;
            }
        } catch (JSchException e) {
            throw new IOException("Cannot download the results of " + procedureID + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void submitJob(CACheProcedure procedure) throws IOException {
        String folder = jobFolder(procedure.getID());
        File workDir = procedure.getWorkDir();
        if (workDir == null || !workDir.isDirectory()) {
            throw new IOException("The experiment " + procedure.getID() + " has no work folder");
        }
        int processes = 1;
        int nodes = 1;
        boolean ownEnginesOnly = true;
        for (int i = 0; i < procedure.getStepCount(); i++) {
            ProcedureStep step = procedure.getStep(i);
            processes = Math.max(processes, step.getNumberOfRequestedProcesses());
            nodes = Math.max(nodes, step.getNumberOfRequestedNodes());
            KnownEngines engine = KnownEngines.getEngine(step.getEngineName());
            ownEnginesOnly &= engine != null && engine.isInternal();
        }
        try {
            Session session = m_sessionManager.getSession();
            ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect(SSHToolbox.DEFAULT_CONNECT_TIMEOUT);
            try {
                mkdirs(sftp, folder);
                upload(sftp, workDir, folder);
                byte[] job = jobDescription(procedure, processes, nodes);
                sftp.put(new ByteArrayInputStream(job), folder + "/" + JOB_FILE, ChannelSftp.OVERWRITE);
                String submitted = System.currentTimeMillis() + " " + ProcedureState.SUBMITTED.name() + "\n";
                sftp.put(new ByteArrayInputStream(submitted.getBytes(StandardCharsets.UTF_8)), folder + "/" + STATE_FILE,
                        ChannelSftp.OVERWRITE);
            } finally {
                sftp.disconnect();
            }
        } catch (JSchException | SftpException e) {
            throw new IOException("Cannot send the experiment " + procedure.getID() + " to " + m_uri + ": " + e.getMessage(), e);
        }
        boolean queued = m_protocol == Protocol.STRICTQUEUE
                || (m_protocol == Protocol.QUEUE && !(ownEnginesOnly && processes == 1 && nodes == 1));
        String jobPath = JOBS_FOLDER + "/" + procedure.getID();
        String command = "cd " + SSHToolbox.SERVER_FOLDER + " && "
                + (queued ? "./qsub.sh " + jobPath + " " + processes + " " + nodes : SSHToolbox.SERVER_COMMAND + " submit " + jobPath);
        ExecResult result = run(command);
        if (result.getExitStatus() != 0) {
            throw new IOException(SSHToolbox.aggregateErrorMessages(result, "The server refused the experiment " + procedure.getID()));
        }
        if (queued) {
            Matcher m = FIRST_NUMBER.matcher(result.getStdout());
            if (!m.find()) {
                throw new IOException("The queue gave no job number for " + procedure.getID() + ": " + result.getStdout().trim());
            }
            run("echo " + m.group(1) + " > " + folder + "/" + JOB_ID_FILE);
            procedure.setQueueJobID(Integer.parseInt(m.group(1)));
            logger.info("Experiment " + procedure.getID() + " queued on " + m_uri + " as job " + m.group(1));
        } else {
            logger.info("Experiment " + procedure.getID() + " started on " + m_uri);
        }
        synchronized (s_cursors) {
            s_cursors.remove(procedure.getID());
            s_logs.remove(procedure.getID());
        }
    }

    private static byte[] jobDescription(CACheProcedure procedure, int processes, int nodes) throws IOException {
        Properties p = new Properties();
        p.setProperty("procedure.id", procedure.getID());
        if (procedure.getLibraryID() != null) {
            p.setProperty("procedure.library.id", procedure.getLibraryID());
        }
        p.setProperty("main.input", procedure.getMainInputFileName());
        p.setProperty("user", procedure.getUserName());
        if (procedure.getServer() != null) {
            p.setProperty("server", procedure.getServer());
        }
        p.setProperty("return.output.files", Boolean.toString(procedure.isReturnOutputFiles()));
        p.setProperty("processes", Integer.toString(processes));
        p.setProperty("nodes", Integer.toString(nodes));
        p.setProperty("steps", Integer.toString(procedure.getStepCount()));
        for (int i = 0; i < procedure.getStepCount(); i++) {
            ProcedureStep step = procedure.getStep(i);
            p.setProperty("step." + i + ".engine", step.getEngineName());
            p.setProperty("step." + i + ".processes", Integer.toString(step.getNumberOfRequestedProcesses()));
            p.setProperty("step." + i + ".nodes", Integer.toString(step.getNumberOfRequestedNodes()));
            String settings = step.getFile(IComputeEngine.TransferrableFiles.SETTINGS);
            p.setProperty("step." + i + ".settings", settings != null ? settings : "");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.store(out, "WELVITIX experiment");
        return out.toByteArray();
    }

    private static void mkdirs(ChannelSftp sftp, String path) throws SftpException {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
            try {
                sftp.stat(sb.toString());
            } catch (SftpException e) {
                if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                    throw e;
                }
                sftp.mkdir(sb.toString());
            }
        }
    }

    private static void upload(ChannelSftp sftp, File dir, String remote) throws SftpException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String target = remote + "/" + child.getName();
            if (child.isDirectory()) {
                mkdirs(sftp, target);
                upload(sftp, child, target);
            } else if (child.isFile()) {
                sftp.put(child.getAbsolutePath(), target, ChannelSftp.OVERWRITE);
            }
        }
    }

    @Override
    public void terminateJob(String procedureID, IComputeEngine.TerminateMethod method) throws RemoteException {
        String folder = jobFolder(procedureID);
        String jobPath = JOBS_FOLDER + "/" + procedureID;
        ExecResult state = run("tail -n 1 " + folder + "/" + STATE_FILE + " 2>/dev/null; echo; cat " + folder + "/"
                + JOB_ID_FILE + " 2>/dev/null");
        List<String> lines = state.getStdoutLines();
        String[] last = lines.isEmpty() ? new String[0] : lines.get(0).trim().split("\\s+");
        boolean waiting = last.length >= 2 && ProcedureState.SUBMITTED.name().equals(last[1]);
        String jobID = null;
        for (int i = 1; i < lines.size(); i++) {
            Matcher m = FIRST_NUMBER.matcher(lines.get(i));
            if (m.find()) {
                jobID = m.group(1);
            }
        }
        String command;
        if (waiting && jobID != null) {
            command = "cd " + SSHToolbox.SERVER_FOLDER + " && ./qdel.sh " + jobID + " && echo \"$(date +%s)000 "
                    + ProcedureState.CANCELLED.name() + "\" >> " + jobPath + "/" + STATE_FILE;
        } else {
            command = "cd " + SSHToolbox.SERVER_FOLDER + " && " + SSHToolbox.SERVER_COMMAND + " terminate " + jobPath + " "
                    + method.name();
        }
        ExecResult result = run(command);
        if (result.getExitStatus() != 0) {
            throw new RemoteException(SSHToolbox.aggregateErrorMessages(result, "Cannot end the experiment " + procedureID));
        }
        logger.info("Experiment " + procedureID + " ended on " + m_uri + " (" + method + ")");
    }

    @Override
    public void removeRemoteFiles(String procedureID) throws RemoteException {
        String folder = jobFolder(procedureID);
        ExecResult result = run("rm -rf " + folder);
        if (result.getExitStatus() != 0) {
            throw new RemoteException(SSHToolbox.aggregateErrorMessages(result, "Cannot remove " + folder));
        }
        synchronized (s_cursors) {
            s_cursors.remove(procedureID);
            s_logs.remove(procedureID);
        }
    }
}
