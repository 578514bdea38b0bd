/*
 * Displays a read-only, application-modal dialog of molecule measurements passed in by the caller.
 * Each value is formatted to three decimals and shown as a label. The constructor stores the
 * values and then builds the interface, which reads them, so the values must be set before the
 * interface is built. Null values are skipped without leaving gaps. When both COSMO values are
 * null, an italic note is shown in their place. The single Close button only disposes the dialog.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Dialog displaying Molecule volumetric properties (COSMO area, volume, vdw surface, volume).
 */
public class VolumetricPropertiesDialog extends JDialog 
{
	/**
	 * Dialog's title.
	 */
	private String title;
	/**
	 * Longest dimension of molecule.
	 */
	private Double length;
	/**
	 * Width of molecule.
	 */
	private Double width;
	/**
	 * Depth of molecule.
	 */
	private Double depth;
	/**
	 * COSMO surface area.
	 */
	private Double cosmoArea;
	/**
	 * COSMO volume.
	 */
	private Double cosmoVolume;
	/**
	 * Van der Waal Surface area.
	 */
	private Double vdwSurfaceArea;
	/**
	 * Van der Waal volume.
	 */
	private Double vdwVolume;

	/**
	 * Creates dialog.
	 * 
	 * @param parent The parent window of this dialog.
	 * @param length The longest dimension of molecule.
	 * @param width The width of molecule.
	 * @param depth The depth of molecule.
	 * @param cosmoArea COSMO surface area.
	 * @param cosmoVolume COSMO volume.
	 * @param vdwSurfaceArea Van der Waal surface area.
	 * @param vdwVolume Van der Waal volume.
	 */
	public VolumetricPropertiesDialog(Window parent, Double length, Double width, Double depth, Double cosmoArea, Double cosmoVolume, Double vdwSurfaceArea, Double vdwVolume) 
	{
		// Only the owner is set here; the modality and title are set in initGUI.
		super(parent);
		
		this.length = length;
		this.width = width;
		this.depth = depth;
		
		this.cosmoArea = cosmoArea;
		this.cosmoVolume = cosmoVolume;
		
		this.vdwSurfaceArea = vdwSurfaceArea;
		this.vdwVolume = vdwVolume;
		
		// The fields must already be assigned, because the properties panel reads them while it is
		// being built.
		initGUI();
		// Called after initGUI has packed the dialog, so its size is known when it is centered.
		setLocationRelativeTo(parent);
	}
	
	/**
	 * Initializes the GUI.
	 */
	private void initGUI()
	{
		// Blocks input to every other window of the application until the dialog is closed.
		setModalityType(ModalityType.APPLICATION_MODAL);
		
		title = ResourceManager.getString("VOLUMETRIC_PROP_TITLE");
		setTitle(title);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		contentPane.add(createPropertiesPanel(), BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// The 30-pixel top margin separates the button from the last property row.
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(30, 0, 10, 10));
		JButton closeButton = new JButton(ResourceManager.getString("BUTTON_CLOSE"));
		closeButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				dispose();
			}	
		});
		buttonPanel.add(closeButton);
		
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		
		// Sizes the dialog to fit whichever rows were actually added.
		pack();
	}

	/**
	 * Creates the volumetric properties panel.
	 * 
	 * @return The volumetric properties panel.
	 */
	private JPanel createPropertiesPanel() 
	{
		JPanel propertiesPanel = new JPanel(new GridBagLayout());
		// For example, 12.34567 becomes "12.346".
		PrintfFormat floatFormatter = new PrintfFormat("%.3f");
		
		// Every row uses the same insets: 10 pixels above and 20 on each side.
		int top, left, bottom, right; 
		top = 10;
		left = bottom = right = 0;

		// The row counter advances only when a row is added, so present values stack with no gaps.
		// For example, with a null length, the width goes to row 0.
		int row = 0;
		int margin = 20;
		
		if(length != null)
		{
			JLabel lengthLabel = new JLabel(ResourceManager.getMessage("VOLUMETRIC_PROP_LENGTH", floatFormatter.sprintf(length)));
			propertiesPanel.add(lengthLabel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(top, left + margin, bottom, right + margin), 0, 0));
		}
		
		if(width != null)
		{
			JLabel widthLabel = new JLabel(ResourceManager.getMessage("VOLUMETRIC_PROP_WIDTH", floatFormatter.sprintf(width)));
			propertiesPanel.add(widthLabel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(top, left + margin, bottom, right + margin), 0, 0));
		}

		if(depth != null)
		{
			JLabel depthLabel = new JLabel(ResourceManager.getMessage("VOLUMETRIC_PROP_DEPTH", floatFormatter.sprintf(depth)));
			propertiesPanel.add(depthLabel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(top, left + margin, bottom, right + margin), 0, 0));
		}

		// Rows appear in this order: the three dimensions, the van der Waals values, then the
		// COSMO values. This differs from the constructor's parameter order.
		if(vdwSurfaceArea != null)
		{
			JLabel vdwAreaLabel = new JLabel(ResourceManager.getMessage("VOLUMETRIC_PROP_VDW_AREA", floatFormatter.sprintf(vdwSurfaceArea)));
			propertiesPanel.add(vdwAreaLabel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(top, left + margin, bottom, right + margin), 0, 0));
		}		
		
		if(vdwVolume != null)
		{
			JLabel vdwVolumeLabel = new JLabel(ResourceManager.getMessage("VOLUMETRIC_PROP_VDW_VOLUME", floatFormatter.sprintf(vdwVolume)));
			propertiesPanel.add(vdwVolumeLabel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(top, left + margin, bottom, right + margin), 0, 0));
		}
		
		if(cosmoArea != null)
		{
			JLabel cosmoAreaLabel = new JLabel(ResourceManager.getMessage("VOLUMETRIC_PROP_COSMO_AREA", floatFormatter.sprintf(cosmoArea)));
			propertiesPanel.add(cosmoAreaLabel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(top, left + margin, bottom, right + margin), 0, 0));
		}

		if(cosmoVolume != null)
		{
			JLabel cosmoVolumeLabel = new JLabel(ResourceManager.getMessage("VOLUMETRIC_PROP_COSMO_VOLUME", floatFormatter.sprintf(cosmoVolume)));
			propertiesPanel.add(cosmoVolumeLabel, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(top, left + margin, bottom, right + margin), 0, 0));
		}
		
		// The note appears only when both COSMO values are missing. If just one is null, that row
		// is simply omitted.
		if(cosmoArea == null && cosmoVolume == null)
		{
			// Sized at 3 rows by 30 columns and wrapped at word boundaries.
			JTextArea missingOutText = new JTextArea(ResourceManager.getResource("VOLUMETRIC_PROP_OUT_MISSING"), 3, 30);
			missingOutText.setWrapStyleWord(true);
			missingOutText.setLineWrap(true);
			missingOutText.setEditable(false);
			// Made non-editable and transparent so the panel background shows through and it reads
			// like a label.
			missingOutText.setOpaque(false);
			missingOutText.setFont(missingOutText.getFont().deriveFont(Font.ITALIC));
			// Unlike the value labels, this row has a horizontal weight of 1.0 and fills
			// horizontally, so the text stretches with the dialog's width.
			propertiesPanel.add(missingOutText, new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(top, left + margin, bottom, right + margin), 0, 0));
		}
		
		return propertiesPanel;
	}
}
