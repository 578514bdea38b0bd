/*
 * Builds a modal dialog whose controls start from the current WELVITIXPreferences getters: three
 * check boxes with italic notes, two-way radio groups for projection and font weight, and a
 * four-way icon group for line width. The constructor calls createGLPanel, which builds the
 * projection, font and line-width sub-panels, so every control field is set before the dialog can
 * be shown. OK runs applyViewSettings, which reads each control back through the matching setter,
 * then disposes. Cancel only sets the flag that cancelled reports and disposes, leaving the
 * preferences as they were.
 */
package com.welvitix.workspace.dialog;

import com.jidesoft.swing.MultilineLabel;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.images.IconUtil;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.common.ToolSelectButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog that edits the OpenGL view preferences. Controls start from the current
 * WELVITIXPreferences values, and those values are written back only when OK is pressed.
 */
public class OpenGLPreferencesDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Set by Cancel and cleared by applyViewSettings; it starts false, so cancelled reports true
	 * only after Cancel was pressed.
	 */
	private boolean m_cancelled;
	
	private JCheckBox m_quality;
	
	private JCheckBox m_ambientOcclusion;
	
	private JCheckBox m_useFog;
	
	private JRadioButton m_perspectiveProjection;
	
	private JRadioButton m_parallelProjection;
	
	private JRadioButton m_regularFont;
	
	private JRadioButton m_boldFont;
	
	/**
	 * Icon-only buttons for line-width multipliers 1 to 4, grouped in lineBG; getLineWidthBox
	 * creates them and applyViewSettings maps the selected one back to its number, so they must
	 * exist before OK is pressed.
	 */
	private JRadioButton line1;
	private JRadioButton line2;
	private JRadioButton line3;
	private JRadioButton line4;
	private ButtonGroup lineBG;
	
	/**
	 * Constructs a new OpenGLPreferencesDialog dialog.
	 * @param window
	 * @param csWindow
	 */
	public OpenGLPreferencesDialog(WorkspaceMainFrame window, ChemicalSampleChildWindow csWindow) {

		// Passing true makes the dialog modal, so setVisible blocks the caller until the dialog is
		// closed.
		super(window, ResourceManager.getResource("OPENGL_SETTINGS_DIALOG"), true);
		
		GriddedPanel p = new GriddedPanel();
		p.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		
		// Every preference is read once, here, to seed the controls; preference changes made later
		// do not reach a dialog that is already built.
		JPanel glPanel = createGLPanel();

		
		JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				m_cancelled = true;
				dispose();
			}
			
		});
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Preferences are written before dispose, so a caller returning from the modal
				// setVisible already sees the new values.
				applyViewSettings();
				dispose();
			}
			
		});
		buttonPanel.add(ok);
		buttonPanel.add(cancel);
		vbp.add(buttonPanel);
		// Makes Enter trigger OK, which applies the settings.
		getRootPane().setDefaultButton(ok);
		
		glPanel.setBorder(new EmptyBorder(new Insets(15, 25, 15, 15)));
		
		vbp.setBorder(new EmptyBorder(new Insets(7, 10, 10, 10)));
		
		this.getContentPane().add(glPanel, BorderLayout.CENTER);
		this.getContentPane().add(vbp, BorderLayout.SOUTH);
		
		// Packing after both panels are added sizes the dialog to their preferred sizes.
		pack();
		
	}

	private JPanel createGLPanel() {
		
		m_quality = new JCheckBox(ResourceManager.getResource("OPENGL_ANTIALIASING"), WELVITIXPreferences.isHighQualityRendering());
		MultilineLabel aaNote = new MultilineLabel(ResourceManager.getResource("OPENGL_ANTIALIASING_NOTE"));
		// One italic 10-point font, derived from the first note's default font, is reused for all
		// three notes.
		Font noteFont = aaNote.getFont().deriveFont(Font.ITALIC, 10);
		aaNote.setFont(noteFont);
	
		m_ambientOcclusion = new JCheckBox(ResourceManager.getResource("OPENGL_AMBIENT_OCCLUSION"), WELVITIXPreferences.isExperimentalAmbientOcclusionAvailable());
		MultilineLabel aoNote = new MultilineLabel(ResourceManager.getResource("OPENGL_AMBIENT_OCCLUSION_NOTE"));
		aoNote.setFont(noteFont);
		
		m_useFog = new JCheckBox(ResourceManager.getResource("OPENGL_DEPTH_CUEING"), WELVITIXPreferences.isUsesFog());
		MultilineLabel fogNote = new MultilineLabel(ResourceManager.getResource("OPENGL_DEPTH_CUEING_NOTE"));
		fogNote.setFont(noteFont);
		
		m_perspectiveProjection = new JRadioButton(ResourceManager.getResource("PROJ_PERSPECTIVE"));
		m_parallelProjection = new JRadioButton(ResourceManager.getResource("PROJ_PARALLEL"));
		
		// Each radio button joins its group before doClick, so the group keeps exactly one of the
		// pair selected; doClick selects the button as a user click would.
		ButtonGroup projectionGroup = new ButtonGroup();
		projectionGroup.add(m_perspectiveProjection);
		projectionGroup.add(m_parallelProjection);
		
		if (WELVITIXPreferences.isUsesPerspective()) {
			m_perspectiveProjection.doClick();
		}
		else m_parallelProjection.doClick();
		
		m_regularFont = new JRadioButton(ResourceManager.getResource("OPENGL_FONT_REGULAR"));
		m_boldFont = new JRadioButton(ResourceManager.getResource("OPENGL_FONT_BOLD"));
		ButtonGroup fontGroup = new ButtonGroup();
		fontGroup.add(m_regularFont);
		fontGroup.add(m_boldFont);
		
		if (WELVITIXPreferences.isUseBoldFont()) {
			m_boldFont.doClick();
		}
		else {
			m_regularFont.doClick();
		}
		
		JPanel result = new JPanel();
		result.setLayout(new GridBagLayout());
		result.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("VIEW_QUALITY")));
		
		// Column 0 stacks each check box above its note in rows 0 to 5; notes fill horizontally
		// with a 3-pixel left inset, and the later check boxes get a 10-pixel top gap to separate
		// the pairs.
		result.add(m_quality, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		result.add(aaNote, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 5), 0, 0));
		result.add(m_ambientOcclusion, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));
		result.add(aoNote, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 5), 0, 0));
		result.add(m_useFog, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));
		result.add(fogNote, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 5), 0, 0));
		
		// Projection and font panels sit in columns 1 and 2 spanning rows 0 to 2, and the
		// line-width box spans both columns from row 3, beside the ambient-occlusion and fog rows.
		result.add(getProjectionPanel(), new GridBagConstraints(1, 0, 1, 3, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		result.add(getFontPropertyPanel(), new GridBagConstraints(2, 0, 1, 3, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));		
		result.add(getLineWidthBox(), new GridBagConstraints(1, 3, 2, 3, 0.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(20, 5, 0, 0), 0, 0));		

		return result;
		
	}
	
	private JPanel getProjectionPanel() {
		
		JPanel projectionPanel = new JPanel();
		projectionPanel.setLayout(new GridBagLayout());
		projectionPanel.setBorder(new CompoundBorder(new TitledBorder(ResourceManager.getResource("PROJECTION_VIEW")), new EmptyBorder(10, 10, 0, 10)));
		
		projectionPanel.add(m_perspectiveProjection, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		projectionPanel.add(m_parallelProjection, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
		
		return projectionPanel;
		
	}
	
	private JPanel getFontPropertyPanel() {
		
		JPanel fontPropertyPanel = new JPanel();
		fontPropertyPanel.setLayout(new GridBagLayout());
		fontPropertyPanel.setBorder(new CompoundBorder(new TitledBorder(ResourceManager.getResource("OPENGL_FONT_TITLE")), new EmptyBorder(10, 10, 0, 10)));
		
		fontPropertyPanel.add(m_regularFont, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		fontPropertyPanel.add(m_boldFont, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
		
		return fontPropertyPanel;
		
	}
	
	private Box getLineWidthBox() {

		ImageIcon vLine1 = IconUtil.loadImage("text1pexilUp.gif");
		ImageIcon vLine1Pressed = IconUtil.loadImage("text1pixPressed.gif");

		ImageIcon vLine2 = IconUtil.loadImage("text2pixelUp.gif");
		ImageIcon vLine2Pressed = IconUtil.loadImage("text2pixelPressed.gif");

		ImageIcon vLine3 = IconUtil.loadImage("text3pixelUp.gif");
		ImageIcon vLine3Pressed = IconUtil.loadImage("text3pixelPressed.gif");

		ImageIcon vLine4 = IconUtil.loadImage("text4pixelUp.gif");

		ImageIcon vLine4Pressed = IconUtil.loadImage("text4pixelPressed.gif");

		
		// The TitledBorder arguments 2, 2 are CENTER justification and TOP position, so the
		// LINE_WIDTH title is centred above the buttons.
		Box lineWidth = Box.createHorizontalBox();
		lineWidth.setBorder(new TitledBorder(new EmptyBorder(
				new Insets(5, 5, 5, 5)), ResourceManager
				.getResource("LINE_WIDTH"), 2, 2));

		line1 = new JRadioButton(vLine1);
		line1.setMargin(ToolSelectButton.createInsets());
		// Clears the button text so only the icon shows; the pressed image set next is shown while
		// the button is selected.
		line1.setText(null);
		line1.setSelectedIcon(vLine1Pressed);

		line2 = new JRadioButton(vLine2);
		line2.setMargin(ToolSelectButton.createInsets());
		line2.setText(null);
		line2.setSelectedIcon(vLine2Pressed);

		line3 = new JRadioButton(vLine3);
		line3.setMargin(ToolSelectButton.createInsets());
		line3.setText(null);
		line3.setSelectedIcon(vLine3Pressed);

		line4 = new JRadioButton(vLine4);
		line4.setMargin(ToolSelectButton.createInsets());
		line4.setText(null);
		line4.setSelectedIcon(vLine4Pressed);

		lineWidth.add(line1);
		lineWidth.add(line2);
		lineWidth.add(line3);
		lineWidth.add(line4);

		// Grouping makes the four buttons mutually exclusive, and lineBG is kept as a field so
		// applyViewSettings can read the selected model.
		lineBG = new ButtonGroup();
		lineBG.add(line1);
		lineBG.add(line2);
		lineBG.add(line3);
		lineBG.add(line4);
		
		// Only multipliers 1 to 4 select a button; any other stored value leaves the group with no
		// selection, which applyViewSettings later saves as 1.
		switch (WELVITIXPreferences.getLineWidthMultiplier()) {
		case 1:
			lineBG.setSelected(line1.getModel(), true);
			break;
		case 2:
			lineBG.setSelected(line2.getModel(), true);
			break;
		case 3:
			lineBG.setSelected(line3.getModel(), true);
			break;
		case 4:
			lineBG.setSelected(line4.getModel(), true);
			break;
		}
		
		return lineWidth;
		
	}
	
	
	/**
	 * Copies every control into WELVITIXPreferences. Called only from OK.
	 */
	private void applyViewSettings() {
		
		// Clearing the flag here means cancelled returns false once the settings have been
		// applied.
		m_cancelled = false;
		
		WELVITIXPreferences.setHighQualityRendering(m_quality.isSelected());
		WELVITIXPreferences.setUsesPerspective(m_perspectiveProjection.isSelected());
		WELVITIXPreferences.setExperimentalAmbientOcclusionAvailable(m_ambientOcclusion.isSelected());
		WELVITIXPreferences.setUsesFog(m_useFog.isSelected());
		WELVITIXPreferences.setUseBoldFont(m_boldFont.isSelected());
		
	    // Defaults to 1, which covers both line1 and an empty selection: with a stored multiplier
	    // of 7 no button is selected, getSelection returns null, none of the comparisons match and
	    // 1 is written.
	    int lineWidthMultiplier = 1;
	    
	    ButtonModel lineBm = lineBG.getSelection();
	    	   
	    // Compares models by identity, since ButtonGroup.getSelection returns the selected
	    // button's own ButtonModel.
	    if (line2.getModel() == lineBm) {
	     	lineWidthMultiplier = 2;
	    } else if (line3.getModel() == lineBm) {
	     	lineWidthMultiplier = 3;
	    } else if (line4.getModel() == lineBm) {
	     	lineWidthMultiplier = 4;
	    }

	    WELVITIXPreferences.setLineWidthMultiplier(lineWidthMultiplier);
		
	}
	

	/**
	 * Returns true only when Cancel closed the dialog; OK, or closing the window without either
	 * button, leaves it false.
	 */
	public boolean cancelled() {
		return m_cancelled;
	}
	
	
}
