/*
 * A modal Swing dialog for editing the entry table of one library potential function and writing
 * it back to a file. Each constructor builds a PotentialEditorTableModel from the function.
 * initGUI then sets up the table, the per-column editors and the icon headers, all of which find
 * columns by the model's layout: a row-number column, three columns per point, one per bond, then
 * one per parameter. Edits stay only in the model until Save pushes its non-blank entries into the
 * function and saves them to the given location. The model's modified flag drives the
 * unsaved-changes prompt on closing, and a right-click menu acts on the selected rows.
 */
package com.welvitix.workspace.md.potential.editor;

import com.commonplatform.framework.ui.IconFactory;
import com.welvitix.PrintfFormat;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.LibraryFunction;
import com.welvitix.workspace.md.PotentialLibraries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class PotentialEditorDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;
	
	private LibraryFunction function;
	private File location;

	private JScrollPane potentialScrollPane;
	private JLabel typeLabel;
	private JLabel infoLabel;
	private JTable potentialTable;
	private JTextField nameTextField;
	private JButton formButton;
	private JButton saveButton;
	private JButton closeButton;
	private PotentialEditorTableModel tableModel;

	// TEST
	public static void main(String[] args) {
		
		// Standalone launcher that loads the first function of a named library from a fixed
		// directory, parses its patterns and opens the dialog on a bare frame. If loading fails,
		// the error is printed and construction is still attempted.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				LibraryFunction function = null;
				File location = null;
				try {
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
					File potlibDirectory = new File("C:\\Program Files (x86)\\Fujitsu\\SCIGRESS 2.9.0\\Plugins\\MD-ME\\PotLib");
					Library library = PotentialLibraries.getInstance(potlibDirectory).getLibrary("testowa");
					library.loadItems(new ArrayList<>());
					function = library.getItems().iterator().next();
					function.parsePatternEntries(new ArrayList<>());
					// The save target is a file named after the function, inside the library's
					// directory.
					location = new File(library.getPath(), function.getName());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				JFrame frame = new JFrame();
				PotentialEditorDialog inst = new PotentialEditorDialog(frame, function, location);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * The model is created before initGUI because initGUI installs it on the table and then looks
	 * up its columns by index.
	 */
	public PotentialEditorDialog(JFrame frame, LibraryFunction function, File location) {
		super(frame);
		this.function = function;
		this.location = location;
		this.tableModel = new PotentialEditorTableModel(function);
		initGUI();
	}
	
	public PotentialEditorDialog(JDialog parent, LibraryFunction function, File location) {
		super(parent);
		this.function = function;
		this.location = location;
		this.tableModel = new PotentialEditorTableModel(function);
		initGUI();
		// Centring comes after initGUI has fixed the size, so the position uses the final
		// dimensions.
		setLocationRelativeTo(parent);
	}

	private void initGUI() {
		try {
			// The dialog is modal, so a caller's setVisible(true) blocks until the dialog is
			// disposed.
			setModal(true);
			GroupLayout thisLayout = new GroupLayout((JComponent) getContentPane());
			getContentPane().setLayout(thisLayout);
			this.setTitle("Potential Editor");
			{
				closeButton = new JButton();
				closeButton.setText("Close");
				closeButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// An unmodified table closes at once. Otherwise only a Yes answer
						// disposes; No or dismissing the prompt keeps the dialog open with its
						// edits.
						if(tableModel.isModified()) {
							int confirm = JOptionPane.showConfirmDialog(PotentialEditorDialog.this, 
									"There are unsaved changes, close anyway?", "Potential Editor", JOptionPane.YES_NO_OPTION);
							if(confirm == JOptionPane.YES_OPTION) {
								dispose();
							}
						} else {
							dispose();
						}
					}
				});
				// The window's close control asks about unsaved edits as Close does.
				setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						closeButton.doClick();
					}
				});
			}
			{
				saveButton = new JButton();
				saveButton.setText("Save");
				saveButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							// Only non-blank rows reach the function, in table order. The modified
							// flag is cleared only after save returns, so a failed write leaves
							// the close prompt armed.
							function.updateEntries(tableModel.getEntries());
							function.save(location);
							tableModel.setModified(false);
							JOptionPane.showMessageDialog(PotentialEditorDialog.this, "Saved successfully", 
									"Potential Editor", JOptionPane.INFORMATION_MESSAGE);
						} catch(IOException ioe) {
							// The failure is reported, but the edits stay in the model so the save
							// can be retried.
							JOptionPane.showMessageDialog(PotentialEditorDialog.this, "Error occured during saving:\n"+
									ioe.getLocalizedMessage(), "Potential Editor", JOptionPane.ERROR_MESSAGE);
						}
					}
					
				});
			}
			{
				potentialScrollPane = new JScrollPane();
				{
					potentialTable = new JTable();
					potentialScrollPane.setViewportView(potentialTable);
					// The model must be set before setEditors and setHeadersImages, which look up
					// columns by index in the column model that this call creates.
					potentialTable.setModel(tableModel);
					potentialTable.addMouseListener(new PotentialTableMouseAdapter());
					setEditors();
					setHeadersImages();
				}
			}
			{
				typeLabel = new JLabel();
				typeLabel.setText("Type:");
			}
			{
				nameTextField = new JTextField();
				nameTextField.setEditable(false);
				nameTextField.setText(function.getName());
			}
			{
				formButton = new JButton();
				formButton.setText("Form");
				formButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						displayFormula();
					}
				});
			}
			{
				infoLabel = new JLabel();
				infoLabel.setText("Right-click on a cell for more operations");
			}
			// The header and footer rows keep their preferred heights, while the scroll pane
			// between them takes all extra vertical space.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
				.addContainerGap()
				.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
				    .add(GroupLayout.BASELINE, formButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, typeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.UNRELATED, 1, GroupLayout.PREFERRED_SIZE)
				.add(potentialScrollPane, 0, 343, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.UNRELATED, 1, GroupLayout.PREFERRED_SIZE)
				.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
				    .add(GroupLayout.BASELINE, closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, infoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap());
			// The table spans the full width and the info label stretches, while Save and Close
			// keep fixed widths at the right.
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
				.addContainerGap()
				.add(thisLayout.createParallelGroup()
				    .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
				        .add(thisLayout.createParallelGroup()
				            .add(GroupLayout.LEADING, infoLabel, 0, 515, Short.MAX_VALUE)
				            .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
				                .add(typeLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
				                .add(nameTextField, GroupLayout.PREFERRED_SIZE, 222, GroupLayout.PREFERRED_SIZE)
				                .addPreferredGap(LayoutStyle.UNRELATED)
				                .add(formButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
				                .add(0, 176, Short.MAX_VALUE)))
				        .addPreferredGap(LayoutStyle.UNRELATED)
				        .add(saveButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
				        .addPreferredGap(LayoutStyle.UNRELATED)
				        .add(closeButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE))
				    .add(GroupLayout.LEADING, potentialScrollPane, 0, 681, Short.MAX_VALUE))
				.addContainerGap());
			// Sets the initial size. Any exception during construction is only printed, which can
			// leave a partly built dialog.
			this.setSize(717, 471);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Installs cell editors by column position. For point i, column 3i+1 picks an element symbol
	 * or '*', column 3i+2 takes one typed character, and column 3i+3 picks blank or 1 to 4. Each
	 * bond column picks '*', 1 to 3, AR, R or PL. With two points and one bond, columns 1 to 6 are
	 * atom columns and column 7 is the bond; parameter columns keep JTable's default editor.
	 */
	private void setEditors() {
		JComboBox elementCombo = new JComboBox();
		elementCombo.addItem("*");
		// Atomic numbers 1 to 105, listed after the '*' wildcard.
		for (int i = 1; i < 106; i++) {
			elementCombo.addItem(PeriodicTable.getElementSymbol(i));
		}
		
		for(int i = 0; i < function.getPointsCount(); i++) {
			TableColumn elementColumn = potentialTable.getColumnModel().getColumn(3 * i + 1);
			elementColumn.setCellEditor(new DefaultCellEditor(elementCombo));
		}

		JTextField typeField = new JTextField();
		// Caps the text at one character, matching the single character the model stores for this
		// part of the atom string.
		typeField.setDocument(new FixedSizeDocument(1));
		for(int i = 0; i < function.getPointsCount(); i++) {
			TableColumn typeColumn = potentialTable.getColumnModel().getColumn(3 * i + 2);
			typeColumn.setCellEditor(new DefaultCellEditor(typeField));
		}
		
		JComboBox otherCombo = new JComboBox();
		otherCombo.addItem("");
		for(int i = 1; i < 5; i++) {
			otherCombo.addItem(String.valueOf(i));
		}
		
		for(int i = 0; i < function.getPointsCount(); i++) {
			TableColumn otherColumn = potentialTable.getColumnModel().getColumn(3 * i + 3);
			otherColumn.setCellEditor(new DefaultCellEditor(otherCombo));
		}
		
		JComboBox bondCombo = new JComboBox();
		bondCombo.addItem("*");
		for (int i = 1; i < 4; i++) {
			bondCombo.addItem(String.valueOf(i));
		}
		bondCombo.addItem("AR");
		bondCombo.addItem("R");
		bondCombo.addItem("PL");

		for(int i = 0; i < function.getBondsCount(); i++) {
			// Bond columns follow the row-number column and all 3 × points atom columns.
			TableColumn bondColumn = potentialTable.getColumnModel().getColumn(1 + 3 * function.getPointsCount() + i);
			bondColumn.setCellEditor(new DefaultCellEditor(bondCombo));
		}
	}

	/**
	 * Gives every column its own header renderer and preferred width. Each parameter column gets
	 * an icon whose path is built from the function ID, zero-padded to six digits, and the 1-based
	 * parameter number, so function 42's first parameter loads .../000042-1.png. Other columns
	 * show the model's column name as text.
	 */
	private void setHeadersImages() {
		// Auto-resize is off so the preferred widths set below are kept and the table scrolls
		// horizontally.
		potentialTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		IconTableHeaderRenderer renderer = null;
		PrintfFormat locationFormat = new PrintfFormat("/com/welvitix/workspace/md/potential/editor/icons/%06d-%d.png");
		for (int i = 0; i < potentialTable.getColumnCount(); i++) {
			// This is negative for the row-number, atom and bond columns.
			int paramIndex = i - 1 - 3 * function.getPointsCount() - function.getBondsCount();
			if (paramIndex < 0) {
				renderer = new IconTableHeaderRenderer();
			} else {
				String location = locationFormat.sprintf(new Object[] {function.getFunctionID(), (paramIndex + 1)});
				renderer = new IconTableHeaderRenderer(location);
			}
			potentialTable.getColumnModel().getColumn(i).setHeaderRenderer(renderer);
			// Width rule: a column with an icon gets the icon's width, with a floor of 30. A
			// column without an icon gets 80 if it is a bond column or a parameter column whose
			// icon did not load, and 40 if it is the row-number column or an atom column. For
			// example, a 22-pixel icon gets 30.
			int preferredWidth = renderer.getIconWidth();
			int bondIndex = i - 1 - 3 * function.getPointsCount();
			if (preferredWidth == 0) {
				if (bondIndex >= 0) {
					preferredWidth = 80;
				} else {
					preferredWidth = 40;
				}
			} else {
				if (preferredWidth < 30) {
					preferredWidth = 30;
				}
			}
			potentialTable.getColumnModel().getColumn(i).setPreferredWidth(preferredWidth);
		}
	}
	
	/**
	 * Shows the function's formula image, found by the zero-padded function ID, in a modal child
	 * window. If there is no image, a notice is shown instead.
	 */
	private void displayFormula() {
		PrintfFormat locationFormat = new PrintfFormat("/com/welvitix/workspace/md/potential/editor/icons/%06d.png");
		String location = locationFormat.sprintf(function.getFunctionID());
		ImageIcon icon = IconFactory.getImageIcon(location);
		if(icon == null) {
			JOptionPane.showMessageDialog(PotentialEditorDialog.this, "Formula is not available", 
					"Potential Editor", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// The window is modal, so setVisible below returns only after it closes.
		JDialog formulaDialog = new JDialog(this, "Form", true);
		formulaDialog.setLayout(new BorderLayout());
		
		JLabel formulaButton = new JLabel(icon);
		formulaButton.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(15, 15, 15, 15),
				BorderFactory.createLineBorder(Color.BLACK, 1)));
		formulaDialog.getContentPane().add(formulaButton, BorderLayout.CENTER);
		
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				formulaDialog.dispose();
			}
			
		});
		JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		closePanel.add(closeButton);
		
		formulaDialog.getContentPane().add(closePanel, BorderLayout.SOUTH);
		
		formulaDialog.pack();
		formulaDialog.setLocationRelativeTo(this);
		formulaDialog.setVisible(true);
	}

	/**
	 * A document that truncates inserted text to the remaining capacity instead of rejecting it.
	 */
	private class FixedSizeDocument extends PlainDocument {
		
		private static final long serialVersionUID = 1L;
		private int max = 10;
		
		public FixedSizeDocument(int max) {
			this.max = max;
		}
		
		@Override
		public void insertString(int offset, String text, AttributeSet attributes)
				throws BadLocationException {

			// With max 1 and an empty field, typing or pasting 'ab' inserts 'a'. Once the field is
			// full, the remaining capacity is 0 and an empty string is inserted.
			if (getLength() + text.length() > max) {
				text = text.substring(0, max - getLength());
			}
			super.insertString(offset, text, attributes);
		}

	}

	/**
	 * A header renderer that draws its icon when one was loaded and otherwise the header value as
	 * text, with bottom and right lines as column separators.
	 */
	private class IconTableHeaderRenderer extends JLabel implements TableCellRenderer {

		private static final long serialVersionUID = 1L;
		private ImageIcon icon = null;
		private Border border = null;
		
		private IconTableHeaderRenderer() {
			border = BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(0, 0, 1, 1, Color.BLACK),
					BorderFactory.createEmptyBorder(0, 2, 0, 2));
		}
		
		private IconTableHeaderRenderer(String imageName) {
			// When this lookup yields null, the renderer falls back to text and reports width 0.
			icon = IconFactory.getImageIcon(imageName);
			border = BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(0, 0, 1, 1, Color.BLACK),
					BorderFactory.createEmptyBorder(1, 1, 1, 1));
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
			if (icon != null) {
				setText(null);
				setIcon(icon);
			} else {
				setText((value != null) ? value.toString() : null);
				setIcon(null);
			}
			setBorder(border);
			// One label is reused for every paint of its column, so both text and icon are reset
			// on each call.
			return this;
		}

		public int getIconWidth() {
			// A width of 0 tells setHeadersImages' width rule that there is no icon.
			return (icon != null) ? icon.getIconWidth() : 0;
		}

	}
	
	private class PotentialTableMouseAdapter extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
			// Some platforms signal the popup trigger on press, others on release.
			mouseReleased(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if(e.isPopupTrigger()) {
				int[] selectedRows = potentialTable.getSelectedRows();
				int clickedRowIndex = potentialTable.rowAtPoint(e.getPoint());
				boolean inside = false;
				for(int selectedRow: selectedRows) {
					inside |= (selectedRow == clickedRowIndex);
				}
				// Right-clicking inside the current selection keeps it, so the menu acts on all
				// selected rows; clicking elsewhere first selects just that row. For example, with
				// rows 2-4 selected, a click on row 3 gives the menu {2,3,4}, and a click on row 7
				// gives {7}.
				if(!inside) {
					potentialTable.getSelectionModel().setSelectionInterval(clickedRowIndex, clickedRowIndex);
					selectedRows = new int[] {clickedRowIndex};
				}

				// A new menu is built on each trigger, bound to the model and the chosen row
				// indices.
				PotentialTableContextMenu menu = new PotentialTableContextMenu(tableModel, selectedRows);
				menu.show(potentialTable, e.getX(), e.getY());
			}
		}
		
	}

}
