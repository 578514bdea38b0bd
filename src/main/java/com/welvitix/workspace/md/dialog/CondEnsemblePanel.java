/*
 * Builds a panel of four radio buttons, each beside an icon, for picking the ensemble of the
 * dynamics conditions: NEV, NTV, NPH or NTP. All buttons join one ButtonGroup, so selecting one
 * clears the others. The constructor lays out the buttons first and then selects the one matching
 * the given ensemble, and getEnsemble maps the current selection back to an ensemble value. An
 * icon resource that cannot be found leaves its label without an image and prints a message
 * instead of failing.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.MEMDConditionsEnums;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.netbeans.spi.wizard.WizardController;

public class CondEnsemblePanel extends JPanel {
	private static final long serialVersionUID = 5696273662458223675L;

	private JRadioButton nevButton;
	private JRadioButton ntvButton;
	private JRadioButton nphButton;
	private JRadioButton ntpButton;

	private ButtonGroup typeButtonGroup;

	public CondEnsemblePanel(WizardController controller, MEMDConditionsEnums.Ensemble ensemble) {
		// The GUI must be built before setGUI, because setting the ensemble dereferences the
		// button fields created here.
		initGUI();
		setGUI(ensemble);
	}

	private void initGUI() {

		String nevString = ResourceManager.getString("MD_COND_NEV");
		String ntvString = ResourceManager.getString("MD_COND_NTV");
		String nphString = ResourceManager.getString("MD_COND_NPH");
		String ntpString = ResourceManager.getString("MD_COND_NTP");

		// Four rows, one per ensemble, filled top to bottom in the order the panels are added
		// below: NEV, NTV, NPH, NTP.
		GridLayout thisLayout = new GridLayout(4, 1);

		setLayout(thisLayout);

		{
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			nevButton = new JRadioButton();
			nevButton.setText(nevString);
			nevButton.setName("nev");

			// Joining the shared group is what makes the four choices mutually exclusive.
			getTypeButtonGroup().add(nevButton);
			panel.add(nevButton);
			{
				JLabel label = new JLabel();
				label.setIcon(getIcon("/com/welvitix/workspace/md/images/NEV.png"));
				panel.add(label);
			}
			add(panel);
		}
		{
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			ntvButton = new JRadioButton();
			ntvButton.setText(ntvString);
			ntvButton.setName("ntv");
			getTypeButtonGroup().add(ntvButton);
			panel.add(ntvButton);
			{
				JLabel label = new JLabel();
				label.setIcon(getIcon("/com/welvitix/workspace/md/images/NTV.png"));
				panel.add(label);
			}
			add(panel);
		}
		{
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			nphButton = new JRadioButton();
			nphButton.setText(nphString);
			nphButton.setName("nph");
			nphButton.setEnabled(true);
			getTypeButtonGroup().add(nphButton);
			panel.add(nphButton);
			{
				JLabel label = new JLabel();
				label.setIcon(getIcon("/com/welvitix/workspace/md/images/NPH.png"));
				panel.add(label);
			}
			add(panel);
		}
		{
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			ntpButton = new JRadioButton();
			ntpButton.setText(ntpString);
			ntpButton.setName("ntp");
			ntpButton.setEnabled(true);
			getTypeButtonGroup().add(ntpButton);
			panel.add(ntpButton);
			{
				JLabel label = new JLabel();
				label.setIcon(getIcon("/com/welvitix/workspace/md/images/NTP.png"));
				panel.add(label);
			}
			add(panel);
		}
	}

	/**
	 * Created on first use; since only initGUI calls it, all four buttons end up in this single
	 * group instance.
	 */
	private ButtonGroup getTypeButtonGroup() {
		if (typeButtonGroup == null) {
			typeButtonGroup = new ButtonGroup();
		}
		return typeButtonGroup;
	}

	private ImageIcon getIcon(String path) {
		// The path begins with a slash, so it resolves from the classpath root rather than from
		// this class's package; a missing resource yields a null URL and a null icon.
		URL url = getClass().getResource(path);
		ImageIcon icon = null;
		if (url != null) {
			icon = new ImageIcon(url);
		} else {
			System.err.println("Could not load the image " + path);
		}
		return icon;
	}

	public void setGUI(MEMDConditionsEnums.Ensemble ensemble) {
		setEnsembleToDialog(ensemble);
	}

	public MEMDConditionsEnums.Ensemble getEnsemble() {
		return getEnsembleFromDialog();
	}

	/**
	 * Exactly one flag ends up true; any value other than NEV, NPH or NTP, including null, falls
	 * through to NTV, so passing null selects the NTV button.
	 */
	public void setEnsembleToDialog(MEMDConditionsEnums.Ensemble ensemble) {
		boolean nevFlag = false;
		boolean ntvFlag = false;
		boolean nphFlag = false;
		boolean ntpFlag = false;
		if (ensemble == MEMDConditionsEnums.Ensemble.NEV) {
			nevFlag = true;
		} else if (ensemble == MEMDConditionsEnums.Ensemble.NPH) {
			nphFlag = true;
		} else if (ensemble == MEMDConditionsEnums.Ensemble.NTP) {
			ntpFlag = true;
		} else {
			ntvFlag = true;
		}
		nevButton.setSelected(nevFlag);
		ntvButton.setSelected(ntvFlag);
		nphButton.setSelected(nphFlag);
		ntpButton.setSelected(ntpFlag);
	}

	/**
	 * Buttons are checked in a fixed order, and NTV is both its own case and the fallback when
	 * nothing is selected, matching the setter's default so a null ensemble set earlier reads back
	 * as NTV.
	 */
	public MEMDConditionsEnums.Ensemble getEnsembleFromDialog() {
		if (nevButton.isSelected())
			return MEMDConditionsEnums.Ensemble.NEV;
		else if (nphButton.isSelected())
			return MEMDConditionsEnums.Ensemble.NPH;
		else if (ntpButton.isSelected())
			return MEMDConditionsEnums.Ensemble.NTP;
		else
			return MEMDConditionsEnums.Ensemble.NTV;
	}

}
