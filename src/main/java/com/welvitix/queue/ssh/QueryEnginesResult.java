package com.welvitix.queue.ssh;

import com.commonplatform.plugin.EngineInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The engines a server offers, as its <code>welvitix engines</code> command lists them: one
 * engine a line, tab-separated name, most processes, parallel status (SERIAL, SHARED_MEMORY,
 * MPI) and description.
 */
public class QueryEnginesResult extends ExecResult {

    private static final Logger logger = LogManager.getLogger(QueryEnginesResult.class);

    private final List<EngineInfo> m_engines = new ArrayList<EngineInfo>();

    /**
     * @param result the result of the engines command
     */
    public QueryEnginesResult(ExecResult result) {
        super(result);
        if (result.getExitStatus() != 0) {
            return;
        }
        for (String line : getStdoutLines()) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            if (f.length < 2) {
                logger.warn("Unreadable engine line: " + line);
                continue;
            }
            int max = 1;
            try {
                max = Integer.parseInt(f[1].trim());
            } catch (NumberFormatException e) {
                logger.warn("Unreadable process count in: " + line);
            }
            EngineInfo.ParallelStatus status = EngineInfo.ParallelStatus.SERIAL;
            if (f.length > 2) {
                try {
                    status = EngineInfo.ParallelStatus.valueOf(f[2].trim());
                } catch (IllegalArgumentException e) {
                    logger.warn("Unknown parallel status in: " + line);
                }
            }
            m_engines.add(new EngineInfo(f[0].trim(), max, f.length > 3 ? f[3].trim() : "", status));
        }
    }

    /** @return the engines the server offers */
    public EngineInfo[] getEnginesInfo() {
        return m_engines.toArray(new EngineInfo[m_engines.size()]);
    }
}
