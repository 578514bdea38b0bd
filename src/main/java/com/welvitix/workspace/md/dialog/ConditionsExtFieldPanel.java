/*
 * Builds a Swing input panel for external-field conditions: a 3-by-3 table of energy-correction
 * values, three X/Y/Z vector rows for electrostatic, magnetic and gravitational fields, and four
 * containing-sphere parameters with unit labels. The constructor creates every component once, and
 * callers read values straight from the public text fields or, for the table, through
 * getEnergyCorrectTable. The table is kept symmetric: three off-diagonal cells are editable, and
 * three read-only cells follow them through key listeners and through two-way bindings held in one
 * binding group. Label texts come from ResourceManager keys looked up while the panel is built.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * Stacks five titled sub-panels top to bottom; each text field is created 7 columns wide, which
 * sets its preferred width but puts no limit on input length.
 */
public class ConditionsExtFieldPanel extends JPanel {
	
	/**
	 * Public so callers read and write the vector components directly; the panel keeps them as raw
	 * text and does no parsing or checking.
	 */
	public JTextField txtElectrostaticX;
	public JTextField txtElectrostaticY;
	public JTextField txtElectrostaticZ;
	public JTextField txtMagneticX;
	public JTextField txtMagneticY;
	public JTextField txtMagneticZ;
	public JTextField txtGravitationalX;
	public JTextField txtGravitationalY;
	public JTextField txtGravitationalZ;
		
	/**
	 * Containing-sphere parameters: txtRCut and txtR0 sit beside the angstrom unit label, txtAInt
	 * and txtAExt beside the second unit label.
	 */
	public JTextField txtRCut;
	public JTextField txtR0;
	public JTextField txtAInt;
	public JTextField txtAExt;
	
	/**
	 * Titled containers, added to this panel in the same top-to-bottom order as declared here.
	 */
	private JPanel panelExternalField;
	private JPanel panelElectrostatic;
	private JPanel panelMagnetic;
	private JPanel panelGravitational;
	private JPanel panelContainingSphere;
	
	/**
	 * Table cells are numbered column by column on screen: 1-3 fill the first value column, 4-6
	 * the second, 7-9 the third. getEnergyCorrectTable puts cell n at [(n-1)/3][(n-1)%3], e.g. 6
	 * goes to [1][2]. The array's first index is therefore the screen column, so the returned
	 * array is the on-screen grid transposed.
	 */
	private JTextField txtEnergyCorrect1;
	private JTextField txtEnergyCorrect2;
	private JTextField txtEnergyCorrect3;
	private JTextField txtEnergyCorrect4;
	private JTextField txtEnergyCorrect5;
	private JTextField txtEnergyCorrect6;
	private JTextField txtEnergyCorrect7;
	private JTextField txtEnergyCorrect8;
	private JTextField txtEnergyCorrect9;
	
	/**
	 * Holds the three two-way text bindings between mirrored table cells; it is bound once, at the
	 * end of building the table.
	 */
	private BindingGroup bindingGroup;
	
	
	/**
	 * Standalone launcher that shows the panel alone in a frame.
	 */
	public static void main(String[] args) {
		// Swing components must be created and shown on the event dispatch thread, hence
		// invokeLater.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ConditionsExtFieldPanel inst = new ConditionsExtFieldPanel();
				inst.setVisible(true);
				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.getContentPane().add(inst);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}
	
	/**
	 * Builds every component eagerly, so all fields are non-null once this returns; like any Swing
	 * construction it belongs on the event dispatch thread.
	 */
	public ConditionsExtFieldPanel() {
		super();
		initGUI();
	}
	
