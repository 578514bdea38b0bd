/*
 * Builds and runs a wizard page where the user picks which variables change across the spreadsheet
 * runs. The mode depends on the samples stored under MainSamplePage.MAIN_SAMPLE_KEY. With exactly
 * one sample, one variable is edited at a time as fixed, as a range split by spacing or step
 * count, or as an enumerated list, and each valid setting is stored in the shared map. With
 * several samples, the map simply holds the selected variables with null parameters. renderingPage
 * builds the GUI once, and validateContents then reacts to list and button events, with
 * validateInput writing into the map.
 */
package com.welvitix.workspace.md.spreadsheet;

import com.jidesoft.swing.MultilineLabel;
import com.welvitix.PrintfFormat;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class VariableParameterPage extends WizardPage
{
	private static final long serialVersionUID = -5640565039971567161L;
	
	/**
	 * Passed to the superclass constructor as this page's step name, so it doubles as the page's
	 * key and title text.
	 */
	public static final String VAR_PARAMS_KEY = ResourceManager.getString("SS_MD_VAR_TITLE"); //$NON-NLS-1$
	
	/**
	 * Formats stored doubles with 16 significant digits when variableSelected writes them back
	 * into the text fields.
	 */
	private PrintfFormat formatter = new PrintfFormat("%.16g"); //$NON-NLS-1$

	private DefaultListModel<PLMDVariable> variableListModel;
	private JList<PLMDVariable> variableList;

	private JRadioButton rangeButton;
	private JTextField fromField;
	private JTextField toField;
	private JRadioButton everyButton;
	private JTextField everyField;
	private JRadioButton stepsButton;
	private JTextField stepsField;

	private JRadioButton listButton;
	private JTextArea enumeratedValuesArea;

	private JRadioButton fixedButton;

	/**
	 * Keeps insertion order. In single-sample mode a key exists only for a variable with a
	 * validated range or list. Fixed variables are removed, so a lookup that returns null shows
	 * the variable as fixed. In multi-sample mode every key is a selected variable and every value
	 * is null.
	 */
	private Map<PLMDVariable, VariableParameter> variables = new LinkedHashMap<>();

	/**
	 * Set in renderingPage before initGUI runs, because initGUI reads it to choose the list's
	 * selection mode and the tutorial text.
	 */
	private boolean generate;
	
	/**
	 * A convenience method to show this page in a frame.
	 * 
	 * @param args
	 *            the command line arguments - ignored
	 */
	public static void main(final String[] args)
	{
		// Builds the page outside any wizard, so renderingPage is not called here and initGUI
		// never runs in this path.
		JFrame frame = new JFrame();
		frame.getContentPane().add(new VariableParameterPage(frame));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	public VariableParameterPage(JFrame owner)
	{
		// Only the title and description are set here; all components are created later in
		// renderingPage.
		super(VAR_PARAMS_KEY);
		setLongDescription(ResourceManager.getString("SS_MD_VAR_DESC")); //$NON-NLS-1$
	}
	
	public Map<PLMDVariable, VariableParameter> getSelectedVariables()
	{
		// Returns the page's own map rather than a copy, so later edits on this page show through
		// to the caller.
		return variables;
	}
	
	private void initGUI()
	{
		// The layout has two columns: the variable list on the left and the choice panel on the
		// right, which spans both rows.
		setLayout(new GridBagLayout());
		setPreferredSize(MDSpreadsheetWizard.getPageDimension());

		JLabel variablesLabel = new JLabel();
		variablesLabel.setText(ResourceManager.getString("SS_MD_VAR_AVAIL")); //$NON-NLS-1$
		add(variablesLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		JScrollPane variablesScrollPane = new JScrollPane();
		variableListModel = new DefaultListModel<>();
		variableList = new JList<>(variableListModel);
		// Single-sample mode edits one variable at a time, so only one row may be selected.
		// Multi-sample mode allows any set of rows.
		variableList.setSelectionMode(generate ? ListSelectionModel.SINGLE_SELECTION
				: ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		variablesScrollPane.setViewportView(variableList);
		add(variablesScrollPane, new GridBagConstraints(0, 1, 1, 1, 0.4, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));

		JPanel rangeChoicePanel = new JPanel(new GridBagLayout());
		MultilineLabel noteLabel = new MultilineLabel(ResourceManager.getString(generate ? "SS_MD_VAR_TUTORIAL" : "SS_MD_VAR_MULT_TUTORIAL")); //$NON-NLS-1$ //$NON-NLS-2$
		Font noteFont = noteLabel.getFont().deriveFont(Font.ITALIC);
		noteLabel.setFont(noteFont);
		rangeChoicePanel.add(noteLabel, new GridBagConstraints(0, 0, 6, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 20, 20), 0, 0));
		rangeButton = new JRadioButton(ResourceManager.getString("SS_MD_VAR_RANGE")); //$NON-NLS-1$
		// Range, enumerated and fixed start disabled. In single-sample mode validateContents
		// enables them on the first list event.
		rangeButton.setEnabled(false);
		rangeChoicePanel.add(rangeButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		fromField = new JTextField(6);
		rangeChoicePanel.add(fromField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		rangeChoicePanel.add(new JLabel("-"), new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, //$NON-NLS-1$
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		toField = new JTextField(6);
		rangeChoicePanel.add(toField, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Spacing is the default way to divide a range, so validateInput only reports the
		// "divided" error if neither division button is selected.
		everyButton = new JRadioButton(ResourceManager.getString("SS_MD_VAR_EVERY"), true); //$NON-NLS-1$
		rangeChoicePanel.add(everyButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		everyField = new JTextField(6);
		rangeChoicePanel.add(everyField, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		stepsButton = new JRadioButton(ResourceManager.getString("SS_MD_VAR_STEPS"), false); //$NON-NLS-1$
		rangeChoicePanel.add(stepsButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		stepsField = new JTextField(6);
		rangeChoicePanel.add(stepsField, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		listButton = new JRadioButton(ResourceManager.getString("SS_MD_VAR_ENUM")); //$NON-NLS-1$
		listButton.setEnabled(false);
		rangeChoicePanel.add(listButton, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
		enumeratedValuesArea = new JTextArea();
		enumeratedValuesArea.setLineWrap(false);
		enumeratedValuesArea.setWrapStyleWord(false);
		enumeratedValuesArea.setEditable(true);
		enumeratedValuesArea.setFont(new Font("Monospaced", Font.PLAIN, 12)); //$NON-NLS-1$
		JScrollPane enumeratedScrollPane = new JScrollPane(enumeratedValuesArea);
		enumeratedScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		enumeratedScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Spans rows 2 to 4 of column 4, under the enumerated button, and takes all of the panel's
		// spare width and height.
		rangeChoicePanel.add(enumeratedScrollPane, new GridBagConstraints(4, 2, 1, 3, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 10, 0), 0, 0));

		fixedButton = new JRadioButton(ResourceManager.getString("SS_MD_VAR_FIXED")); //$NON-NLS-1$
		fixedButton.setEnabled(false);
		rangeChoicePanel.add(fixedButton, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 20, 0, 20), 0, 0));

		add(rangeChoicePanel, new GridBagConstraints(1, 0, 1, 2, 0.6, 1.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.BOTH, new Insets(0, 15, 0, 5), 0, 0));

		// Range, enumerated and fixed are mutually exclusive. Spacing and step count form a
		// separate pair that matters only when range is chosen.
		ButtonGroup rangeGroup = new ButtonGroup();
		rangeGroup.add(rangeButton);
		rangeGroup.add(listButton);
		rangeGroup.add(fixedButton);
		ButtonGroup divisionGroup = new ButtonGroup();
		divisionGroup.add(everyButton);
		divisionGroup.add(stepsButton);
	}

	@Override
	public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard)
	{
		// Always keeps the user on this page when they try to go back.
		return WizardPanelNavResult.REMAIN_ON_PAGE;
	}

	@Override
	protected String validateContents(Component component, Object event)
	{
		// Stays null unless an error or the empty-map check below sets it. Null means the page is
		// complete.
		String problem = null;

		ArrayList<String> selectedVariableErrorMessages = new ArrayList<String>();

		// List events only load or collect selections; they never produce input errors, so the
		// error list stays empty on this path.
		if (component == variableList)
		{
			if (generate)
			{
				rangeButton.setEnabled(true);
				listButton.setEnabled(true);
				fixedButton.setEnabled(true);
	
				// Events still adjusting are skipped, so the fields reload once per completed
				// selection and not on every intermediate change of a drag.
				if (event instanceof ListSelectionEvent && !((ListSelectionEvent) event).getValueIsAdjusting())
				{
					variableSelected();
					setItemsEnabled();
				}
			}
			else if (event instanceof ListSelectionEvent && !((ListSelectionEvent) event).getValueIsAdjusting())
			{
				// Multi-sample mode rebuilds the map from scratch on each final selection, so rows
				// the user deselected drop out.
				variables.clear();
				for (PLMDVariable selectedVariable : variableList.getSelectedValuesList())
					variables.put(selectedVariable, null);
			}
		}
		else
		{
			// A newly selected radio button changes which text fields apply, so enable states are
			// refreshed before validating.
			if (component instanceof JRadioButton && ((JRadioButton) component).isSelected())
				setItemsEnabled();

			if (generate)
			{
				PLMDVariable selectedVariable = variableList.getSelectedValue();
				if (selectedVariable != null)
				{
					// Validates the current inputs against the selected variable and updates the
					// map when they pass. Only the first message is shown as the page problem.
					selectedVariableErrorMessages = validateInput(selectedVariable);
	
					if (selectedVariableErrorMessages.size() > 0)
						problem = selectedVariableErrorMessages.get(0);
				}
			}
		}

		// With no input errors, the page is complete only if at least one variable is in the map.
		// For example, marking the only ranged variable as fixed empties the map and brings back
		// the SS_MD_VAR_1 problem.
		if (selectedVariableErrorMessages.size() == 0 && variables.size() == 0)
			problem = ResourceManager.getString("SS_MD_VAR_1"); //$NON-NLS-1$
		else if (selectedVariableErrorMessages.size() == 0 && variables.size() > 0)
			problem = null;

		// While errors exist the list is disabled, so the user must correct or change the current
		// variable's inputs before selecting another one.
		variableList.setEnabled(selectedVariableErrorMessages.size() == 0);

		return problem;
	}

	@Override
	protected void renderingPage()
	{
		@SuppressWarnings("unchecked")
		ArrayList<ChemicalSample> selectedSamples = (ArrayList<ChemicalSample>) getWizardData(MainSamplePage.MAIN_SAMPLE_KEY);

		// A null model means the GUI was never built. Later renderings skip this block and keep
		// the existing components, list contents, map and mode.
		if (variableListModel == null)
		{
			generate = selectedSamples.size() == 1; 
			initGUI();
			
			// If no samples are selected, the list stays empty.
			PLMDVariable variables[] = new PLMDVariable[0];
			if (selectedSamples.size() == 1)
			{
				variables = PLMDVariable.values(selectedSamples.get(0));
			}
			else if (selectedSamples.size() > 1)
			{
				// With several samples, only the first sample's ensemble supplies the variable
				// list.
				variables = PLMDVariable.values(selectedSamples.get(0).getMEMDConditions().get().getEnsemble());
			}
			
			for (PLMDVariable variable : variables)
				variableListModel.addElement(variable);

			// No button in the range group is selected yet, so this disables every range and list
			// input.
			setItemsEnabled();
		}
	}
	
	/**
	 * Returns the problems with the inputs for the given variable, in the order found; an empty
	 * list means none. When inputs are accepted, the map entry for the variable is replaced as a
	 * side effect.
	 */
	private ArrayList<String> validateInput(PLMDVariable variable)
	{
		ArrayList<String> errorMessages = new ArrayList<String>();
		
		if (fixedButton.isSelected())
		{
			// The variable is fixed; remove it from list to be generated
			variables.remove(variable);
		}
		else if (listButton.isSelected())
		{
			// Test for mixed dimensions and density in enumeration
			if (isMixedDensityAndDimensions(variables.keySet(), variable))
				errorMessages.add(ResourceManager.getString("SS_MD_VAR_DENSORCELL")); //$NON-NLS-1$

			// Tokens are split on any run of whitespace or commas. A leading separator produces an
			// empty first token, which is skipped. For example, " 1.0, 2.5\n3" gives the values
			// 1.0, 2.5 and 3.
			String enumeratedText = enumeratedValuesArea.getText();
			
			// Parse and test for validity of enumerated values
			String[] enumeratedTokens = enumeratedText.split("[\\s,\\t\\r\\n]+");  //$NON-NLS-1$
			ArrayList<Double> valuesList = new ArrayList<>();
			boolean tokensValid = true;
			
			for (String token : enumeratedTokens)
			{
				if (token.length() != 0)
				{
					try
					{
						Double value = Util.parseDouble(token);
						valuesList.add(value);
					}
					catch (NumberFormatException nfe)
					{
						// Each bad token adds its own message, prefixed with the token, so several
						// bad entries are reported together.
						errorMessages.add(token+" "+ResourceManager.getString("SS_MD_VAR_INVALIDNUM")); //$NON-NLS-1$;
						tokensValid = false;
					}	
				}
			}
			
			// The count check runs only when every token parsed. A list is stored only if it has
			// at least two values, so "4" alone is rejected.
			if (tokensValid && valuesList.size() < 2)
				errorMessages.add(ResourceManager.getString("SS_MD_VAR_2ENUM")); //$NON-NLS-1$;
			else if (tokensValid && valuesList.size() >= 2)
				variables.put(variable, new VariableParameter(variable, valuesList));
		}
		else if (rangeButton.isSelected())
		{
			// Test for mixed dimensions and density in specified range
			if (isMixedDensityAndDimensions(variables.keySet(), variable))
				errorMessages.add(ResourceManager.getString("SS_MD_VAR_DENSORCELL")); //$NON-NLS-1$
			
			// Stays null if parsing fails. The error added in that case keeps the later steps,
			// which require an empty error list, from using the null value.
			Double from = null;
			try
			{
				from = Util.parseDouble(fromField.getText());
			}
			catch (NumberFormatException nfe)
			{
				errorMessages.add(ResourceManager.getString("SS_MD_VAR_INVALID_FROM")); //$NON-NLS-1$
			}
			Double to = null;
			try
			{
				to = Util.parseDouble(toField.getText());
			}
			catch (NumberFormatException nfe)
			{
				errorMessages.add(ResourceManager.getString("SS_MD_VAR_INVALID_TO")); //$NON-NLS-1$
			}
			// Compared only when both ends parsed. An equal or reversed pair, such as 5 to 1, is
			// rejected.
			if (from != null && to != null && from >= to)
				errorMessages.add(ResourceManager.getString("SS_MD_VAR_INVALID_RANGE")); //$NON-NLS-1$

			Integer count = null;
			Double distance = null;
			if (stepsButton.isSelected())
			{
				try
				{
					count = Integer.parseInt(stepsField.getText());
					
					// At least two steps are required, so values 0 and 1 are rejected while 2 is
					// accepted.
					if (count < 2)
						errorMessages.add(ResourceManager.getString("SS_MD_VAR_2STEPS")); //$NON-NLS-1$
				}
				catch (NumberFormatException nfe)
				{
					errorMessages.add(ResourceManager.getString("SS_MD_VAR_INVALID_STEPS")); //$NON-NLS-1$
				}
				
				// The range is stored only when no message of any kind was added, including a bad
				// start, end or mixed-type result.
				if (errorMessages.size() == 0)
					variables.put(variable, new VariableParameter(variable, from, to, count));
			}
			else if (everyButton.isSelected())
			{
				try
				{
					distance = Util.parseDouble(everyField.getText());
					if (distance <= 0.0)
						errorMessages.add(ResourceManager.getString("SS_MD_VAR_POSITIVE_EVERY")); //$NON-NLS-1$
					
					if (errorMessages.size() == 0)
					{
						// Reached only with no errors, so from and to are both set and from < to.
						// For example, 0 to 10 every 4 gives 2.5 and is accepted, while every 6
						// gives about 1.67 and is rejected.
						double stepCount = (to-from) / distance;
						if (stepCount < 2)
							errorMessages.add(ResourceManager.getString("SS_MD_VAR_2STEPS")); //$NON-NLS-1$
					}
					
					if (errorMessages.size() == 0)
						variables.put(variable, new VariableParameter(variable, from, to, distance));
				}
				catch (NumberFormatException nfe)
				{
					errorMessages.add(ResourceManager.getString("SS_MD_VAR_INVALID_EVERY")); //$NON-NLS-1$
				}
			}
			else
				errorMessages.add(ResourceManager.getString("SS_MD_VAR_DIVIDED")); //$NON-NLS-1$
		}
		
		return errorMessages;
	}

	private void variableSelected()
	{
		// In single-sample mode only one row can be selected, so this is the variable whose
		// settings are shown.
		PLMDVariable variable = variableList.getSelectedValue();
		VariableParameter parameter = variables.get(variable);

		// Fields are cleared first so values from the previously selected variable never show
		// under the new one.
		fromField.setText(""); //$NON-NLS-1$
		toField.setText(""); //$NON-NLS-1$
		everyField.setText(""); //$NON-NLS-1$
		stepsField.setText(""); //$NON-NLS-1$
		enumeratedValuesArea.setText(null);

		if (parameter == null)
		{
			// No stored parameter means the variable is fixed, whether it was never set or was
			// explicitly fixed.
			fixedButton.doClick();
		}
		else if (parameter.getType().isRangeBased())
		{
			rangeButton.doClick();
			fromField.setText(formatter.sprintf(parameter.getFrom()));
			toField.setText(formatter.sprintf(parameter.getTo()));
			if (parameter.getType() == VariableParameter.Type.RANGE_COUNT)
			{
				// Clicking the division button selects it within its group, matching the stored
				// type before its field is filled. The other field is blanked.
				stepsButton.doClick();
				stepsField.setText(String.valueOf(parameter.getCount()));
				everyField.setText(""); //$NON-NLS-1$
			}
			else
			{
				everyButton.doClick();
				everyField.setText(formatter.sprintf(parameter.getDistance()));
				stepsField.setText(""); //$NON-NLS-1$
			}
		}
		else if (parameter.getType() == VariableParameter.Type.ENUMERATED)
		{
			listButton.doClick();

			StringBuffer sbValues = new StringBuffer();
			for (Double value : parameter.getEnumerated())
				sbValues.append(formatter.sprintf(value)).append("\n"); //$NON-NLS-1$
			enumeratedValuesArea.setText(sbValues.toString());
		}
	}
	
	private void setItemsEnabled()
	{
		// In multi-sample mode all of these stay disabled. In single-sample mode the range inputs
		// follow the range button and the text area follows the enumerated button.
		fromField.setEnabled(rangeButton.isSelected() && generate);
		toField.setEnabled(rangeButton.isSelected() && generate);
		everyButton.setEnabled(rangeButton.isSelected() && generate);
		everyField.setEnabled(rangeButton.isSelected() && generate);
		stepsButton.setEnabled(rangeButton.isSelected() && generate);
		stepsField.setEnabled(rangeButton.isSelected() && generate);
		enumeratedValuesArea.setEnabled(listButton.isSelected() && generate);
	}

	private boolean isMixedDensityAndDimensions(Set<PLMDVariable> specified, PLMDVariable beingSpecified)
	{
		// The set merges the types of variables already in the map with the one being set, so a
		// duplicate key or repeated type counts once.
		HashSet<PLMDVariable.Type> allTypes = new HashSet<>();
		for (PLMDVariable v : specified)
			allTypes.add(v.getType());
		allTypes.add(beingSpecified.getType());
		
		boolean containsAnyDimension = allTypes.contains(PLMDVariable.Type.A) ||
				allTypes.contains(PLMDVariable.Type.B) || allTypes.contains(PLMDVariable.Type.C) ||
				allTypes.contains(PLMDVariable.Type.ALPHA) || allTypes.contains(PLMDVariable.Type.BETA) ||
				allTypes.contains(PLMDVariable.Type.GAMMA);

		// True only when DENSITY appears together with at least one of A, B, C, ALPHA, BETA or
		// GAMMA. For example, a map holding a DENSITY variable plus a new type A variable gives
		// true, while A together with GAMMA gives false.
		return allTypes.contains(PLMDVariable.Type.DENSITY) && containsAnyDimension;
	}
}
