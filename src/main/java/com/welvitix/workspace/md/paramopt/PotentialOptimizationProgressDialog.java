/*
 * Shows a progress window for a potential-parameter optimization run, with one row per enabled
 * target property giving its target, best-so-far and current value, plus an evaluation counter and
 * a status line. A worker thread reports back through setStatus, setEvalCount, setResult and
 * setException, and each of these applies its change on the Swing event thread, blocking the
 * caller with invokeAndWait when it is called from elsewhere. The Take and Cancel buttons act on
 * the thread given to setOptimizationThread, so that thread must be set before either can be
 * clicked. Take is enabled once a reported result is marked good enough.
 */
package com.welvitix.workspace.md.paramopt;

import com.commonplatform.framework.ui.GriddedPanel;
import com.welvitix.PrintfFormat;
import com.welvitix.ProgressListener;
import com.welvitix.chemicalsample.PhysicalProperties;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PotentialOptimizationProgressDialog extends JDialog
	implements ActionListener, ProgressListener {
	private static final long serialVersionUID = 1L;

	private static final Logger log = LogManager.getLogger(PotentialOptimizationProgressDialog.class);
	
	/**
	 * Each constant's name doubles as the resource key for the status label text, through
	 * status.name().
	 */
	public static enum Status {
		PARAM_OPT_INIT_SEARCH,  PARAM_OPT_EVOLUTION_CYCLE, PARAM_OPT_SEARCH
	}

	/**
	 * Opens the dialog over a blank frame with a fresh target and no thread attached, so Take and
	 * Cancel have nothing to stop here.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PotentialOptimizationProgressDialog inst = new PotentialOptimizationProgressDialog(frame, new TargetPhysicalProperties(true));
				inst.setVisible(true);
			}
		});
	}
	
	
	private JLabel evalCountLabel;
	private JLabel statusLabel;
	
	private JLabel[] bestLabels;
	private JLabel[] currentLabels;
	
	private JButton takeButton;

	private PotentialParameterOptimizationThread optThread;
	
	/**
	 * Five significant digits: for example, 3.14159265 is shown as 3.1416.
	 */
	private PrintfFormat paramFmt;
	
	
	/**
	 * Starts in the initial-search state, which is the only state for which setStatus drops an
	 * incoming PARAM_OPT_SEARCH.
	 */
	private Status status = Status.PARAM_OPT_INIT_SEARCH;
	
	private TargetPhysicalProperties target;

	public PotentialOptimizationProgressDialog(JFrame frame, TargetPhysicalProperties target) {
		super(frame);
		paramFmt = new PrintfFormat("%.5g");
		this.target = target;
		initGUI();
		setLocationRelativeTo(frame);
	}
	
	private void initGUI() {
		this.setTitle(ResourceManager.getString("PARAM_OPT_PROGRESS"));
		{
			GriddedPanel mainPanel = new GriddedPanel(new Insets(5, 5, 5, 5));
			mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
			
			JLabel stat1Label = new JLabel();
			stat1Label.setText(ResourceManager.getString("PARAM_OPT_STATUS"));
			mainPanel.addComponent(stat1Label, 0, 0);

			statusLabel = new JLabel();
			statusLabel.setText(ResourceManager.getString(status.name()));
			mainPanel.addComponent(statusLabel, 0, 1, 3, 1);

			JLabel stat2Label = new JLabel();
			stat2Label.setText(ResourceManager.getString("PARAM_OPT_EVAL_COUNT"));
			mainPanel.addComponent(stat2Label, 1, 0);
		
			evalCountLabel = new JLabel("0");
			mainPanel.addComponent(evalCountLabel, 1, 1);
			
			mainPanel.addComponent(new JLabel(ResourceManager.getString("PARAM_OPT_TARGET")), 2, 1);
			mainPanel.addComponent(new JLabel(ResourceManager.getString("PARAM_OPT_BEST")), 2, 2);
			mainPanel.addComponent(new JLabel(ResourceManager.getString("PARAM_OPT_CURRENT")), 2, 3);
			
			// Labels and values both come from the target's enabled set in the same order, so
			// index i names the same property in every column and in setResultImpl.
			String[] enabledParams = target.getEnabledLabels();
			double[] targetParams = target.getEnabledValues(target);
			bestLabels = new JLabel[enabledParams.length];
			currentLabels = new JLabel[enabledParams.length];
			for (int i = 0; i < enabledParams.length; i++) {
				// Rows 0 to 2 hold status, count and headers, so property rows start at 3. The
				// buttons go at 4+n: with two properties the rows are 3 and 4 and the buttons sit
				// on row 6.
				mainPanel.addComponent(new JLabel(enabledParams[i]), 3+i, 0);
				mainPanel.addComponent(new JLabel(paramFmt.sprintf(targetParams[i])), 3+i, 1);
				bestLabels[i] = new JLabel("?");
				mainPanel.addComponent(bestLabels[i], 3+i, 2);
				currentLabels[i] = new JLabel("?");
				mainPanel.addComponent(currentLabels[i], 3+i, 3);
			}
			
			takeButton = new JButton(ResourceManager.getString("PARAM_OPT_TAKE"));
			// Stays disabled until setResultImpl receives a result flagged good enough.
			takeButton.setEnabled(false);
			
			takeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Take passes true to the thread's stop flag and Cancel passes false; this is
					// the only difference between the two buttons.
					optThread.setStopRequested(true);
					optThread.interrupt();
					dispose();
				}
			});
			mainPanel.addComponent(takeButton, 4+enabledParams.length, 1);

			
			JButton cancelButton = new JButton();
			cancelButton.setText(ResourceManager.getString("CANCEL_BUTTON"));
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					optThread.setStopRequested(false);
					optThread.interrupt();
					dispose();
				}
				
			});
			mainPanel.addComponent(cancelButton, 4+enabledParams.length, 2);
			// The window's close control stops the optimization as Cancel does.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			// With close set to do nothing, this listener routes the window's close control
			// through the Cancel handler.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					cancelButton.doClick();
				}
			});
			
			
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(mainPanel, BorderLayout.CENTER);
		}
		pack();
	}
	
	public void setOptimizationThread(PotentialParameterOptimizationThread optThread) { this.optThread = optThread; }

	/**
	 * The commands "progress" and "finished" are accepted silently. Any other command text is
	 * treated as an error description and shown in a message box.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("progress")) {
			
		} else if (e.getActionCommand().equals("finished")) {
		} else {
			displayMessage(String.format("Optimization error: %s", e.getActionCommand()));
		}
	}

	/**
	 * Ignores its arguments and always returns true.
	 */
	public boolean calcProgressed(int step, int total, String note) {
		return true;
	}

	
	
	/**
	 * Shows the exception's localized message and then disposes the dialog. When it is called off
	 * the event thread, the caller waits until the user dismisses the message box.
	 */
	public void setException(Exception ex) {
		final String title = ResourceManager.getString("PARAM_OPT_PROGRESS");
		final String message = ResourceManager.getString("PARAM_OPT_EXCEPTION", new String[] {ex.getLocalizedMessage()});

		if (SwingUtilities.isEventDispatchThread())
		{
			JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
			dispose();
		}
		else
		{
			try {
				SwingUtilities.invokeAndWait (new Runnable() {
					public void run ()
					{
						JOptionPane.showMessageDialog(PotentialOptimizationProgressDialog.this, message, title, JOptionPane.ERROR_MESSAGE);
						dispose();
					}
				});
			}
			catch (java.lang.reflect.InvocationTargetException ite) {
				Throwable cause = ite.getCause();
				log.error("Cannot execute updateProgress on AWT thread", cause);
			}
			catch (InterruptedException e) {
				// Ignore.
			}
		}
	}
	
	
	/**
	 * Behaves like setException but leaves the dialog open.
	 */
	private void displayMessage(String message) {
		final String title = ResourceManager.getString("PARAM_OPT_PROGRESS");

		if (SwingUtilities.isEventDispatchThread())
		{
			JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			try {
				SwingUtilities.invokeAndWait (new Runnable() {
					public void run ()
					{
						JOptionPane.showMessageDialog(PotentialOptimizationProgressDialog.this, message, title, JOptionPane.ERROR_MESSAGE);
					}
				});
			}
			catch (java.lang.reflect.InvocationTargetException ite) {
				Throwable cause = ite.getCause();
				log.error("Cannot execute updateProgress on AWT thread", cause);
			}
			catch (InterruptedException e) {
				// Ignore.
			}
		}
	}
	
	
	public void setStatus(final Status status) {
		// While still in the initial search, a PARAM_OPT_SEARCH report is ignored. It is accepted
		// only after some other status, such as an evolution cycle, has been set.
		if (this.status == Status.PARAM_OPT_INIT_SEARCH && status == Status.PARAM_OPT_SEARCH) return;
		
		// The field is updated on the calling thread, before the label change is scheduled.
		this.status = status;
		if (SwingUtilities.isEventDispatchThread()) {
			statusLabel.setText(ResourceManager.getString(status.name()));
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						statusLabel.setText(ResourceManager.getString(status.name()));
					}
				});
			} catch (java.lang.reflect.InvocationTargetException ite) {
				Throwable cause = ite.getCause();
				log.error("Cannot execute evaluated on AWT thread", cause);
			}
			catch (InterruptedException e) {}
		}
	}
	
	
	public void setEvalCount(final int evalCount) {
		if (SwingUtilities.isEventDispatchThread()) {
			evalCountLabel.setText(String.valueOf(evalCount));
		}
		else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						evalCountLabel.setText(String.valueOf(evalCount));
					}
				});
			}
			catch (java.lang.reflect.InvocationTargetException ite) {
				Throwable cause = ite.getCause();
				log.error("Cannot execute evaluated on AWT thread", cause);
			}
			catch (InterruptedException e) {}
		}
	}	
	
	/**
	 * Blocks a worker caller until the labels have been updated on the event thread.
	 */
	public void setResult(final PhysicalProperties result, final boolean best, final boolean goodEnough) {
		if (SwingUtilities.isEventDispatchThread()) 
			setResultImpl(result, best, goodEnough);
		else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() { setResultImpl(result, best, goodEnough); }
				});
			}
			catch (java.lang.reflect.InvocationTargetException ite) {
				Throwable cause = ite.getCause();
				log.error("Cannot execute setResult on AWT thread", cause);
			}
			catch (InterruptedException e) {}
		}
	}
	
	private void setResultImpl(PhysicalProperties result, boolean best, boolean goodEnough) {
		// Values are read in the same enabled order used to build the rows in initGUI.
		double[] values = target.getEnabledValues(result);
		for (int i = 0; i < values.length; i++) {
			currentLabels[i].setText(paramFmt.sprintf(values[i]));
		}
		
		// The best column is overwritten only when the caller marks this result as the best so
		// far; otherwise it keeps the earlier values.
		if (best) {
			for (int i = 0; i < values.length; i++) {
				bestLabels[i].setText(paramFmt.sprintf(values[i]));
			}
		}
	
		// Enabling is one-way: nothing in this class disables Take again.
		if (goodEnough && !takeButton.isEnabled()) {
			takeButton.setEnabled(true);
		}
	}
}
