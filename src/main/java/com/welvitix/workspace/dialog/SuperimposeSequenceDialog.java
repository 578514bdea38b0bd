/*
 * Shows a modal dialog that lists the parent sequence window's shared containers twice: the left
 * list takes several probes and the right list takes one target, plus a superimpose mode. Any
 * selection change runs validateSelection, which enables OK only for a probe set that does not
 * include the target. OK and Cancel set the cancelled flag and dispose the dialog. The caller then
 * reads the selection and mode getters.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.images.IconUtil;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for selecting probe sequences and a target sequence to superimpose.
 *
 */
public class SuperimposeSequenceDialog extends JDialog
{
	/**
	 * Starts true so closing through the window frame still counts as cancelled.
	 */
	private boolean m_cancelled=true;
	/**
	 * Preferred size for both list scroll panes.
	 */
	private static final Dimension listDimension = new Dimension(150, 150);

	private SequenceWindow m_parentWindow; 
	private JList<ChemSampSharedContainer> m_firstSequenceList;
	private JList<ChemSampSharedContainer> m_secondSequenceList;
	private JButton m_okButton;
	private JRadioButton superimpose;
	private JRadioButton replace;
	private JRadioButton newWin;

	/**
	 * Constructor.
	 * 
	 * @param parent the sequence window whose sequences are offered
	 */
	public SuperimposeSequenceDialog(SequenceWindow parent)
	{
		super(
				parent.getParentWindow(), ResourceManager
						.getResource("SUPERIMPOSE"), true);
		this.setSize(480, 380);
		this.m_parentWindow = parent;
		this.init();
				
		// Centres the dialog on the parent once its size and contents are set.
		this.setLocationRelativeTo(this.m_parentWindow);
	}

