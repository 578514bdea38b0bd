/*
 * Builds a modal Swing dialog where the user picks an output size, PNG or JPEG format, background
 * transparency, JPEG quality and a target file for saving an image. The constructor records the
 * current size and the Pbuffer flag, then initGUI assembles the panels through lazy getter methods
 * that each create their components once. Listeners on the file-type combo, the Change button and
 * the Save and Cancel buttons keep the location text, the transparency checkbox and the quality
 * slider in step with the chosen format. A caller shows the dialog, which blocks until it is
 * disposed, then checks isCancelled and reads the choices through the public getters.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Dialog for image saving properties. Supports different format (JPEG/PNG), size, transparency, compression etc.
 */
public class SaveImageDialog extends JDialog {
	
   private static final long serialVersionUID = 1L;
	
	/**
	 * Combo items in index order, so index 0 is PNG and index 1 is JPEG, as the two constants
	 * below assume. Every reader trims the padding, which yields the bare extension that is
	 * appended to paths and passed to the file filter.
	 */
	private static final String[] EXTENSIONS = {"png   ", "jpeg  "};
	private static final int PNG = 0, JPEG = 1;
	
	/**
	 * Starts true and is cleared only by a Save whose input passes isInputValid, so Cancel or
	 * closing the window any other way leaves it reporting cancellation.
	 */
	private boolean isCancelled = true;
	
	/**
	 * Target path up to and including its last dot, such as D:\output. for D:\output.csf. The
	 * selected extension is appended to it to form the location text.
	 */
	private String pathWithoutExt;
	/**
	 * Returned unchanged by getDimension when the current-size option is selected.
	 */
	private Dimension currDimension;
	/**
	 * When false, the transparency checkbox and every size option except the current size are
	 * disabled.
	 */
	private boolean pBufferAvailable;
	
	private static final String 
		TITLE = ResourceManager.getResource("SAVE_IMG_DIALOG"),
		SIZE_PANE_TITLE = ResourceManager.getResource("SAVE_IMG_SIZE_PANE_TITLE"),
		CURR_SIZE = ResourceManager.getResource("SAVE_IMG_CURR_SIZE"),
		CUSTOM_SIZE = ResourceManager.getResource("SAVE_IMG_CUSTOM_SIZE"),
		FILE_TYPE = ResourceManager.getResource("SAVE_IMG_FILE_TYPE"),
		LOCATION = ResourceManager.getResource("SAVE_IMG_LOCATION"),		
		CHANGE =  ResourceManager.getResource("CHANGE"),		
		CANCEL = ResourceManager.getResource("BUTTON_CANCEL"),
		SAVE = ResourceManager.getResource("SAVE"),
		INVALID_NUMBER = ResourceManager.getResource("SAVE_IMG_INVALID_SIZE"),
		NOT_REASONABLE_NUMBER = ResourceManager.getResource("SAVE_IMG_NOT_REASONABLE_NUMBER"),
		FILE_EXISTS = ResourceManager.getResource("SAVE_IMG_FILE_EXISTS"),
		IMAGES = ResourceManager.getResource("SAVE_IMG_IMAGES"),
		MAKE_TRANSPARENT = ResourceManager.getResource("SAVE_IMG_MAKE_TRANS"),
		JPG_COMPR_LEVEL = ResourceManager.getResource("SAVE_IMG_JPG_COMPR_LEVEL"),
		SMALL_SIZE = ResourceManager.getResource("SAVE_IMG_SMALL_SIZE"),
		HIGH_QUALITY = ResourceManager.getResource("SAVE_IMG_HIGH_QUALITY");

	private JPanel buttonGridPanel;
	private JPanel formatPanel;
	private JPanel buttonPanel;
	private JPanel customSizePanel;
	private JPanel sizePanel;
	private JRadioButton currSizeBtn;
	private JTextField locationTextField;
	private JLabel locationLabel;
	private JComboBox<String> fileTypeComboBox;
	private JLabel fileTypeLabel;
	private JTextField vertSizeTextField;
	private JLabel xLabel;
	private JTextField horizSizeTextField;
	private JRadioButton customSizeBtn;
	private JRadioButton size1024_768Btn;
	private JRadioButton size640_480Btn;
	private JRadioButton size2560x1920Btn;
	private JRadioButton size2048x1536Btn;
	private JRadioButton size1600x1200Btn;
	private JCheckBox transparentCheckBox;
	private JButton saveBtn;
	private JSlider jpegCompSlider;
	private JLabel jpegCompLevel;
	private JButton cancelBtn;
	private JButton changeLocationBtn;
	private ButtonGroup sizeGroup;

