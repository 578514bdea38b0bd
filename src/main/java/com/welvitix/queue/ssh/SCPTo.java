package com.welvitix.queue.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Uploads a file to a server with the scp protocol (the server's <code>scp -t</code>), telling a
 * listener the bytes sent; the listener can stop the transfer.
 */
public class SCPTo {

    private static final Logger logger = LogManager.getLogger(SCPTo.class);

    /**
     * Told the progress of an upload.
     */
    public interface SSHUploadProgressListener {
        /**
         * @param totalBytesTransferred bytes of the file sent so far
         * @return false to stop the upload
         */
        boolean transferred(long totalBytesTransferred);
    }

    private final Session m_session;
    private final SSHUploadProgressListener m_listener;

    /**
     * @param session an open session
     * @param listener told the progress, may be null
     */
    public SCPTo(Session session, SSHUploadProgressListener listener) {
        m_session = session;
        m_listener = listener;
    }

    /**
     * Uploads a file.
     *
     * @param localFile the file
     * @param remotePath a folder on the server (the file keeps its name) or the path of the file
     *            to write, relative to the login's home or absolute
     * @throws JSchException when the channel cannot be opened
     * @throws IOException when the transfer fails, the server refuses it, or it is stopped
     */
    public void uploadFile(File localFile, String remotePath) throws JSchException, IOException {
        if (!localFile.isFile()) {
            throw new IOException("No file " + localFile);
        }
        ChannelExec channel = (ChannelExec) m_session.openChannel("exec");
        try {
            channel.setCommand("scp -t " + SSHToolbox.quote(remotePath));
            OutputStream out = channel.getOutputStream();
            InputStream in = channel.getInputStream();
            channel.connect(SSHToolbox.DEFAULT_CONNECT_TIMEOUT);
            checkAck(in);

            long size = localFile.length();
            String header = "C0644 " + size + " " + localFile.getName().replace('\n', '_') + "\n";
            out.write(header.getBytes(StandardCharsets.UTF_8));
            out.flush();
            checkAck(in);

            byte[] buffer = new byte[32768];
            long sent = 0;
            try (FileInputStream fis = new FileInputStream(localFile)) {
                int n;
                while ((n = fis.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (m_listener != null && !m_listener.transferred(sent)) {
                        throw new IOException("Upload of " + localFile.getName() + " stopped");
                    }
                }
            }
            out.write(0);
            out.flush();
            checkAck(in);
            out.close();
            logger.info("Uploaded " + localFile + " to " + remotePath + " (" + sent + " bytes)");
        } finally {
            channel.disconnect();
        }
    }

    /** Reads the server's answer: 0 is OK, 1 and 2 come with a message. */
    private static void checkAck(InputStream in) throws IOException {
        int b = in.read();
        if (b == 0) {
            return;
        }
        if (b == -1) {
            throw new IOException("The server closed the scp transfer");
        }
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            sb.append((char) c);
        }
        throw new IOException("scp refused: " + sb.toString().trim());
    }
}
