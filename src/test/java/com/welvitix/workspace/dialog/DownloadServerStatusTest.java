package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvitix.Credentials;
import com.welvitix.CredentialsManager;
import com.welvitix.Protocol;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.queue.ssh.LocalSSHServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Check in the server status dialog (not shown) on a defined server. One that cannot be
 * reached (nothing listens on its port): the check tries to connect, runs on its own thread, tells the connection failure in the dialog, downloads nothing
 * and leaves the dialog ready to close.
 */
public class DownloadServerStatusTest {

    /** the server's welvitix.out as the last check downloaded it */
    private String m_out;

    /** what is typed when a password is asked */
    private String m_typed;

    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test(timeout = 60000)
    public void unreachableServerIsReported() throws Exception {
        // nothing listens on this port of this computer
        String text = check(new Credentials(Protocol.SSH, "localhost:1", "tester", "secret", null, null, null, false));
        assertTrue(text, text.contains("Connecting to localhost"));
        assertTrue(text, text.contains("Failed to connect due to"));
        assertTrue(text, !text.contains("No stored credentials"));
        assertEquals("", m_out);
    }

    /**
     * On the server stand-in over SSH: its welvitix.out (with the job it ran) and welvitix.err come
     * down, and its maintenance status shows.
     */
    @Test(timeout = 60000)
    public void serverStandInTellsItsLogsAndStatus() throws Exception {
        File home = Files.createTempDirectory("dsshome").toFile();
        try (LocalSSHServer server = new LocalSSHServer(home)) {
            File job = new File(home, "WELVITIX_server/tmp/j1");
            FileUtils.writeStringToFile(new File(job, "job.properties"), "main.input=water.csf\nsteps=0\n", StandardCharsets.UTF_8);
            assertEquals(0, new ProcessBuilder("./welvitix", "submit", "tmp/j1").directory(job.getParentFile().getParentFile())
                    .inheritIO().start().waitFor());
            while (!new File(job, "state.log").isFile() || !FileUtils.readFileToString(new File(job, "state.log"), StandardCharsets.UTF_8).contains("FINISHED")) {
                Thread.sleep(100);
            }
            String text = check(new Credentials(Protocol.SSH, server.getHost(), LocalSSHServer.LOGIN, LocalSSHServer.PASSWORD, null, null, null, false));
            assertTrue(text, text.contains("Downloading welvitix.out") && text.contains("Downloading welvitix.err"));
            assertTrue(text, text.contains("status: ready to run jobs"));
            assertTrue(m_out, m_out.contains("submit tmp/j1: started"));
        } finally {
            FileUtils.deleteDirectory(home);
        }
    }

    /**
     * A password the server stand-in refused is forgotten: the next check asks it again (the
     * master password first), and the right one typed then connects.
     */
    @Test(timeout = 60000)
    public void refusedPasswordIsAskedAgain() throws Exception {
        File home = Files.createTempDirectory("dsshome").toFile();
        try (LocalSSHServer server = new LocalSSHServer(home)) {
            String text = check(new Credentials(Protocol.SSH, server.getHost(), LocalSSHServer.LOGIN, "wrong", null, null, null, false));
            assertTrue(text, text.contains("Failed to connect due to: Auth fail"));
            m_typed = LocalSSHServer.PASSWORD;
            text = check(CredentialsManager.getInstance().forString("ssh://" + server.getHost()), false);
            assertTrue(text, text.contains("Listing remote directory"));
            assertEquals(LocalSSHServer.PASSWORD, CredentialsManager.getInstance().forString("ssh://" + server.getHost()).getPassword());
        } finally {
            FileUtils.deleteDirectory(home);
        }
    }

    private String check(Credentials cr) throws Exception {
        return check(cr, true);
    }

    /** the text Check of the dialog (not shown) shows for a server (defined first, or before), once it has ended */
    private String check(Credentials cr, boolean define) throws Exception {
        String oldUser = WELVITIXPreferences.getCACheUserPath();
        File user = Files.createTempDirectory("dss").toFile();
        try {
            WELVITIXPreferences.setCACheUserPath(user.getAbsolutePath());
            // as Help > Download server status loads them: the servers the user defined
            if (define) {
                CredentialsManager.getInstance().saveCredentialByLoginHostname(cr);
            }
            final DownloadServerStatusDialog[] dlg = new DownloadServerStatusDialog[1];
            SwingUtilities.invokeAndWait(() -> dlg[0] = new DownloadServerStatusDialog(null, new Credentials[] {cr}));
            final AbstractButton check = find(dlg[0].getContentPane(), AbstractButton.class, "Check");
            SwingUtilities.invokeAndWait(check::doClick);
            JTextArea output = find(dlg[0].getContentPane(), JTextArea.class, null);
            // the check thread ends by enabling Check again and offering Close
            final boolean[] done = new boolean[1];
            while (!done[0]) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    // the message that the files were saved is answered
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing() && "Check server status".equals(((JDialog) w).getTitle())) {
                            w.dispose();
                        }
                        // the master and the server password are typed when asked
                        JPasswordField field = w.isShowing() ? find((Container) w, JPasswordField.class, null) : null;
                        if (field != null && field.getPassword().length == 0) {
                            field.setText(m_typed);
                            find((Container) w, AbstractButton.class, "OK").doClick();
                        }
                    }
                });
                SwingUtilities.invokeAndWait(() -> done[0] = output.getText().contains("Connecting to") && check.isEnabled()
                        && find(dlg[0].getContentPane(), AbstractButton.class, "Close") != null);
            }
            File out = new File(WELVITIXPreferences.getCACheUserMessagesFolder(), "welvitix_server.out");
            m_out = out.isFile() ? FileUtils.readFileToString(out, StandardCharsets.UTF_8) : "";
            SwingUtilities.invokeAndWait(dlg[0]::dispose);
            return output.getText();
        } finally {
            WELVITIXPreferences.setCACheUserPath(oldUser);
            FileUtils.deleteDirectory(user);
        }
    }
}
