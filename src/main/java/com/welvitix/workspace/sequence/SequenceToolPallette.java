package com.welvitix.workspace.sequence;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.sequence.toolactions.SeqInsertAction;
import com.welvitix.workspace.sequence.toolactions.SeqSelectAction;
import com.welvitix.workspace.sequence.toolactions.SeqSelectChainAction;
import com.welvitix.workspace.sequence.toolactions.SeqSelectSimilarAction;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/** This class creates the sequence tool pallate to contain tools available to manipulate molecules in the applications */

@SuppressWarnings("serial")
public class SequenceToolPallette extends JToolBar {
	
	/** A workspace sequence window associated with this palette */
	private SequenceWindow m_Seq;
	/** Button group for the tools */
	private ButtonGroup m_buttonGroup;
	
	/**
	 * Constructor.
	 * 
	 * @param Seq - A sequence display with which the tools in this palette will be associated.
	 */
	public SequenceToolPallette(SequenceWindow Seq) {
		// Vertical orientation stacks the tool buttons in a single column.
		super("Tool Palette", JToolBar.VERTICAL);
		// Caps the width at 23 pixels so the palette stays a narrow strip wherever the layout
		// honours maximum size, while the 2000 height leaves room to stretch.
		this.setMaximumSize(new Dimension(23,2000));
		m_Seq = Seq;
		// The group keeps at most one tool selected, and the press handlers walk it to clear
		// borders, so every button added below must join it.
		m_buttonGroup = new ButtonGroup();

		SeqSelectAction selectAction = new SeqSelectAction(m_Seq);
		JToggleButton selectButton = addActionToToolBar(this, selectAction);
		m_buttonGroup.add(selectButton);
		
		SeqSelectChainAction selectMoleculeAction = new SeqSelectChainAction(m_Seq);
		m_buttonGroup.add(addActionToToolBar(this, selectMoleculeAction));
		
		SeqSelectSimilarAction selectSimilarAction = new SeqSelectSimilarAction(m_Seq);
		m_buttonGroup.add(addActionToToolBar(this, selectSimilarAction));
		
		SeqInsertAction insertAction = new SeqInsertAction(m_Seq);
		JToggleButton insertButton = addInsertActionToToolBar(this, insertAction);
		insertButton.setEnabled(true);
		m_buttonGroup.add(insertButton);
		
		// This runs after all buttons have joined the group, so select becomes the starting tool.
		// setSelected changes the button state without running the action itself.
		selectButton.setSelected(true);
	}
	
	/**
	 * Adds the insert action to the toolbar. Pressing its button also prepares
	 * the sequence ribbon for the insert tool.
	 * 
	 * @param tools
	 *            - toolbar to which the action is added.
	 * @param caCheAction
	 *            - action to be added.
	 * @return the button the action is associated with
	 */
	private JToggleButton addInsertActionToToolBar(JToolBar tools, SeqInsertAction caCheAction) {
		// Same setup as addActionToToolBar, plus a press handler that readies the ribbon for
		// inserting.
		final JToggleButton button = new JToggleButton(caCheAction);
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				// The hover outline is shown or hidden only on unselected buttons, so the selected
				// tool's border is left alone.
				if (button.isSelected() != true) {
					button.setBorderPainted(true);
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (button.isSelected() != true) {
					button.setBorderPainted(false);
				}
			}
		});
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Selection is taken on press rather than release, so the border clean-up below
				// already sees the new state.
				button.setSelected(true);
				Enumeration buttons = m_buttonGroup.getElements();
				while (buttons.hasMoreElements()) {
					JToggleButton nextButton = (JToggleButton) buttons
							.nextElement();
					// Clears any leftover hover outline on the other buttons so only the pressed
					// one can keep an outline.
					if (!nextButton.equals(button)) {
						nextButton.setBorderPainted(false);
					}
				}
				SequenceRibbon ribbon = m_Seq.getRibbon();
				// With no ribbon, pressing only changes the selected tool.
				if(ribbon!=null){
					ribbon.initRibbonForInsertTool();
				}
			}
		});
		// Throws ClassCastException unless the action is a CACheAction, and the icon set here
		// replaces any icon the action supplied.
		button.setIcon(((CACheAction) caCheAction).getUnSelectedIcon());
		button.setBorder(null);
		button.setBorderPainted(false);
		// With hideActionText and null text, the button shows only its icon.
		button.putClientProperty("hideActionText", Boolean.TRUE);
		button.setText(null);
		tools.add(button);
		return button;
	}

	/**
	 * Adds an action to the toolbar.
	 * 
	 * @param tools
	 *            - toolbar to which the action is added.
	 * @param caCheAction
	 *            - action to be added.
	 * @return the button the action is associated with
	 */
	private JToggleButton addActionToToolBar(JToolBar tools, Action caCheAction) {
		// Precondition: caCheAction must be a CACheAction despite the Action parameter type, or
		// the icon cast below fails.
		final JToggleButton button = new JToggleButton(caCheAction);
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				if (button.isSelected() != true) {
					button.setBorderPainted(true);
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (button.isSelected() != true) {
					button.setBorderPainted(false);
				}
			}
		});
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				button.setSelected(true);
				Enumeration buttons = m_buttonGroup.getElements();
				while (buttons.hasMoreElements()) {
					JToggleButton nextButton = (JToggleButton) buttons
							.nextElement();
					if (!nextButton.equals(button)) {
						nextButton.setBorderPainted(false);
					}
				}
			}
		});
		button.setIcon(((CACheAction) caCheAction).getUnSelectedIcon());
		button.setBorder(null);
		button.setBorderPainted(false);
		button.putClientProperty("hideActionText", Boolean.TRUE);
		button.setText(null);
		tools.add(button);
		return button;
	}

}
