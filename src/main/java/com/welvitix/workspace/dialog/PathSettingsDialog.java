/*
 * Builds a modal, tabbed dialog in which the user picks working folders, helper programs and
 * engine locations for the application, then writes the accepted values back through
 * WELVITIXPreferences. Most path fields are disabled text fields that change only through a Change
 * button (a file chooser followed by a check) or a Reset button; the Docker image names and the
 * GPU count are typed in directly. Each accepted change sets a matching flag and enables OK. On
 * OK, isLateValidationOK first runs the checks that need an external command or number parsing;
 * only when it returns true does changePreferences copy each flagged field into the preferences
 * and close the dialog. Which tabs and fields exist depends on the platform and the edition.
 */
package com.welvitix.workspace.dialog;

import com.jidesoft.swing.MultilineLabel;
import com.welvitix.DockerContainer;
import com.welvitix.Edition;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.QEAtomicData;
import com.welvitix.install.KnownEngines;
import com.welvitix.ui.MultiLineLabel;
import com.welvitix.util.CommandUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * State is held as one field per editable value plus one flag per field. A flag is set only after
 * its field holds an accepted new value or was cleared by Reset. changePreferences writes only
 * flagged fields, so a value the user never touched is never written back, even if it differs from
 * what the preferences now hold.
 */