	/**
	 * Test main.
	 */
	public static void main(String[] args) {
		// Manual test harness that builds the dialog on the event thread with a sample path and no
		// Pbuffer. Only the current size and non-transparent output can then be chosen.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				SaveImageDialog inst = new SaveImageDialog(frame, "D:\\output.csf", 
						new Dimension(400,300), false);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Constructs the dialog.
	 * @param frame  parent
	 * @param path -  initial file path
	 * @param currDimension  initial image size
	 * @param pBufferAvailable  whether Pbuffer is available to support fixed sizes
	 */
	public SaveImageDialog(JFrame frame, String path, Dimension currDimension, boolean pBufferAvailable) {
		super(frame);
		this.currDimension = currDimension;
		this.pBufferAvailable = pBufferAvailable;
		// Keeps the text through the last dot. With no dot, lastIndexOf gives -1 and the prefix is
		// empty, so the location shows just the extension. A null path throws here.
		pathWithoutExt = path.substring(0, path.lastIndexOf('.') + 1);
		// initGUI reads pBufferAvailable to enable buttons and pathWithoutExt to fill the
		// location, so both fields must be set before this call.
		initGUI();
		setLocationRelativeTo(frame);
	}
	
	/**
	 * Visually initializes the UI.
	 */
	private void initGUI() {
		// Any exception raised while building is only printed, which can leave the dialog partly
		// assembled.
		try {
			setTitle(TITLE);
			GridBagLayout thisLayout = new GridBagLayout();
			getContentPane().setLayout(thisLayout);
			// Because the dialog is modal, setVisible(true) blocks the caller until Save or Cancel
			// disposes it.
			this.setModal(true);
			{
				sizePanel = new JPanel();
				GridBagLayout sizePanelLayout = new GridBagLayout();
				sizePanel.setLayout(sizePanelLayout);
				sizePanel.setBorder(BorderFactory.createTitledBorder(SIZE_PANE_TITLE));
				// Components are placed by their gridy value, not by insertion order. Rows 0 to 6
				// hold the current size, 640, 1024, 1600, 2048, 2560 and the custom row.
				sizePanel.add(getSize2560x1920Btn(), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
				sizePanel.add(getSize2048x1536Btn(), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
				sizePanel.add(getSize1600x1200Btn(), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
				{
					currSizeBtn = new JRadioButton();
					sizePanel.add(currSizeBtn, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					currSizeBtn.setText(CURR_SIZE);
					// Default choice. Every size button joins the same ButtonGroup, so selecting
					// any other option deselects this one.
					currSizeBtn.setSelected(true);
					getSizeGroup().add(currSizeBtn);
				}
				{
					size640_480Btn = new JRadioButton();
					sizePanel.add(size640_480Btn, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					size640_480Btn.setText("640 x 480");
					getSizeGroup().add(size640_480Btn);
					size640_480Btn.setEnabled(pBufferAvailable);
				}
				{	size1024_768Btn = new JRadioButton();
					sizePanel.add(size1024_768Btn, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					size1024_768Btn.setText("1024 x 768");
					getSizeGroup().add(size1024_768Btn);
					size1024_768Btn.setEnabled(pBufferAvailable);
				}	
				sizePanel.add(getCustomSizePanel(), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				// Seven equally weighted rows, one per size option.
				sizePanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
				sizePanelLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7, 7};
				sizePanelLayout.columnWeights = new double[] {0.1};
				sizePanelLayout.columnWidths = new int[] {7};
			}

			locationLabel = new JLabel();
			locationLabel.setText(LOCATION);

			locationTextField = new JTextField();
			locationTextField.setColumns(50);				

			changeLocationBtn = new JButton();
			changeLocationBtn.setText(CHANGE);
			// Opens the file chooser. A chosen file replaces both the location text and
			// pathWithoutExt.
			changeLocationBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					changePath();
				}
			});	
												
			// Nine equally weighted rows for the content pane, filled by gridy 0 to 8 below.
			thisLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
			thisLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7, 7, 7, 7};
			thisLayout.columnWeights = new double[] {0.1};
			thisLayout.columnWidths = new int[] {7};
			getContentPane().add(sizePanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
			// Creates fileTypeComboBox, which the location text set after these additions reads.
			// This addition must therefore come first.
			getContentPane().add(getFormatPanel(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(20, 10, 0, 0), 0, 0));
			getContentPane().add(getTransparentCheckBox(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
			getContentPane().add(getJpegCompLevel(), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(20, 10, 0, 0), 0, 0));
			getContentPane().add(getJpegCompSlider(), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			getContentPane().add(locationLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(20, 10, 0, 0), 0, 0));
			getContentPane().add(locationTextField, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
			getContentPane().add(changeLocationBtn, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
			getContentPane().add(getButtonPanel(), new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 10, 10), 0, 0));	
			// The initial location uses the default combo selection, PNG. For example, D:\output.
			// plus png gives D:\output.png.
			locationTextField.setText(pathWithoutExt + fileTypeComboBox.getSelectedItem().toString().trim());
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created on first use, so whichever size button is built first registers with the one shared
	 * group.
	 */
	private ButtonGroup getSizeGroup() {
		if(sizeGroup == null) 
			sizeGroup = new ButtonGroup();
		
		return sizeGroup;
	}

	/**
	 * Validates inputs and raises messages, if needed.
	 * @return  true if exit is possible, false otherwise
	 */
	private boolean isInputValid() {
		// Custom dimensions are checked only when that option is selected. Width is parsed first,
		// so a bad width reports the error without reading the height.
		if(customSizeBtn.isSelected()) {
			int width = 0, height = 0;
			
			try {
				width = Integer.parseInt(horizSizeTextField.getText());
				height = Integer.parseInt(vertSizeTextField.getText());
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, INVALID_NUMBER, TITLE, JOptionPane.ERROR_MESSAGE);	
				return false;
			}
			
			// Both sides must lie between 10 and 20000 inclusive. 10 x 10 passes, while 9 x 500 or
			// 1024 x 20001 shows a message and keeps the dialog open.
			if(width < 10 || width > 20000 || height < 10 || height > 20000) {
				JOptionPane.showMessageDialog(this, NOT_REASONABLE_NUMBER, TITLE, JOptionPane.ERROR_MESSAGE);	
				return false;				
			}
		}
		
		// Built from the text field as it stands, whether typed by hand or filled by the chooser
		// or the format combo.
		File location = new File(locationTextField.getText());
		
		// Overwrite prompt. Only an explicit No blocks saving, so dismissing the prompt without
		// answering lets the save go ahead.
		if(location.exists()) {
			int reply = JOptionPane.showConfirmDialog(this, FILE_EXISTS, TITLE, JOptionPane.YES_NO_OPTION);
			
			if(reply == JOptionPane.NO_OPTION)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Shows whether the user clicked "Cancel".
	 * @return the cancellation state
	 */
	public boolean isCancelled() {
		return isCancelled;
	}	
	
	/**
	 * Returns the selected image size.
	 * @return the image size as Dimension. 
	 */
	public Dimension getDimension() {
		// Checks the buttons in display order and returns the size of the first selected one. It
		// returns null only if no button in the group is selected.
		if(currSizeBtn.isSelected())
			return currDimension;
		
		if(size640_480Btn.isSelected())
			return new Dimension(640, 480);
		
		if(size1024_768Btn.isSelected())
			return new Dimension(1024, 768);		
		
		if(size1600x1200Btn.isSelected())
			return new Dimension(1600, 1200);		
		
		if(size2048x1536Btn.isSelected())
			return new Dimension(2048, 1536);		
		
		if(size2560x1920Btn.isSelected()) 
			return new Dimension(2560, 1920);	
		
		// Parses the fields again, so this relies on a Save having validated them. Unparsable
		// text, possible after a cancel, throws NumberFormatException.
		if(customSizeBtn.isSelected())			
			return new Dimension(Integer.parseInt(horizSizeTextField.getText()), 
						Integer.parseInt(vertSizeTextField.getText()));
		
		return null;
	}
	
	/**
	 * Returns whether the background transparency is desired.
	 * @return whether to make background transparent
	 */
	public boolean isTransparentBackground() {
		return transparentCheckBox.isSelected();
	}
	
	/**
	 * Returns whether the current size of the image is to be used.
	 * @return true if the image size will remain the same. 
	 */
	public boolean isCurrentDimension() {
		return currSizeBtn.isSelected();
	}

	/**
	 * Returns the target file.
	 * @return - the file
	 */
	public File getSaveLocation() {
		// Reads the text field at call time, so after disposal it reflects what the user last
		// entered or picked.
		return new File(locationTextField.getText());
	}
	
	/**
	 * Returns desired file type. 
	 * @return the file type
	 */
	public String getFileType() {
		return fileTypeComboBox.getSelectedItem().toString().trim();
	}
	
	/**
	 * Tells if the selected file type is JPEG. 
	 * @return true is JPEG is desired. 
	 */
	public boolean isJPEG() {
		// Compares the combo index with JPEG, which is index 1 of EXTENSIONS.
		return fileTypeComboBox.getSelectedIndex() == JPEG;
	}
	
	/**
	 * Returns user-selected compression quality level as float, 0 lowest and 1 highest
	 * @return compression quality level  
	 */
	public float getJPEGCompressionLevel() {
		// The slider runs from 50 to 100 and starts at 90, so this yields 0.5 to 1.0. For example,
		// 90 gives 0.9.
		return jpegCompSlider.getValue() / 100f;
	}

	/**
	 * Shows the file selection dialog.
	 */
	private void changePath() {
		JFileChooser chooser = new JFileChooser();
		// The extension comes from the current combo choice, so the chooser filters and completes
		// names for that format only.
		String extension = fileTypeComboBox.getSelectedItem().toString().trim();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				extension.toUpperCase() + " " + IMAGES, extension);
		chooser.setFileFilter(filter);
		// Opens the chooser at the current location text so the user starts from the existing
		// name.
		chooser.setSelectedFile(new File(locationTextField.getText()));

		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) { 
			String path = chooser.getSelectedFile().getAbsolutePath();
			
			// Case-insensitive check. pic.PNG is kept, pic becomes pic.png, and pic.jpg chosen
			// under PNG becomes pic.jpg.png.
			if(!path.toLowerCase().endsWith("." + extension)) 
				path += "." + extension;
			
			// Recomputed so that later file-type changes keep the chosen name. For example,
			// pic.jpg.png gives the prefix pic.jpg. with its dot.
			pathWithoutExt = path.substring(0, path.lastIndexOf('.') + 1);
			locationTextField.setText(path);
		}
	}

	private JCheckBox getTransparentCheckBox() {
		if(transparentCheckBox == null) {
			transparentCheckBox = new JCheckBox();
			transparentCheckBox.setText(MAKE_TRANSPARENT);
			// The initial state follows Pbuffer availability. After a file-type change, the combo
			// handler sets it by format and Pbuffer availability.
			transparentCheckBox.setEnabled(pBufferAvailable);
		}
		return transparentCheckBox;
	}

	/**
	 * Built lazily like the other preset size buttons, joins the shared group and is disabled
	 * without Pbuffer.
	 */
	private JRadioButton getSize1600x1200Btn() {
		if(size1600x1200Btn == null) {
			size1600x1200Btn = new JRadioButton();
			size1600x1200Btn.setText("1600 x 1200");
			getSizeGroup().add(size1600x1200Btn);
			size1600x1200Btn.setEnabled(pBufferAvailable);
		}
		return size1600x1200Btn;
	}

	private JRadioButton getSize2048x1536Btn() {
		if(size2048x1536Btn == null) {
			size2048x1536Btn = new JRadioButton();
			size2048x1536Btn.setText("2048 x 1536");
			getSizeGroup().add(size2048x1536Btn);
			size2048x1536Btn.setEnabled(pBufferAvailable);
		}
		return size2048x1536Btn;
	}

	private JRadioButton getSize2560x1920Btn() {
		if(size2560x1920Btn == null) {
			size2560x1920Btn = new JRadioButton();
			size2560x1920Btn.setText("2560 x 1920");
			getSizeGroup().add(size2560x1920Btn);
			size2560x1920Btn.setEnabled(pBufferAvailable);	
		}
		return size2560x1920Btn;
	}

	
	private JLabel getJpegCompLevel() {
		if(jpegCompLevel == null) {
			jpegCompLevel = new JLabel();
			jpegCompLevel.setText(JPG_COMPR_LEVEL);
		}
		return jpegCompLevel;
	}
	
	private JSlider getJpegCompSlider() {
		if(jpegCompSlider == null) {
			// Range 50 to 100, starting at 90, with text labels only at the two ends. It starts
			// disabled because PNG is the initial format, and the combo listener enables it for
			// JPEG.
			jpegCompSlider = new JSlider(50, 100, 90);
			jpegCompSlider.setMajorTickSpacing(10);
			jpegCompSlider.setPaintTicks(true);
			Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
			labelTable.put(50, new JLabel(SMALL_SIZE));
			labelTable.put(100, new JLabel(HIGH_QUALITY));
			jpegCompSlider.setLabelTable(labelTable);
			jpegCompSlider.setPaintLabels(true);
			jpegCompSlider.setMinimum(50);
			jpegCompSlider.setEnabled(false);
		}
		return jpegCompSlider;
	}
	
	private JPanel getCustomSizePanel() {
		if(customSizePanel == null) {
			customSizePanel = new JPanel ();
			FlowLayout customSizePanelLayout = new FlowLayout();
			customSizePanelLayout.setAlignment(FlowLayout.LEFT);
			customSizePanelLayout.setVgap(0);
			customSizePanel.setLayout(customSizePanelLayout);
			{
				// The custom option is disabled without Pbuffer, but its text fields stay
				// editable. Their contents matter only once this option is selected.
				customSizeBtn = new JRadioButton();
				customSizePanel.add(customSizeBtn);
				customSizeBtn.setText(CUSTOM_SIZE);
				getSizeGroup().add(customSizeBtn);
				customSizeBtn.setEnabled(pBufferAvailable);
			}				
			{					
				horizSizeTextField = new JTextField();
				customSizePanel.add(horizSizeTextField);
				// Default custom size is 1024 x 768. These texts are what isInputValid and
				// getDimension parse.
				horizSizeTextField.setText("1024");
				horizSizeTextField.setColumns(4);						
			}
			{
				xLabel = new JLabel();
				customSizePanel.add(xLabel);
				xLabel.setText("x");
			}
			{
				vertSizeTextField = new JTextField();
				customSizePanel.add(vertSizeTextField);
				vertSizeTextField.setText("768");
				vertSizeTextField.setColumns(4);						
			}
		}
		return customSizePanel;
	}
	
	private JPanel getButtonPanel() {
		if(buttonPanel == null) {
			buttonPanel = new JPanel();
			FlowLayout buttonPanelLayout = new FlowLayout();
			// Right-aligns the Save and Cancel pair within the bottom row.
			buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
			buttonPanel.setLayout(buttonPanelLayout);			
			buttonPanel.add(getButtonGridPanel());
		}
		return buttonPanel;
	}
	
	private JPanel getFormatPanel() {
		if(formatPanel == null) {
			formatPanel = new JPanel ();
			FlowLayout formatPanelLayout = new FlowLayout();
			formatPanelLayout.setAlignment(FlowLayout.LEFT);
			formatPanelLayout.setVgap(0);
			formatPanel.setLayout(formatPanelLayout);
			{
				fileTypeLabel = new JLabel();
				formatPanel.add(fileTypeLabel);
				fileTypeLabel.setText(FILE_TYPE);
			}
			{
				ComboBoxModel<String> fileTypeComboBoxModel = 
						new DefaultComboBoxModel<String>(EXTENSIONS);
				fileTypeComboBox = new JComboBox<String>();
				formatPanel.add(fileTypeComboBox);
				fileTypeComboBox.setModel(fileTypeComboBoxModel);	
				// Uses the location field, the checkbox and the slider, which initGUI creates
				// after this panel. The listener is attached after the model is set and responds
				// to the user's later selections.
				fileTypeComboBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Rebuilds the location from pathWithoutExt, so hand edits to the text
						// field are replaced. For example, switching to JPEG turns D:\output.png
						// into D:\output.jpeg.
						locationTextField.setText(pathWithoutExt + 
								fileTypeComboBox.getSelectedItem().toString().trim());
						
						// Transparency needs both Pbuffer support and PNG. Switching to JPEG also
						// unticks the box, so a hidden earlier choice is not carried into a JPEG
						// save.
						transparentCheckBox.setEnabled(pBufferAvailable && fileTypeComboBox.getSelectedIndex() == PNG);
						
						if(fileTypeComboBox.getSelectedIndex() == JPEG)
							transparentCheckBox.setSelected(false);
								
						// The quality slider is meaningful only for JPEG, so it is enabled just
						// for that index.
						jpegCompSlider.setEnabled(fileTypeComboBox.getSelectedIndex() == JPEG);
					}
				});							
			}
		}
		return formatPanel;
	}
	
	private JPanel getButtonGridPanel() {
		if(buttonGridPanel == null) {
			buttonGridPanel = new JPanel();
			// One row of two equal cells, so Save and Cancel get the same width.
			GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
			buttonGridPanelLayout.setHgap(5);
			buttonGridPanelLayout.setVgap(5);
			buttonGridPanelLayout.setColumns(2);
			buttonGridPanel.setLayout(buttonGridPanelLayout);
			{
				saveBtn = new JButton();
				buttonGridPanel.add(saveBtn);
				saveBtn.setText(SAVE);		
				saveBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Stays open on invalid input. Only accepted input clears isCancelled
						// before disposing, which releases the blocked modal caller.
						if(isInputValid()) {
							isCancelled = false;
							dispose();
						}
					}
				});							
			}
			{
				cancelBtn = new JButton();
				buttonGridPanel.add(cancelBtn);
				buttonPanel.add(getButtonGridPanel());
				cancelBtn.setText(CANCEL);
				cancelBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Disposes without touching isCancelled, so the caller sees the dialog as
						// cancelled.
						dispose();
					}
				});							
			}
		}
		return buttonGridPanel;
	}
}