	/**
	 * Looks up all label texts first, then builds the sub-panels in display order. The table
	 * bindings are created only after all nine table fields exist, because each binding names two
	 * of them.
	 */
	private void initGUI() {
		String gamString = ResourceManager.getString("MD_COND_GAM");
		String ijString = ResourceManager.getString("MD_COND_IJ");
		String n1String = ResourceManager.getString("MD_COND_1");
		String n2String = ResourceManager.getString("MD_COND_2");
		String n3String = ResourceManager.getString("MD_COND_3");
		String electroFString = ResourceManager.getString("MD_COND_ELECTRO_F");
		String magnetFString = ResourceManager.getString("MD_COND_MAGNET_F");
		String gravitFString = ResourceManager.getString("MD_COND_GRAVIT_F");
		String contSphereString = ResourceManager.getString("MD_COND_CONT_SPHERE");
		// Axis and parameter labels get a colon appended to the resource text.
		String xString = ResourceManager.getString("MD_COND_X") + ":";
		String yString = ResourceManager.getString("MD_COND_Y") + ":";
		String zString = ResourceManager.getString("MD_COND_Z") + ":";
		String rcutString = ResourceManager.getString("MD_COND_RCUT")+":";
		String r0String = ResourceManager.getString("MD_COND_R0")+":";
		String aintString = ResourceManager.getString("MD_COND_AINT")+":";
		String aextString = ResourceManager.getString("MD_COND_AEXT")+":";
		// Unit strings are the resource text wrapped in square brackets; each one is used for two
		// labels in the sphere panel.
		String angString = "["+ResourceManager.getString("MD_COND_ANGSTROM")+"]";
		String ga2fs2String = "["+ResourceManager.getString("MD_COND_GA2FS2")+"]";
		
		// Vertical BoxLayout stacks the sub-panels in the order they are added below; the empty
		// border adds a 5-pixel margin on every side.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory.createEmptyBorder(5,5, 5, 5));
		{
			// Grid with a header row and a header column: cell (0,0) holds the corner label, row 0
			// and column 0 repeat the 1/2/3 labels, and values fill columns and rows 1 to 3.
			panelExternalField = new JPanel(new GridBagLayout());
			panelExternalField.setBorder(BorderFactory.createTitledBorder(gamString));
			this.add(panelExternalField);
			{
				JLabel label0 = new JLabel(ijString);
				GridBagConstraints gbc_label0 = new GridBagConstraints();
				gbc_label0.insets = new Insets(0, 0, 5, 5);
				gbc_label0.gridx = 0;
				gbc_label0.gridy = 0;
				panelExternalField.add(label0, gbc_label0);
			}
			
			{
				JLabel label1 = new JLabel(n1String);
				GridBagConstraints gbc_label1 = new GridBagConstraints();
				gbc_label1.insets = new Insets(0, 0, 5, 5);
				gbc_label1.gridx = 1;
				gbc_label1.gridy = 0;
				panelExternalField.add(label1, gbc_label1);				
			}

			{
				JLabel label2 = new JLabel(n2String);
				GridBagConstraints gbc_label2 = new GridBagConstraints();
				gbc_label2.insets = new Insets(0, 0, 5, 5);
				gbc_label2.gridx = 2;
				gbc_label2.gridy = 0;
				panelExternalField.add(label2, gbc_label2);				
			}
			{
				JLabel label3 = new JLabel(n3String);
				GridBagConstraints gbc_label3 = new GridBagConstraints();
				// Cells get 5-pixel bottom and right gaps; the last column (gridx 3) drops the
				// right gap and the last row (gridy 3) drops the bottom gap, so no spacing trails
				// the grid.
				gbc_label3.insets = new Insets(0, 0, 5, 0);
				gbc_label3.gridx = 3;
				gbc_label3.gridy = 0;
				panelExternalField.add(label3, gbc_label3);				
			}
		
			{
				JLabel label4 = new JLabel(n1String);
				GridBagConstraints gbc_label4 = new GridBagConstraints();
				gbc_label4.insets = new Insets(0, 0, 5, 5);
				gbc_label4.gridx = 0;
				gbc_label4.gridy = 1;
				panelExternalField.add(label4, gbc_label4);				
			}
			{
				// Diagonal cell: editable, with no listener or binding, so it changes
				// independently of every other cell; cells 5 and 9 are the same.
				txtEnergyCorrect1 = new JTextField(7);
				GridBagConstraints gbc_txtEnergyCorrect1 = new GridBagConstraints();
				gbc_txtEnergyCorrect1.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtEnergyCorrect1.insets = new Insets(0, 0, 5, 5);
				gbc_txtEnergyCorrect1.gridx = 1;
				gbc_txtEnergyCorrect1.gridy = 1;
				panelExternalField.add(txtEnergyCorrect1, gbc_txtEnergyCorrect1);				
			}
			{
				txtEnergyCorrect4 = new JTextField(7);
				// Read-only mirror shown in screen row 1, column 2; its text follows
				// txtEnergyCorrect2 through the key listener and the binding below.
				txtEnergyCorrect4.setEditable(false);
				GridBagConstraints gbc_txtEnergyCorrect4 = new GridBagConstraints();
				gbc_txtEnergyCorrect4.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtEnergyCorrect4.insets = new Insets(0, 0, 5, 5);
				gbc_txtEnergyCorrect4.gridx = 2;
				gbc_txtEnergyCorrect4.gridy = 1;
				panelExternalField.add(txtEnergyCorrect4, gbc_txtEnergyCorrect4);				
			}
			{
				txtEnergyCorrect7 = new JTextField(7);
				// Read-only mirror of txtEnergyCorrect3, in the top-right corner of the value
				// grid.
				txtEnergyCorrect7.setEditable(false);
				GridBagConstraints gbc_txtEnergyCorrect7 = new GridBagConstraints();
				gbc_txtEnergyCorrect7.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtEnergyCorrect7.insets = new Insets(0, 0, 5, 0);
				gbc_txtEnergyCorrect7.gridx = 3;
				gbc_txtEnergyCorrect7.gridy = 1;
				panelExternalField.add(txtEnergyCorrect7, gbc_txtEnergyCorrect7);				
			}
			{
				JLabel label5 = new JLabel(n2String);
				GridBagConstraints gbc_label5 = new GridBagConstraints();
				gbc_label5.insets = new Insets(0, 0, 5, 5);
				gbc_label5.gridx = 0;
				gbc_label5.gridy = 2;
				panelExternalField.add(label5, gbc_label5);				
			}
			{
				txtEnergyCorrect2 = new JTextField(7);								
				// Runs only when a key is released in this field, so text set from code does not
				// trigger it. Each call recopies all three mirrored pairs, not just this field's
				// pair.
				txtEnergyCorrect2.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent evt) {
						copyEnergyCorrection();
					}
				});
				
