/*
 * Holds one task's settings and writes them as a four-space-indented JSON file named after the
 * job, in the layout the executor reads. The constructor fills training defaults only for TRAIN.
 * serialize picks the train or predict layout by task type, and the predict layout needs
 * setModelFile to be called first.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Class tp create the settings JSON object serializable in the ModelExecutor-compatible format.
 * 
 *
 */
public class ModelExecutorSettings {

	public static final int SMALLEST_TRAINING_COUNT = 100;

	/**
	 * These defaults are written into the descriptor section of every training settings file.
	 */
	public static final int MORGAN_FP_BITS_DEFAULT = 4096;
	public static final int MORGAN_FP_RADIUS_DEFAULT = 3;

	private String jobName;
	private TaskType taskType;
	private SearchScope searchScope;
	private TargetType targetType;
	private DescriptorSet descriptorSet;
	private ModelType modelType;
	private File modelFile;

	public enum TaskType {
		TRAIN("Training"),
		PREDICT("Prediction");

		private String opName;

		TaskType(String opName) {
			this.opName = opName;
		}

		/**
		 * For example, TRAIN returns "Training" when initialCapital is true and "training" when it
		 * is false.
		 */
		public String getOperationName(boolean initialCapital) {
			if (initialCapital) {
				return opName;
			} else {
				return opName.toLowerCase();
			}
		}
	};
	
	public enum SearchScope {
		QUICK,
		FULL
	}

	// Target type
	public enum TargetType {
		QUANTITATIVE
	}

	/**
	 * The prettyName from toString is both written as the value of "descriptorset" and used as the
	 * key of the descriptor section.
	 */
	public enum DescriptorSet {
		//
		// Morgan FP 
		//
		MORGAN_FP64("MorganFP64");

		private String prettyName;

		DescriptorSet(String prettyName) {
			this.prettyName = prettyName;
		}
		
		@Override
		public String toString() {
			return prettyName;
		}

	};

	/**
	 * toString gives "RandomForestR", which is used both as the "model" value and as the key of
	 * the model parameter section.
	 */
	public enum ModelType {
		//
		// Random Forest Model
		//
		RANDOM_FOREST("RandomForestR");

		private String prettyName; 

		ModelType(String prettyName) {
			this.prettyName = prettyName;
		}

		@Override
		public String toString() {
			return prettyName;
		}
	};

	/*
	 * Ctpr
	 * 
	 * @param jobName
	 * @param taskType
	 */
	public ModelExecutorSettings(String jobName, final TaskType taskType) {
		// Fill in the appropriate subset of values.
		this.jobName = jobName;
		this.taskType = taskType;
		// For PREDICT these fields stay null; serializePredict does not read them.
		if (taskType == TaskType.TRAIN) {
			targetType = TargetType.QUANTITATIVE;
			descriptorSet = DescriptorSet.MORGAN_FP64;
			modelType = ModelType.RANDOM_FOREST;
			searchScope = SearchScope.FULL;
		}
	}
	
	public String getName() {
		// For example, job "run1" gives "run1.json".
		return String.format("%s.json", jobName);
	}
	
	public void setModelFile(File modelFile) {
		this.modelFile = modelFile;
	}
	
	public void setSearchScope(SearchScope searchScope) {
		this.searchScope = searchScope;
	}

	/**
	 * Stores the JSON object
	 * 
	 * @param workdir
	 * @throws IOException
	 */
	public void serialize(File workdir) throws IOException {
		JSONObject settingsObject = null;
		
		if (taskType == ModelExecutorSettings.TaskType.TRAIN) {
			settingsObject = serializeTrain();
		} else if (taskType == ModelExecutorSettings.TaskType.PREDICT) {
			settingsObject = serializePredict();
		}
		
		// try-with-resources closes the writer even when the write fails, and an existing file
		// with the same name is overwritten.
		try (FileWriter file = new FileWriter(new File(workdir, getName()))) {
			file.write(settingsObject.toString(4));
			file.flush();
		}
	}
	
	/**
	 * Creates a serialize JSON object of settings for the training task.
	 * 
	 * @return settings
	 */
	private JSONObject serializeTrain() {
		JSONObject settingsObject = new JSONObject();
		// The task part
		JSONObject taskObject = new JSONObject();
		taskObject.put("name", jobName);
		taskObject.put("type", taskType.name().toLowerCase());
		settingsObject.put("task", taskObject);

		// The train part
		JSONObject trainObject = new JSONObject();
		trainObject.put("target", targetType.name().toLowerCase());
		trainObject.put("descriptorset", descriptorSet.toString());
		trainObject.put("model", modelType.toString());
		trainObject.put("search", searchScope.name().toLowerCase());
		settingsObject.put("train", trainObject);

		// The descriptor params
		JSONObject descriptorObject = new JSONObject();
		if (descriptorSet == DescriptorSet.MORGAN_FP64) {
			descriptorObject.put("bits", ModelExecutorSettings.MORGAN_FP_BITS_DEFAULT);
			descriptorObject.put("radius", ModelExecutorSettings.MORGAN_FP_RADIUS_DEFAULT);
			// The descriptor parameters are stored under the key "MorganFP64", next to the "task"
			// and "train" sections.
			settingsObject.put(descriptorSet.toString(),  descriptorObject);
		} else {
			throw new IllegalArgumentException(String.format("Unsupported descriptor set %s", descriptorSet.toString()));
		}
		
		// The model params
		JSONObject modelObject = new JSONObject();
		if (modelType == ModelType.RANDOM_FOREST) {
			// These model parameters are fixed, so they are written the same way whatever search
			// scope is chosen.
			modelObject.put("n_e", 100);
			modelObject.put("m_s", 3);
			modelObject.put("m_f", 64);
			modelObject.put("m_l", 2);
			settingsObject.put(modelType.toString(),  modelObject);
		} else {
			throw new IllegalArgumentException(String.format("Unsupported model type %s", modelType.toString()));
		}
		
		return settingsObject;
	}
	
	/**
	 * Create the settings for the prediction task
	 * 
	 * @return settings
	 */
	private JSONObject serializePredict() {
		JSONObject settingsObject = new JSONObject();
		// The task part
		JSONObject taskObject = new JSONObject();
		taskObject.put("name", jobName);
		taskObject.put("type", taskType.name().toLowerCase());
		settingsObject.put("task", taskObject);

		JSONObject predictObject = new JSONObject();
		// The absolute path lets the executor find the model file whatever its working directory
		// is; modelFile must be non-null here.
		predictObject.put("modelfile", modelFile.getAbsolutePath());
		settingsObject.put("predict", predictObject);
		
		return settingsObject;
	}
}
