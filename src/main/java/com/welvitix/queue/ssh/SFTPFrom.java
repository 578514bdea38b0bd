package com.welvitix.queue.ssh;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Downloads files from a server over SFTP, telling a listener the bytes received; the listener
 * can stop the transfer.
 */
public class SFTPFrom {

    private static final Logger logger = LogManager.getLogger(SFTPFrom.class);

    /**
     * Told the progress of a download.
     */
    public interface SSHDownloadProgressListener {
        /**
         * @param bytes bytes of the file received so far
         * @return false to stop the download
         */
        boolean transferred(long bytes);
    }

    private final SSHSessionManager m_sessionManager;
    private final SSHDownloadProgressListener m_listener;

    /**
     * @param sessionManager the session to the server
     * @param listener told the progress, may be null
     */
    public SFTPFrom(SSHSessionManager sessionManager, SSHDownloadProgressListener listener) {
        m_sessionManager = sessionManager;
        m_listener = listener;
    }

    /**
     * @param remotePath the file on the server, relative to the login's home or absolute
     * @return its size in bytes
     * @throws JSchException when the channel cannot be opened
     * @throws IOException when the file cannot be read
     */
    public long size(String remotePath) throws JSchException, IOException {
        ChannelSftp sftp = open();
        try {
            return sftp.stat(remotePath).getSize();
        } catch (SftpException e) {
            throw new IOException("Cannot read " + remotePath + ": " + e.getMessage(), e);
        } finally {
            sftp.disconnect();
        }
    }

    /**
     * Downloads a file; a stopped download leaves no partial file.
     *
     * @param remotePath the file on the server, relative to the login's home or absolute
     * @param localFile where to put it
     * @throws JSchException when the channel cannot be opened
     * @throws IOException when the transfer fails or is stopped
     */
    public void download(String remotePath, File localFile) throws JSchException, IOException {
        ChannelSftp sftp = open();
        final boolean[] stopped = { false };
        SftpProgressMonitor monitor = new SftpProgressMonitor() {
            private long m_total = 0;

            @Override
            public void init(int op, String src, String dest, long max) {
                m_total = 0;
            }

            @Override
            public boolean count(long count) {
                m_total += count;
                if (m_listener != null && !m_listener.transferred(m_total)) {
                    stopped[0] = true;
                    return false;
                }
                return true;
            }

            @Override
            public void end() {
            }
        };
        try {
            if (localFile.getParentFile() != null) {
                localFile.getParentFile().mkdirs();
            }
            sftp.get(remotePath, localFile.getAbsolutePath(), monitor, ChannelSftp.OVERWRITE);
        } catch (SftpException e) {
            localFile.delete();
            throw new IOException("Cannot download " + remotePath + ": " + e.getMessage(), e);
        } finally {
            sftp.disconnect();
        }
        if (stopped[0]) {
            localFile.delete();
            throw new IOException("Download of " + remotePath + " stopped");
        }
        logger.info("Downloaded " + remotePath + " to " + localFile);
    }

    private ChannelSftp open() throws JSchException {
        ChannelSftp sftp = (ChannelSftp) m_sessionManager.getSession().openChannel("sftp");
        sftp.connect(SSHToolbox.DEFAULT_CONNECT_TIMEOUT);
        return sftp;
    }
}