				GridBagConstraints gbc_txtEnergyCorrect2 = new GridBagConstraints();
				gbc_txtEnergyCorrect2.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtEnergyCorrect2.insets = new Insets(0, 0, 5, 5);
				gbc_txtEnergyCorrect2.gridx = 1;
				gbc_txtEnergyCorrect2.gridy = 2;
				panelExternalField.add(txtEnergyCorrect2, gbc_txtEnergyCorrect2);				
			}
			{
				txtEnergyCorrect5 = new JTextField(7);
				GridBagConstraints gbc_txtEnergyCorrect5 = new GridBagConstraints();
				gbc_txtEnergyCorrect5.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtEnergyCorrect5.insets = new Insets(0, 0, 5, 5);
				gbc_txtEnergyCorrect5.gridx = 2;
				gbc_txtEnergyCorrect5.gridy = 2;
				panelExternalField.add(txtEnergyCorrect5, gbc_txtEnergyCorrect5);				
			}
			{
				txtEnergyCorrect8 = new JTextField(7);
				// Read-only mirror of txtEnergyCorrect6.
				txtEnergyCorrect8.setEditable(false);
				GridBagConstraints gbc_txtEnergyCorrect8 = new GridBagConstraints();
				gbc_txtEnergyCorrect8.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtEnergyCorrect8.insets = new Insets(0, 0, 5, 0);
				gbc_txtEnergyCorrect8.gridx = 3;
				gbc_txtEnergyCorrect8.gridy = 2;
				panelExternalField.add(txtEnergyCorrect8, gbc_txtEnergyCorrect8);				
			}
			{
				JLabel label6 = new JLabel(n3String);
				GridBagConstraints gbc_label6 = new GridBagConstraints();
				gbc_label6.insets = new Insets(0, 0, 0, 5);
				gbc_label6.gridx = 0;
				gbc_label6.gridy = 3;
				panelExternalField.add(label6, gbc_label6);				
			}
			{
				txtEnergyCorrect3 = new JTextField(7);				
				// Same listener as on txtEnergyCorrect2; this cell feeds txtEnergyCorrect7.
				txtEnergyCorrect3.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent evt) {
						copyEnergyCorrection();
					}
				});
				
				GridBagConstraints gbc_txtEnergyCorrect3 = new GridBagConstraints();
				gbc_txtEnergyCorrect3.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtEnergyCorrect3.insets = new Insets(0, 0, 0, 5);
				gbc_txtEnergyCorrect3.gridx = 1;
				gbc_txtEnergyCorrect3.gridy = 3;
				panelExternalField.add(txtEnergyCorrect3, gbc_txtEnergyCorrect3);				
			}
			{
				txtEnergyCorrect6 = new JTextField(7);
				// Same listener again; this cell feeds txtEnergyCorrect8.
				txtEnergyCorrect6.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent evt) {
						copyEnergyCorrection();
					}
				});
				
				GridBagConstraints gbc_txtEnergyCorrect6 = new GridBagConstraints();
				gbc_txtEnergyCorrect6.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtEnergyCorrect6.insets = new Insets(0, 0, 0, 5);
				gbc_txtEnergyCorrect6.gridx = 2;
				gbc_txtEnergyCorrect6.gridy = 3;
				panelExternalField.add(txtEnergyCorrect6, gbc_txtEnergyCorrect6);				
			}
			{
				// The bottom-right cell keeps the default zero insets, since it ends both the last
				// row and the last column.
				txtEnergyCorrect9 = new JTextField(7);
				GridBagConstraints gbc_txtEnergyCorrect9 = new GridBagConstraints();
				gbc_txtEnergyCorrect9.fill = GridBagConstraints.HORIZONTAL;
				gbc_txtEnergyCorrect9.gridx = 3;
				gbc_txtEnergyCorrect9.gridy = 3;
				panelExternalField.add(txtEnergyCorrect9, gbc_txtEnergyCorrect9);				
			}
			
			// The key listeners and these bindings both write the same three mirror cells, so
			// their text stays equal to the source cell's text either way.
			bindingGroup = new BindingGroup();
			{
				// READ_WRITE keeps the pair in step both ways: edits in txtEnergyCorrect3 reach
				// txtEnergyCorrect7, and text set on txtEnergyCorrect7 from code flows back to
				// txtEnergyCorrect3. This matters because getEnergyCorrectTable also hands out the
				// read-only cells.
				AutoBinding<JTextField, Object, JTextField, String> autoBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, txtEnergyCorrect3, ELProperty.<JTextField, Object>create("${text}"), txtEnergyCorrect7, BeanProperty.<JTextField, String>create("text"));
				bindingGroup.addBinding(autoBinding);
			}
			{
				AutoBinding<JTextField, Object, JTextField, String> autoBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, txtEnergyCorrect2, ELProperty.<JTextField, Object>create("${text}"), txtEnergyCorrect4, BeanProperty.<JTextField, String>create("text"));
				bindingGroup.addBinding(autoBinding);
			}
			{
				AutoBinding<JTextField, Object, JTextField, String> autoBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, txtEnergyCorrect6, ELProperty.<JTextField, Object>create("${text}"), txtEnergyCorrect8, BeanProperty.<JTextField, String>create("text"));
				bindingGroup.addBinding(autoBinding);
			}
			// No text passes through the bindings before this call; without it, the mirrors would
			// follow their sources only through the key listeners.
			bindingGroup.bind();
			
		}
		
		// Constraints shared by the three vector panels. GridBagLayout keeps its own copy of the
		// constraints given to add, so the same objects give every panel the same columns: X label
		// 0, X field 1, Y 2 and 3, Z 4 and 5.
		GridBagConstraints gbc_labelX = new GridBagConstraints();
		gbc_labelX.anchor = GridBagConstraints.EAST;
		gbc_labelX.insets = new Insets(0, 10, 0, 5);
		gbc_labelX.gridx = 0;
		gbc_labelX.gridy = 0;
		GridBagConstraints gbc_txtX = new GridBagConstraints();
		gbc_txtX.insets = new Insets(0, 0, 0, 5);
		gbc_txtX.gridx = 1;
		gbc_txtX.gridy = 0;
		
		GridBagConstraints gbc_labelY = new GridBagConstraints();
		gbc_labelY.anchor = GridBagConstraints.EAST;
		gbc_labelY.insets = new Insets(0, 10, 0, 5);
		gbc_labelY.gridx = 2;
		gbc_labelY.gridy = 0;
		GridBagConstraints gbc_txtY = new GridBagConstraints();
		gbc_txtY.insets = new Insets(0, 0, 0, 5);
		gbc_txtY.gridx = 3;
		gbc_txtY.gridy = 0;
		
		GridBagConstraints gbc_labelZ = new GridBagConstraints();
		gbc_labelZ.anchor = GridBagConstraints.EAST;
		gbc_labelZ.insets = new Insets(0, 10, 0, 5);
		gbc_labelZ.gridx = 4;
		gbc_labelZ.gridy = 0;
		GridBagConstraints gbc_txtZ = new GridBagConstraints();
		// Only the Z field has a 10-pixel right gap; together with the 10-pixel left gap on each
		// axis label, this pads each row at both ends.
		gbc_txtZ.insets = new Insets(0, 0, 0, 10);
		gbc_txtZ.gridx = 5;
		gbc_txtZ.gridy = 0;
		{
			// Electrostatic vector row; these fields are public and read by callers directly.
			panelElectrostatic = new JPanel(new GridBagLayout());
			panelElectrostatic.setBorder(BorderFactory.createTitledBorder(electroFString));
			this.add(panelElectrostatic);			
			{
				JLabel labelElectrostaticX = new JLabel(xString);
				panelElectrostatic.add(labelElectrostaticX, gbc_labelX);
			}			
			{
				txtElectrostaticX = new JTextField(7);
				panelElectrostatic.add(txtElectrostaticX, gbc_txtX);
			}
			{
				JLabel labelElectrostaticY = new JLabel(yString);
				panelElectrostatic.add(labelElectrostaticY, gbc_labelY);
			}
			{
				txtElectrostaticY = new JTextField(7);
				panelElectrostatic.add(txtElectrostaticY, gbc_txtY);
			}
			{
				JLabel labelElectrostaticZ = new JLabel(zString);
				panelElectrostatic.add(labelElectrostaticZ, gbc_labelZ);
			}
			{
				txtElectrostaticZ = new JTextField(7);
				panelElectrostatic.add(txtElectrostaticZ, gbc_txtZ);
			}			
		}
		
		{
			// Built the same way as the electrostatic panel, using the shared constraints.
			panelMagnetic = new JPanel(new GridBagLayout());
			panelMagnetic.setBorder(BorderFactory.createTitledBorder(magnetFString));
			this.add(panelMagnetic);			
			{
				JLabel labelMagneticX = new JLabel(xString);
				panelMagnetic.add(labelMagneticX, gbc_labelX);
			}			
			{
				txtMagneticX = new JTextField(7);
				panelMagnetic.add(txtMagneticX, gbc_txtX);
			}
			{
				JLabel labelMagneticY = new JLabel(yString);
				panelMagnetic.add(labelMagneticY, gbc_labelY);
			}
			{
				txtMagneticY = new JTextField(7);
				panelMagnetic.add(txtMagneticY, gbc_txtY);
			}
			{
				JLabel labelMagneticZ = new JLabel(zString);
				panelMagnetic.add(labelMagneticZ, gbc_labelZ);
			}
			{
				txtMagneticZ = new JTextField(7);
				panelMagnetic.add(txtMagneticZ, gbc_txtZ);
			}			
		}
		{
			// Third vector panel, with the same layout and shared constraints as the two above.
			panelGravitational = new JPanel(new GridBagLayout());
			panelGravitational.setBorder(BorderFactory.createTitledBorder(gravitFString));
			this.add(panelGravitational);			
			{
				JLabel labelGravitationalX = new JLabel(xString);
				panelGravitational.add(labelGravitationalX, gbc_labelX);
			}			
			{
				txtGravitationalX = new JTextField(7);
				panelGravitational.add(txtGravitationalX, gbc_txtX);
			}
			{
				JLabel labelGravitationalY = new JLabel(yString);
				panelGravitational.add(labelGravitationalY, gbc_labelY);
			}
			{
				txtGravitationalY = new JTextField(7);
				panelGravitational.add(txtGravitationalY, gbc_txtY);
			}
			{
				JLabel labelGravitationalZ = new JLabel(zString);
				panelGravitational.add(labelGravitationalZ, gbc_labelZ);
			}
			{
				txtGravitationalZ = new JTextField(7);
				panelGravitational.add(txtGravitationalZ, gbc_txtZ);
			}			
		}
		{
			// Two rows, each holding label, field and unit twice: row 0 has the cut-off and
			// internal parameters, row 1 has r0 and the external one, with the angstrom unit in
			// column 2 and the second unit in column 5.
			panelContainingSphere = new JPanel(new GridBagLayout());
			panelContainingSphere.setBorder(BorderFactory.createTitledBorder(contSphereString));
			this.add(panelContainingSphere);			
			
			{
			JLabel rcutLabel = new JLabel(rcutString);
			GridBagConstraints gbc_rcutLabel = new GridBagConstraints();
			gbc_rcutLabel.anchor = GridBagConstraints.WEST;
			gbc_rcutLabel.insets = new Insets(0, 0, 5, 5);
			gbc_rcutLabel.gridx = 0;
			gbc_rcutLabel.gridy = 0;
			panelContainingSphere.add(rcutLabel, gbc_rcutLabel);			
			}
			
			{
			txtRCut = new JTextField(7);
			GridBagConstraints gbc_txtRCut = new GridBagConstraints();
			// Horizontal fill stretches the field to its column width, and the NORTH anchor keeps
			// it at the top of its cell.
			gbc_txtRCut.anchor = GridBagConstraints.NORTH;
			gbc_txtRCut.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtRCut.insets = new Insets(0, 0, 5, 5);
			gbc_txtRCut.gridx = 1;
			gbc_txtRCut.gridy = 0;
			panelContainingSphere.add(txtRCut, gbc_txtRCut);
			}
			{
			JLabel angstroem1 = new JLabel(angString);
			GridBagConstraints gbc_angstroem1 = new GridBagConstraints();
			gbc_angstroem1.anchor = GridBagConstraints.WEST;
			gbc_angstroem1.insets = new Insets(0, 0, 5, 5);
			gbc_angstroem1.gridx = 2;
			gbc_angstroem1.gridy = 0;
			panelContainingSphere.add(angstroem1, gbc_angstroem1);
			}
			{
			JLabel internalLabel = new JLabel(aintString);
			GridBagConstraints gbc_internalLabel = new GridBagConstraints();
			gbc_internalLabel.anchor = GridBagConstraints.EAST;
			// A 10-pixel left gap separates the second label column from the angstrom unit label
			// before it.
			gbc_internalLabel.insets = new Insets(0, 10, 5, 5);
			gbc_internalLabel.gridx = 3;
			gbc_internalLabel.gridy = 0;
			panelContainingSphere.add(internalLabel, gbc_internalLabel);
			}			
			{
			txtAInt = new JTextField(7);
			GridBagConstraints gbc_txtAInt = new GridBagConstraints();
			gbc_txtAInt.anchor = GridBagConstraints.NORTH;
			gbc_txtAInt.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtAInt.insets = new Insets(0, 0, 5, 5);
			gbc_txtAInt.gridx = 4;
			gbc_txtAInt.gridy = 0;
			panelContainingSphere.add(txtAInt, gbc_txtAInt);
			}
			{
			JLabel units1 = new JLabel(ga2fs2String);
			GridBagConstraints gbc_units1 = new GridBagConstraints();
			gbc_units1.anchor = GridBagConstraints.WEST;
			gbc_units1.insets = new Insets(0, 0, 5, 0);
			gbc_units1.gridx = 5;
			gbc_units1.gridy = 0;
			panelContainingSphere.add(units1, gbc_units1);
			}
			
			{
			// Row 1 uses zero bottom insets, since it is the last row of this panel.
			JLabel r0Label = new JLabel(r0String);
			GridBagConstraints gbc_r0Label = new GridBagConstraints();
			gbc_r0Label.anchor = GridBagConstraints.WEST;
			gbc_r0Label.insets = new Insets(0, 0, 0, 5);
			gbc_r0Label.gridx = 0;
			gbc_r0Label.gridy = 1;
			panelContainingSphere.add(r0Label, gbc_r0Label);
			}
			{
			txtR0 = new JTextField(7);
			GridBagConstraints gbc_txtR0 = new GridBagConstraints();
			gbc_txtR0.anchor = GridBagConstraints.NORTH;
			gbc_txtR0.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtR0.insets = new Insets(0, 0, 0, 5);
			gbc_txtR0.gridx = 1;
			gbc_txtR0.gridy = 1;
			panelContainingSphere.add(txtR0, gbc_txtR0);
			}
			{
			JLabel angstroem2 = new JLabel(angString);
			GridBagConstraints gbc_angstroem2 = new GridBagConstraints();
			gbc_angstroem2.anchor = GridBagConstraints.WEST;
			gbc_angstroem2.insets = new Insets(0, 0, 0, 5);
			gbc_angstroem2.gridx = 2;
			gbc_angstroem2.gridy = 1;
			panelContainingSphere.add(angstroem2, gbc_angstroem2);
			}			
			{
			JLabel externalLabel = new JLabel(aextString);
			GridBagConstraints gbc_externalLabel = new GridBagConstraints();
			gbc_externalLabel.anchor = GridBagConstraints.WEST;
			gbc_externalLabel.insets = new Insets(0, 10, 0, 5);
			gbc_externalLabel.gridx = 3;
			gbc_externalLabel.gridy = 1;
			panelContainingSphere.add(externalLabel, gbc_externalLabel);
			}
			{
			txtAExt = new JTextField(7);
			GridBagConstraints gbc_txtAExt = new GridBagConstraints();
			gbc_txtAExt.anchor = GridBagConstraints.NORTH;
			gbc_txtAExt.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtAExt.insets = new Insets(0, 0, 0, 5);
			gbc_txtAExt.gridx = 4;
			gbc_txtAExt.gridy = 1;
			panelContainingSphere.add(txtAExt, gbc_txtAExt);
			}
			{
			JLabel units2 = new JLabel(ga2fs2String);
			GridBagConstraints gbc_units2 = new GridBagConstraints();
			gbc_units2.anchor = GridBagConstraints.WEST;
			// The last cell of the grid has default zero insets, so nothing pads the panel's lower
			// right.
			gbc_units2.gridx = 5;
			gbc_units2.gridy = 1;
			panelContainingSphere.add(units2, gbc_units2);
			}
		}
	}
	
	// Mirrors the upper triangle of the table into the read-only lower triangle.
	private void copyEnergyCorrection() {
		// All three pairs are copied on every call, whichever source field fired, and repeating
		// the copy changes nothing, so calls from several listeners do no harm.
		txtEnergyCorrect4.setText(txtEnergyCorrect2.getText());
		txtEnergyCorrect7.setText(txtEnergyCorrect3.getText());
		txtEnergyCorrect8.setText(txtEnergyCorrect6.getText());
	}
	
	/**
	 * Returns a new array on each call, but its entries are the live fields, so writing to a
	 * returned cell changes the panel, and writing to a mirror cell can reach its source through
	 * the bindings.
	 */
	public JTextField [][] getEnergyCorrectTable() {
		JTextField [][] txtEnergyCorrect = new JTextField[3][3];
		
		txtEnergyCorrect[0][0]=txtEnergyCorrect1;
		txtEnergyCorrect[0][1]=txtEnergyCorrect2;
		txtEnergyCorrect[0][2]=txtEnergyCorrect3;
		// Entries [1][0], [2][0] and [2][1] hold the read-only cells, which mirror [0][1], [0][2]
		// and [1][2] respectively.
		txtEnergyCorrect[1][0]=txtEnergyCorrect4;
		txtEnergyCorrect[1][1]=txtEnergyCorrect5;
		txtEnergyCorrect[1][2]=txtEnergyCorrect6;
		txtEnergyCorrect[2][0]=txtEnergyCorrect7;
		txtEnergyCorrect[2][1]=txtEnergyCorrect8;
		txtEnergyCorrect[2][2]=txtEnergyCorrect9;
		return txtEnergyCorrect;
	}

}
