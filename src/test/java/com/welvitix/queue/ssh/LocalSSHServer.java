package com.welvitix.queue.ssh;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.session.helpers.AbstractSession;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Test support (not a test): an SSH server (Apache MINA SSHD) on 127.0.0.1 on a free port, for
 * the login sampleuser with the password xxxxxxxx only (until it is changed). SFTP is rooted at
 * the given home folder, commands run with /bin/sh -c in it, and the home holds the calculation server
 * (WELVITIX_server/welvitix and WELVITIX_server/maintenance, links to the repository's
 * stubs/server/welvitix).
 */
public final class LocalSSHServer implements Closeable {

    /** the login the server accepts */
    public static final String LOGIN = "sampleuser";
    /** its password */
    public static final String PASSWORD = "xxxxxxxx";

    /** one host key for every server of the JVM, so a known hosts file never sees it change */
    private static final SimpleGeneratorHostKeyProvider HOST_KEY = new SimpleGeneratorHostKeyProvider();

    private final SshServer m_server = SshServer.setUpDefaultServer();
    private volatile String m_password = PASSWORD;

    /**
     * Starts the server.
     *
     * @param home the login's home folder
     */
    public LocalSSHServer(File home) throws IOException {
        File serverFolder = new File(home, SSHToolbox.SERVER_FOLDER);
        serverFolder.mkdirs();
        for (String name : new String[] { "welvitix", "maintenance" }) {
            Files.createSymbolicLink(new File(serverFolder, name).toPath(),
                    new File("stubs/server/welvitix").getAbsoluteFile().toPath());
        }
        String cd = "cd " + SSHToolbox.quote(home.getAbsolutePath()) + " && ";
        m_server.setHost("127.0.0.1");
        m_server.setPort(0);
        m_server.setKeyPairProvider(HOST_KEY);
        m_server.setPasswordAuthenticator((login, password, session) -> LOGIN.equals(login) && m_password.equals(password));
        m_server.setFileSystemFactory(new VirtualFileSystemFactory(home.getAbsoluteFile().toPath()));
        m_server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        m_server.setCommandFactory((channel, command) -> ProcessShellCommandFactory.INSTANCE.createCommand(channel, cd + command));
        m_server.start();
    }

    /** @return "127.0.0.1:port", the host as the program's settings name it */
    public String getHost() {
        return "127.0.0.1:" + m_server.getPort();
    }

    /**
     * Changes the login's password and closes its open sessions, as the server's owner does.
     *
     * @param password the new password
     */
    public void changePassword(String password) throws IOException {
        m_password = password;
        for (AbstractSession session : m_server.getActiveSessions()) {
            session.close(true).await();
        }
    }

    @Override
    public void close() throws IOException {
        m_server.stop(true);
    }
}
