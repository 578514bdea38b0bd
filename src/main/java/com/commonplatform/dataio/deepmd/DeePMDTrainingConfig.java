package com.commonplatform.dataio.deepmd;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.welvitix.WELVITIXPreferences;

/**
 * A DeePMD-kit training configuration (input.json) that the user edits as text: the element type
 * map (model.type_map) and the training and validation data systems
 * (training.training_data.systems, training.validation_data.systems) are set by the program.
 */
public class DeePMDTrainingConfig {

	private static final Logger logger = LogManager.getLogger(DeePMDTrainingConfig.class);

	/** Name of the configuration file. */
	public static final String FILE_NAME = "input.json";

	/** The folder holding the configuration used last. */
	public static final File RECENT_FOLDER = new File(WELVITIXPreferences.getCACheUserPath(), "DeePMD");

	private final JSONObject m_json;

	private DeePMDTrainingConfig(JSONObject json) {
		m_json = json;
	}

	/**
	 * Parses configuration text.
	 *
	 * @throws IOException when the text is not a JSON object
	 */
	public static DeePMDTrainingConfig create(String text) throws IOException {
		try {
			return new DeePMDTrainingConfig(new JSONObject(text));
		} catch (JSONException je) {
			throw new IOException("Invalid training configuration: " + je.getMessage(), je);
		}
	}

	/**
	 * Reads a configuration file.
	 *
	 * @throws IOException when it cannot be read or parsed
	 */
	public static DeePMDTrainingConfig load(File file) throws IOException {
		return create(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * The text of the first configuration found in folders (FILE_NAME in each, in order).
	 *
	 * @throws IOException when none of the folders holds one
	 */
	public static String loadText(File[] folders) throws IOException {
		for (File folder : folders) {
			File file = folder == null ? null : new File(folder, FILE_NAME);
			if (file != null && file.isFile()) {
				return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			}
		}
		throw new IOException("No " + FILE_NAME + " found");
	}

	/**
	 * Writes the configuration as FILE_NAME into a folder (created when missing).
	 *
	 * @throws IOException when it cannot be written
	 */
	public void save(File folder) throws IOException {
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("Cannot create " + folder);
		}
		Files.write(new File(folder, FILE_NAME).toPath(), toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject object(JSONObject parent, String key) {
		JSONObject child = parent.optJSONObject(key);
		if (child == null) {
			child = new JSONObject();
			parent.put(key, child);
		}
		return child;
	}

	/** Sets the training data system. */
	public void setTrainingData(String path) {
		object(object(m_json, "training"), "training_data").put("systems", new JSONArray().put(path));
	}

	/** Sets the validation data system. */
	public void setValidationData(String path) {
		object(object(m_json, "training"), "validation_data").put("systems", new JSONArray().put(path));
	}

	/**
	 * Sets the element type map.
	 *
	 * @return true when it changed
	 */
	public boolean setTypeMap(List<String> types) {
		if (getTypeMap().equals(types)) {
			return false;
		}
		object(m_json, "model").put("type_map", new JSONArray(types));
		return true;
	}

	/** The element type map. */
	public List<String> getTypeMap() {
		List<String> types = new ArrayList<String>();
		JSONObject model = m_json.optJSONObject("model");
		JSONArray map = model == null ? null : model.optJSONArray("type_map");
		if (map != null) {
			for (int i = 0; i < map.length(); i++) {
				types.add(map.getString(i));
			}
		}
		return types;
	}

	/** The element type map as space-separated symbols ("O H"). */
	public String getTypeMapString() {
		return String.join(" ", getTypeMap());
	}

	/** The configuration text, indented. */
	@Override
	public String toString() {
		return m_json.toString(4);
	}
}
