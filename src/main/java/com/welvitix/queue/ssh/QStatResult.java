package com.welvitix.queue.ssh;

import com.welvitix.queue.Job;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The jobs a queue status command listed. The listing of PBS/Torque <code>qstat</code>, Slurm
 * <code>squeue</code> and Grid Engine <code>qstat</code> is recognised by its header line; each
 * job line starts with the job number and holds name, owner and state in the columns the header
 * names.
 */
public class QStatResult extends ExecResult {

    private static final Pattern JOB_ID = Pattern.compile("^(\\d+)(\\[\\d*\\])?(\\..*)?$");

    private final List<Job> m_jobs = new ArrayList<Job>();

    /**
     * @param result the result of the queue status command
     */
    public QStatResult(ExecResult result) {
        super(result);
        Job.Scheduler scheduler = null;
        int nameColumn = 1;
        int userColumn = 2;
        int stateColumn = 4;
        for (String line : getStdoutLines()) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("---")) {
                continue;
            }
            String[] f = trimmed.split("\\s+");
            Matcher m = JOB_ID.matcher(f[0]);
            if (!m.matches()) {
                String upper = trimmed.toUpperCase(Locale.ROOT);
                if (upper.startsWith("JOBID") && upper.contains("PARTITION")) {
                    scheduler = Job.Scheduler.SLURM;
                    nameColumn = indexOf(f, "NAME", 2);
                    userColumn = indexOf(f, "USER", 3);
                    stateColumn = indexOf(f, "ST", 4);
                } else if (upper.startsWith("JOB-ID") && upper.contains("PRIOR")) {
                    scheduler = Job.Scheduler.SGE;
                    nameColumn = indexOf(f, "NAME", 2);
                    userColumn = indexOf(f, "USER", 3);
                    stateColumn = indexOf(f, "STATE", 4);
                } else if (upper.startsWith("JOB ID") || upper.startsWith("JOB_ID") || upper.startsWith("JOB ")) {
                    scheduler = Job.Scheduler.PBS;
                    // "Job ID" is two words: the columns after it are name, user, time, state
                    nameColumn = 1;
                    userColumn = 2;
                    stateColumn = 4;
                }
                continue;
            }
            Job.Scheduler s = scheduler != null ? scheduler : Job.Scheduler.PBS;
            if (f.length <= Math.max(stateColumn, Math.max(nameColumn, userColumn))) {
                continue;
            }
            try {
                int id = Integer.parseInt(m.group(1));
                m_jobs.add(new Job(id, f[nameColumn], f[userColumn], f[stateColumn], s));
            } catch (NumberFormatException e) {
                // a job number beyond int: not one of ours
            }
        }
    }

    private static int indexOf(String[] header, String name, int fallback) {
        for (int i = 0; i < header.length; i++) {
            if (header[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return fallback;
    }

    /** @return the jobs recognised */
    public List<Job> getJobs() {
        return Collections.unmodifiableList(m_jobs);
    }

    /** @return the number of jobs recognised */
    public int getJobCount() {
        return m_jobs.size();
    }

    /**
     * @param jobID a job number
     * @return the job of that number, or null
     */
    public Job getJob(int jobID) {
        for (Job job : m_jobs) {
            if (job.getJobID() == jobID) {
                return job;
            }
        }
        return null;
    }
}
