package com.commonplatform.dataio;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.ImportLog;

/**
 * Base of importers that read an SD stream record by record, in order, and hand each converted
 * record to a receiver.
 */
public abstract class SDFSerialImporter {

	private static final Logger logger = LogManager.getLogger(SDFSerialImporter.class);

	/** Receives the converted records. */
	public interface MOLReceiver {
		/**
		 * @param molTask the converted record
		 * @return true to stop the import
		 */
		boolean molImported(ImportMOLTask molTask);
	}

	private final ImportMOLTask.Output m_output;
	private final ImportLog m_importLog;

	/**
	 * @param output what each record is converted to
	 * @param importLog collects the records that could not be converted, may be null
	 */
	protected SDFSerialImporter(ImportMOLTask.Output output, ImportLog importLog) {
		m_output = output;
		m_importLog = importLog;
	}

	/**
	 * Reads every record of an SD stream and hands it to the receiver, until the stream ends or
	 * the receiver asks to stop. Records that cannot be read are logged and skipped.
	 *
	 * @throws IOException on a read error
	 */
	protected void importSDF(BufferedReader reader, ImportMOLTask.NameSampleBy nameBy, String nameByString,
			MOLReceiver receiver) throws IOException {
		StringBuilder record = new StringBuilder();
		int number = 0;
		String line;
		boolean more = true;
		while (more) {
			line = reader.readLine();
			if (line != null) {
				record.append(line).append('\n');
			}
			if ((line == null && record.toString().trim().length() > 0) || (line != null && line.trim().equals("$$$$"))) {
				ImportMOLTask task = new ImportMOLTask(record.toString(), number++, m_output, nameBy, nameByString);
				record.setLength(0);
				task.run();
				if (task.getErrorMessage() != null && m_importLog != null) {
					m_importLog.addMessage(task.getSampleName() + ": " + task.getErrorMessage());
				}
				if (task.getLocation() == MDLReader.Location.RECORD && receiver.molImported(task)) {
					logger.info("SD import stopped after {} records", number);
					break;
				}
			}
			more = line != null;
		}
	}
}
