package com.welvitix.chemicalsample;

/** Makes the column object that fits a property definition. */
public class SamplePropertyFactory {

	private SamplePropertyFactory() {
	}

	/**
	 * Makes an empty column of a part for a definition: ID, dflag, xyz columns and columns of
	 * each data type get their own class.
	 * @param header the definition
	 * @param part the part the column will belong to
	 * @return the new column, as long as the part
	 */
	public static SampleProperty createProperty(SamplePropertyHeader header, SamplePart part) {
		SampleProperty p;
		String name = header.getName();
		if (name.equals("ID")) {
			p = new IDSampleProperty(header, part);
		} else if (name.equals("dflag")) {
			p = new DFlagProperty(header, part);
		} else {
			switch (header.getDataType()) {
			case FLOAT:
				p = header.getDims() == 3 && (name.equals("xyz_coordinates") || name.endsWith("xyz"))
						? new XYZProperty(header, part) : new DoubleProperty(header, part);
				break;
			case INTEGER:
			case HEX:
				p = new IntProperty(header, part);
				break;
			case NAME:
				p = new NameProperty(header, part);
				break;
			default:
				p = new StringProperty(header, part);
			}
		}
		if (part != null) {
			p.ensureSize(part.size());
		}
		return p;
	}
}
