package com.welvitix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

import com.commonplatform.dataio.AminoAcidRepository;
import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.ResiduesDB;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * A modified amino acid of a sample (a hetero group with a backbone) is offered for the
 * user's amino-acid repository, and is stored there as its own sample the way the repository
 * dialog's New button stores it.
 */
public class AminoAcidRepositoryTest {

	private static final String REPOSITORY = new File("install/Repository.zip").getAbsolutePath();

	@Test
	public void modifiedAminoAcidIsOfferedAndStored() throws Exception {
		ChemicalSample ala = MoleculeIO.readFragment(REPOSITORY, "Repository/" + ResiduesDB.getResidueBy3Code("ALA").getRepositoryFileName());
		ChemicalSample cs = new ChemicalSample();
		cs.paste(null, ala);
		PartRef modified = cs.pasteAndReturnFirstGroupPartRef(ala);
		Groups groups = cs.getGroups();
		groups.getOrMakeProperty("PDBName").put(modified, "ABA");
		groups.setGroupType(modified, GroupType.HET);

		ArrayList<PartRef> offered = NewAminoAcidsDialog.getPeptizableAminoAcids(cs, Collections.singleton("ALA"));
		assertEquals(Collections.singletonList(modified), offered);

		// the New button's store: the chosen group's atoms copied into a sample of their own
		cs.clearAllSelectionFlag(SelFlag.TSELECT1);
		groups.selectObjectsInGroup(modified, SelFlag.TSELECT1, null);
		ChemicalSample clip = cs.copy(null, SelFlag.TSELECT1);
		clip.selectAll();
		File file = new File(Files.createTempDirectory("Repository").toFile(), "ABA.csf");
		MoleculeIO.write(clip, file.getPath());

		ChemicalSample stored = MoleculeIO.createChemicalSample(file.getPath());
		assertEquals(ala.getAtomsTable().size(), stored.getAtomsTable().size());
		assertEquals(1, stored.getGroups().size());
		assertEquals("ABA", stored.getGroups().getProperty("PDBName").getAsString(0));

		// a residue the repository already holds is not offered again
		ArrayList<PartRef> none = NewAminoAcidsDialog.getPeptizableAminoAcids(cs, new java.util.HashSet<>(java.util.Arrays.asList("ALA", "ABA")));
		assertEquals(0, none.size());
		assertNull(ResiduesDB.getResidueBy3Code("ABA"));

		// an amino-acid group whose name has no one-letter code is offered too
		groups.setGroupType(modified, GroupType.AA);
		assertEquals(Collections.singletonList(modified), NewAminoAcidsDialog.getPeptizableAminoAcids(cs, Collections.singleton("ALA")));
	}

	@Test
	public void deleteKeepsTheUserListAndFilesParallel() {
		AminoAcidRepository repository = AminoAcidRepository.getInstance();
		int before = repository.getUserListModel().size();
		repository.getUserListModel().addElement("ABA\t1");
		AminoAcidRepository.getUserRepositoryFiles().add(new File("ABA.csf"));
		repository.getUserListModel().addElement("SEP\t2");
		AminoAcidRepository.getUserRepositoryFiles().add(new File("SEP.csf"));
		// the dialog's Delete: the list entry, then the file entry
		repository.getUserListModel().remove(before);
		AminoAcidRepository.remove(before);
		assertEquals(before + 1, repository.getUserListModel().size());
		assertEquals(new File("SEP.csf"), AminoAcidRepository.getUserRepositoryFiles().get(before));
		repository.getUserListModel().remove(before);
		AminoAcidRepository.remove(before);
	}
}
