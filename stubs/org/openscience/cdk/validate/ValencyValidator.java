/*
 * Stand-in for org.openscience.cdk.validate.ValencyValidator of CDK 1.x (not in CDK 2, which the
 * build uses: cdk-bundle 2.9). Checks every atom's valence with CDK 2's atom type matcher.
 */
package org.openscience.cdk.validate;

import org.openscience.cdk.atomtype.CDKAtomTypeMatcher;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomType;

/**
 * Reports, as errors, the atoms for which no CDK atom type fits their element, charge, bonds and
 * hydrogens (an impossible valence).
 */
public class ValencyValidator extends AbstractValidator {

	@Override
	public ValidationReport validateMolecule(IAtomContainer subject) {
		return validateAtomContainer(subject);
	}

	@Override
	public ValidationReport validateAtomContainer(IAtomContainer subject) {
		ValidationReport report = new ValidationReport();
		CDKAtomTypeMatcher matcher = CDKAtomTypeMatcher.getInstance(subject.getBuilder());
		for (IAtom atom : subject.atoms()) {
			ValidationTest test = new ValidationTest(atom, "The atom has an impossible valence.");
			try {
				IAtomType type = matcher.findMatchingAtomType(subject, atom);
				if (type == null || "X".equals(type.getAtomTypeName())) {
					test.setDetails(atom.getSymbol() + " with " + subject.getConnectedBondsCount(atom) + " bonds, "
							+ atom.getImplicitHydrogenCount() + " hydrogens and charge " + atom.getFormalCharge());
					report.addError(test);
				} else {
					report.addOK(test);
				}
			} catch (CDKException e) {
				test.setDetails(e.getMessage());
				report.addCDKError(test);
			}
		}
		return report;
	}
}
