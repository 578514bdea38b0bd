package com.welvitix.workspace.dialog;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeShowSurfacesAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Show Surfaces dialog for the 3D Analyze > Show Surfaces function. Displays a list of the generated
 * surfaces in the 3D window, with a checkbox next to each. Checked surfaces are displayed in the 3D window,
 * while unchecked surfaces are not.
 */
public class ShowSurfaces extends JDialog {
	
	/** The parent action that spawned this dialog. This is used so the 3D window may be informed
	 * of changes to the selected surfaces during the dialog's lifetime. */
	private W3DAnalyzeShowSurfacesAction m_parentAction = null;
	
	/** A definitive indicator of whether the dialog has been cancelled*/
	private boolean m_cancelled;
	
	/** The surface list, responsible for displaying the surface names and indicating which are selected*/
	private JList m_list;
	
	/**
	 * Inner listeners use this field to hand the dialog to the parent action; inside them, this
	 * would be the listener.
	 */
	private ShowSurfaces m_dialogInstance = this;
	
	/** used by CheckListCellRenderer */
	protected static Border m_noFocusBorder = new EmptyBorder(1,1,1,1);
	
	/**
	 * Constructor method
	 * 
	 * @param window The parent ChemicalSampleChildWindow
	 * @param action The W3DAnalyzeShowSurfacesAction that will be able to provide information on
	 * 		  which surfaces are generated in the 3D window, and which are selected.
	 * @param surfaceNames The names of the surfaces to show. 
	 * @param selected An array of booleans indicating which of the individual surfaces are currently selected. This
	 * 		  must have the same length as surfaceNames, as each surface must have an associated boolean for whether
	 * 		  it is selected or not.
	 * 
	 * @exception CACheException if the surfaceNames and selected parameters do not have the same lengths.
	 */
	public ShowSurfaces( ChemicalSampleChildWindow window, W3DAnalyzeShowSurfacesAction action, String[] surfaceNames, boolean[] selected ) {
		super( window.getParentWindow(), ResourceManager.getResource("SHOW_SURFACES_DIALOG"), true );
		setSize(250, 320);
		
		m_parentAction = action;
		

		GriddedPanel p = new GriddedPanel();
		p.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));		
		JPanel listPanel = new JPanel();
		
		// Make sure we have the same number of surfaces names and selected values
		if( surfaceNames.length != selected.length ) {
			throw new CACheException( "Invalid parameters: length of surface names array does not match length of selected state array." );
		}
		
		// Create the Surface objects, and the listbox itself
		Surface[] surfaces = new Surface[surfaceNames.length];
		for( int i=0; i<surfaceNames.length; i++ ) {
			surfaces[i] = new Surface( surfaceNames[i], selected[i] );
		}
		
		m_list = new JList( surfaces );
		CheckListCellRenderer clcr = new CheckListCellRenderer();
		m_list.setCellRenderer( clcr );
		
		CheckListener cl = new CheckListener( m_list );
		m_list.addMouseListener( cl );
		m_list.addKeyListener(cl);
		// List selection only marks the row that space or a click will toggle. The checked state
		// lives in each Surface.
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		JScrollPane jsp = new JScrollPane(m_list);
		jsp.setPreferredSize(new Dimension(200,200));
		listPanel.add(jsp);
		
		m_list.setVisibleRowCount(10);
		
		// Create the OK and Cancel buttons
		ButtonPanel vbp = new ButtonPanel(3, 0, 6);
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = false;
				dispose();
			}
		});
		getRootPane().setDefaultButton(ok);
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = true;
				dispose();
			}
		});
		
		vbp.addButton(cancel);
		vbp.addButton(ok);

		JPanel labelPanel = new JPanel();
		labelPanel.add(new JLabel(ResourceManager.getResource("DISPLAYED_SURFACES")));
		p.addComponent(labelPanel, 1, 1, 2, 1);
		
		p.addComponent(listPanel, 2, 1, 2, 6, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		p.addComponent(vbp, 9, 1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH);
		
		getContentPane().add(p, BorderLayout.NORTH);
		

	
		pack();
	}
	
	public boolean isCancelled() {
		return m_cancelled;
	}
	
	/**
	 * Returns the indices of checked surfaces in ascending order. For example, checked states
	 * true, false, true give [0, 2].
	 */
	public int[] getSelectedSurfaceIndicies() {
		int count = m_list.getModel().getSize();
		Surface tmpSurface = null;
		int[] selectedSurfaces = new int[count];
		int selectedCount = 0;
		for (int i=0; i<count; i++) {
			tmpSurface = (Surface)m_list.getModel().getElementAt(i);
			if (tmpSurface.isSelected()) {
				selectedSurfaces[selectedCount] = i;
				selectedCount++;
			}
		}
		int result[] = new int[selectedCount];
		// When every surface is checked the scratch array is already full, so it is returned as
		// is.
		if (selectedCount == count) {
			result = selectedSurfaces;
		} else {
			for (int i=0; i<selectedCount; i++) result[i] = selectedSurfaces[i];
		}
		return result;
	}
	
	/**
	 * Main method, for testing
	 * @param args command-line arguments
	 */
	public static void main( String[] args ) {
		JDialog dialog = new ShowSurfaces( null, null, new String[]{ "surface 1", "surface 2", "surface 3" }, new boolean[]{ true, false, false } );
		dialog.setVisible(true);
	}	
	
	/** One of the individual surfaces for this dialog */
	class Surface {
		private String m_name;
		private boolean m_selected;
		
		public Surface(String name, boolean selected) {
			m_name = name;
			m_selected = selected;
		}
		
		public String getName() { return m_name; }
		public void setName(String name) { m_name = name; }
		
		public boolean isSelected() { return m_selected; }
		public void setSelected(boolean selected) { m_selected = selected; }
		
		public String toString() {
			return m_name;
		}
		
		/**
		 * Flips the checked state.
		 */
		public void invertSelected() {
			m_selected = (m_selected == true)?false:true;
		}
	}
	
	/** The rederer that performs the rendering of the surface list */
	private class CheckListCellRenderer extends JCheckBox implements ListCellRenderer {

		public CheckListCellRenderer() {
			super();
			setOpaque(true);
			setBorder(m_noFocusBorder);
		}

		public Component getListCellRendererComponent( JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus ) {
			if (value != null) setText(value.toString());
			setBackground(list.getBackground());
			setForeground(list.getForeground());
			
			// The model holds only Surface objects, which the constructor builds.
			Surface data = (Surface) value;
			// The checkbox mirrors the Surface's checked state, not the list-selection flag passed
			// in.
			setSelected(data.isSelected());
			
			setFont(list.getFont());
			// The focused cell takes the look-and-feel focus border; other cells keep the shared
			// empty border of the same size.
			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : m_noFocusBorder);
			
			return this;
		}
	}
	
	/**Handles mouse clicks on the list, in order to check or deactivate surfaces*/
	private class CheckListener implements MouseListener, KeyListener{
		
		protected JList m_list;

		public CheckListener( JList list ) { m_list = list; }

		public void mouseClicked( MouseEvent e ) {
			// Only clicks that fall within the list's width toggle a row.
			if(e.getX()<m_list.getWidth()) doCheck();
		}
		
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		
		public void keyPressed(KeyEvent e){
			// Space toggles the selected row, like a click.
			if(e.getKeyChar() == KeyEvent.VK_SPACE){
				doCheck();
			}
		}
		
		public void keyTyped(KeyEvent e){}
		public void keyReleased(KeyEvent e){}
		
		/**
		 * Each toggle is reported to the parent action at once, so the 3D window updates before
		 * OK. Cancel only sets the flag and does not undo these toggles.
		 */
		protected void doCheck() {

			int index = m_list.getSelectedIndex();
			// With no row selected there is nothing to toggle, and the parent action is not told.
			if(index < 0) return;
			Surface data = (Surface)m_list.getModel().getElementAt(index);
			data.invertSelected();
			m_list.repaint();
		
			// Inform the parent window of the change in the selected surfaces
			m_parentAction.updateSurfaceDisplay( m_dialogInstance );
		}
	}

}
