package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertTrue;

import com.welvitix.Credentials;
import com.welvitix.CredentialsManager;
import com.welvitix.Protocol;
import com.welvitix.WELVITIXPreferences;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Job 30: Check in the server status dialog (not shown) on a defined server that cannot be
 * reached (nothing listens on its port): the check tries to connect, runs on its own thread, tells the connection failure in the dialog, downloads nothing
 * and leaves the dialog ready to close.
 */
public class DownloadServerStatusTest {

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
        String oldUser = WELVITIXPreferences.getCACheUserPath();
        File user = Files.createTempDirectory("dss").toFile();
        try {
            WELVITIXPreferences.setCACheUserPath(user.getAbsolutePath());
            // nothing listens on this port of this computer
            Credentials cr = new Credentials(Protocol.SSH, "localhost:1", "tester", "secret", null, null, null, false);
            // as Help > Download server status loads them: the servers the user defined
            CredentialsManager.getInstance().saveCredentialByLoginHostname(cr);
            final DownloadServerStatusDialog[] dlg = new DownloadServerStatusDialog[1];
            SwingUtilities.invokeAndWait(() -> dlg[0] = new DownloadServerStatusDialog(null, new Credentials[] {cr}));
            final AbstractButton check = find(dlg[0].getContentPane(), AbstractButton.class, "Check");
            SwingUtilities.invokeAndWait(check::doClick);
            JTextArea output = find(dlg[0].getContentPane(), JTextArea.class, null);
            long end = System.currentTimeMillis() + 50000;
            final String[] shown = {""};
            while (!shown[0].contains("Failed to connect") && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> shown[0] = output.getText());
            }
            // the check thread ends by enabling Check again and offering Close
            final boolean[] done = new boolean[1];
            while (!done[0] && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> done[0] = check.isEnabled()
                        && find(dlg[0].getContentPane(), AbstractButton.class, "Close") != null);
            }
            assertTrue(done[0]);
            String text = output.getText();
            assertTrue(text, text.contains("Connecting to localhost"));
            assertTrue(text, text.contains("Failed to connect due to"));
            assertTrue(text, !text.contains("No stored credentials"));
            assertTrue(!new File(WELVITIXPreferences.getCACheUserMessagesFolder(), "welvitix.out").exists());
            SwingUtilities.invokeAndWait(dlg[0]::dispose);
        } finally {
            WELVITIXPreferences.setCACheUserPath(oldUser);
            FileUtils.deleteDirectory(user);
        }
    }
}