	/**
	 * Initialize the superimpose dialog.
	 */
	private void init()
	{
		Box p = Box.createVerticalBox();
		p
				.setBorder(BorderFactory
						.createEmptyBorder(10, 10, 10, 10));

		GriddedPanel sequenceLists = new GriddedPanel();
		TitledBorder border = new TitledBorder(
				ResourceManager.getResource("SELECT_TWO_SEQUENCES"));
		sequenceLists.setBorder(border);

		// Add a label for first list.
		sequenceLists.addComponent(new JLabel(ResourceManager
						.getResource("PROBE_SEQUENCE")), 1, 1, 1, 1);

		// Add a label for second list.
		sequenceLists.addComponent(new JLabel(ResourceManager
						.getResource("TARGET_SEQUENCE")), 1,4, 1, 1);

		// Each list gets its own Vector copy of the parent's containers, but both copies hold the
		// same element objects, so validateSelection can compare probe and target by reference.
		this.m_firstSequenceList = 
				new JList<>(new Vector<>(m_parentWindow.getChemSampSharedContainers()));
  
		this.m_firstSequenceList.setCellRenderer(new ImageRenderer());
		// Multiple-interval selection lets several probes be picked; the target list below allows
		// only one selection.
		this.m_firstSequenceList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.m_firstSequenceList
				.addListSelectionListener(new ListSelectionListener()
				{
					public void valueChanged(ListSelectionEvent e)
					{
						validateSelection();
					}
				});

		JScrollPane paneOne = new JScrollPane(this.m_firstSequenceList);
		paneOne.setPreferredSize(listDimension);
		paneOne.setAutoscrolls(true);

		this.m_secondSequenceList = 
				new JList<>(new Vector<>(m_parentWindow.getChemSampSharedContainers()));
		this.m_secondSequenceList.setCellRenderer(new ImageRenderer());
		this.m_secondSequenceList
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.m_secondSequenceList
				.addListSelectionListener(new ListSelectionListener()
				{
					public void valueChanged(ListSelectionEvent e)
					{
						validateSelection();
					}
				});

		JScrollPane paneTwo = new JScrollPane(this.m_secondSequenceList);
		paneTwo.setPreferredSize(listDimension);
		paneTwo.setAutoscrolls(true);

		// Put into middle column
		JPanel spacer = new JPanel();
		spacer.setPreferredSize(new Dimension(20, 20));

		// First sequence list goes in left column--second goes in right column.
		sequenceLists.addFilledComponent(paneOne, 2, 1, 2, 3, 1);
		sequenceLists.addComponent(spacer, 1, 3, 1, 4);
		sequenceLists.addFilledComponent(paneTwo, 2, 4, 2, 3, 1);

		// Build a JPanel for OK/Cancel buttons.
		JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));

		this.m_okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
		this.m_okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				m_cancelled=false;
				dispose();
			}
		});

		// Disabled until validateSelection accepts the current selection; as the default button,
		// Enter works only once it is enabled.
		this.m_okButton.setEnabled(false);
		getRootPane().setDefaultButton(m_okButton);

		JButton cancelButton = new JButton(ResourceManager
				.getResource("BUTTON_CANCEL"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				m_cancelled=true; 
				dispose();
			}
		});

		buttonPanel.add(cancelButton);
		buttonPanel.add(this.m_okButton);

		vbp.add(buttonPanel);

		p.add(sequenceLists);

		JPanel options = new JPanel();
		options.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("SUPERIMPOSE_OPTIONS")));
		Box optionsBox = Box.createVerticalBox();
		this.superimpose = new JRadioButton(ResourceManager.getResource("PROBE_ON_TARGET"));
		this.replace = new JRadioButton(ResourceManager.getResource("REPLACE_PROBE"));
		this.newWin = new JRadioButton(ResourceManager.getResource("SUPERIMPOSE_NEW_WINDOW"));
		ButtonGroup bg = new ButtonGroup();
		bg.add(this.superimpose);
		bg.add(this.replace);
		bg.add(this.newWin);
		optionsBox.add(this.superimpose);
		optionsBox.add(this.replace);
		optionsBox.add(this.newWin);
		// Probe-on-target is the default; the ButtonGroup keeps one of the three options selected.
		this.superimpose.setSelected(true);
		options.add(optionsBox);

		p.add(options);	
		p.add(vbp,BorderLayout.SOUTH);
		this.getContentPane().add(p,BorderLayout.CENTER );
}

	/**
	 * Enables OK only when both lists have a selection and no selected probe is the same object as
	 * the target. Example: probes A and B with target B makes allDifferent false and keeps OK
	 * disabled, while probes A and C with target B enable it.
	 */
	private void validateSelection()
	{
		// Are selections different?
		boolean selected = (this.m_firstSequenceList.getSelectedValue() != null)
				&& (this.m_secondSequenceList.getSelectedValue() != null);
		boolean allDifferent=true;
		List<ChemSampSharedContainer> uselect=m_firstSequenceList.getSelectedValuesList();
		for(ChemSampSharedContainer selectedProbe:uselect)
		{
			// Compares by reference, not equals, which works because both lists hold the same
			// container objects.
			allDifferent&=(selectedProbe!=this.m_secondSequenceList.getSelectedValue());
		}
		this.m_okButton.setEnabled(selected&&allDifferent);
	}

	public static void main(String args[])
	{
		JDialog dialog = new SuperimposeSequenceDialog(null);
		dialog.setVisible(true);
	}

	/**
	 * @param parentWindow the parentWindow to set
	 */
	public void setParentWindow(SequenceWindow parentWindow)
	{
		// Only replaces the field; the lists were filled in init from the earlier parent and are
		// not rebuilt.
		this.m_parentWindow = parentWindow;
	}

	public  ChemSampSharedContainer getFirstSequence()
	{
		return this.m_firstSequenceList.getSelectedValue();
	}
	
	public  ChemSampSharedContainer getSecondSequence()
	{
		return this.m_secondSequenceList.getSelectedValue();
	}
	
	/**
	 * @return the cancelled
	 */
	public boolean wasCancelled()
	{
		return this.m_cancelled;
	}

	/**
	 * It's just an image renderer--nothing fancy.
	 */
	class ImageRenderer extends DefaultListCellRenderer
	{
		public ImageRenderer()
		{
			
		}
		/**
		 * Wraps the default label in a new horizontal Box with the frame icon and a three-pixel
		 * gap in front of it, so every row shows the same icon before its text.
		 */
		public Component getListCellRendererComponent(JList<?> list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus)
		{
			Box b = Box.createHorizontalBox();
			Component c= super.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);
			b.add(new JLabel(IconUtil.loadImage("frameIcon.jpg")));
			b.add(Box.createHorizontalStrut(3));
			b.add(c);
			return(b);
		}		
	}

	/**
	 * @return the targetSequence
	 */
	public ChemSampSharedContainer getTargetChemicalSample()
	{
		// Returns the single selected target, or null when none is selected.
		if(this.m_secondSequenceList.getSelectedValue()==null)
			return null;
		Object targetObj = this.m_secondSequenceList.getSelectedValue();
		
		if (targetObj == null)
		{
			return null;
		}
		if (targetObj instanceof ChemSampSharedContainer)
		{
			return (ChemSampSharedContainer) targetObj;
		} 			
		return(null);
	}

	/**
	 * 
	 * @return the sequences selected in the probe list
	 */
	public List<ChemSampSharedContainer> getProbeChemicalSamples()
	{
		// Returns the selected probes in list order, or an empty list when none is selected.
		return(m_firstSequenceList.getSelectedValuesList());
	}
	
	/**
	 * Both accessors return false while the default probe-on-target option is chosen.
	 */
	public boolean probeDeletesTarget() { 
		return replace.isSelected();
	}
	public boolean superimposeInNewWindow() { 
		return newWin.isSelected();
	}
}
