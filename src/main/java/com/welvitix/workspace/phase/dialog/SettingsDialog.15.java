package com.welvitix.workspace.phase.dialog;

import com.welvitix.ui.GriddedPanel;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Builds panels that preview the cell scaled between a lower and an upper volume ratio, and picks
 * how many points (numRuns) span that range.
 */
public class SettingsDialog extends JDialog {

	/**
	 * unit cell dimension table of the main graphical interface
	 */
	private JTable jTableCellVector = null;

	/*
	 * cell length field of the main user interface
	 */
	private JTextField jTextFieldAcell = null;
	private JTextField jTextFieldBcell = null;
	private JTextField jTextFieldCcell = null;

	/*
	 * minimum volume scaling ratio
	 */
	private double lowerVRatio = 0.9;

	/*
	 * maximum volume scaling ratio
	 */
	private double upperVRatio = 1.1;

	/*
	 * how many runs will run
	 */
	private int numRuns = 10;
	/**
	 * sets the slider and other panels
	 * 
	 * @param toppanel
	 * @throws Exception
	 */
	private void createLatticeVolumeRangePanel(JPanel toppanel) throws Exception {
		double a = Double.parseDouble(jTextFieldAcell.getText());
		double b = Double.parseDouble(jTextFieldBcell.getText());
		double c = Double.parseDouble(jTextFieldCcell.getText());

		GriddedPanel panel = new GriddedPanel();
		JLabel titleLabelA = new JLabel("a", JLabel.CENTER);
		JLabel titleLabelB = new JLabel("b", JLabel.CENTER);
		JLabel titleLabelC = new JLabel("c", JLabel.CENTER);
		JTextField latticeLabelAU = new JTextField(myNumberFormat(a*upperVRatio),3);
		JTextField latticeLabelAC = new JTextField(myNumberFormat(a),3);
		JTextField latticeLabelAL = new JTextField(myNumberFormat(a*lowerVRatio),3);
		JTextField latticeLabelBU = new JTextField(myNumberFormat(b*upperVRatio),3);
		JTextField latticeLabelBC = new JTextField(myNumberFormat(b),3);
		JTextField latticeLabelBL = new JTextField(myNumberFormat(b*lowerVRatio),3);
		JTextField latticeLabelCU = new JTextField(myNumberFormat(c*upperVRatio),3);
		JTextField latticeLabelCC = new JTextField(myNumberFormat(c),3);
		JTextField latticeLabelCL = new JTextField(myNumberFormat(c*lowerVRatio),3);
		
		// The fields are disabled so they only display values.
		latticeLabelAU.setEnabled(false);
		latticeLabelAC.setEnabled(false);
		latticeLabelAL.setEnabled(false);
		latticeLabelBU.setEnabled(false);
		latticeLabelBC.setEnabled(false);
		latticeLabelBL.setEnabled(false);
		latticeLabelCU.setEnabled(false);
		latticeLabelCC.setEnabled(false);
		latticeLabelCL.setEnabled(false);
	
		// A black disabled text colour keeps the read-only values readable instead of greyed out.
		latticeLabelAU.setDisabledTextColor(Color.black);
		latticeLabelAC.setDisabledTextColor(Color.black);
		latticeLabelAL.setDisabledTextColor(Color.black);
		latticeLabelBU.setDisabledTextColor(Color.black);
		latticeLabelBC.setDisabledTextColor(Color.black);
		latticeLabelBL.setDisabledTextColor(Color.black);
		latticeLabelCU.setDisabledTextColor(Color.black);
		latticeLabelCC.setDisabledTextColor(Color.black);
		latticeLabelCL.setDisabledTextColor(Color.black);		
		
		// The start value 110 matches the initial upperVRatio of 1.1. Snapping to the minor
		// spacing of 5 limits the ratio to 0.05 steps.
		final JSlider sliderUpper = new JSlider(JSlider.HORIZONTAL, 100, 150, 110);
		sliderUpper.setMajorTickSpacing(10);
		sliderUpper.setMinorTickSpacing(5);
		sliderUpper.createStandardLabels(10);
		sliderUpper.setSnapToTicks(true);
		sliderUpper.setPaintTicks(true);
		sliderUpper.setPaintLabels(true);
		sliderUpper.setPreferredSize(new Dimension(300, 50));
		
		// The start value 90 matches the initial lowerVRatio of 0.9.
		final JSlider sliderLower = new JSlider(JSlider.HORIZONTAL, 50, 100, 90);
		sliderLower.setMajorTickSpacing(10);
		sliderLower.setMinorTickSpacing(5);
		sliderLower.createStandardLabels(10);
		sliderLower.setSnapToTicks(true);
		sliderLower.setPaintTicks(true);
		sliderLower.setPaintLabels(true);
		sliderLower.setPreferredSize(new Dimension(300, 50));
		
		sliderUpper.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
			    // The field keeps the volume ratio; only the displayed edges use its cube root.
			    upperVRatio = (double)sliderUpper.getValue()/(double)100;
			    // volume ratio to edge length ratio (cube root)
			    double aratio = Math.pow(upperVRatio, (0.333333333333333333333333333333333333333));
                // For example, at 115% the edge ratio is 1.15^(1/3) ≈ 1.0477, so a = 10.0 shows
                // 10.48.
                latticeLabelAU.setText(myNumberFormat(a*aratio));
                latticeLabelBU.setText(myNumberFormat(b*aratio));
                latticeLabelCU.setText(myNumberFormat(c*aratio));
               
            }
        });
		sliderLower.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
            	lowerVRatio = (double)sliderLower.getValue()/(double)100;
            	// For example, at 90% the edge ratio is 0.9^(1/3) ≈ 0.9655, so a = 10.0 shows
            	// 9.65.
            	double aratio = Math.pow(lowerVRatio, (0.333333333333333333333333333333333333333));
                latticeLabelAL.setText(myNumberFormat(a*aratio));
                latticeLabelBL.setText(myNumberFormat(b*aratio));
                latticeLabelCL.setText(myNumberFormat(c*aratio));
               
            }
        });
		
		// The list holds 20 entries: 5, 10, ..., 100.
		ArrayList<Integer> spinnerData = new ArrayList<Integer>();
		for( int i = 1;i<=20;i++)
			spinnerData.add(i*5);
		
		SpinnerListModel listModel = new SpinnerListModel( spinnerData );
		final JSpinner spinner = new JSpinner( listModel );
		spinner.setPreferredSize(new Dimension(50, 20));
		// This throws IllegalArgumentException if numRuns is not in the list; the default of 10 is
		// in it.
		spinner.setValue(numRuns);
		
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The list holds only Integer values, so the cast holds.
				numRuns = (Integer) spinner.getValue();
			}
		});
		
		
		JLabel hvLabel = new JLabel("Upper Value"); 
		JLabel cvLabel = new JLabel("Center Value"); 
		JLabel lvLabel = new JLabel("Lower Value"); 
		
		int vpos = 1;
		int hpos = 1;
		// hpos++ starts the slider right after its label, spanning 9 positions.
		panel.addComponent(new JLabel("Upper Scaling (%)"), vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(sliderUpper, vpos, hpos, 9, 1, 10, 0);
		hpos = 4;
		vpos++;
		
		// An empty label that only reserves space before the a/b/c titles.
		JLabel spacer = new JLabel("");
		spacer.setPreferredSize(new Dimension(80, 5));
		panel.addComponent(spacer, vpos, 2, 2, 1, 10, 0);
		hpos = 4;
		vpos++;
		panel.addComponent(titleLabelA, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(titleLabelB, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(titleLabelC, vpos, hpos++, 1, 1, 10, 0);
		
		vpos++;
		hpos = 1;
		panel.addComponent(hvLabel, vpos,1, 1, 1, 17, 0);
		hpos=4;
		panel.addComponent(latticeLabelAU, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(latticeLabelBU, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(latticeLabelCU, vpos, hpos++, 1, 1, 10, 0);

		vpos++;
		hpos = 1;
		panel.addComponent(cvLabel, vpos, 1, 1, 1, 17, 0);
		hpos = 4;
		panel.addComponent(latticeLabelAC, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(latticeLabelBC, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(latticeLabelCC, vpos, hpos++, 1, 1, 10, 0);

		vpos++;
		hpos = 1;
		panel.addComponent(lvLabel, vpos,1, 1, 1, 17, 0);
		hpos = 4;
		panel.addComponent(latticeLabelAL, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(latticeLabelBL, vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(latticeLabelCL, vpos, hpos++, 1, 1, 10, 0);
		vpos++;
		hpos = 1;
		panel.addComponent(new JLabel("Lower Scaling (%)"), vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(sliderLower, vpos, hpos, 9, 1, 10, 0);
		vpos++;
		JPanel pNumRuns = new JPanel();
		pNumRuns.add(new JLabel("Number of Points"));
		pNumRuns.add(spinner);
		
		panel.setBorder(new TitledBorder(new EtchedBorder(), "Volume Scaling"));
		pNumRuns.setBorder(new TitledBorder(new EtchedBorder(), "Number of Points"));
		
		toppanel.add(panel);
		toppanel.add(pNumRuns);

	
	}

	/**
	 * Rows 0–2 of the table are the a, b and c vectors, and columns 1–3 their x, y, z components;
	 * column 0 is not read. A null cell throws NullPointerException and non-numeric text throws
	 * NumberFormatException, both before any panel is added.
	 */
	private void createVectorVolumeRangePanel(JPanel toppanel) throws Exception {
		double[] avec = new double[3];
		double[] bvec = new double[3];
		double[] cvec = new double[3];
	
		for(int i = 1;i<4;i++){
			avec[i-1]=Double.parseDouble(jTableCellVector.getValueAt(0,i).toString().trim()); 
			bvec[i-1]=Double.parseDouble(jTableCellVector.getValueAt(1,i).toString().trim());
			cvec[i-1]=Double.parseDouble(jTableCellVector.getValueAt(2,i).toString().trim());
		}

		// The listeners below read this cell's arrays on every slider move.
		UnitCell unitCell = new UnitCell(avec,bvec,cvec);
		
		GriddedPanel panel = new GriddedPanel();
		JLabel titleLabelA = new JLabel("a", JLabel.CENTER);
		JLabel titleLabelB = new JLabel("b", JLabel.CENTER);
		JLabel titleLabelC = new JLabel("c", JLabel.CENTER);
		JTextField[] latticeLabelAU = {new JTextField(myNumberFormat(unitCell.a_vector[0]*upperVRatio),3),
										new JTextField(myNumberFormat(unitCell.a_vector[1]*upperVRatio),3),
										new JTextField(myNumberFormat(unitCell.a_vector[2]*upperVRatio),3)};
		JTextField[] latticeLabelAC = {new JTextField(myNumberFormat(unitCell.a_vector[0]),3),
										new JTextField(myNumberFormat(unitCell.a_vector[1]),3),
										new JTextField(myNumberFormat(unitCell.a_vector[2]),3)};
		JTextField[] latticeLabelAL = {new JTextField(myNumberFormat(unitCell.a_vector[0]*lowerVRatio),3),
										new JTextField(myNumberFormat(unitCell.a_vector[1]*lowerVRatio),3),
										new JTextField(myNumberFormat(unitCell.a_vector[2]*lowerVRatio),3)};

		JTextField[] latticeLabelBU = {new JTextField(myNumberFormat(unitCell.b_vector[0]*upperVRatio),3),
										new JTextField(myNumberFormat(unitCell.b_vector[1]*upperVRatio),3),
										new JTextField(myNumberFormat(unitCell.b_vector[2]*upperVRatio),3)};
		JTextField[] latticeLabelBC = {new JTextField(myNumberFormat(unitCell.b_vector[0]),3),
										new JTextField(myNumberFormat(unitCell.b_vector[1]),3),
										new JTextField(myNumberFormat(unitCell.b_vector[2]),3)};
		JTextField[] latticeLabelBL = {new JTextField(myNumberFormat(unitCell.b_vector[0]*lowerVRatio),3),
										new JTextField(myNumberFormat(unitCell.b_vector[1]*lowerVRatio),3),
										new JTextField(myNumberFormat(unitCell.b_vector[2]*lowerVRatio),3)};

		JTextField[] latticeLabelCU = {new JTextField(myNumberFormat(unitCell.c_vector[0]*upperVRatio),3),
										new JTextField(myNumberFormat(unitCell.c_vector[1]*upperVRatio),3),
										new JTextField(myNumberFormat(unitCell.c_vector[2]*upperVRatio),3)};
		JTextField[] latticeLabelCC = {new JTextField(myNumberFormat(unitCell.c_vector[0]),3),
										new JTextField(myNumberFormat(unitCell.c_vector[1]),3),
										new JTextField(myNumberFormat(unitCell.c_vector[2]),3)};
		JTextField[] latticeLabelCL = {new JTextField(myNumberFormat(unitCell.c_vector[0]*lowerVRatio),3),
										new JTextField(myNumberFormat(unitCell.c_vector[1]*lowerVRatio),3),
										new JTextField(myNumberFormat(unitCell.c_vector[2]*lowerVRatio),3)};
		
		// This gives the same display-only, black-text setup as the lattice panel.
		for( int i = 0;i<3;i++){
			latticeLabelAU[i].setDisabledTextColor(Color.black);
			latticeLabelAC[i].setDisabledTextColor(Color.black);
			latticeLabelAL[i].setDisabledTextColor(Color.black);
			latticeLabelBU[i].setDisabledTextColor(Color.black);
			latticeLabelBC[i].setDisabledTextColor(Color.black);
			latticeLabelBL[i].setDisabledTextColor(Color.black);
			latticeLabelCU[i].setDisabledTextColor(Color.black);
			latticeLabelCC[i].setDisabledTextColor(Color.black);
			latticeLabelCL[i].setDisabledTextColor(Color.black);
			latticeLabelAU[i].setEnabled(false);
			latticeLabelAC[i].setEnabled(false);
			latticeLabelAL[i].setEnabled(false);
			latticeLabelBU[i].setEnabled(false);
			latticeLabelBC[i].setEnabled(false);
			latticeLabelBL[i].setEnabled(false);
			latticeLabelCU[i].setEnabled(false);
			latticeLabelCC[i].setEnabled(false);
			latticeLabelCL[i].setEnabled(false);
		}
	
		final JSlider sliderUpper = new JSlider(JSlider.HORIZONTAL, 100, 150, 110);
		sliderUpper.setMajorTickSpacing(10);
		sliderUpper.setMinorTickSpacing(5);
		sliderUpper.createStandardLabels(10);
		sliderUpper.setSnapToTicks(true);
		sliderUpper.setPaintTicks(true);
		sliderUpper.setPaintLabels(true);
		sliderUpper.setPreferredSize(new Dimension(300, 50));
		
		final JSlider sliderLower = new JSlider(JSlider.HORIZONTAL, 50, 100, 90);
		sliderLower.setMajorTickSpacing(10);
		sliderLower.setMinorTickSpacing(5);
		sliderLower.createStandardLabels(10);
		sliderLower.setSnapToTicks(true);
		sliderLower.setPaintTicks(true);
		sliderLower.setPaintLabels(true);
		sliderLower.setPreferredSize(new Dimension(300, 50));
		
		sliderUpper.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
			    upperVRatio = (double)sliderUpper.getValue()/(double)100;
			    // Every component is scaled by the cube root, so the cell scales uniformly and its
			    // volume scales by the ratio itself. For example, at 110% the factor is ≈ 1.0323,
			    // so a vector (4, 0, 0) shows 4.13.
			    double aratio = Math.pow(upperVRatio, (0.333333333333333333333333333333333333333));
			    for( int i = 0;i<3;i++){
				    latticeLabelAU[i].setText(myNumberFormat(unitCell.a_vector[i]*aratio));
	                latticeLabelBU[i].setText(myNumberFormat(unitCell.b_vector[i]*aratio));
	                latticeLabelCU[i].setText(myNumberFormat(unitCell.c_vector[i]*aratio));
			    }
               
            }
        });
		sliderLower.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
            	lowerVRatio = (double)sliderLower.getValue()/(double)100;
            	double aratio = Math.pow(lowerVRatio, (0.333333333333333333333333333333333333333));
            	for( int i = 0;i<3;i++){
	                latticeLabelAL[i].setText(myNumberFormat(unitCell.a_vector[i]*aratio));
	                latticeLabelBL[i].setText(myNumberFormat(unitCell.b_vector[i]*aratio));
	                latticeLabelCL[i].setText(myNumberFormat(unitCell.c_vector[i]*aratio));
            	}
               
            }
        });
		
		ArrayList<Integer> spinnerData = new ArrayList<Integer>();
		for( int i = 1;i<=20;i++)
			spinnerData.add(i*5);
		
		SpinnerListModel listModel = new SpinnerListModel( spinnerData );
		final JSpinner spinner = new JSpinner( listModel );
		spinner.setPreferredSize(new Dimension(50, 20));
		spinner.setValue(numRuns);
		
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				numRuns = (Integer) spinner.getValue();
			}
		});
		
		JLabel hvLabel = new JLabel("Upper Value"); 
		JLabel cvLabel = new JLabel("Center Value"); 
		JLabel lvLabel = new JLabel("Lower Value"); 
		
		int vpos = 1;
		int hpos = 1;
		panel.addComponent(new JLabel("Upper Scaling (%)"), vpos, hpos++, 1, 1, 10, 0);
		panel.addComponent(sliderUpper, vpos, hpos, 9, 1, 10, 0);
		
		vpos++;
		// Each title spans 3 positions from 2, 5 and 8, so it sits over its x, y, z trio laid out
		// from position 2 below.
		panel.addComponent(titleLabelA, vpos, 2, 3, 1, 10, 0);
		panel.addComponent(titleLabelB, vpos, 5, 3, 1, 10, 0);
		panel.addComponent(titleLabelC, vpos, 8, 3, 1, 10, 0);
		vpos++;
		hpos = 2;
		String[] xyzlabel ={"x","y","z"};
		for(int j = 0;j<3;j++){
			for( int i = 0;i<3;i++)
				panel.addComponent(new JLabel(xyzlabel[i],JLabel.CENTER), vpos,hpos++, 1, 1, 10, 0);
			
		}
		
		vpos++;
		hpos = 1;
		// The label takes position 1, then the nine a, b, c components fill positions 2–10 in that
		// order.
		panel.addComponent(hvLabel, vpos,hpos++, 1, 1, 17, 1);
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelAU[i], vpos, hpos++, 1, 1, 10, 0);
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelBU[i], vpos, hpos++, 1, 1, 10, 0);
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelCU[i], vpos, hpos++, 1, 1, 10, 0);
		vpos++;
		hpos = 1;
		panel.addComponent(cvLabel, vpos,hpos++, 1, 1, 17, 1);	
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelAC[i], vpos, hpos++, 1, 1, 10, 0);
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelBC[i], vpos, hpos++, 1, 1, 10, 0);
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelCC[i], vpos, hpos++, 1, 1, 10, 0);
		vpos++;
		hpos = 1;
		panel.addComponent(lvLabel, vpos,hpos++, 1, 1, 17, 1);	
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelAL[i], vpos, hpos++, 1, 1, 10, 0);
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelBL[i], vpos, hpos++, 1, 1, 10, 0);
		for( int i = 0;i<3;i++)
			panel.addComponent(latticeLabelCL[i], vpos, hpos++, 1, 1, 10, 0);
		vpos++;
		panel.addComponent(new JLabel("Lower Scaling (%)"), vpos, 1, 1, 1, 10, 0);
		panel.addComponent(sliderLower, vpos, 2, 9, 1, 10, 0);
		vpos++;
		JPanel pNumRuns = new JPanel();
		pNumRuns.add(new JLabel("Number of Points"));
		pNumRuns.add(spinner);
		
		panel.setBorder(new TitledBorder(new EtchedBorder(), "Volume Scaling"));
		pNumRuns.setBorder(new TitledBorder(new EtchedBorder(), "Number of Points"));
		
		toppanel.add(panel);
		toppanel.add(pNumRuns);

	
	}
	
	/**
	 * rounds a double to two decimals and returns it as a string
	 * 
	 * @param num
	 * @return
	 */
	private String myNumberFormat(double num) {
		// Rounds to two decimals, e.g. 2.345678 gives "2.35". String.valueOf drops trailing zeros,
		// so 2.5 shows "2.5" and 3 shows "3.0". Math.round rounds halves upward, so -1.125 gives
		// "-1.12".
		return String.valueOf((double)Math.round(num*100)/(double)100);
	}

	/*
	 * define unitcell geometry
	 */
	class UnitCell {
		
		boolean isLatticeConst = false;
		double[] a_vector;
		double[] b_vector;
		double[] c_vector;
		
		double a;
		double b;
		double c;
		double alpha;
		double beta;
		double gamma;
		
		UnitCell(double[] a_vector, double[] b_vector, double[] c_vector){
			// The arrays are stored by reference, so later changes to them by the caller show
			// through here.
			this.a_vector = a_vector;
			this.b_vector = b_vector;
			this.c_vector = c_vector;
		}
		
		UnitCell(double a,double b,double c, double alpha,double beta, double gamma){
			// Only this constructor sets the flag.
			isLatticeConst = true;
			this.a = a;
			this.b = b;
			this.c = c;
			this.alpha = alpha;
			this.beta = beta;
			this.gamma = gamma;		
		}
	}
}
