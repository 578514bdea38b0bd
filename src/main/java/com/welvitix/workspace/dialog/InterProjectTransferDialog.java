/*
 * Shows a modal dialog with two project trees side by side, each in its own scroll pane, under an
 * instruction text. The left side starts from the project explorer's active project and the right
 * side starts empty. Each side's Select button opens SelectProjectDialog, opens the chosen folder
 * as a Project and rebuilds that side's tree through setProject. Close only disposes the dialog.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectTree;
import com.welvitix.ResourceManager;
import com.welvitix.treemodel.ProjectNode;
import com.welvitix.treemodel.ProjectTreeModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class InterProjectTransferDialog extends JDialog {
	
	/**
	 * Initialised when the instance is created, before the constructor body runs initGUI, so the
	 * left pane is filled at construction. When getActiveProject returns null the left pane starts
	 * empty.
	 */
	private Project leftProject = ProjectExplorer.getInstance().getActiveProject();
	private Project rightProject;
	private JPanel projectsPanel;
	private JTextArea instructionTextArea;
	private JPanel projectsGridPanel;
	private JScrollPane rightScrollPane;
	private JScrollPane leftScrollPane;
	private JButton selectRightButton;
	private JButton selectLeftButton;
	private JButton closeButton;
	private JPanel buttonPanel;

	public InterProjectTransferDialog(JFrame frame) {
		super(frame);
		initGUI();
		// Called after initGUI has set the size, so the centring uses the final 400x553
		// dimensions.
		this.setLocationRelativeTo(frame);
	}
	
	private void initGUI() {
		setModal(true);
		setTitle( ResourceManager.getResource( "INT_PROJ_DLG_TITLE" ) );
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		{
			projectsPanel = new JPanel();
			GridBagLayout projectsPanelLayout = new GridBagLayout();
			projectsPanelLayout.columnWidths = new int[] {7, 7};
			projectsPanelLayout.rowHeights = new int[] {7, 7, 7};
			// There are two equal columns, one per project side. The row weights give 98% of extra
			// height to row 1, the trees, because every constraint added below has zero weight of
			// its own.
			projectsPanelLayout.columnWeights = new double[] {0.1, 0.1};
			projectsPanelLayout.rowWeights = new double[] {0.01, 0.98, 0.01};
			getContentPane().add(projectsPanel, BorderLayout.CENTER);
			projectsPanel.setLayout(projectsPanelLayout);
			{
				selectLeftButton = new JButton();
				projectsPanel.add(selectLeftButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
				selectLeftButton.setText( ResourceManager.getResource( "INT_PROJ_DLG_SELECT" ) );
				selectLeftButton.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent e )
					{
						// true stands for the left side and false for the right; the same flag is
						// passed on to setProject.
						selectProject( true );
					}
				}
				);
			}
			{
				selectRightButton = new JButton();
				projectsPanel.add(selectRightButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
				selectRightButton.setText( ResourceManager.getResource( "INT_PROJ_DLG_SELECT" ) );
				selectRightButton.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent e )
					{
						selectProject( false );
					}
				}
				);
			}
			{
				projectsGridPanel = new JPanel();
				GridLayout projectsGridPanelLayout = new GridLayout(1, 2);
				// The one-row, two-column grid puts the left scroll pane in the first cell and the
				// right in the second, in the order they are added.
				projectsGridPanelLayout.setColumns(2);
				projectsGridPanelLayout.setHgap(5);
				projectsGridPanelLayout.setVgap(5);
				projectsGridPanel.setLayout(projectsGridPanelLayout);
				projectsPanel.add(projectsGridPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
				{
					leftScrollPane = new JScrollPane();
					projectsGridPanel.add(leftScrollPane);
					if ( leftProject != null )
					{
						setProject( true );
					}
				}
				{
					rightScrollPane = new JScrollPane();
					projectsGridPanel.add(rightScrollPane);
					// rightProject has not been assigned yet here, so the right pane stays empty
					// until its Select button is used.
					if ( rightProject != null )
					{
						setProject( false );
					}
				}
			}
			{
				instructionTextArea = new JTextArea();
				projectsPanel.add(instructionTextArea, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
				instructionTextArea.setText( ResourceManager.getResource( "INT_PROJ_DLG_INSTRUCTION" ) );
				// Matching the panel background and wrapping at word boundaries makes the text
				// area read as a multi-line label.
				instructionTextArea.setBackground( projectsPanel.getBackground() );
				instructionTextArea.setWrapStyleWord( true );
				instructionTextArea.setLineWrap( true );
			}
		}
		{
			buttonPanel = new JPanel();
			FlowLayout buttonPanelLayout = new FlowLayout();
			buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
			buttonPanelLayout.setHgap(10);
			buttonPanelLayout.setVgap(10);
			buttonPanelLayout.setAlignOnBaseline(true);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.setLayout(buttonPanelLayout);
			{
				closeButton = new JButton();
				buttonPanel.add(closeButton);
				closeButton.setText( ResourceManager.getResource( "BUTTON_CLOSE" ) );
				closeButton.addActionListener( new ActionListener(){

					public void actionPerformed( ActionEvent e )
					{
						dispose();		
					}
				
				
				} );
			}
		}
		this.setSize(400, 553);
	}

	private void setProject( boolean left )
	{
		// Builds a fresh tree rooted at a ProjectNode for the chosen side's project and replaces
		// that scroll pane's view, so the previous tree is dropped rather than updated.
		ProjectTree tree = new ProjectTree();
		Project project = left ? leftProject : rightProject;
		tree.setModel( new ProjectTreeModel ( new ProjectNode( project ) ) );
		if ( left )
		{
			leftScrollPane.setViewportView( tree );
		}
		else
		{
			rightScrollPane.setViewportView( tree );
		}
	}
	
	private void selectProject( boolean left )
	{
		// getSelectedProject is read as soon as setVisible returns. A null result keeps the
		// current project and tree on that side.
		SelectProjectDialog dialog = new SelectProjectDialog( this );
		dialog.setVisible( true );
		File selectedProjectFolder = dialog.getSelectedProject();
		if ( selectedProjectFolder != null )
		{
			if ( left )
			{
				// Opens the chosen folder by its absolute path and replaces this side's project
				// before the tree is rebuilt.
				leftProject = Project.open( selectedProjectFolder.getAbsolutePath(), null );
			}
			else
			{
				rightProject = Project.open( selectedProjectFolder.getAbsolutePath(), null );
			}
			setProject( left );
		}
	}
}
