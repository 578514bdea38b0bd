/*
 * Find and Replace dialog for a PLTab sheet, with two tabs that share one action button. Each
 * press calls findNext on the sheet with the selected tab's search text, a replacement string
 * (null on the Find tab), the last returned position, the up/down choice and the inverse of Match
 * case. The returned position is stored, so the next press continues from there. A return of 0
 * counts as not found: a message is shown and the position goes back to -1. The position also
 * resets when the direction changes or a new sheet is set, and the dialog ends up non-modal so the
 * sheet stays usable while it is open.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.chemicalspreadsheet.PLNote;
import com.welvitix.workspace.chemicalspreadsheet.PLTab;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FindAndReplaceDialog extends JDialog
{
	/**
	 * Used only for focus tracing from the focus listeners below.
	 */
	private static Logger m_log = LogManager.getLogger ( FindAndReplaceDialog.class );
    /**
     * Starts false by default and is set only by Close, so closing from the title bar reports not
     * cancelled.
     */
    private boolean m_wasCancelled;
    private JRadioButton searchUp = new JRadioButton(ResourceManager.getResource("SEARCHUP"));
    private JRadioButton searchDown = new JRadioButton(ResourceManager.getResource("SEARCHDOWN"));
    private JCheckBox matchCase = new JCheckBox(ResourceManager.getResource("MATCHCASE"));
    private JLabel notFoundMessage = new JLabel();
    private JLabel nothingToReplaceMessage = new JLabel();
  
    private JTextField findField;
    private JTextField replaceFindField;
    private JTextField replaceField;
    
    private JTabbedPane tabbedPane;
    private JPanel findPanel;
    private JPanel replacePanel;
    /**
     * Static, so these seeds are shared by every instance; both Find fields start from
     * previousSearch and the Replace field from previousReplace.
     */
    private static String previousSearch = "";
    private static String previousReplace = "";
    
    /**
     * Sheet that findNext is called on; while it is null the action button does nothing.
     */
    private PLTab plNote = null;
    
    /**
     * Position handed to and returned by findNext; -1 makes the next search start afresh.
     */
    private int currentSearchPosition = -1;
    
    /**
     * Its label follows the selected tab: Find on tab 0, Replace on tab 1.
     */
    JButton findOrReplaceButton;

    public FindAndReplaceDialog( PLTab aPLNote, boolean chooseReplaceTab)
    {
    	// The owner is Swing's shared never-shown frame, so this dialog is not tied to the main window.
    	super( (JFrame) null );
        setSize(270, 300);
        // This setting does not last, because the end of the constructor sets the final modality.
        setModal(true);
        plNote = aPLNote;
                   
        tabbedPane = new JTabbedPane();
        findPanel = new JPanel();
        replacePanel = new JPanel();
        tabbedPane.addTab(ResourceManager.getResource("FIND"), findPanel );
        tabbedPane.addTab(ResourceManager.getResource("REPLACE"), replacePanel );
        tabbedPane.setPreferredSize(new Dimension(230, 120));
        GriddedPanel griddedPanel = new GriddedPanel();
        griddedPanel.addComponent( tabbedPane, 1, 1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE );

        GriddedPanel findGriddedPanel = new GriddedPanel();
        findPanel.add( findGriddedPanel );
        GriddedPanel replaceGriddedPanel = new GriddedPanel();
        replacePanel.add( replaceGriddedPanel );
        
        JLabel findLabel = new JLabel( ResourceManager.getResource("FIND") + ": ");
        findGriddedPanel.addComponent( findLabel, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE );
        JLabel replaceFindLabel = new JLabel( ResourceManager.getResource("FIND") + ": ");
        replaceGriddedPanel.addComponent( replaceFindLabel, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE );
        findField = new JTextField();
        findField.setPreferredSize(new Dimension(140, 22));
        // Each tab has its own search field; both start from the same seed, but text typed in one
        // does not appear in the other.
        findField.setText( previousSearch );
        findField.setFocusable(true);
        findGriddedPanel.addComponent( findField, 1, 2, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE );
        notFoundMessage.setText(" ");
        findGriddedPanel.addComponent( notFoundMessage, 2, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE );
    
        replaceFindField = new JTextField();
        replaceFindField.setPreferredSize(new Dimension(140, 22));
        replaceFindField.setText( previousSearch );
        replaceFindField.setFocusable(true);
        replaceGriddedPanel.addComponent( replaceFindField, 1, 2, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE );
        
        JLabel replaceLabel = new JLabel( ResourceManager.getResource("REPLACE") + ": ");
        replaceGriddedPanel.addComponent( replaceLabel, 2, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE );
        replaceField = new JTextField();
        replaceField.setPreferredSize(new Dimension(140, 22));
        replaceField.setText( previousReplace );
        replaceGriddedPanel.addComponent( replaceField, 2, 2, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE );

        nothingToReplaceMessage.setText(" ");
        replaceGriddedPanel.addComponent( nothingToReplaceMessage, 3, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE );

        // Gives the Find tab the Replace tab's preferred size, which is computed from its three
        // rows, so both tabs take the same space.
        findGriddedPanel.setSize(replaceGriddedPanel.getSize());
        findGriddedPanel.setPreferredSize(replaceGriddedPanel.getPreferredSize());

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(searchUp);
        buttonGroup.add(searchDown);
        
        // Down is the default search direction.
        buttonGroup.setSelected(searchDown.getModel(), true);
        // An ItemListener fires only when the selection of "down" changes, so switching the
        // direction restarts the search from -1.
        searchDown.addItemListener(new ItemListener()
                {
                    public void itemStateChanged(ItemEvent event)
                    {
                    	currentSearchPosition = -1;
                    }
                });

        griddedPanel.addComponent( searchUp, 3, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE );
        griddedPanel.addComponent( searchDown, 4, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE );
        griddedPanel.addComponent( matchCase, 5, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE );

        ButtonPanel buttonPanel = new ButtonPanel(2, 0, 5);
        String findOrReplaceText;
        // Sets only the initial label; the tab change listener keeps it in step after that.
        if(chooseReplaceTab)
        {
        	findOrReplaceText = ResourceManager.getResource("REPLACE");        	
        }
        else
        {
        	findOrReplaceText = ResourceManager.getResource("FIND");
        }
        findOrReplaceButton = new JButton(findOrReplaceText);
        findOrReplaceButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
            	if(plNote != null)
            	{
        	        // Index 1 is the Replace tab, because it was added second.
        	        if(tabbedPane.getSelectedIndex() == 1)
        	        { // do replace
        	        	// Clears the previous not-found notice before searching again.
        	        	nothingToReplaceMessage.setText(" ");
        	        	String replaceString = replaceField.getText();
        	        	String replaceFindString = replaceFindField.getText();
        	        	// Example: the first press passes -1; if the sheet returns 42, the next
        	        	// press passes 42 and continues from there. A ticked Match case passes
        	        	// ignore-case as false.
        	        	currentSearchPosition = plNote.findNext(replaceFindString, replaceString, currentSearchPosition, searchUp.isSelected(), !matchCase.isSelected());
        	       		// 0 is read as nothing found; resetting to -1 makes the following press
        	       		// start over.
        	       		if(currentSearchPosition == 0)
        	    		{
        		       		nothingToReplaceMessage.setText(ResourceManager.getResource("NOTFOUND"));
        		       		currentSearchPosition = -1;
        	    		}	       		
        	        }
        	        else
        	        {          // do find
               		notFoundMessage.setText(" ");
               		String findString = findField.getText();
               		// A null replacement makes this a plain find rather than a replace.
               		currentSearchPosition = plNote.findNext(findString, null, currentSearchPosition, searchUp.isSelected(), !matchCase.isSelected());
               		if(currentSearchPosition == 0)
               		{
               			notFoundMessage.setText(ResourceManager.getResource("NOTFOUND"));
               			currentSearchPosition = -1;
               		}       		       		
        	        }
            	}	        
            }
        } );
        JButton close = new JButton(ResourceManager.getResource("BUTTON_CLOSE"));
        close.addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent e )
                    {
                        m_wasCancelled = true;
                        dispose();
                    }
                } );
        // The default-button key runs the shared Find/Replace button, not Close.
        getRootPane().setDefaultButton( findOrReplaceButton );
        buttonPanel.addButton( findOrReplaceButton );
        buttonPanel.addButton( close );
        griddedPanel.addComponent( buttonPanel, 6, 1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE );        
        griddedPanel.setBorder(new EmptyBorder(new Insets(10,10,10,10)));

        getContentPane().add( griddedPanel, BorderLayout.CENTER );

        
        // The focus listeners on the two text fields only log; they change no state.
        findField.addFocusListener(new FocusListener()
        {
        	public void focusGained(FocusEvent event)
        	{
        		m_log.debug("findField facus gained.");
        	}
        	public void focusLost(FocusEvent event)
        	{
        		m_log.debug("findField facus lost.");
        	}
        });
       
        replaceFindField.addFocusListener(new FocusListener()
        {
        	public void focusGained(FocusEvent event)
        	{
        		m_log.debug("replaceFindField facus gained.");
        	}
        	public void focusLost(FocusEvent event)
        	{
        		m_log.debug("replaceFindField facus lost.");
        	}
        });
       
        // When the tab panel itself gains focus, focus is passed on to its search field so that
        // typing goes straight into it.
        findPanel.addFocusListener(new FocusListener()
        {
        	public void focusGained(FocusEvent event)
        	{
        		m_log.debug("findPanel facus gained.");
        		findField.grabFocus();
        	}
        	public void focusLost(FocusEvent event)
        	{
        		m_log.debug("findPanel facus lost.");
        	}
        });
        
        replacePanel.addFocusListener(new FocusListener()
        {
        	public void focusGained(FocusEvent event)
        	{
        		m_log.debug("replacePanel facus gained.");
        		replaceFindField.grabFocus();
        	}
        	public void focusLost(FocusEvent event)
        	{
        		m_log.debug("replacePanel facus lost.");
        	}
        });
        
        // On every tab switch, relabels the shared button and moves focus to the search field on
        // the newly visible tab.
        tabbedPane.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
            {
                if(tabbedPane.getSelectedIndex() == 1)
                {
                	String findOrReplaceText = ResourceManager.getResource("REPLACE");
                	findOrReplaceButton.setText(findOrReplaceText);
                	replaceFindField.grabFocus();
                }
                else
                {
                	String findOrReplaceText = ResourceManager.getResource("FIND");
                	findOrReplaceButton.setText(findOrReplaceText);
                	findField.grabFocus();
                }
            }
        });

        // Selecting tab 1 changes the index from its default 0 and fires the listener above.
        // Selecting 0 fires nothing, so focus is set explicitly below, with the caret placed after
        // any seeded text.
        tabbedPane.setSelectedIndex(chooseReplaceTab?1:0);
        if(chooseReplaceTab)
        {
            replaceFindField.grabFocus();
            replaceFindField.setCaretPosition(replaceFindField.getText().length());
        }
        else
        {
            findField.grabFocus();
            findField.setCaretPosition(findField.getText().length());
        }
        // Ends non-modal, overriding the earlier setModal(true), so showing the dialog does not
        // block and the user can work in the sheet between searches.
        setModal(false);
	}
    
    public String getFindString()
    {
    	// Reads only the Find tab's field; the Replace tab's own search field is separate and is
    	// not returned here.
    	return findField.getText();
    }
    
    public String getReplaceString()
    {
    	return replaceField.getText();
    }
          
    /**
     * True only after Close has been pressed.
     */
    public boolean wasCancelled() { return m_wasCancelled; }
    
    /**
     * PLNote is assignable to the PLTab field. currentSearchPosition is reset, so the next
     * search starts fresh in the new sheet.
     */
    public void setPLNote(PLNote plNote)
    {
        this.plNote = plNote;
        currentSearchPosition = -1;
    }

    @Override
    public void setVisible(boolean show)
    {
        // Runs for hiding as well as showing; in both cases focus is requested for the search
        // field of the selected tab.
        super.setVisible(show);
        if(tabbedPane.getSelectedIndex() == 1)
        {
        	replaceFindField.grabFocus();
        }
        else
        {
        	findField.grabFocus();
        }
     }

}
