package com.welvitix;

import com.welvitix.dialog.AskMasterPasswordDialog;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The master password of the session: it unlocks the stored credentials of the calculation
 * servers ({@link CredentialsManager}). It is asked once and kept in memory only; a password
 * that cannot open the stored credentials is refused.
 */
public final class MasterPassword {

    private static final Logger logger = LogManager.getLogger(MasterPassword.class);

    private static String m_password = null;

    private MasterPassword() {
    }

    /** @return the master password of the session, or null when it was not given */
    public static synchronized String getPassword() {
        return m_password;
    }

    /**
     * Asks the master password when it is not known yet.
     *
     * @param parent a component of the window asking
     * @return true when the password is known afterwards
     */
    public static boolean collectMasterPassword(Component parent) {
        Frame frame = parent == null || GraphicsEnvironment.isHeadless() ? null : JOptionPane.getFrameForComponent(parent);
        return collectMasterPassword(frame, AskMasterPasswordDialog.UseCase.DEFAULT);
    }

    /**
     * Asks the master password when it is not known yet. The password is checked against the
     * stored credentials; a wrong one is refused and asked again.
     *
     * @param owner the owner of the dialog
     * @param useCase why it is asked; at re-attach the dialog also asks whether finished results
     *            are downloaded
     * @return for {@link AskMasterPasswordDialog.UseCase#INITIAL_REATTACH} whether results are
     *         downloaded, otherwise whether the password is known afterwards
     */
    public static boolean collectMasterPassword(Frame owner, AskMasterPasswordDialog.UseCase useCase) {
        if (getPassword() != null) {
            return true;
        }
        if (GraphicsEnvironment.isHeadless()) {
            logger.warn("No master password: no display to ask it on");
            return false;
        }
        final boolean[] download = { false };
        Runnable ask = () -> download[0] = askUntilAccepted(owner, useCase);
        if (SwingUtilities.isEventDispatchThread()) {
            ask.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(ask);
            } catch (Exception e) {
                logger.error("Cannot ask the master password", e);
                return false;
            }
        }
        return useCase == AskMasterPasswordDialog.UseCase.INITIAL_REATTACH ? download[0] : getPassword() != null;
    }

    private static boolean askUntilAccepted(Frame owner, AskMasterPasswordDialog.UseCase useCase) {
        while (true) {
            AskMasterPasswordDialog dialog = new AskMasterPasswordDialog(owner, useCase);
            dialog.setVisible(true);
            char[] typed = dialog.getPassword();
            if (dialog.isCancelled() || typed == null) {
                return false;
            }
            boolean download = dialog.isDownloadResults();
            String password = new String(typed);
            java.util.Arrays.fill(typed, '\0');
            if (password.isEmpty()) {
                continue;
            }
            if (CredentialsManager.getInstance().loadCredentials(password)) {
                synchronized (MasterPassword.class) {
                    m_password = password;
                }
                return download;
            }
            JOptionPane.showMessageDialog(owner, "The master password does not open the stored credentials.",
                    "Master password", JOptionPane.ERROR_MESSAGE);
        }
    }
}