public class PathSettingsDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Fields are created lazily by the create*Panel methods. The ADF, Gaussian, MPICH2, UFF,
	 * LAMMPS Docker image and GPU fields exist only on Windows, and the AutoDock fields do not
	 * exist in the JP edition; code that reads them must sit behind the same platform or edition
	 * test, or behind a flag that only their own panel can set.
	 */
	private JTextField scratchField;
	private JTextField projectField;
	private JTextField mpich2Field;
	private JTextField mpiexecField;
	private JTextField editorField;
	private JTextField uffField;
	private JTextField adfField;
	private JTextField gaussianField;
	private JTextField gamessField;
	private JTextField lammpsField;
	private JTextField lammpsDockerImageField;
	private JTextField autodockToolsField;
	private JTextField autodockVinaField;
	private JTextField qePotentialsField;
	private JTextField pythonHomeField;
	private JTextField deepmdDockerImageField;
	private JTextField deepmdPythonField;
	/**
	 * Free text typed by the user; it is parsed into a number only in isLateValidationOK, so any
	 * text is accepted until OK is pressed.
	 */
	private JTextField lammpsGPUCountField;
	/**
	 * Created by createButtonPanel, which runs after every tab is built; the tab listeners only
	 * read it when they fire, by which time it exists.
	 */
	private JButton okButton;
	private JRadioButton lammpsWinNativeButton;
	private JRadioButton lammpsWinWSLButton;
	private JRadioButton lammpsDockerButton;
	private JCheckBox	lammpsUseGPU;
	/**
	 * Each of these marks that the matching field now holds a value to store; changePreferences
	 * tests them one by one.
	 */
	private boolean scratchPathChanged;
	private boolean projectPathChanged;
	private boolean mpich2PathChanged;
	private boolean mpiexecPathChanged;
	private boolean editorPathChanged;
	private boolean uffPathChanged;
	private boolean adfPathChanged;
	private boolean gaussianPathChanged;
	private boolean gamessPathChanged;
	private boolean lammpsPathChanged;
	private boolean lammpsImageNameChanged;
	private boolean autoDockToolsPathChanged;
	private boolean autoDockVinaPathChanged;
	private boolean qePotentialsChanged;
	private boolean pythonHomeChanged;
	private boolean deepmdImageNameChanged;
	private boolean deepmdPythonPathChanged;
	/**
	 * True when the dialog was opened to force a new scratch folder; it adds a notice to the first
	 * tab, makes changePath enable OK only for the scratch field, and suppresses the restart
	 * notice when the scratch folder changes.
	 */
	private boolean changeScratchPath;
	/**
	 * Three states: null means the Quantum ESPRESSO mode was never clicked and is left alone, true
	 * or false is the choice to store.
	 */
	private Boolean changedUseWSLQuantumESPRESSO;
	/**
	 * Set only by the Cancel button, so callers can tell Cancel apart from OK.
	 */
	private boolean cancelled;

	/**
	 * Opens the dialog on the event dispatch thread with a bare frame as owner and
	 * changeScratchPath set to true, so picking a new project folder alone does not enable OK
	 * while picking a scratch folder does.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PathSettingsDialog inst = new PathSettingsDialog(frame,true);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * The scratch flag must be stored before initGUItabbed, because createWELVITIXPanel reads it
	 * to decide whether to show the notice.
	 */
	public PathSettingsDialog(JFrame frame, boolean changeScratchPath) {
		super(frame);
		this.changeScratchPath=changeScratchPath;
		initGUItabbed();
		// These listeners are attached only after the LAMMPS panel has run its initial doClick, so
		// restoring the saved mode does not enable OK, while any later click, checkbox toggle or
		// keystroke in the GPU count does. The guard matters because the radio buttons, checkbox
		// and count field are created only on Windows and are null elsewhere.
		if(Util.isWindowsPlatform()) {
			LAMMPSActionListener lammpsWinTypeListener=new LAMMPSActionListener();
			lammpsWinNativeButton.addActionListener(lammpsWinTypeListener);
			lammpsWinWSLButton.addActionListener(lammpsWinTypeListener);
			lammpsDockerButton.addActionListener(lammpsWinTypeListener);
			lammpsUseGPU.addActionListener(lammpsWinTypeListener);
			lammpsGPUCountField.addKeyListener(lammpsWinTypeListener);
		}
		// Sizes the dialog to the preferred size of the tallest tab and the button row.
		this.pack();
	}
	
	/**
	 * Stays false after OK and also when the window is closed by any route other than the Cancel
	 * button.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	private void initGUItabbed() {
        // Application-modal, so setVisible(true) blocks the caller until the dialog is disposed.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.setTitle(ResourceManager.getString("PATH_PREF_TITLE"));
		JTabbedPane tabsPane=new JTabbedPane();
		this.getContentPane().add(tabsPane,BorderLayout.CENTER);
		// Scrolling tabs keep one row of tabs when there are more than fit the width.
		tabsPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabsPane.addTab("WELVITIX", null, createWELVITIXPanel(), null);
		// ADF, Gaussian and LAMMPS tabs, and with them their fields and radio buttons, exist only
		// on Windows; isLateValidationOK relies on this by testing the platform before touching
		// them.
		if(Util.isWindowsPlatform()) {
			tabsPane.addTab(KnownEngines.ADF.getName(), null, createADFPanel(), null);
			tabsPane.addTab(KnownEngines.GAUSSIAN.getName(), null, createGaussianPanel(), null);
			tabsPane.addTab(KnownEngines.LAMMPS.getName(), null, createLAMMPSPanel(), null);		
		}
		tabsPane.addTab(KnownEngines.GAMESS.getName(), null, createGamessPanel(), null);
		tabsPane.addTab(KnownEngines.QUANTUM_ESPRESSO.getName(), null, createQuantumEspressoPanel(), null);
		// In the JP edition the AutoDock tab is never built, so its fields stay null and its flags
		// can never be set.
		if(WELVITIXPreferences.getEdition()!=Edition.JP) {
			tabsPane.addTab(KnownEngines.AUTODOCK.getName(), null, createAutodockPanel(), null);
		}
		tabsPane.addTab(ResourceManager.getResource("PATH_PREF_SCRIPT_TITLE"), null, createScriptingPanel(), null);
		tabsPane.addTab(KnownEngines.DEEPMD.getName(), null, createDeePMDPanel(), null);
		// Built last so the OK button sits at the bottom of the content pane, below the tabs.
		createButtonPanel();
	}
	
	private void createButtonPanel()  {
		JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(new EmptyBorder(new Insets(10,10,10,10)));
		JPanel subPanel=new JPanel(new GridLayout(1,2,10,10));
		okButton=new JButton(ResourceManager.getString("BUTTON_OK"));
		// Disabled until some handler records an accepted change, so OK cannot be pressed with
		// nothing to save.
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
					  // If a late check fails the dialog stays open with the user's edits in
					  // place; only a full pass stores the flagged fields and disposes the dialog.
					  if(isLateValidationOK()) {
						  changePreferences();
						  dispose();
					  }
				  }
			});
		subPanel.add(okButton);
		JButton cancelButton=new JButton(ResourceManager.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
					  // Disposes without calling changePreferences, so none of the flagged fields
					  // is written.
					  cancelled=true;
					  dispose();
				  }
			});
		subPanel.add(cancelButton);
		buttonPanel.add(subPanel);
		this.getContentPane().add(buttonPanel,BorderLayout.SOUTH);
	}
	
	private JPanel createAutodockPanel() {
		JPanel autodockPanel=new JPanel();
		GridBagLayout autodockLayout=new GridBagLayout();
		autodockPanel.setLayout(autodockLayout);
		autodockPanel.setBorder(new EmptyBorder(10,10,10,10));
		// A one-column grid whose first two rows get a tiny weight and whose third row takes all
		// extra height (weight 1), so the content stays packed at the top when the dialog is
		// taller than needed; the 7s are the minimum row and column sizes in pixels.
		autodockLayout.columnWidths=new int[]{7};
		autodockLayout.rowHeights=new int[]{7,7,7};
		autodockLayout.columnWeights=new double[]{0.1};
		autodockLayout.rowWeights=new double[]{0.001,0.001,1};

		JPanel toolsPanel=new JPanel();
		toolsPanel.setLayout(new BoxLayout(toolsPanel,BoxLayout.Y_AXIS));
		autodockPanel.add(toolsPanel,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		 
		JLabel autodockToolsLabel=new JLabel(ResourceManager.getString("PATH_PREF_AUTODOCK_TOOLS"));
		autodockToolsLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		toolsPanel.add(autodockToolsLabel);
		toolsPanel.add(Box.createVerticalStrut(3));
		autodockToolsField=new JTextField(WELVITIXPreferences.getAutoDockToolsDirPath(),60);
		// Disabled so the text can only change through the Change button, which validates the pick
		// first.
		autodockToolsField.setEnabled(false);
		autodockToolsField.setAlignmentX(Component.LEFT_ALIGNMENT);
		toolsPanel.add(autodockToolsField);
		toolsPanel.add(Box.createVerticalStrut(5));
		JButton autodockToolsButton=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
		autodockToolsButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		toolsPanel.add(autodockToolsButton);
		autodockToolsButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  // The flag is set only when the chooser returned a new folder that passed the
				  // AutoDock Tools check; a cancel or an unchanged pick leaves it as it was.
				  if(changeAutoDockToolsPath(autodockToolsField)) {
					  autoDockToolsPathChanged=true;
				  }
			  }
		} );
		
		toolsPanel.add(Box.createVerticalStrut(15));

		JPanel vinaPanel=new JPanel();
		vinaPanel.setLayout(new BoxLayout(vinaPanel,BoxLayout.Y_AXIS));
		autodockPanel.add(vinaPanel,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
	            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
		 
		JLabel autodockVinaLabel=new JLabel(ResourceManager.getString("PATH_PREF_AUTODOCK_VINA"));
		autodockVinaLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		vinaPanel.add(autodockVinaLabel);
		vinaPanel.add(Box.createVerticalStrut(3));
		// Filled from the saved Vina executable path; like the Tools field it is read back only if
		// its flag is set.
		autodockVinaField=new JTextField(WELVITIXPreferences.getAutoDockVinaExePath(),60);
		autodockVinaField.setEnabled(false);
		autodockVinaField.setAlignmentX(Component.LEFT_ALIGNMENT);
		vinaPanel.add(autodockVinaField);
		vinaPanel.add(Box.createVerticalStrut(5));
		JButton autodockVinaButton=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
		autodockVinaButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		vinaPanel.add(autodockVinaButton);
		autodockVinaButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  // Uses its own file chooser rather than getNewLocation, so it picks a file, not
				  // a folder.
				  if(changeAutoDockVinaPath(autodockVinaField)) {
					  autoDockVinaPathChanged=true;
				  }
			  }
		} );
		
		vinaPanel.add(Box.createVerticalStrut(15));

		return autodockPanel;
	}
	
	private JPanel createQuantumEspressoPanel() {
		JPanel quantumEspressoPanel=new JPanel();
		GridBagLayout quantumEspressoLayout=new GridBagLayout();
		quantumEspressoPanel.setLayout(quantumEspressoLayout);
		// Same three-row grid as the other tabs: only the last row stretches, keeping the
		// pseudopotential block at the top.
		quantumEspressoLayout.columnWidths=new int[]{7};
		quantumEspressoLayout.rowHeights=new int[]{7,7,7};
		quantumEspressoLayout.columnWeights=new double[]{0.1};
		quantumEspressoLayout.rowWeights=new double[]{0.001,0.001,1};
		quantumEspressoPanel.setBorder(new EmptyBorder(10,10,10,10));

		JPanel pseudoPotentialPanel=new JPanel();
		pseudoPotentialPanel.setLayout(new BoxLayout(pseudoPotentialPanel,BoxLayout.Y_AXIS));
		quantumEspressoPanel.add(pseudoPotentialPanel,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
		 
		JLabel qeLabel=new JLabel(ResourceManager.getString("PATH_PREF_QE_PSEUDO_POT"));
		qeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		pseudoPotentialPanel.add(qeLabel);
		pseudoPotentialPanel.add(Box.createVerticalStrut(3));
		// The field shows the saved pseudopotential folder; a new folder is accepted only if
		// QEAtomicData finds at least one pseudopotential in it.
		qePotentialsField=new JTextField(WELVITIXPreferences.getQEPseudoPotentialsPath(),60);
		qePotentialsField.setEnabled(false);
		qePotentialsField.setAlignmentX(Component.LEFT_ALIGNMENT);
		pseudoPotentialPanel.add(qePotentialsField);
		pseudoPotentialPanel.add(Box.createVerticalStrut(5));
		JButton qeButton=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
		qeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		 pseudoPotentialPanel.add(qeButton);
		qeButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  if(changeQEPotentialsPath(qePotentialsField)) {
					  qePotentialsChanged=true;
				  }
			  }
		} );	
		
		// The native/WSL choice is offered only on Windows; on other platforms
		// changedUseWSLQuantumESPRESSO stays null and the preference is never written here.
		if(Util.isWindowsPlatform()) {
			JPanel wslQEPanel=new JPanel();
			wslQEPanel.setLayout(new BoxLayout(wslQEPanel,BoxLayout.Y_AXIS));
			quantumEspressoPanel.add(wslQEPanel,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
		            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 0), 0, 0));
			MultilineLabel descrLabel=new MultilineLabel(ResourceManager.getResource("PATH_PREF_QE_DESCR"));
			descrLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			wslQEPanel.add(descrLabel);
			wslQEPanel.add(Box.createVerticalStrut(10));
			// The initial selection comes from the saved preference through the constructor, which
			// fires no action, so the tri-state field stays null until the user actually clicks a
			// button.
			JRadioButton nativeQEButton = new JRadioButton(ResourceManager.getResource("PATH_PREF_QE_NATIVE"),!WELVITIXPreferences.isUseWSLQuantumESPRESSO());
			nativeQEButton.setAlignmentX(Component.LEFT_ALIGNMENT);
			nativeQEButton.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
					  // Clicking the already selected button still records its value and enables
					  // OK, so the same value may be written back unchanged.
					  changedUseWSLQuantumESPRESSO=false;
					  okButton.setEnabled(true);
					  }
				  });
			wslQEPanel.add(nativeQEButton);
		
			JRadioButton wslQEButton = new JRadioButton(ResourceManager.getResource("PATH_PREF_QE_WSL"),WELVITIXPreferences.isUseWSLQuantumESPRESSO());
			wslQEButton.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
					  changedUseWSLQuantumESPRESSO=true;
					  okButton.setEnabled(true);
					  }
				  });
			wslQEButton.setAlignmentX(Component.LEFT_ALIGNMENT);
			wslQEPanel.add(wslQEButton);
			
			// The group makes the two buttons mutually exclusive; it does not change their initial
			// selected state.
			ButtonGroup qeGroup = new ButtonGroup();
			qeGroup.add(nativeQEButton);			
			qeGroup.add(wslQEButton);			
		}

		return quantumEspressoPanel;
	}
	
	/**
	 * Builds the MPICH2 block used inside the Windows LAMMPS tab: a disabled path field, a Change
	 * button that validates a folder, and a Reset button that empties the field.
	 */
	private JPanel createMPICH2Panel() {
		 JPanel mpiPanel=new JPanel();
		 mpiPanel.setLayout(new BoxLayout(mpiPanel,BoxLayout.Y_AXIS));
		 
		 JLabel mpich2Labl=new JLabel(ResourceManager.getString("PATH_PREF_MPICH2"));
		 mpich2Labl.setAlignmentX(Component.LEFT_ALIGNMENT);
		 mpiPanel.add(mpich2Labl);
		 mpiPanel.add(Box.createVerticalStrut(3));
		 // Filled from the saved MPICH2 folder; setEnabled in the LAMMPS tab never turns this
		 // field back on because it is called without text fields.
		 mpich2Field=new JTextField(WELVITIXPreferences.getMPICH2Path(),60);
		 mpich2Field.setEnabled(false);
		 mpich2Field.setAlignmentX(Component.LEFT_ALIGNMENT);
		 mpiPanel.add(mpich2Field);
		 mpiPanel.add(Box.createVerticalStrut(5));
		 JPanel mpich2ButtonPanel=new JPanel();
		 mpich2ButtonPanel.setLayout(new BoxLayout(mpich2ButtonPanel,BoxLayout.X_AXIS));
		 mpich2ButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		 JButton mpich2Button=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
		 mpich2Button.setAlignmentX(Component.LEFT_ALIGNMENT);
		 mpich2ButtonPanel.add(mpich2Button);
		 mpich2Button.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  if(changeMPICH2Path(mpich2Field)) {
					  mpich2PathChanged=true;
				  }
			  }
		} );
		 mpich2ButtonPanel.add(Box.createHorizontalStrut(10));
		 JButton mpich2ResetButton=new JButton(ResourceManager.getString("BUTTON_RESET"));
		 mpich2ResetButton.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
					  // Reset stores an empty string on OK rather than removing the preference,
					  // since changePreferences passes the field text straight through.
					  mpich2Field.setText("");
					  mpich2PathChanged=true;
					  okButton.setEnabled(true);
				  }
			});
		 mpich2ButtonPanel.add(mpich2ResetButton);
		 mpiPanel.add(mpich2ButtonPanel);
		 return mpiPanel;
	}
	
	/**
	 * Builds the Docker image block for LAMMPS; the field is editable and its text is checked
	 * against the local Docker images only when OK is pressed.
	 */
	private JPanel createLAMMPSDockerImagePanel() {
		 JPanel lammpsPanel=new JPanel();
		 lammpsPanel.setLayout(new BoxLayout(lammpsPanel,BoxLayout.Y_AXIS));
		 
		 JLabel lammpsLabl=new JLabel(ResourceManager.getString("PATH_PREF_LAMMPS_IMAGE"));
		 lammpsLabl.setAlignmentX(Component.LEFT_ALIGNMENT);
		 lammpsPanel.add(lammpsLabl);
		 lammpsPanel.add(Box.createVerticalStrut(3));
		 lammpsDockerImageField=new JTextField(60);
		 lammpsDockerImageField.setText(WELVITIXPreferences.getLAMMPSDockerImageName());
		 lammpsDockerImageField.setAlignmentX(Component.LEFT_ALIGNMENT);
		 // Any typed character counts as a change; the name is checked in isLateValidationOK only
		 // when the Docker option is selected at that time.
		 lammpsDockerImageField.addKeyListener(new KeyAdapter() {
		        public void keyTyped( KeyEvent e ) {
					  okButton.setEnabled(true);
						  lammpsImageNameChanged=true;
		        }
		     });
		 lammpsPanel.add(lammpsDockerImageField);
		 return lammpsPanel;
	}
	
	private JPanel createLAMMPSUseGPUPanel() {
		 JPanel lammpsPanel=new JPanel();
		 lammpsPanel.setLayout(new BoxLayout(lammpsPanel,BoxLayout.X_AXIS));
		 // A saved count above zero means GPUs are in use. For example a saved count of 2 shows
		 // the box checked with "2" in the field, and a saved 0 shows it unchecked with an empty
		 // field.
		 boolean gpuEnabled=WELVITIXPreferences.getLAMMPSGPUCount()>0;
		 lammpsUseGPU=new JCheckBox(ResourceManager.getString("PATH_PREF_LAMMPS_GPU_PREFIX"),gpuEnabled);
		 lammpsPanel.add(lammpsUseGPU);
		 lammpsPanel.add(Box.createHorizontalStrut(3));
		 lammpsGPUCountField=new JTextField(gpuEnabled? String.valueOf(WELVITIXPreferences.getLAMMPSGPUCount()):"",6);
		 lammpsPanel.add(lammpsGPUCountField);
		 lammpsPanel.add(Box.createHorizontalStrut(5));
		 lammpsPanel.add(new JLabel(ResourceManager.getString("PATH_PREF_LAMMPS_GPU")));
		 lammpsPanel.add(Box.createHorizontalGlue());
		 return lammpsPanel;
	}
	
	/**
	 * Builds the UFF executable block for the native Windows LAMMPS option, with the same
	 * Change/Reset pattern as the MPICH2 block.
	 */
	private JPanel createLAMMPSInterfacePanel() {
		 JPanel uffPanel=new JPanel();
		 uffPanel.setLayout(new BoxLayout(uffPanel,BoxLayout.Y_AXIS));
		 
		 JLabel uffLabl=new JLabel(ResourceManager.getString("PATH_PREF_UFF"));
		 uffLabl.setAlignmentX(Component.LEFT_ALIGNMENT);
		 uffPanel.add(uffLabl);
		 uffPanel.add(Box.createVerticalStrut(3));
		 // Filled from the saved UFF executable path; a new pick only needs to exist as a file.
		 uffField=new JTextField(WELVITIXPreferences.getUFFExecutablePath(),60);
		 uffField.setEnabled(false);
		 uffField.setAlignmentX(Component.LEFT_ALIGNMENT);
		 uffPanel.add(uffField);
		 uffPanel.add(Box.createVerticalStrut(5));
		 JPanel uffButtonPanel=new JPanel();
		 uffButtonPanel.setLayout(new BoxLayout(uffButtonPanel,BoxLayout.X_AXIS));
		 uffButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		 JButton uffButton=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
		 uffButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		 uffButtonPanel.add(uffButton);
		 uffButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  if(changeUFFExecPath(uffField)) {
					  uffPathChanged=true;
				  }
			  }
		} );
		 uffButtonPanel.add(Box.createHorizontalStrut(10));
		 JButton uffResetButton=new JButton(ResourceManager.getString("BUTTON_RESET"));
		 uffResetButton.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
					  // Clearing the field and setting the flag makes OK store an empty string as
					  // the UFF path.
					  uffField.setText("");
					  uffPathChanged=true;
					  okButton.setEnabled(true);
				  }
			});
		 uffButtonPanel.add(uffResetButton);
		 uffPanel.add(uffButtonPanel);
		 return uffPanel;
}

	/**
	 * Builds the block for the MPI launcher; it sits on the first tab on every platform, with the
	 * label text chosen by platform.
	 */
	private JPanel createMpiExecPanel() {
		 JPanel mpiPanel=new JPanel();
		 mpiPanel.setLayout(new BoxLayout(mpiPanel,BoxLayout.Y_AXIS));
		 
		 String osKey=Util.isWindowsPlatform()?"PATH_PREF_MSMPI":"PATH_PREF_MPI";
		 JLabel mpiLabel=new JLabel(ResourceManager.getString(osKey));
		 mpiLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		 mpiPanel.add(mpiLabel);
		 mpiPanel.add(Box.createVerticalStrut(3));
		 // Filled from the user's saved launcher path; a new pick must exist and have a name
		 // starting with "mpi".
		 mpiexecField=new JTextField(WELVITIXPreferences.getMpiExecUserPath(),60);
		 mpiexecField.setEnabled(false);
		 mpiexecField.setAlignmentX(Component.LEFT_ALIGNMENT);
		 mpiPanel.add(mpiexecField);
		 mpiPanel.add(Box.createVerticalStrut(5));
		 JPanel mpiexecButtonPanel=new JPanel();
		 mpiexecButtonPanel.setLayout(new BoxLayout(mpiexecButtonPanel,BoxLayout.X_AXIS));
		 mpiexecButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		 JButton mpich2Button=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
		 mpich2Button.setAlignmentX(Component.LEFT_ALIGNMENT);
		 mpiexecButtonPanel.add(mpich2Button);
		 mpich2Button.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  if(changeMpiExecPath(mpiexecField)) {
					  mpiexecPathChanged=true;
				  }
			  }
		} );
		 mpiexecButtonPanel.add(Box.createHorizontalStrut(10));
		 JButton mpiexecResetButton=new JButton(ResourceManager.getString("BUTTON_RESET"));
		 mpiexecResetButton.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
					  // Reset stores an empty string as the launcher path when OK is pressed.
					  mpiexecField.setText("");
					  mpiexecPathChanged=true;
					  okButton.setEnabled(true);
				  }
			});
		 mpiexecButtonPanel.add(mpiexecResetButton);
		 mpiPanel.add(mpiexecButtonPanel);
		 mpiPanel.add(Box.createVerticalStrut(10));
		 return mpiPanel;
	}

	/**
	 * Builds the block for an external text editor; Reset here leads changePreferences to store
	 * null instead of an empty string.
	 */
	private JPanel createExtEditorPanel() {
		 JPanel editorPanel=new JPanel();
		 editorPanel.setLayout(new BoxLayout(editorPanel,BoxLayout.Y_AXIS));
		 
		 JLabel editorLabel=new JLabel(ResourceManager.getString("PATH_PREF_EDITOR"));
		 editorLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		 editorPanel.add(editorLabel);
		 editorPanel.add(Box.createVerticalStrut(3));
		 // Filled from the saved editor path; the field is disabled so only the Change and Reset
		 // buttons alter it.
		 editorField=new JTextField(WELVITIXPreferences.getExternalEditorPath(),60);
		 editorField.setEnabled(false);
		 editorField.setAlignmentX(Component.LEFT_ALIGNMENT);
		 editorPanel.add(editorField);
		 editorPanel.add(Box.createVerticalStrut(5));
		 JPanel editorButtonPanel=new JPanel();
		 editorButtonPanel.setLayout(new BoxLayout(editorButtonPanel,BoxLayout.X_AXIS));
		 editorButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		 JButton changeButton=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
		 changeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		 editorButtonPanel.add(changeButton);
		 changeButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  if(changeEditorPath(editorField)) {
					  editorPathChanged=true;
				  }
			  }
		} );
		 editorButtonPanel.add(Box.createHorizontalStrut(10));
		 JButton resetButton=new JButton(ResourceManager.getString("BUTTON_RESET"));
		 resetButton.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
					  editorField.setText("");
					  editorPathChanged=true;
					  okButton.setEnabled(true);
				  }
			});
		 editorButtonPanel.add(resetButton);
		 editorPanel.add(editorButtonPanel);
		 editorPanel.add(Box.createVerticalStrut(10));
		 return editorPanel;
	}
	
	/**
	 * Builds the GAMESS tab, shown on every platform, with one disabled field for the executable
	 * path and a Change button.
	 */
	private JPanel createGamessPanel() {
		JPanel gamessPanel=new JPanel();
		GridBagLayout gamessLayout=new GridBagLayout();
		gamessPanel.setLayout(gamessLayout);
		gamessLayout.columnWidths=new int[]{7};
		gamessLayout.rowHeights=new int[]{7,7,7};
		gamessLayout.columnWeights=new double[]{0.1};
		gamessLayout.rowWeights=new double[]{0.001,0.001,1};
		gamessPanel.setBorder(new EmptyBorder(10,10,10,10));

		JPanel gamessHomePanel=new JPanel();
		gamessHomePanel.setLayout(new BoxLayout(gamessHomePanel,BoxLayout.Y_AXIS));
		gamessPanel.add(gamessHomePanel,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		 
		JLabel gamessLabel=new JLabel(ResourceManager.getString("PATH_PREF_GAMESS"));
		gamessLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		gamessHomePanel.add(gamessLabel);
		gamessHomePanel.add(Box.createVerticalStrut(3));
		// Filled from the saved GAMESS executable path; the pick is a file and must pass
		// isGAMESSExePathValid.
		gamessField=new JTextField(WELVITIXPreferences.getGAMESSExePath(),60);
		gamessField.setEnabled(false);
		gamessField.setAlignmentX(Component.LEFT_ALIGNMENT);
		gamessHomePanel.add(gamessField);
		gamessHomePanel.add(Box.createVerticalStrut(5));
		JButton gammessButton=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
		gammessButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		gamessHomePanel.add(gammessButton);
		gammessButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  // A successful change also triggers the restart notice in changePreferences.
				  if(changeGAMESSPath(gamessField)) {
					  gamessPathChanged=true;
				  }
			  }
		} );

		return gamessPanel;
	}
	
	/**
	 * Builds the LAMMPS tab. On macOS and Linux it shows a single home-folder picker; on Windows
	 * it shows three mutually exclusive run modes (native with MPICH2 and UFF, WSL, or Docker with
	 * an image name) and a GPU option, and enables only the sub-blocks that belong to the selected
	 * mode.
	 */
	private JPanel createLAMMPSPanel() {
		final JPanel lammpsPanel=new JPanel();
		GridBagLayout lammpsLayout=new GridBagLayout();
		lammpsPanel.setLayout(lammpsLayout);
		lammpsLayout.columnWidths=new int[]{7};
		lammpsLayout.rowHeights=new int[]{7,7,7};
		lammpsLayout.columnWeights=new double[]{0.1};
		lammpsLayout.rowWeights=new double[]{0.001,0.001,1};
		lammpsPanel.setBorder(new EmptyBorder(10,10,10,10));

		// Row counter for the grid; each Windows component is placed on the next row through the
		// post-increment.
		int gridy=0;
		// This branch creates lammpsField; it is the only place that field is assigned.
		if(Util.isMacOSXPlatform() || Util.isLinuxPlatform()) {
			JPanel lammpsHomePanel=new JPanel();
			lammpsHomePanel.setLayout(new BoxLayout(lammpsHomePanel,BoxLayout.Y_AXIS));
			lammpsPanel.add(lammpsHomePanel,new GridBagConstraints(0, gridy, 1, 1, 0.0, 0.0,
		            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
			gridy+=1;
			 
			JLabel lammpsLabel=new JLabel(ResourceManager.getString("PATH_PREF_LAMMPS"));
			lammpsLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			lammpsHomePanel.add(lammpsLabel);
			lammpsHomePanel.add(Box.createVerticalStrut(3));
			lammpsField=new JTextField(WELVITIXPreferences.getLAMMPSHomePath(),60);
			lammpsField.setEnabled(false);
			lammpsField.setAlignmentX(Component.LEFT_ALIGNMENT);
			lammpsHomePanel.add(lammpsField);
			lammpsHomePanel.add(Box.createVerticalStrut(5));
			JButton lammpsButton=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
			lammpsButton.setAlignmentX(Component.LEFT_ALIGNMENT);
			lammpsHomePanel.add(lammpsButton);
			lammpsButton.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
					  if(changeLAMMPSPath(lammpsField)) {
						  lammpsPathChanged=true;
					  }
				  }
			} );
			lammpsHomePanel.add(Box.createVerticalStrut(15));	
		}
		else if(Util.isWindowsPlatform()) {		 
			 lammpsWinNativeButton=new JRadioButton(ResourceManager.getResource("PATH_PREF_LAMMPS_WIN_NATIVE"));
			 // The native option is followed by its two indented sub-blocks (left inset 20), which
			 // this tab's listener enables only while native is selected.
			 lammpsPanel.add(lammpsWinNativeButton,new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0,
			            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			 final JPanel mpiPanel=createMPICH2Panel();
			 lammpsPanel.add(mpiPanel,new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0,
			            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 10, 0), 0, 0));
				 
			 final JPanel uffPanel=createLAMMPSInterfacePanel();
			 lammpsPanel.add(uffPanel,new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0,
			            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 10, 0), 0, 0));
				 
			 lammpsWinWSLButton=new JRadioButton(ResourceManager.getResource("PATH_PREF_LAMMPS_WIN_WSL"));
			 lammpsPanel.add(lammpsWinWSLButton,new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0,
			            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));	
			
			JLabel wslDescr1Label=new JLabel(ResourceManager.getString("PATH_PREF_LAMMPS_WIN_WSL_DESCR1"));
			lammpsPanel.add(wslDescr1Label,new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0,
			            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 5, 0), 0, 0));				
						
			JLabel wslDescr2Label=new JLabel(ResourceManager.getString("PATH_PREF_LAMMPS_WIN_WSL_DESCR2"));
			lammpsPanel.add(wslDescr2Label,new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0,
			            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 10, 0), 0, 0));				
			 
			 lammpsDockerButton=new JRadioButton(ResourceManager.getResource("PATH_PREF_LAMMPS_DOCKER"));
			 lammpsPanel.add(lammpsDockerButton,new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0,
			            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
			 
			 final JPanel lammpsDockerImagePanel=createLAMMPSDockerImagePanel();
			 lammpsPanel.add(lammpsDockerImagePanel,new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0,
			            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 10, 0), 0, 0));
			 
			 JPanel lammpsUseGPUPanel=createLAMMPSUseGPUPanel();
			 lammpsPanel.add(lammpsUseGPUPanel,new GridBagConstraints(0, gridy++, 1, 1, 0.0, 0.0,
			            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
			 
			 // Native enables the buttons of the MPICH2 and UFF blocks but leaves their text
			 // fields disabled; Docker enables the image block including its text field; WSL
			 // disables all three. For example, switching from Docker to WSL greys out the image
			 // field and both Change/Reset button pairs.
			 ActionListener lammpsWinTypeListener=new ActionListener() {
				  @Override
				public void actionPerformed(ActionEvent arg0) {
					setEnabled(mpiPanel,false,lammpsWinNativeButton.isSelected());
					setEnabled(uffPanel,false,lammpsWinNativeButton.isSelected());
					setEnabled(lammpsDockerImagePanel,true,lammpsDockerButton.isSelected());
					}
				};	
			lammpsWinNativeButton.addActionListener(lammpsWinTypeListener);
			lammpsWinWSLButton.addActionListener(lammpsWinTypeListener);
			lammpsDockerButton.addActionListener(lammpsWinTypeListener);
			 
			 // The group makes the three modes exclusive; no button is selected until the doClick
			 // below.
			 ButtonGroup lammpsWinGroup=new ButtonGroup();
			 lammpsWinGroup.add(lammpsWinNativeButton);
			 lammpsWinGroup.add(lammpsWinWSLButton);
			 lammpsWinGroup.add(lammpsDockerButton);		 
				
	         // Restores the saved mode with Docker taking precedence over WSL, and native as the
	         // fallback. doClick fires this tab's listener, so the sub-blocks start in the
	         // matching enabled state, while the constructor's OK-enabling listener is not yet
	         // attached.
	         if(WELVITIXPreferences.isLAMMPSinDocker()) {
		         lammpsDockerButton.doClick();
	         }
	         else if(WELVITIXPreferences.isLAMMPSonWSL()) {
		         lammpsWinWSLButton.doClick();
	         }
	         else {
		         lammpsWinNativeButton.doClick();
	         }
		}
		return lammpsPanel;
	}
	
	/**
	 * Walks a component tree and sets the enabled state of every button, and of text fields too
	 * when includingTextField is true. Labels and other components are left as they are.
	 */
	private void setEnabled(Container panel,boolean includingTextField,boolean enabled) {
	    for (Component comp : panel.getComponents()) {
			// JButton and JTextField are themselves Containers, so they are tested first;
			// otherwise they would fall into the recursive branch and never be switched. A text
			// field skipped because includingTextField is false reaches that branch and is walked
			// without being changed.
			if(comp instanceof JButton) {
				((JButton)comp).setEnabled(enabled);
			}
			else if(comp instanceof JTextField && includingTextField) {
				((JTextField)comp).setEnabled(enabled);
			}
			else if(comp instanceof Container) {
				// Recursion reaches buttons nested in sub-panels, such as the Change/Reset pair
				// inside each button row.
				setEnabled((Container)comp,includingTextField,enabled);
			}
	    }
	}
	
	/**
	 * Builds the Windows-only Gaussian tab with one disabled folder field and a Change button.
	 */
	private JPanel createGaussianPanel() {

		JPanel gaussianPanel=new JPanel();
		GridBagLayout gaussianLayout=new GridBagLayout();
		gaussianPanel.setLayout(gaussianLayout);
		gaussianLayout.columnWidths=new int[]{7};
		gaussianLayout.rowHeights=new int[]{7,7,7};
		gaussianLayout.columnWeights=new double[]{0.1};
		gaussianLayout.rowWeights=new double[]{0.001,0.001,1};
		gaussianPanel.setBorder(new EmptyBorder(10,10,10,10));

		JPanel gaussianHomePanel=new JPanel();
		gaussianHomePanel.setLayout(new BoxLayout(gaussianHomePanel,BoxLayout.Y_AXIS));
		gaussianPanel.add(gaussianHomePanel,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
		 
		JLabel gaussianLabel=new JLabel(ResourceManager.getString("PATH_PREF_GAUSSIAN"));
		gaussianLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		gaussianHomePanel.add(gaussianLabel);
		gaussianHomePanel.add(Box.createVerticalStrut(3));
		// Filled from the saved Windows Gaussian home; a new pick must pass both the folder-name
		// test and isGaussianWindowsHomeValid.
		gaussianField=new JTextField(WELVITIXPreferences.getGaussianWindowsHomePath(),60);
		gaussianField.setEnabled(false);
		gaussianField.setAlignmentX(Component.LEFT_ALIGNMENT);
		gaussianHomePanel.add(gaussianField);
		gaussianHomePanel.add(Box.createVerticalStrut(5));
		JButton gaussianButton=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
		gaussianButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		gaussianHomePanel.add(gaussianButton);
		gaussianButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  if(changeGaussianPath(gaussianField)) {
					  gaussianPathChanged=true;
				  }
			  }
		} );
		 
		return gaussianPanel;
	}
	
	/**
	 * Builds the Windows-only ADF tab with one disabled folder field and a Change button.
	 */
	private JPanel createADFPanel() {

		JPanel adfPanel=new JPanel();
		GridBagLayout adfLayout=new GridBagLayout();
		adfPanel.setLayout(adfLayout);
		adfLayout.columnWidths=new int[]{7};
		adfLayout.rowHeights=new int[]{7,7,7};
		adfLayout.columnWeights=new double[]{0.1};
		adfLayout.rowWeights=new double[]{0.001,0.001,1};
		adfPanel.setBorder(new EmptyBorder(10,10,10,10));

		JPanel adfHomePanel=new JPanel();
		adfHomePanel.setLayout(new BoxLayout(adfHomePanel,BoxLayout.Y_AXIS));
		adfPanel.add(adfHomePanel,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
		 
		JLabel adfLabel=new JLabel(ResourceManager.getString("PATH_PREF_ADF"));
		adfLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		adfHomePanel.add(adfLabel);
		adfHomePanel.add(Box.createVerticalStrut(3));
		// Filled from the saved Windows ADF home; a change also triggers the restart notice on OK.
		adfField=new JTextField(WELVITIXPreferences.getADFWindowsHomePath(),60);
		adfField.setEnabled(false);
		adfField.setAlignmentX(Component.LEFT_ALIGNMENT);
		adfHomePanel.add(adfField);
		adfHomePanel.add(Box.createVerticalStrut(5));
		JButton adfButton=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
		adfButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		adfHomePanel.add(adfButton);
		adfButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  if(changeADFPath(adfField)) {
					  adfPathChanged=true;
				  }
			  }
		} );
		 
		return adfPanel;
	}
	
	/**
	 * Builds the first tab: scratch folder, default projects folder, MPI launcher and external
	 * editor, stacked in grid rows 0 to 3.
	 */
	private JPanel createWELVITIXPanel() {

		JPanel welvitixPanel=new JPanel();
		GridBagLayout welvitixLayout=new GridBagLayout();
		welvitixPanel.setLayout(welvitixLayout);
		welvitixLayout.columnWidths=new int[]{7};
		welvitixLayout.rowHeights=new int[]{7,7,7};
		welvitixLayout.columnWeights=new double[]{0.1};
		welvitixLayout.rowWeights=new double[]{0.001,0.001,1};
		welvitixPanel.setBorder(new EmptyBorder(10,10,10,10));
		 
		JPanel scratchPanel=new JPanel();
		scratchPanel.setLayout(new BoxLayout(scratchPanel,BoxLayout.Y_AXIS));
		welvitixPanel.add(scratchPanel,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		 
		// In forced mode a notice above the scratch folder explains why the dialog appeared.
		if(changeScratchPath) {
			 JLabel inaccessibleLabel=new JLabel(ResourceManager.getString("PATH_PREF_SCRATCH_INACCESSIBLE"));			
			 inaccessibleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			 scratchPanel.add(inaccessibleLabel);
			 scratchPanel.add(Box.createVerticalStrut(15));
		 }
		 
		 JLabel scratchLabl=new JLabel(ResourceManager.getString("PATH_PREF_SCRATCH_FOLDER"));
		 scratchLabl.setAlignmentX(Component.LEFT_ALIGNMENT);
		 scratchPanel.add(scratchLabl);
		 scratchPanel.add(Box.createVerticalStrut(3));
		 // Filled from the saved user scratch path; a change is stored as a change request rather
		 // than as the path itself.
		 scratchField=new JTextField(WELVITIXPreferences.getCACheUserPath(),60);
		 scratchField.setEnabled(false);
		 scratchField.setAlignmentX(Component.LEFT_ALIGNMENT);
		 scratchPanel.add(scratchField);
		 scratchPanel.add(Box.createVerticalStrut(5));
		 JButton scratchButton=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
		 scratchButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		 scratchPanel.add(scratchButton);
		 scratchButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  // changePath creates the folder if needed and test-writes a file into it before
				  // the field is updated.
				  if(changePath(scratchField)) {
					  scratchPathChanged=true;
				  }
			  }
		} );

		scratchPanel.add(Box.createVerticalStrut(15));
		JPanel projectPanel=new JPanel();
		projectPanel.setLayout(new BoxLayout(projectPanel,BoxLayout.Y_AXIS));
		welvitixPanel.add(projectPanel,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
	            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		 
		JLabel projectLabl=new JLabel(ResourceManager.getString("PATH_PREF_PROJECTS_FOLDER"));
		projectLabl.setAlignmentX(Component.LEFT_ALIGNMENT);
		projectPanel.add(projectLabl);
		projectPanel.add(Box.createVerticalStrut(3));
		projectField=new JTextField(WELVITIXPreferences.getDefaultProjectsPath(),60);
		projectField.setEnabled(false);
		projectField.setAlignmentX(Component.LEFT_ALIGNMENT);
		projectPanel.add(projectField);
		projectPanel.add(Box.createVerticalStrut(5));
		JButton projectButton=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
		projectButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		projectPanel.add(projectButton);
		projectButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  // The projects folder goes through the same create-and-write test as the scratch
				  // folder.
				  if(changePath(projectField)) {
					  projectPathChanged=true;
				  }
			  }
		} );
		 
		projectPanel.add(Box.createVerticalStrut(15));
		// The launcher and editor blocks take grid rows 2 and 3, past the three sized rows, so
		// they get no extra height.
		JPanel mpiexecPanel=createMpiExecPanel();
		welvitixPanel.add(mpiexecPanel,new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
	            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		projectPanel.add(Box.createVerticalStrut(15));
		JPanel editorPanel=createExtEditorPanel();
		welvitixPanel.add(editorPanel,new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
	            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		 
		return welvitixPanel;
	}

	/**
	 * Builds the scripting tab with one disabled folder field for the Python home and Change/Reset
	 * buttons.
	 */
	private JPanel createScriptingPanel() {
		JPanel scriptingPanel=new JPanel();
		GridBagLayout scriptingLayout=new GridBagLayout();
		scriptingPanel.setLayout(scriptingLayout);
		scriptingLayout.columnWidths=new int[]{7};
		scriptingLayout.rowHeights=new int[]{7,7,7};
		scriptingLayout.columnWeights=new double[]{0.1};
		scriptingLayout.rowWeights=new double[]{0.001,0.001,1};
		scriptingPanel.setBorder(new EmptyBorder(10,10,10,10));

		JPanel pythonHomePanel=new JPanel();
		pythonHomePanel.setLayout(new BoxLayout(pythonHomePanel,BoxLayout.Y_AXIS));
		scriptingPanel.add(pythonHomePanel,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
		 
		JLabel phLabel=new JLabel(ResourceManager.getString("PATH_PREF_SCRIPT_PYTHONPATH"));
		phLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		pythonHomePanel.add(phLabel);
		pythonHomePanel.add(Box.createVerticalStrut(3));
		pythonHomeField=new JTextField(WELVITIXPreferences.getPythonHome(),60);
		pythonHomeField.setEnabled(false);
		pythonHomeField.setAlignmentX(Component.LEFT_ALIGNMENT);
		pythonHomePanel.add(pythonHomeField);
		pythonHomePanel.add(Box.createVerticalStrut(5));
		JPanel pythonButtonPanel=new JPanel();
		pythonButtonPanel.setLayout(new BoxLayout(pythonButtonPanel,BoxLayout.X_AXIS));
		pythonButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		JButton changeButton=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
		changeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		pythonButtonPanel.add(changeButton);
		changeButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  // The chooser is limited to folders; no further check is made on the chosen
				  // folder.
				  if(changePythonHomePath(pythonHomeField,JFileChooser.DIRECTORIES_ONLY)) {
					  pythonHomeChanged=true;
				  }
			  }
		} );
		pythonButtonPanel.add(Box.createHorizontalStrut(10));
		 JButton pythonHomeResetButton=new JButton(ResourceManager.getString("BUTTON_RESET"));
		 pythonHomeResetButton.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
					  // Reset stores an empty string as the Python home on OK and also triggers
					  // the restart notice.
					  pythonHomeField.setText("");
					  pythonHomeChanged=true;
					  okButton.setEnabled(true);
				  }
			});
		 pythonButtonPanel.add(pythonHomeResetButton);
		 pythonHomePanel.add(pythonButtonPanel);
		return scriptingPanel;
	}
	
	/**
	 * Builds the DeePMD tab: an editable Docker image name, which is checked on OK, and a Python
	 * executable picked through a file chooser.
	 */
	private JPanel createDeePMDPanel() {
		JPanel deepmdPanel=new JPanel();
		deepmdPanel.setLayout(new BoxLayout(deepmdPanel, BoxLayout.Y_AXIS));
		deepmdPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		JLabel descrLabel=new JLabel(ResourceManager.getString("PATH_PREF_DEEPMD_IMAGE"));
		descrLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		deepmdPanel.add(descrLabel);
		deepmdPanel.add(Box.createVerticalStrut(3));
		// Filled from the saved DeePMD image name; any typed character marks it changed.
		deepmdDockerImageField=new JTextField(WELVITIXPreferences.getDeePMDDockerImageName(),60);
		deepmdDockerImageField.setAlignmentX(Component.LEFT_ALIGNMENT);
		deepmdDockerImageField.addKeyListener(new KeyAdapter() {
	        public void keyTyped( KeyEvent e ) {
				  okButton.setEnabled(true);
					  deepmdImageNameChanged=true;
	        }
	     });
		deepmdPanel.add(deepmdDockerImageField);
		deepmdPanel.add(Box.createVerticalStrut(8));
		JLabel descr2Label=new JLabel(ResourceManager.getString("PATH_PREF_DEEPMD_DOCKER"));
		descr2Label.setAlignmentX(Component.LEFT_ALIGNMENT);
		deepmdPanel.add(descr2Label);
		deepmdPanel.add(Box.createVerticalStrut(15));
		// This label is a different class from the MultilineLabel used on the Quantum ESPRESSO
		// tab.
		MultiLineLabel pythonLabel=new MultiLineLabel(ResourceManager.getString("PATH_PREF_DEEPMD_PYTHON"),false);
		pythonLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		deepmdPanel.add(pythonLabel);
		deepmdPanel.add(Box.createVerticalStrut(3));
		deepmdPythonField=new JTextField(WELVITIXPreferences.getDeePMDPythonPath(),60);
		deepmdPythonField.setEnabled(false);
		deepmdPythonField.setAlignmentX(Component.LEFT_ALIGNMENT);
		deepmdPanel.add(deepmdPythonField);
		deepmdPanel.add(Box.createVerticalStrut(5));
		JPanel pythonButtonPanel=new JPanel();
		pythonButtonPanel.setLayout(new BoxLayout(pythonButtonPanel,BoxLayout.X_AXIS));
		pythonButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		JButton changeButton=new JButton(ResourceManager.getString("BUTTON_CHANGE"));
		changeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		pythonButtonPanel.add(changeButton);
		changeButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  // Reuses the Python home picker but limits the chooser to files, since an
				  // interpreter is wanted here rather than a folder.
				  if(changePythonHomePath(deepmdPythonField,JFileChooser.FILES_ONLY)) {
					  deepmdPythonPathChanged=true;
				  }
			  }
		} );
		pythonButtonPanel.add(Box.createHorizontalStrut(10));
		 JButton pythonHomeResetButton=new JButton(ResourceManager.getString("BUTTON_RESET"));
		 pythonHomeResetButton.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
					  deepmdPythonField.setText("");
					  deepmdPythonPathChanged=true;
					  okButton.setEnabled(true);
				  }
			});
		 pythonButtonPanel.add(pythonHomeResetButton);
		 deepmdPanel.add(pythonButtonPanel);
		// Putting the stack in the NORTH slot with an empty panel in the centre keeps it at the
		// top of the tab instead of spreading it over the full height.
		JPanel layoutPanel=new JPanel(new BorderLayout());
		layoutPanel.add(deepmdPanel,BorderLayout.NORTH);
		layoutPanel.add(new JPanel(),BorderLayout.CENTER);
		return layoutPanel;
	}
	
	/**
	 * Runs the Docker images command and returns true only when one of the lines it prints equals
	 * imageName exactly; in every other case it shows a message and returns false.
	 */
	private boolean isDockerImageAvailable(String imageName) {
		boolean detected=false;
		// The command array comes from DockerContainer; the exact format of each output line is
		// set there.
		String[] cmd=DockerContainer.getDockerImagesCommand(true);
		CommandUtil util=new CommandUtil(null,cmd);
		util.execute();
		// Both a finished state and exit code 0 are needed before the output is trusted; anything
		// else is reported as a query failure.
		if(util.getState()==CommandUtil.State.FINISHED && util.getExitValue()==0) {
			// Each line is compared whole. For example, with output lines "a:latest" and "b:1",
			// the name "b:1" is found but "b" is not.
			for(String detectedName:util.getStdout()) {
				detected|=detectedName.equals(imageName);				
			}
			// A successful query that does not list the name produces the missing-image message
			// with the name filled in.
			if(!detected) {
				String errorMessage=ResourceManager.getMessage("PATH_PREF_QUERY_IMAGES_MISSING",imageName);
				JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);			
			}
		}
		else {
			// The failure message is followed by every stderr line, each on its own line.
			String errorMessage=ResourceManager.getString("PATH_PREF_QUERY_IMAGES_FAILED");
			for(String err:util.getStderr()) {
				errorMessage+="\n"+err;
			}
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);			
		}
		return detected;
	}
	
	/**
	 * Apart from the DeePMD image check, runs only on Windows, which is also the only platform
	 * where the LAMMPS tab and its fields are built. Several preferences are written here, before
	 * changePreferences, even when a later
	 * check makes this return false and the dialog stays open.
	 */
	private boolean isLateValidationOK() {
		boolean valid=true;
		if(Util.isWindowsPlatform()) {
			// The WSL mode is stored here directly, whether or not the later checks pass.
			if(WELVITIXPreferences.isLAMMPSonWSL()!=lammpsWinWSLButton.isSelected())	{
				WELVITIXPreferences.setLAMMPSonWSL(lammpsWinWSLButton.isSelected());
			}
		}
			// The DeePMD image is checked on every platform. A blank name clears the preference by
			// storing null; a non-blank name is stored only if Docker lists it; otherwise
			// validation fails.
			if(deepmdImageNameChanged) {
				String specifiedName=deepmdDockerImageField.getText().trim();
				if(specifiedName.length()>0 && isDockerImageAvailable(specifiedName)){
					WELVITIXPreferences.setDeePMDDockerImageName(specifiedName);
				}
				else if(specifiedName.length()==0) {
					WELVITIXPreferences.setDeePMDDockerImageName(null);
				}
				else {
					valid=false;
				}
			}
		if(Util.isWindowsPlatform()) {
			// The LAMMPS image is checked only when the Docker mode is selected and the name was
			// typed into; a name typed while another mode is selected is neither checked nor
			// stored.
			if(lammpsDockerButton.isSelected() && lammpsImageNameChanged) {
				String specifiedName=lammpsDockerImageField.getText().trim();
				if(isDockerImageAvailable(specifiedName)) {
					WELVITIXPreferences.setLAMMPSDockerImageName(specifiedName);
				}
				else {
					valid=false;
				}
			}
			// The Docker mode flag is stored only if every check so far passed, so a rejected
			// image name leaves the saved mode unchanged.
			if(valid) {
				if(WELVITIXPreferences.isLAMMPSinDocker()!=lammpsDockerButton.isSelected()) {
					WELVITIXPreferences.setLAMMPSinDocker(lammpsDockerButton.isSelected());
				}
			}
			if(valid) {
				// An unchecked box stores 0, which the GPU panel later reads as GPUs switched off.
				if(!lammpsUseGPU.isSelected()) {
					WELVITIXPreferences.setLAMMPSGPUCount(0);
				}
				else {
					String errorMessage=ResourceManager.getString("PATH_PREF_LAMMPS_GPU_INVALID");
					try {
						// The text is trimmed and parsed. For example " 2 " stores 2; "0" is
						// accepted and stored, which the next opening shows as unchecked; "-1"
						// shows the message and fails; "two" or an empty field throws
						// NumberFormatException and fails the same way.
						int newCount=Integer.parseInt(lammpsGPUCountField.getText().trim());
						if(newCount<0) {
							JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);		
							valid=false;
						}
						else {
							WELVITIXPreferences.setLAMMPSGPUCount(newCount);
						}
					}
					catch(NumberFormatException nfe) {
						JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);		
						valid=false;
					}
				}			
			}
		}
		return valid;
	}
	
	/**
	 * Copies each flagged field into the preferences and shows a restart notice where needed. It
	 * runs only after isLateValidationOK has returned true, so the late-checked values are already
	 * stored by then.
	 */
	private void changePreferences() {
		if(scratchPathChanged) {
			// Outside forced mode a scratch change gets its own restart notice; in forced mode the
			// user is already expecting the switch, so none is shown.
			if(!changeScratchPath) {
				String errorMessage=ResourceManager.getString("PATH_PREF_RESTART_NEEDED");
				JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			}
			// The scratch path is stored as a requested change rather than as the active path.
			WELVITIXPreferences.setCACheUserPathChangeReqested(scratchField.getText());
		}
		if(projectPathChanged) {
			WELVITIXPreferences.setDefaultProjectsPath(projectField.getText());
		}
		if(adfPathChanged) {
			WELVITIXPreferences.setADFWindowsHomePath(adfField.getText());
		}
		if(mpich2PathChanged) {
			WELVITIXPreferences.setMPICH2Path(mpich2Field.getText());
		}
		if(uffPathChanged) {
			WELVITIXPreferences.setUFFExecutablePath(uffField.getText());
		}
		if(mpiexecPathChanged) {
			WELVITIXPreferences.setMpiExecUserPath(mpiexecField.getText());
		}
		if(editorPathChanged) {
			// A blank editor path is stored as null rather than as an empty string. For example,
			// Reset followed by OK stores null.
			String editorPath=editorField.getText().trim();
			if(editorPath.length()==0) {
				editorPath=null;
			}
			WELVITIXPreferences.setExternalEditorPath(editorPath);
		}
		if(gaussianPathChanged) {
			WELVITIXPreferences.setGaussianHomePath(gaussianField.getText());
		}
		if(lammpsPathChanged) {
			WELVITIXPreferences.setLAMMPSHomePath(lammpsField.getText());
		}
		if(gamessPathChanged) {
			WELVITIXPreferences.setGAMESSExePath(gamessField.getText());
		}
		if(qePotentialsChanged) {
			WELVITIXPreferences.setQEPseudoPotentialsPath(qePotentialsField.getText());
		}
		if(autoDockToolsPathChanged) {
			WELVITIXPreferences.setAutoDockToolsDirPath(autodockToolsField.getText());
		}
		if(autoDockVinaPathChanged) {
			WELVITIXPreferences.setAutoDockVinaExePath(autodockVinaField.getText());
		}
		if(pythonHomeChanged) {
			WELVITIXPreferences.setPythonHome(pythonHomeField.getText());
		}
		if(deepmdPythonPathChanged) {
			WELVITIXPreferences.setDeePMDPythonPath(deepmdPythonField.getText());
		}
		// Written only if a Quantum ESPRESSO radio button was clicked, which can happen only on
		// Windows.
		if(changedUseWSLQuantumESPRESSO!=null) {
			WELVITIXPreferences.setUseWSLQuantumESPRESSO(changedUseWSLQuantumESPRESSO);
		}
		// A second notice is shown when any of these four values changed. For example, changing
		// the scratch folder outside forced mode and also the ADF home shows the notice twice.
		if(adfPathChanged || gaussianPathChanged || gamessPathChanged || pythonHomeChanged) {
			String errorMessage=ResourceManager.getString("PATH_PREF_RESTART_NEEDED");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);			
		}
	}
	
	/**
	 * Lets the user pick a folder for the scratch or projects path; it creates the folder if
	 * missing, proves a file can be written there, then updates the field and enables OK. It
	 * returns true only when the field now holds a new, writable folder.
	 */
	private boolean changePath(JTextField pathField) {
		File oldFolder=new File(pathField.getText());
		JFileChooser chooser=new JFileChooser(oldFolder);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int reply=chooser.showDialog(this, ResourceManager.getString("BUTTON_SET"));
		// Only Cancel is treated as no choice; picking the folder already in the field also
		// returns false, so no flag is set.
		if(reply==JFileChooser.CANCEL_OPTION) {
			return false;
		}

		File newFolder=chooser.getSelectedFile();
		if(newFolder.equals(oldFolder)) {
			return false;
		}
		boolean foldersCreated=true;
		// mkdirs creates missing parents too; an existing folder skips creation and goes straight
		// to the write test.
		if(!newFolder.exists()) {
			foldersCreated=newFolder.mkdirs();
		}
		if(!foldersCreated) {
			String errorMessage=ResourceManager.getString("PATH_PREF_CANNOT_CREATE_FOLDER");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		// The write test catches folders that exist but cannot be written to.
		if(!checkFolder(newFolder)) {
			String errorMessage=ResourceManager.getString("PATH_PREF_CANNOT_CREATE_FILE");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		pathField.setText(newFolder.getAbsolutePath());
		// In forced mode only a new scratch folder enables OK; a new project folder still updates
		// its field and flag but waits for the scratch change.
		if(changeScratchPath) {
				if(pathField==scratchField) {
					okButton.setEnabled(true);
				}
		}
		else {
			okButton.setEnabled(true);			
		}
		return true;
	}
	
	/**
	 * Shared chooser for most Change buttons: opens at the current value in the given selection
	 * mode and returns the picked file or folder, or null when the user cancels or picks the same
	 * path, so callers can skip further checks.
	 */
	private File getNewLocation(String oldLocation,int selectionMode) {
		File oldFolder=new File(oldLocation);
		JFileChooser chooser=new JFileChooser(oldFolder);
		chooser.setFileSelectionMode(selectionMode);
		int reply=chooser.showDialog(this, ResourceManager.getString("BUTTON_SET"));
		if(reply==JFileChooser.CANCEL_OPTION) {
			return null;
		}
		File newFolder=chooser.getSelectedFile();
		if(newFolder.equals(oldFolder)) {
			return null;
		}
		return newFolder;
	}
	
	/**
	 * Accepts a new ADF folder only if the preferences' ADF home check approves it; on rejection
	 * the field and flag stay as they were.
	 */
	private boolean changeADFPath(JTextField pathField) {
		File newFolder=getNewLocation(pathField.getText(),JFileChooser.DIRECTORIES_ONLY);
		if(newFolder==null) {
			return false;
		}
		if(!WELVITIXPreferences.isADFWindowsHomeValid(newFolder)) {
			String errorMessage=ResourceManager.getString("PATH_PREF_INVALID_ADF_DIR");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		pathField.setText(newFolder.getAbsolutePath());
		okButton.setEnabled(true);
		return true;
	}
	
	/**
	 * Accepts a new LAMMPS home folder only if isLAMMPSHomeValid approves it, then shows its
	 * absolute path.
	 */
	private boolean changeLAMMPSPath(JTextField pathField) {
		File newFolder=getNewLocation(pathField.getText(),JFileChooser.DIRECTORIES_ONLY);
		if(newFolder==null) {
			return false;
		}
		if(!WELVITIXPreferences.isLAMMPSHomeValid(newFolder)) {
			String errorMessage=ResourceManager.getString("PATH_PREF_INVALID_LAMMPS_DIR");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		pathField.setText(newFolder.getAbsolutePath());
		okButton.setEnabled(true);
		return true;
	}
	
	/**
	 * Uses its own chooser in the default file mode rather than getNewLocation; Cancel or the same
	 * file returns false before the executable check runs.
	 */
	private boolean changeGAMESSPath(JTextField pathField) {
		File oldFile=new File(pathField.getText());
		JFileChooser chooser=new JFileChooser(oldFile);
		int reply=chooser.showDialog(this, ResourceManager.getString("BUTTON_SET"));
		if(reply==JFileChooser.CANCEL_OPTION) {
			return false;
		}
		File newFile=chooser.getSelectedFile();
		if(newFile.equals(oldFile)) {
			return false;
		}
		if(!WELVITIXPreferences.isGAMESSExePathValid(newFile)) {
			String errorMessage=ResourceManager.getString("PATH_PREF_INVALID_GAMESS_EXE");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		pathField.setText(newFile.getAbsolutePath());
		okButton.setEnabled(true);
		return true;
	}
	
	/**
	 * Accepts a folder only when QEAtomicData finds at least one pseudopotential in it; an empty
	 * result shows the invalid-folder message.
	 */
	private boolean changeQEPotentialsPath(JTextField pathField) {
		File newFolder=getNewLocation(pathField.getText(),JFileChooser.DIRECTORIES_ONLY);
		if(newFolder==null) {
			return false;
		}
		if(QEAtomicData.getPseudoPotentials(newFolder).size()==0) {
			String errorMessage=ResourceManager.getString("PATH_PREF_INVALID_QE_POT_DIR");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		pathField.setText(newFolder.getAbsolutePath());
		okButton.setEnabled(true);
		return true;
	}
	
	/**
	 * Accepts a new AutoDock Tools folder only if isAutoDockToolsDirPathValid approves it.
	 */
	private boolean changeAutoDockToolsPath(JTextField pathField) {
		File newFolder=getNewLocation(pathField.getText(),JFileChooser.DIRECTORIES_ONLY);
		if(newFolder==null) {
			return false;
		}
		if(!WELVITIXPreferences.isAutoDockToolsDirPathValid(newFolder)) {
			String errorMessage=ResourceManager.getString("PATH_PREF_INVALID_AUTODOCK_TOOLS");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		pathField.setText(newFolder.getAbsolutePath());
		okButton.setEnabled(true);
		return true;
	}
	
	/**
	 * Picks a file with its own chooser, like the GAMESS picker, and accepts it only if
	 * isAutoDockVinaExePathValid approves it.
	 */
	private boolean changeAutoDockVinaPath(JTextField pathField) {
		File oldFile=new File(pathField.getText());
		JFileChooser chooser=new JFileChooser(oldFile);
		int reply=chooser.showDialog(this, ResourceManager.getString("BUTTON_SET"));
		if(reply==JFileChooser.CANCEL_OPTION) {
			return false;
		}
		File newFile=chooser.getSelectedFile();
		if(newFile.equals(oldFile)) {
			return false;
		}
		if(!WELVITIXPreferences.isAutoDockVinaExePathValid(newFile)) {
			String errorMessage=ResourceManager.getString("PATH_PREF_INVALID_AUTODOCK_VINA");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		pathField.setText(newFile.getAbsolutePath());
		okButton.setEnabled(true);
		return true;
	}
	
	/**
	 * Accepts a new MPICH2 folder only if isMPICH2PathValid approves it.
	 */
	private boolean changeMPICH2Path(JTextField pathField) {
		File newFolder=getNewLocation(pathField.getText(),JFileChooser.DIRECTORIES_ONLY);
		if(newFolder==null) {
			return false;
		}
		if(!WELVITIXPreferences.isMPICH2PathValid(newFolder)) {
			String errorMessage=ResourceManager.getString("PATH_PREF_INVALID_MPICH2_DIR");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		pathField.setText(newFolder.getAbsolutePath());
		okButton.setEnabled(true);
		return true;
	}
	
	/**
	 * Picks a file; the only check is that it exists.
	 */
	private boolean changeUFFExecPath(JTextField pathField) {
		File newExec=getNewLocation(pathField.getText(),JFileChooser.FILES_ONLY);
		if(newExec==null) {
			return false;
		}
		if(!newExec.exists()) {
			String errorMessage=ResourceManager.getString("PATH_PREF_INVALID_UFF");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		pathField.setText(newExec.getAbsolutePath());
		okButton.setEnabled(true);
		return true;
	}
	
	/**
	 * Picks a file and accepts it only if it exists and its name starts with "mpi" in any case.
	 */
	private boolean changeMpiExecPath(JTextField pathField) {
		File newExec=getNewLocation(pathField.getText(),JFileChooser.FILES_ONLY);
		if(newExec==null) {
			return false;
		}
		// For example, "MPIEXEC.EXE" passes and "smpd.exe" is rejected.
		if(!newExec.exists() || !newExec.getName().toLowerCase().startsWith("mpi")) {
			String errorMessage=ResourceManager.getString("PATH_PREF_INVALID_MPIEXEC");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		pathField.setText(newExec.getAbsolutePath());
		okButton.setEnabled(true);
		return true;
	}
	
	/**
	 * Picks a file that must exist; on Windows its name must also end with "exe" in any case, so
	 * "notepad.exe" passes and "notepad.bat" is rejected.
	 */
	private boolean changeEditorPath(JTextField pathField) {
		File newExec=getNewLocation(pathField.getText(),JFileChooser.FILES_ONLY);
		if(newExec==null) {
			return false;
		}
		if(!newExec.exists() || (Util.isWindowsPlatform() && !newExec.getName().toLowerCase().endsWith("exe"))) {
			String errorMessage=ResourceManager.getString("PATH_PREF_INVALID_MPIEXEC");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		pathField.setText(newExec.getAbsolutePath());
		okButton.setEnabled(true);
		return true;
	}
	
	
	/**
	 * Accepts a folder only if its name contains one of the substrings "03", "09" or "16", and it
	 * then passes isGaussianWindowsHomeValid. For example, "g09w" passes the name test and "gauss"
	 * fails it with the non-standard-folder message.
	 */
	private boolean changeGaussianPath(JTextField pathField) {
		File newFolder=getNewLocation(pathField.getText(),JFileChooser.DIRECTORIES_ONLY);
		if(newFolder==null) {
			return false;
		}
		if(!(newFolder.getName().contains("03") || newFolder.getName().contains("09") || newFolder.getName().contains("16"))) {
			String errorMessage=ResourceManager.getString("PATH_PREF_NONSTANDARD_GAUSS_DIR");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		if(!WELVITIXPreferences.isGaussianWindowsHomeValid(newFolder)) {
			String errorMessage=ResourceManager.getString("PATH_PREF_INVALID_GAUSS_DIR");
			JOptionPane.showMessageDialog(this, errorMessage,ResourceManager.getString("PATH_PREF_TITLE"),JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		pathField.setText(newFolder.getAbsolutePath());
		okButton.setEnabled(true);
		return true;
	}
	
	/**
	 * Accepts any new pick without a further check; the caller's selection mode decides whether a
	 * folder or a file is chosen.
	 */
	private boolean changePythonHomePath(JTextField pathField,int selectionMode) {
		File newFolder=getNewLocation(pathField.getText(),selectionMode);
		if(newFolder==null) {
			return false;
		}
		pathField.setText(newFolder.getAbsolutePath());
		okButton.setEnabled(true);
		return true;
	}

	/**
	 * Returns true when a file can be created, written and flushed in the folder, and false on any
	 * IOException.
	 */
	public static boolean checkFolder(File folder){
		// The name is "file" plus a number from 0 to 999999, e.g. Math.random() = 0.4237 gives
		// 423700 and "file423700.txt".
		String randomName="file" +
				Integer.toString((int)(Math.random()*1e6))+".txt";
		File randomFile=new File(folder,randomName);
		// Creates the folder itself, the parent of the test file, if it does not exist yet.
		randomFile.getParentFile().mkdirs();
		FileWriter fw=null;
		try {
			fw = new FileWriter(randomFile);
			fw.append("We need to ensure the new location is fully accessible " 
						+ "before a switch");
			fw.flush();
			fw.close();
			// The test file is removed only on the success path.
			randomFile.delete();
			return true;

		} catch (IOException ioe) {
			// The writer is closed on failure too, and any error while closing is swallowed so the
			// method still returns false.
			if(fw!=null) {
				try {
					fw.close();
				} catch (IOException closeException) {
				}
			}
			return false;
		}
	}
	
	/**
	 * One object serves as both action and key listener for the Windows LAMMPS controls; it only
	 * enables OK and leaves the enabling of sub-blocks to the listener inside createLAMMPSPanel.
	 */
	private class LAMMPSActionListener extends KeyAdapter implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent arg0) {
			okButton.setEnabled(true);
		}
		public void keyTyped( KeyEvent e ) {
			okButton.setEnabled(true);
	     }
	}
}
