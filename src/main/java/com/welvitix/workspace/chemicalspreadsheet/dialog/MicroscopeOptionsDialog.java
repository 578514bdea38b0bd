/*
 * Small modal dialog with a single checkbox for showing atom numbers, tied to WELVITIXPreferences.
 * Every change to the checkbox is written to the preference at once, so neither Cancel nor the
 * title-bar close undoes it. OK and Cancel only set the flag read through wasCancelled.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MicroscopeOptionsDialog extends JDialog
{
    /**
     * Starts true, so that closing from the title bar reads as a cancel. Only OK sets it to false.
     */
    private boolean m_wasCancelled = true;
    private JCheckBox showAtomNumbers;

    public MicroscopeOptionsDialog( Component wb )
    {
    	// The owner is Swing's shared hidden frame, not the caller's component.
    	super( (JFrame) null );
        setSize(280, 120);
        setModal(true);

        GriddedPanel b = new GriddedPanel();

        showAtomNumbers = new JCheckBox(ResourceManager.getResource("SHOWATOMNUMBERS"));
        b.addComponent( showAtomNumbers, 1, 1 );
        // A ChangeListener on a JCheckBox also fires for rollover, press and arm changes, so the
        // current state is written to the preference often, not only when the box is ticked.
        showAtomNumbers.addChangeListener(new ChangeListener()
        		{
					public void stateChanged(ChangeEvent event) 
					{
						WELVITIXPreferences.setShowMicroscope(showAtomNumbers.isSelected()); 
					}
        		} );
        // The listener is registered before this call, so loading the stored value fires it and
        // writes the same value back.
        showAtomNumbers.setSelected(WELVITIXPreferences.isShowMicroscope());

        ButtonPanel buttons = new ButtonPanel(2, 0, 5);
        JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
        ok.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                m_wasCancelled = false;
                dispose();
            }
        } );
        JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        cancel.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                m_wasCancelled = true;
                dispose();
            }
        } );

        getRootPane().setDefaultButton( ok );

        // In this dialog OK comes before Cancel in the button row.
        buttons.addButton( ok );
        buttons.addButton( cancel );

        b.addComponent( buttons, 2, 1, 6, 1, GridBagConstraints.EAST, GridBagConstraints.NONE );
        b.setBorder(new EmptyBorder(new Insets(10,10,10,10)));

        getContentPane().add( b, BorderLayout.CENTER );

    }
    /**
     * Matches the preference the listener has already saved, whether or not the dialog was
     * cancelled.
     */
    public boolean getShowAtomNumbers() { return showAtomNumbers.isSelected();}
    public boolean wasCancelled() { return m_wasCancelled; }
}
