package com.welvitix.queue.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs one command on a server over an open SSH session and collects its outputs and exit
 * status.
 */
public class SSHExec {

    private static final Logger logger = LogManager.getLogger(SSHExec.class);

    /** milliseconds to wait for the channel to open */
    private static final int CHANNEL_CONNECT_TIMEOUT = 30000;

    private final Session m_session;

    /**
     * @param session an open session
     */
    public SSHExec(Session session) {
        m_session = session;
    }

    /**
     * Runs a command and waits for its end.
     *
     * @param commandLine the command line (run by the login shell of the server)
     * @return its outputs and exit status
     * @throws JSchException when the channel cannot be opened
     * @throws IOException when the outputs cannot be read
     */
    public ExecResult execute(String commandLine) throws JSchException, IOException {
        ChannelExec channel = (ChannelExec) m_session.openChannel("exec");
        ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        try {
            channel.setCommand(commandLine);
            channel.setInputStream(null);
            channel.setErrStream(stderr, true);
            InputStream in = channel.getInputStream();
            channel.connect(CHANNEL_CONNECT_TIMEOUT);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                stdout.write(buffer, 0, n);
            }
            while (!channel.isClosed()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException("Interrupted while waiting for: " + commandLine, e);
                }
            }
            ExecResult result = new ExecResult(commandLine, new String(stdout.toByteArray(), StandardCharsets.UTF_8),
                    new String(stderr.toByteArray(), StandardCharsets.UTF_8), channel.getExitStatus());
            logger.debug(result);
            return result;
        } finally {
            channel.disconnect();
        }
    }
}
