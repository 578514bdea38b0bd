package com.welvitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The rules of the string bundle that hold whatever it contains: a key without
 * a value stands for itself and is still formatted as a message.
 */
public class ResourceManagerTest {

	@Test
	public void missingKeyIsReturned() {
		assertEquals("NO_SUCH_KEY_P03", ResourceManager.getResource("NO_SUCH_KEY_P03"));
		assertEquals("Right justify", ResourceManager.getString("Right justify"));
		assertNull(ResourceManager.getMnemonicChar("NO_SUCH_KEY_P03"));
		assertEquals(0, ResourceManager.getResourceList("NO_SUCH_KEY_P03", false).length);
	}

	@Test
	public void messagesAreFormatted() {
		assertEquals("File a.csf not found", ResourceManager.getMessage("File {0} not found", "a.csf"));
		assertEquals("1 of 2", ResourceManager.getMessage("{0} of {1}", new String[] { "1", "2" }));
	}
}
