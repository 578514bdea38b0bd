package com.welvitix.workspace.dialog;

import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.ChemicalSampleView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.joml.AxisAngle4d;
import org.joml.Matrix4dc;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * A dialog for moving, rotating and zooming the view.
 */
public class ViewSettingsDialog extends JDialog implements ViewSettings.ViewListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so one "Previous" set is shared by every instance of this dialog. It is null until
	 * some dialog first applies values without an input error.
	 */
	private static RecentSet recentSet;
	
	private Window parent;
	private ChemicalSampleView view;
	private ViewSettings viewSet;
	private PrintfFormat formatter;
	
	private Vector3dc startCameraPosition;
	private Vector3dc startViewCenter;
	private Vector3dc startCameraUp;
	
	private JTextField rotateX;
	private JTextField rotateY;
	private JTextField rotateZ;
	private JTextField translateH;
	private JTextField translateV;
	private JTextField translateD;
	private JTextField scaleField;
	
	private JButton cancelButton;	
	private JButton applyButton;	
	private JButton closeButton;	
	private JButton previousButton;	
	
	/**
	 * Constructor.
	 * @param window Parent window
	 * @param view View to repaint after changes
	 * @param settings View settings to edit
	 */
	public ViewSettingsDialog(Window window, ChemicalSampleView view, ViewSettings settings)
	{
		super(window, ResourceManager.getResource("VIEW_SETTINGS_DIALOG"));
		
		this.parent = window;
		this.view = view;
		this.viewSet = settings;
		// These are copies taken at open time, so Cancel can restore the view even after later
		// applies have replaced the settings' vectors.
		this.startCameraPosition = new Vector3d(viewSet.getCameraPosition());
		this.startViewCenter = new Vector3d(viewSet.getViewCenter());
		this.startCameraUp = new Vector3d(viewSet.getCameraUp());
		this.formatter = new PrintfFormat("%.2f");
		
		// Set up the GUI and update it with the current parameters
		this.initGUI(new TextFieldListener());
		loadValues();
		
		// Display the dialog over its parent window,
		// close operation only disposes this dialog, resizing
		// disabled
		this.setLocationRelativeTo(window);
		// Disposing makes windowClosed fire, which is what unregisters this dialog as a view
		// listener.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setResizable(false);
		
		// Register as an observer of the view settings
		viewSet.addViewListener(this);
		
		// Unregister from the view settings when the dialog is closed
		this.addWindowListener(new DialogWindowAdapter());
	}
	
	/**
	 * Set up the GUI of the dialog box.
	 * @param textFieldListener The TextFieldListener to attach to
	 * the all the text fields in this dialog box
	 */
	private void initGUI(TextFieldListener textFieldListener)
	{
		// Make dialog modeless (does not block other windows)
		this.setModalityType(ModalityType.MODELESS);
		
		// Main content area
		this.getContentPane().setLayout(new BorderLayout());
		JPanel mainPanel = new JPanel(new GridLayout(1, 3, 10, 10));
		
		// Rotation area
		JPanel rotatePanel = new JPanel();
		rotatePanel.setBorder(BorderFactory.createCompoundBorder(
				new EmptyBorder(0, 10, 0, 0),
				BorderFactory.createTitledBorder(
						ResourceManager.getResource("VIEW_SET_ROTATE"))));
		rotatePanel.setLayout(new GridBagLayout());
		
		rotatePanel.add(new JLabel("X:"), new GridBagConstraints(
				0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 3), 0, 0));
		rotateX = new JTextField(8);
		rotateX.addActionListener(textFieldListener);
		rotatePanel.add(rotateX, new GridBagConstraints(
				1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		rotatePanel.add(new JLabel("Y:"), new GridBagConstraints(
				0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 3), 0, 0));
		rotateY = new JTextField(8);
		rotateY.addActionListener(textFieldListener);
		rotatePanel.add(rotateY, new GridBagConstraints(
				1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		rotatePanel.add(new JLabel("Z:"), new GridBagConstraints(
				0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 3), 0, 0));
		rotateZ = new JTextField(8);
		rotateZ.addActionListener(textFieldListener);
		rotatePanel.add(rotateZ, new GridBagConstraints(
				1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

		mainPanel.add(rotatePanel);
		
		// Translation area
		JPanel translatePanel = new JPanel();
		translatePanel.setBorder(BorderFactory.createTitledBorder(
				ResourceManager.getResource("VIEW_SET_TRANSLATE")));
		translatePanel.setLayout(new GridBagLayout());
		
		translatePanel.add(new JLabel("H:"), new GridBagConstraints(
				0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 3), 0, 0));
		translateH = new JTextField(8);
		translateH.addActionListener(textFieldListener);
		translatePanel.add(translateH, new GridBagConstraints(
				1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		translatePanel.add(new JLabel("V:"), new GridBagConstraints(
				0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 3), 0, 0));
		translateV = new JTextField(8);
		translateV.addActionListener(textFieldListener);
		translatePanel.add(translateV, new GridBagConstraints(
				1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		translatePanel.add(new JLabel("D:"), new GridBagConstraints(
				0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 3), 0, 0));
		translateD = new JTextField(8);
		translateD.addActionListener(textFieldListener);
		translatePanel.add(translateD, new GridBagConstraints(
				1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		
		mainPanel.add(translatePanel);
		
		// Scale and placement area
		JPanel scalePlacementPanel = new JPanel();
		scalePlacementPanel.setLayout(new BorderLayout());
		scalePlacementPanel.setBorder(new EmptyBorder(0, 0, 0, 10));
		
		// Scale area
		JPanel scalePanel = new JPanel();
		scalePanel.setBorder(BorderFactory.createTitledBorder(
				ResourceManager.getResource("VIEW_SET_SCALE")));
		scalePanel.setLayout(new BorderLayout());
		
		JPanel spacerPanel = new JPanel(new BorderLayout());
		spacerPanel.setBorder(new EmptyBorder(10, 5, 5, 5));
		scaleField = new JTextField(8);
		scaleField.addActionListener(textFieldListener);
		spacerPanel.add(scaleField, BorderLayout.CENTER);
		
		scalePanel.add(spacerPanel, BorderLayout.CENTER);
		scalePlacementPanel.add(scalePanel, BorderLayout.NORTH);
		
		// "Previous" button
		JPanel previousPanel = new JPanel(new FlowLayout(
				FlowLayout.CENTER, 5, 5));
		previousButton = new JButton(
				ResourceManager.getResource("VIEW_SET_PREVIOUS"));
		previousButton.setToolTipText(
				ResourceManager.getResource("VIEW_SET_PREVIOUS_TT"));
		// Enabled only if some earlier apply stored a set; applyPrevious reads recentSet without a
		// null check and relies on this.
		previousButton.setEnabled(recentSet != null);
		previousButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				applyPrevious();
			}
			
		});
		previousPanel.add(previousButton);
		
		scalePlacementPanel.add(previousPanel, BorderLayout.SOUTH);
		
		scalePlacementPanel.add(new JPanel(), BorderLayout.CENTER);
		mainPanel.add(scalePlacementPanel);
		
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		
		// Initialize buttons
		applyButton = new JButton();
		applyButton.setText(ResourceManager.getResource("BUTTON_APPLY"));
		applyButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				applyValues();
			}
			
		});
		
		closeButton = new JButton(
				ResourceManager.getResource("BUTTON_CLOSE"));
		closeButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
			
		});
		cancelButton = new JButton();
		cancelButton.setText(
				ResourceManager.getResource("BUTTON_CANCEL"));
		cancelButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				restoreView();
				dispose();
			}
			
		});
		
		// Lay out the buttons
		JPanel buttons = new JPanel(new GridLayout(1, 3, 7, 10));
		buttons.add(applyButton);
		buttons.add(closeButton);
		buttons.add(cancelButton);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(
				FlowLayout.RIGHT, 7, 10));
		buttonPanel.add(buttons);
		
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Pack the dialog
		this.pack();
	}
	
	/**
	 * Set up the current parameters in the view rotation,
	 * translation and scale text fields.
	 */
	private void loadValues()
	{
		// Get current rotation angles
		Matrix4dc viewMatrix = viewSet.getViewMatrix();
		Vector3d eulerAngles = new Vector3d();
		// Euler angles are read in ZYX order; applyValues rebuilds the view by applying Z, then Y,
		// then X with negated angles.
		viewMatrix.getEulerAnglesZYX(eulerAngles);
		rotateX.setText(formatter.sprintf(Math.toDegrees(eulerAngles.x())));
		rotateY.setText(formatter.sprintf(Math.toDegrees(eulerAngles.y())));
		rotateZ.setText(formatter.sprintf(Math.toDegrees(eulerAngles.z())));
		
		// Get vertical and horizontal translation vector components
		Vector3d translation = new Vector3d(
				viewSet.getInitialViewCenter()).sub(viewSet.getViewCenter());
		double translationV = project(translation, viewSet.getCameraUp());
		Vector3d viewVector = new Vector3d(viewSet.getViewCenter()).sub(
				viewSet.getCameraPosition());
		// The horizontal axis is view direction × up, normalized, which is the same axis
		// applyValues moves along for H.
		Vector3d transHVector = new Vector3d(viewVector
				).cross(viewSet.getCameraUp()).normalize();
		double translationH = project(translation, transHVector);
		translateH.setText(formatter.sprintf(translationH));
		translateV.setText(formatter.sprintf(translationV));

		// Get scale
		if (viewSet.isOrtho())
		{
			// Each mode edits only one of the depth and scale fields; the other stays disabled.
			translateD.setEnabled(false);
			scaleField.setEnabled(true);
			scaleField.setText(formatter.sprintf(viewSet.getOrthographicScale()));
		}
		else
		{
			double initialDistance = new Vector3d(viewSet.getInitialCameraPosition()
					).sub(viewSet.getInitialViewCenter()).length();
			double currentDistance = new Vector3d(viewSet.getCameraPosition())
					.sub(viewSet.getViewCenter()).length();
			// Shown as the change from the initial camera distance. For example, an initial
			// distance of 10 and a current distance of 12.5 shows 2.50.
			translateD.setEnabled(true);
			translateD.setText(formatter.sprintf(currentDistance - initialDistance));
			scaleField.setEnabled(false);
		}          
	}
	
	/** 
	 * Set the current view and scale using the parameters in
	 * the text fields of the ViewSettingsDialog.
	 */
	private void applyValues()
	{
		// These defaults stand in for the field that is unused in the current mode: scale 1 in
		// perspective, deltaDistance 0 in orthographic.
		double rotationX = 0;
		double rotationY = 0;
		double rotationZ = 0;
		double translationH = 0;
		double translationV = 0;
		double scale = 1;
		double deltaDistance = 0;
		
		// Any unparsable field aborts the whole apply before the view or recentSet is touched.
		try
		{
			rotationX = Util.parseDouble(rotateX.getText());
			rotationY = Util.parseDouble(rotateY.getText());
			rotationZ = Util.parseDouble(rotateZ.getText());
			translationH = Util.parseDouble(translateH.getText());
			translationV = Util.parseDouble(translateV.getText());
			if (viewSet.isOrtho())
			{
				scale = Util.parseDouble(scaleField.getText());
			}
			else
			{
				deltaDistance = Util.parseDouble(translateD.getText());
			}
		}
		catch (NumberFormatException nfe)
		{
			String message = ResourceManager.getMessage(
					"VIEW_SET_INPUT_ERROR", nfe.getMessage());
			JOptionPane.showMessageDialog(parent, message,
					ResourceManager.getResource("VIEW_SETTINGS_DIALOG"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		// Only a positive orthographic scale is accepted.
		if (viewSet.isOrtho() && scale <= 0)
		{
			String message = ResourceManager.getResource(
					"VIEW_SET_INVALID_SCALE");
			JOptionPane.showMessageDialog(parent, message,
					ResourceManager.getResource("VIEW_SETTINGS_DIALOG"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		// In perspective, the resulting camera distance must stay positive.
		if (!viewSet.isOrtho() && new Vector3d(viewSet.getInitialCameraPosition()
				).sub(viewSet.getInitialViewCenter()).length() + deltaDistance <= 0)
		{
			String message = ResourceManager.getMessage(
					"VIEW_SET_INPUT_ERROR", translateD.getText());
			JOptionPane.showMessageDialog(parent, message,
					ResourceManager.getResource("VIEW_SETTINGS_DIALOG"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
				
		// The view is rebuilt from the initial camera, up vector and center every time, so the
		// field values are absolute offsets from the initial view, not steps from the current one.
		// Applying the same values twice gives the same view.
		Vector3d cameraPosition = new Vector3d(viewSet.getInitialCameraPosition());
		Vector3d cameraUp = new Vector3d(ViewSettings.INITIAL_CAMERA_UP);
		Vector3d rotationCenter = new Vector3d(viewSet.getInitialViewCenter());
		Vector3d viewCenter = new Vector3d(viewSet.getInitialViewCenter());
		Quaterniond quat;
		
		// Do rotations around rotation center.
		quat = new Quaterniond(new AxisAngle4d(
				Math.toRadians(-rotationZ), new Vector3d(0, 0, 1))).normalize();
		cameraUp.rotate(quat); // viewCenter and cameraPosition are transparent to the z rotation
		quat = new Quaterniond(new AxisAngle4d(
				Math.toRadians(-rotationY), new Vector3d(0, 1, 0))).normalize();
		// The Y and then X rotations move the camera around the initial view center, and the up
		// vector turns with it.
		ViewSettings.rotatePointAroundOrigin(quat, cameraPosition, rotationCenter);
		cameraUp.rotate(quat);
		quat = new Quaterniond(new AxisAngle4d(
				Math.toRadians(-rotationX), new Vector3d(1, 0, 0))).normalize();
		ViewSettings.rotatePointAroundOrigin(quat, cameraPosition, rotationCenter);
		cameraUp.rotate(quat);
		
		// Get vertical translation vector
		Vector3d transVVector = new Vector3d(cameraUp).mul(-translationV);
		viewCenter.add(transVVector);
		cameraPosition.add(transVVector);
		
		// Get horizontal translation vector
		Vector3d viewVector = new Vector3d(viewCenter).sub(cameraPosition);
		Vector3d transHVector = new Vector3d(viewVector
				).cross(cameraUp).normalize(-translationH);
		viewCenter.add(transHVector);
		cameraPosition.add(transHVector);
		
		// Orthographic: apply the scale.
		// Perspective: translate camera position to desired distance
		// from the view center, which affects the depth perception.
		if (viewSet.isOrtho())
		{
			// The scale is stored as float, so very fine values lose precision.
			viewSet.setOrthographicScale((float) scale);
			viewSet.updateViewport(viewSet.getViewport());
		}
		else
		{
			double initialDistance = new Vector3d(viewSet.getInitialCameraPosition()
					).sub(viewSet.getInitialViewCenter()).length();
			viewVector = new Vector3d(cameraPosition).sub(viewCenter);
			// This rescales the camera's offset from the center so its length becomes
			// initialDistance + deltaDistance. For example, initial 10, delta -2 and current
			// length 10 give factor 0.8, putting the camera 8 units from the center.
			double factor = (initialDistance + deltaDistance) / viewVector.length();
			cameraPosition = new Vector3d(viewCenter).add(viewVector.mul(factor));
		}
		
		// Do final view transformations and notify listeners
		viewSet.setCameraPosition(cameraPosition);
		viewSet.setCameraUp(cameraUp);
		viewSet.setViewCenter(viewCenter);
		viewSet.updateViewMatrix(false);
		view.repaint();

		// Store the new set as the recent set for next time
		recentSet = new RecentSet(rotationX, rotationY, rotationZ,
				translationH, translationV, deltaDistance, scale);
	}
	
	/**
	 * Set the values from the most recent set.
	 */
	private void applyPrevious()
	{
		// Only the field for the current mode is refilled, then everything is applied again, which
		// also stores the set as recent once more.
		rotateX.setText(formatter.sprintf(recentSet.rotationX));
		rotateY.setText(formatter.sprintf(recentSet.rotationY));
		rotateZ.setText(formatter.sprintf(recentSet.rotationZ));
		translateH.setText(formatter.sprintf(recentSet.translationH));
		translateV.setText(formatter.sprintf(recentSet.translationV));
		if (viewSet.isOrtho())
			scaleField.setText(formatter.sprintf(recentSet.scale));
		else
			translateD.setText(formatter.sprintf(recentSet.deltaDistance));
		applyValues();
	}
	
	
	/**
	 * Set the view's values back to what they were when the
	 * dialog box was opened, to keep the original view if the
	 * user hits Cancel.
	 */
	private void restoreView()
	{
		// Only camera position, center and up are restored. An orthographic scale applied while
		// the dialog was open stays in effect.
		viewSet.setCameraPosition(startCameraPosition);
		viewSet.setViewCenter(startViewCenter);
		viewSet.setCameraUp(startCameraUp);
		viewSet.updateViewMatrix(false);
		view.repaint();
	}
	
	/**
	 * Project the a vector onto another vector.
	 * @param a Vector to be projected.
	 * @param b Vector to be projected onto.
	 * @return the projection (magnitude of a projected onto b)
	 */
	private double project(Vector3dc a, Vector3dc b)
	{
		// Equivalent to a·b / |b|. A zero-length a returns 0 directly instead of taking an angle
		// with a zero vector. Example: a = (3,4,0), b = (0,1,0) gives 5 × 0.8 = 4.
		return (a.length() != 0) ? a.length() * a.angleCos(b) : 0;
	}
	
	/**
	 * A listener for the text fields so every time they receive
	 * input, the view is updated.
	 */
	private class TextFieldListener implements ActionListener
	{
		/**
		 * Enter in any one field applies all fields together, not just the edited one.
		 */
		public void actionPerformed(ActionEvent e)
		{
			applyValues();
		}
		
	}
	
	/**
	 * A listener for the dialog box window so that the dialog
	 * is removed as a ViewListener when it is closed.
	 */
	private class DialogWindowAdapter extends WindowAdapter
	{
		public void windowClosed(WindowEvent e)
		{
			// Without this, the disposed dialog would stay registered on the view settings and
			// keep receiving viewChanged calls.
			viewSet.removeListener(ViewSettingsDialog.this);
		}  
	}
	
	/**
	 * Set of view values.
	 * Used to save the recently applied view settings to be
	 * recalled by the "Previous" button.
	 */
	private static class RecentSet
	{
		private double rotationX;
		private double rotationY;
		private double rotationZ;
		private double translationH;
		private double translationV;
		private double deltaDistance;
		private double scale;
		
		private RecentSet(double rotationX, double rotationY,
				double rotationZ, double translationH, double translationV,
				double deltaDistance, double scale)
		{
			this.rotationX = rotationX;
			this.rotationY = rotationY;
			this.rotationZ = rotationZ;
			this.translationH = translationH;
			this.translationV = translationV;
			this.deltaDistance = deltaDistance;
			this.scale = scale;
		}
	}

	/**
	 * Called when the view settings are changed from some outside
	 * source. Update the values displayed in the dialog to reflect
	 * the new values.
	 */
	@Override
	public void viewChanged() {
		// Reloading overwrites any values typed but not yet applied.
		loadValues();
		
	}
	
}
