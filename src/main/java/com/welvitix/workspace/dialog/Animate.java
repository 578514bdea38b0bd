package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.images.IconUtil;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleClosedEvent;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the animation dialogs (conformations, axis, geometry labels): a non-modal dialog with
 * the current conformation number (a spinner), the total number, the step, the player buttons
 * (to first, backward, stop, forward, to last) and Done / Cancel. Subclasses connect the
 * buttons to their view in {@link #createButtonsPanel()} and their Done / Cancel listeners;
 * closing the window acts as Cancel. The dialog listens to the sample's shared container and
 * closes when the sample is closed.
 */
public class Animate extends JDialog implements ChemSampSharedContainerListener {

	private static final long serialVersionUID = 1L;

	private static final Logger m_log = LogManager.getLogger(Animate.class);

	/** The window whose sample is animated. */
	protected ChemicalSampleChildWindow m_parentWindow;

	/** True when the dialog was left with Cancel (or closed). */
	protected boolean m_cancelled = true;

	/** The current conformation, 1-based. */
	protected JSpinner confNo;

	/** Conformations stepped per frame. */
	protected JSpinner steps;

	/** The number of conformations. */
	protected JLabel totalConfs;

	/** Keeps the current conformation and closes. */
	protected JButton done;

	/** Closes; subclasses restore the starting state. */
	protected JButton cancel;

	/** Player buttons. */
	protected JButton fastReverse;
	protected JButton reverse;
	protected JButton stop;
	protected JButton forward;
	protected JButton fastForward;

	/**
	 * @param parentWindow the window whose sample is animated (may be null)
	 * @param title the dialog title
	 */
	public Animate(ChemicalSampleChildWindow parentWindow, String title) {
		super(ownerFrame(), title, false);
		m_parentWindow = parentWindow;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		confNo = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
		steps = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
		totalConfs = new JLabel("0");
		done = new JButton(ResourceManager.getResource("BUTTON_DONE"));
		cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));

		JPanel values = new JPanel(new GridBagLayout());
		values.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		values.add(new JLabel(ResourceManager.getResource("ANIMATE_CONFORMATION")), c);
		c.gridx = 1;
		values.add(confNo, c);
		c.gridx = 2;
		values.add(new JLabel(ResourceManager.getResource("ANIMATE_OF")), c);
		c.gridx = 3;
		values.add(totalConfs, c);
		c.gridx = 0;
		c.gridy = 1;
		values.add(new JLabel(ResourceManager.getResource("ANIMATE_STEP")), c);
		c.gridx = 1;
		values.add(steps, c);

		JPanel closeButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		closeButtons.add(done);
		closeButtons.add(cancel);

		JPanel south = new JPanel(new BorderLayout());
		south.add(createButtonsPanel(), BorderLayout.CENTER);
		south.add(closeButtons, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(values, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(done);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// closing the window is the same as Cancel
				cancel.doClick();
				if (isDisplayable()) {
					stopAnimating();
					dispose();
				}
			}
		});
		pack();
		ChemSampSharedContainer container = getContainer();
		if (container != null) {
			container.addChemSampSharedContainerListener(this);
		}
	}

	private ChemSampSharedContainer getContainer() {
		if (m_parentWindow == null || m_parentWindow.getDocument() == null) {
			return null;
		}
		return m_parentWindow.getDocument().getChemSampSharedContainer();
	}

	/**
	 * Closes the dialog (stopping the animation) when the animated sample is closed.
	 */
	@Override
	public void sampleChanged(ChemSampModifiedEvent e) {
		if (e instanceof ChemicalSampleClosedEvent) {
			((ChemSampSharedContainer) e.getSource()).removeChemSampSharedContainerListener(this);
			stopAnimating();
			dispose();
		}
	}

	private static Frame ownerFrame() {
		Workspace workspace = Workspace.getInstance();
		return workspace == null ? null : workspace.getMainFrame();
	}

	/**
	 * Makes the player buttons (subclasses call this first and add their listeners to the
	 * buttons).
	 * @return the panel of the player buttons
	 */
	JPanel createButtonsPanel() {
		fastReverse = playerButton("smallRewind", "ANIMATE_FIRST");
		reverse = playerButton("smallLeft", "ANIMATE_BACKWARD");
		stop = playerButton("smallStop", "ANIMATE_STOP");
		forward = playerButton("smallRight", "ANIMATE_FORWARD");
		fastForward = playerButton("smallFastForward", "ANIMATE_LAST");
		JPanel result = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
		result.add(fastReverse);
		result.add(reverse);
		result.add(stop);
		result.add(forward);
		result.add(fastForward);
		return result;
	}

	private static JButton playerButton(String icon, String tooltipKey) {
		Icon normal = IconUtil.loadImage(icon + ".gif");
		JButton button = normal != null ? new JButton(normal) : new JButton(ResourceManager.getResource(tooltipKey));
		Icon pressed = IconUtil.loadImage(icon + "Pressed.gif");
		if (pressed != null) {
			button.setPressedIcon(pressed);
		}
		button.setToolTipText(ResourceManager.getResource(tooltipKey));
		return button;
	}

	/**
	 * Stops a running animation. This one presses Stop (whose listeners the subclass added).
	 */
	public void stopAnimating() {
		if (stop != null) {
			stop.doClick();
		}
	}

	/** @return true when the dialog was left with Cancel or closed */
	public boolean isCancelled() {
		return m_cancelled;
	}

	/**
	 * Releases the references to the window and the views (called after dispose).
	 */
	public void destroy() {
		m_log.trace("destroy " + getTitle());
		ChemSampSharedContainer container = getContainer();
		if (container != null) {
			container.removeChemSampSharedContainerListener(this);
		}
		m_parentWindow = null;
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
