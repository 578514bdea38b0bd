package com.welvitix.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.commonplatform.plugin.AbstractEngine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The licence check at start: without licence data, and with a licence the licence server
 * refuses, the program ends in demo mode; in demo mode no engine interface is granted.
 */
public class LicenseCheckTest {

    private File m_file;

    /** An engine of a plug-in whose interface feature is MD_IF. */
    private static class MDEngine extends AbstractEngine {
        MDEngine() {
            super("MD-ME", new File("."));
        }

        @Override
        protected List<String> getCommandTemplate() {
            return Collections.singletonList("md-me");
        }
    }

    @After
    public void tearDown() {
        WELVITIXLicense.setDemoMode(true, null);
        if (m_file != null) {
            m_file.delete();
        }
    }

    /** What Workspace.main does with the licence source "Run demo". */
    @Test
    public void noLicenseDataEndsInDemoMode() {
        LicenseData data = new LicenseData(License.Type.NO_LICENSE);
        WELVITIXLicense.setDemoMode(true, null);
        WELVITIXLicense.setLicenseData(data);
        assertTrue(WELVITIXLicense.isDemoMode());
        assertNull(WELVITIXLicense.getDemoModeMessage());
        assertEquals(License.Type.NO_LICENSE, WELVITIXLicense.getLicenseData().getType());
        assertFalse(WELVITIXLicense.isFeatureLicensed(License.Feature.WORKSPACE));
        assertFalse(WELVITIXLicense.getInstance().isFeatureLicensed(License.Feature.SPREADSHEET));
        assertFalse(SpreadsheetLicense.getInstance().isFeatureLicensed(License.Feature.ADMET));
        // switching demo mode off makes no licence
        WELVITIXLicense.setDemoMode(false, null);
        assertTrue(WELVITIXLicense.isDemoMode());
    }

    /** What Workspace.validateLicense does with a licence file. */
    @Test
    public void refusedLicenseFileEndsInDemoModeWithReason() throws Exception {
        m_file = Files.createTempFile("welvitix", ".l4j").toFile();
        Files.write(m_file.toPath(), "LICENSE4J SIGNED LICENSE TEXT".getBytes(StandardCharsets.UTF_8));
        LicenseData data = new LicenseData(License.Type.LICENSE4J_FILE, m_file);
        License license = null;
        try {
            license = WELVITIXLicense.getInitialInstance(data, License.Feature.WORKSPACE);
            fail("the stand-in licence server accepted a licence");
        } catch (RuntimeException e) {
            WELVITIXLicense.setDemoMode(true, e.getMessage());
        }
        assertNull(license);
        assertTrue(WELVITIXLicense.isDemoMode());
        String reason = WELVITIXLicense.getDemoModeMessage();
        assertNotNull(reason);
        assertTrue(reason, reason.contains(m_file.getAbsolutePath()) && reason.contains("not a valid license"));
        assertEquals(License.Type.LICENSE4J_FILE, WELVITIXLicense.getLicenseData().getType());
        assertFalse(WELVITIXLicense.isFeatureLicensed(License.Feature.PYTHON));
    }

    @Test
    public void onlineKeyAndServerAreRefusedToo() throws Exception {
        for (LicenseData data : new LicenseData[] {
                new LicenseData(License.Type.LICENSE4J_ONLINE_KEY, "ABCDE-12345-FGHIJ-67890-KLMNO"),
                new LicenseData(License.Type.LICENSE4J_SERVER, java.net.InetAddress.getLoopbackAddress(), 0) }) {
            try {
                WELVITIXLicense.getInitialInstance(data, License.Feature.WORKSPACE);
                fail("accepted " + data);
            } catch (RuntimeException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("refused") || e.getMessage().contains("no free license"));
            }
            assertTrue(WELVITIXLicense.isDemoMode());
        }
        assertTrue(License4J.isValidOnlineKey(" ABCDE-12345-FGHIJ-67890-KLMNO "));
        assertFalse(License4J.isValidOnlineKey("ABCDE-12345-FGHIJ-67890"));
    }

    @Test
    public void engineInterfaceIsRefusedInDemoMode() {
        WELVITIXLicense.setDemoMode(true, null);
        MDEngine engine = new MDEngine();
        assertFalse(engine.isLicensed(false));
        assertFalse(engine.isLicensed(true));
        try {
            PluginLicense.getInstance(License.Feature.MD_IF, true);
            fail("an interface feature was granted in demo mode");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Demo mode"));
        }
    }
}
