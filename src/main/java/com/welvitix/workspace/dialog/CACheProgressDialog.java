/*
 * Shows a message and an indeterminate progress bar, and gives a Cancel button that stops a
 * separate task thread. Cancel sets a flag that the task can poll through isCancelled, interrupts
 * the given thread if there is one, and closes the dialog. The dialog never starts the thread
 * itself.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/** Progress dialog showing a message, an indeterminate progress bar and a cancel button. */
public class CACheProgressDialog extends JDialog
	{
	/**
	 * Volatile because the event thread sets it while the task thread may be reading it.
	 */
	private volatile boolean m_cancelled = false;
	private final Thread m_task;

	/** Returns true once the user has pressed the cancel button. */
	public boolean isCancelled()
		{
		return m_cancelled;
		}

	public CACheProgressDialog( Thread task, String title, String message, boolean isModal )
		{
		m_task = task;
		this.setTitle( title );
		
		JLabel msgLabel = new JLabel(message);

		this.setSize(300, 140);
		this.setResizable(false);
		this.setModal(isModal);

		ButtonPanel vbp = new ButtonPanel(1, 0, 5 );

		JButton cancel = new JButton(ResourceManager.getResource( "BUTTON_CANCEL" ));

		cancel.addActionListener( new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent evt)
				{
				// Interrupting only signals the thread; the task must check the interrupt or
				// isCancelled to actually stop.
				m_cancelled = true;
				if ( m_task != null )
					{
					m_task.interrupt();
					}
				CACheProgressDialog.this.dispose();
				}
			} );

		vbp.addButton(cancel);

		JProgressBar pbar = new JProgressBar();
		pbar.setIndeterminate(true);

		GridLayout layout = new GridLayout( 3, 1 );
		layout.setVgap(5);
		JPanel b = new JPanel(layout);
		b.setBorder( new EmptyBorder(new Insets(10,10,10,10) ) );

		b.add(msgLabel);
		b.add(pbar);
		b.add(vbp);

		this.getContentPane().add(b);
		}

	/**
	 * Demo with an unstarted thread; because the dialog is modal, setVisible blocks until Cancel
	 * disposes it.
	 */
	public static void main( String[] args )
		{
		Thread t = new Thread( );
		JDialog d = new CACheProgressDialog( t, "Sample Progress Bar", "Please wait while task finishes", true );
		
		d.setVisible(true);
		}
	}
