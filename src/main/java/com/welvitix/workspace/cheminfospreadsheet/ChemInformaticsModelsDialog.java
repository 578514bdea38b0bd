/*
 * Modal dialog listing the manager's models, with a description editor and buttons to add, delete
 * and re-describe models. In SELECT mode the action button accepts a selection and a cancel button
 * is shown; in MANAGE mode the action button only closes the dialog. Each add or delete goes to
 * the manager and is followed by saveModelData, then loadModelsList and loadDescription refresh
 * the list and text. When exactly one model exists, selection, deletion, description editing and
 * the select check all treat it as chosen even if nothing is highlighted. Callers read isCancelled
 * and getSelectedModels once setVisible returns.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsModelManager.ManagedModel;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChemInformaticsModelsDialog extends JDialog {

    public static enum UseCase {
        SELECT, MANAGE
    }

    private JFrame parent;
    private ChemInformaticsModelManager modelManager;
    private UseCase useCase;
    private DefaultListModel<ManagedModel> modelListModel;
    private JList<ManagedModel> modelList;
    private JTextArea descriptionArea;
    /**
     * Starts true, so closing through the cancel button or the window frame counts as cancelled.
     * Only the action button clears it.
     */
    private boolean cancelled = true;

    public ChemInformaticsModelsDialog(JFrame parent, ChemInformaticsModelManager modelManager, UseCase useCase) {
        super(parent);
        this.parent = parent;
        this.modelManager = modelManager;
        this.useCase = useCase;

        initGUI();
        // Called after initGUI so that a lone model's description shows at once.
        loadDescription();

        setLocationRelativeTo(parent);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public List<ManagedModel> getSelectedModels() {
        // Example: with models A and B and nothing selected, the result is empty. With only A and
        // nothing selected, the result is [A].
        List<ManagedModel> selectedModels = modelList.getSelectedValuesList();

        // If only one model available, and none selected, treat the only model
        // as selected. If more than one model available, though, require
        // explicit selection.

        if (selectedModels.size() == 0 && modelListModel.size() == 1) {
            selectedModels = new ArrayList<>();
            selectedModels.add(modelListModel.get(0));
        }

        return selectedModels;
    }

    private void initGUI() {
        // Application modality makes setVisible block until dispose, so the caller can read the
        // result right afterwards.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setTitle(ResourceManager.getString("CI_MODEL_MANAGER_TITLE"));

        setLayout(new GridBagLayout());

        // Set up UI for managing list of available models.

        JLabel availModelLabel = new JLabel(ResourceManager.getString("CI_MODEL_MANAGER_AVAILABLE"));
        add(availModelLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 20), 0, 0));

        // Must run before the JList is built, since it creates modelListModel.
        loadModelsList();

        modelList = new JList<>(modelListModel);
        modelList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Each selection change reloads the text area from the model, discarding unsaved edits
        // there.
        modelList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                loadDescription();
            }
        });
        JScrollPane modelsPane = new JScrollPane(modelList);
        add(modelsPane, new GridBagConstraints(0, 1, 1, 1, .5, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 20), 0, 0));

        // Add description for the selected model, and buttons for updating.

        JLabel descriptionLabel = new JLabel(ResourceManager.getString("CI_MODEL_MANAGER_DESCR"));
        add(descriptionLabel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 0, 0, 10), 0, 0));

        descriptionArea = new JTextArea(10, 40);
        descriptionArea.setEditable(true);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        JScrollPane descriptionPane = new JScrollPane(descriptionArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(descriptionPane, new GridBagConstraints(1, 1, 1, 1, .5, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));

        JPanel modelButtonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JPanel modelButtonsGridPanel = new JPanel(new GridLayout(1, 2, 5, 0));

        JButton addModelButton = new JButton(ResourceManager.getString("CI_MODEL_MANAGER_ADD"));
        addModelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addModel();
            }
        });
        modelButtonsGridPanel.add(addModelButton);

        JButton deleteModelButton = new JButton(ResourceManager.getString("CI_MODEL_MANAGER_DELETE"));
        deleteModelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteSelectedModels();
            }
        });
        modelButtonsGridPanel.add(deleteModelButton);

        modelButtonsPanel.add(modelButtonsGridPanel);
        add(modelButtonsPanel, new GridBagConstraints(0, 2, 1, 1, .5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

        JButton updateDescrButton = new JButton(ResourceManager.getString("CI_MODEL_MANAGER_UPDATE_DESCR"));
        updateDescrButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateDescription();
            }
        });
        add(updateDescrButton, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));

        // Action button selects or closes; a cancel button is only offered when selecting.

        JPanel buttonsGridPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        String actionLabel = (useCase == UseCase.SELECT) ? ResourceManager.getString("BUTTON_SELECT") : ResourceManager.getString("BUTTON_CLOSE");
        JButton actionButton = new JButton(actionLabel);
        actionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // MANAGE closes with cancelled false whatever is selected. SELECT needs a
                // selection or a single model, the same cases in which getSelectedModels is
                // non-empty; otherwise a message is shown and the dialog stays open.
                if (useCase == UseCase.MANAGE) {
                    cancelled = false;
                    dispose();
                } else if (modelList.getSelectedValuesList().size() > 0 || modelList.getModel().getSize() == 1) {
                    cancelled = false;
                    dispose();
                } else {
                    JOptionPane.showMessageDialog(parent, ResourceManager.getString("CI_MODEL_MANAGER_NO_SELECTION"), getTitle(), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        buttonsGridPanel.add(actionButton);

        // Only SELECT gets a cancel button. It disposes the dialog and leaves cancelled true.
        if (useCase == UseCase.SELECT) {
            JButton cancelButton = new JButton(ResourceManager.getString("BUTTON_CANCEL"));
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
            buttonsGridPanel.add(cancelButton);
        }

        add(buttonsGridPanel, new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(20, 0, 20, 20), 0, 0));

        // pack sizes the dialog before the constructor places it relative to the parent.
        pack();
    }

    private void loadModelsList() {
        // Creates the list model on first use and refills it from the manager on later calls, so
        // the JList bound to it updates in place.
        if (modelListModel == null) {
            modelListModel = new DefaultListModel<>();
        }
        modelListModel.clear();
        for (ManagedModel model : modelManager.getModels()) {
            modelListModel.addElement(model);
        }
    }

    /*
     * Lets the user pick a model file and adds it to the managed models.
     */
    private void addModel() {
        ChemInformaticsAddModelDialog addDialog = new ChemInformaticsAddModelDialog(this);
        addDialog.setVisible(true);
        if (!addDialog.isCancelled()) {
            File selectedFile = addDialog.getSelectedFile();
            // Only the model's file name is checked, with null for the report. A clash shows a
            // message and copies nothing.
            if (modelManager.isNamePresent(selectedFile.getName(), null)) {
                JOptionPane.showMessageDialog(parent, ResourceManager.getString("CI_MODEL_MANAGER_NAME_PRESENT"), getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } else {
                try {
                    // No report file is attached here. The catalogue is saved at once, then the
                    // list and description are refreshed.
                    modelManager.addModel(selectedFile, null, addDialog.getDescription());
                    modelManager.saveModelData();
                    loadModelsList();
                    loadDescription();
                } catch (IOException ioe) {
                    // Errors from copying the file or writing the catalogue are shown to the user
                    // rather than propagated.
                    new AWTExceptionHandler().handle(this, ioe, getTitle(), ResourceManager.getResource("CI_MODEL_MANAGER_SAVE_FAILED"));
                }
            }
        }
    }

    private void deleteSelectedModels() {
        // Uses getSelectedModels, so with a single model and no selection, that model is the one
        // deleted after confirmation.
        List<ManagedModel> selectedModels = getSelectedModels();
        if (selectedModels.size() > 0) {
            int result = JOptionPane.showConfirmDialog(this, ResourceManager.getString("CI_MODEL_MANAGER_DELETE_WARN"), getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.YES_OPTION) {
                try {
                    for (ManagedModel model : selectedModels) {
                        // Deletes entries one at a time. An IOException ends the loop and skips
                        // saveModelData, so deletions made before it are not yet written to the
                        // catalogue file.
                        modelManager.deleteModel(model);
                    }
                    modelManager.saveModelData();
                    loadModelsList();
                    loadDescription();
                } catch (IOException ioe) {
                    new AWTExceptionHandler().handle(this, ioe, getTitle(), ResourceManager.getResource("CI_MODEL_MANAGER_SAVE_FAILED"));
                }
            }
        }
    }

    private void loadDescription() {
        // Shows text only when one model can be identified: the lone model, or the single selected
        // model among several. Zero or several selected gives empty text.
        if (modelListModel.getSize() == 0) {
            descriptionArea.setText("");
        } else if (modelListModel.getSize() == 1) {
            descriptionArea.setText(modelListModel.getElementAt(0).getDescription());
        } else {
            List<ManagedModel> selectedModels = modelList.getSelectedValuesList();
            if (selectedModels.size() == 1) {
                descriptionArea.setText(selectedModels.get(0).getDescription());
            } else {
                descriptionArea.setText("");
            }
        }
    }

    private void updateDescription() {
        ManagedModel selectedModel = null;
        // Picks the same model loadDescription showed: the one selected index, or the lone model.
        // With several models and zero or multiple selected, nothing changes.
        if (modelList.getSelectedIndices().length == 1) {
            selectedModel = modelListModel.getElementAt(modelList.getSelectedIndex());
        } else if (modelListModel.getSize() == 1) {
            selectedModel = modelListModel.getElementAt(0);
        }

        if (selectedModel != null) {
            // The text is trimmed before it is stored, and only then is the catalogue saved.
            selectedModel.updateDescription(descriptionArea.getText().trim());

            try {
                modelManager.saveModelData();
            } catch (IOException ioe) {
                new AWTExceptionHandler().handle(this, ioe, getTitle(), ResourceManager.getResource("CI_MODEL_MANAGER_SAVE_FAILED"));
            }
        }
    }
}
