package com.welvitix.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welvitix.chemicalsample.ChemicalSample;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The shared container: registry by sample path, swap and close events, listeners that leave
 * while they are told.
 */
public class ChemSampSharedContainerTest {

	private static ChemicalSample sample(String name) {
		ChemicalSample sample = new ChemicalSample();
		sample.setPath(new File(System.getProperty("java.io.tmpdir"), name).getAbsolutePath());
		return sample;
	}

	@Test
	public void registersByPathUntilClosed() {
		ChemicalSample sample = sample("registry-test.csf");
		ChemSampSharedContainer container = new ChemSampSharedContainer(sample);
		assertSame(container, ChemSampSharedContainer.getChemSampSharedContainer(sample.getPath()));
		assertSame(sample, ChemSampSharedContainer.getChemicalSample(sample.getPath()));

		final List<ChemSampModifiedEvent> events = new ArrayList<ChemSampModifiedEvent>();
		container.addChemSampSharedContainerListener(events::add);
		container.closed();

		assertEquals(1, events.size());
		assertTrue(events.get(0) instanceof ChemicalSampleClosedEvent);
		assertNull(ChemSampSharedContainer.getChemSampSharedContainer(sample.getPath()));
		assertNull(ChemSampSharedContainer.getChemicalSample((ChemSampSharedContainer) null));
	}

	@Test
	public void swapTellsListenersAndFollowsTheNewPath() {
		ChemicalSample first = sample("swap-first.csf");
		ChemicalSample second = sample("swap-second.csf");
		final ChemSampSharedContainer container = new ChemSampSharedContainer(first);
		final List<ChemSampModifiedEvent> events = new ArrayList<ChemSampModifiedEvent>();
		// a listener that removes itself while it is told must not disturb the others
		container.addChemSampSharedContainerListener(new ChemSampSharedContainerListener() {
			public void sampleChanged(ChemSampModifiedEvent e) {
				container.removeChemSampSharedContainerListener(this);
			}
		});
		container.addChemSampSharedContainerListener(events::add);

		container.setChemicalSample(second);

		assertEquals(1, events.size());
		assertTrue(events.get(0) instanceof ChemicalSampleSwapEvent);
		assertSame(second, events.get(0).getChemicalSample());
		assertEquals(1, container.getChemSampSharedContainerListeners().length);
		assertNull(ChemSampSharedContainer.getChemSampSharedContainer(first.getPath()));
		assertSame(container, ChemSampSharedContainer.getChemSampSharedContainer(second.getPath()));
		container.closed();
	}

	@Test
	public void findsTheSampleByThePathItHasNow() {
		ChemicalSample sample = sample("imported.pdb");
		String imported = sample.getPath();
		ChemSampSharedContainer container = new ChemSampSharedContainer(sample);
		sample.setPath(imported.replace(".pdb", ".csf"));
		assertNull(ChemSampSharedContainer.getChemSampSharedContainer(imported));
		assertSame(container, ChemSampSharedContainer.getChemSampSharedContainer(sample.getPath()));
		container.closed();
	}
}
