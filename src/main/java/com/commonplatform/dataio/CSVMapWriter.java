package com.commonplatform.dataio;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import com.welvitix.CACheException;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;

/**
 * Exports a map as tab delimited text: a header line with the axes and the graphable dependents
 * (name and unit), then one line per frame with the axis values and the dependent values.
 */
public class CSVMapWriter {

	/**
	 * Writes the table.
	 *
	 * @throws CACheException when the file cannot be written
	 */
	public void write(IMap map, String path) {
		Vector<MapIndependentVariable> axes = map.getMapIndependentVariables();
		Vector<MapDependent> dependents = map.getMapDependents();
		try (Writer out = new BufferedWriter(new FileWriter(path))) {
			StringBuilder header = new StringBuilder("Frame");
			for (MapIndependentVariable axis : axes) {
				header.append('\t').append(axis.getVariableDisplayName()).append(" (").append(axis.getVariableDisplayUnit()).append(')');
			}
			for (MapDependent dependent : dependents) {
				if (dependent.getDependentCount() == 1 && dependent.getVecLen() == 1) {
					header.append('\t').append(dependent.getDependentVariableName()).append(" (").append(dependent.getUnit(false)).append(')');
				}
			}
			out.write(header.append('\n').toString());
			for (int f = 0; f < map.getNumberOfFrames(); f++) {
				MapFrame frame;
				try {
					frame = map.getFrame(f);
				} catch (Exception e) {
					throw new CACheException("Cannot read frame " + f + ": " + e.getMessage(), e);
				}
				StringBuilder line = new StringBuilder().append(f + 1);
				// axis ticks of this frame, the first axis running fastest
				int rest = f;
				for (MapIndependentVariable axis : axes) {
					int ticks = Math.max(1, axis.getTickCount());
					line.append('\t').append(axis.getValueOfTick(rest % ticks));
					rest /= ticks;
				}
				for (int d = 0; d < dependents.size(); d++) {
					MapDependent dependent = dependents.get(d);
					if (dependent.getDependentCount() == 1 && dependent.getVecLen() == 1) {
						line.append('\t').append(frame.valueAt(map.getOffsetToElement(d)));
					}
				}
				out.write(line.append('\n').toString());
			}
		} catch (IOException ioe) {
			throw new CACheException("Cannot write " + path + ": " + ioe.getMessage(), ioe);
		}
	}
}
