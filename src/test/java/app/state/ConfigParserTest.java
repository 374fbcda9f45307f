/*
 * Uses ConfigParser on configuration text. The shipped configuration, read through ShippedConfig,
 * must fill the registry, parameters, curve params and settings that the flows later read. A line
 * that fits no setting must be refused with a ControllerException that names the line's number.
 */
package app.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import crypto.CryptoUtil;

import org.junit.Test;

import strings.StringTable;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class ConfigParserTest {

    @Test
    public void shippedConfigurationFillsTheSectionsTheFlowsRead() throws Exception {
        // ShippedConfig.bytes takes the configuration out of the shipped asset index, so this
        // parses exactly what the app ships.
        AppContext context = ConfigParser.parse(new ByteArrayInputStream(ShippedConfig.bytes()));

        // The server URL points at the local loopback address with an explicit port.
        assertTrue(context.getRegistry().getServerUrl().startsWith("http://127.0.0.1:"));
        assertEquals("POST", context.getRegistry().getOptions().getLabel());
        assertEquals("code", context.getRegistry().getResponseAliases().getFirstAlias());
        assertEquals(1, context.getRegistry().getAllowedUrls().size());
        // Formats are looked up by a key taken from the string table, and the text is compared as
        // stored.
        assertEquals("The server could not be reached.", context.getRegistry().getFormat(StringTable.get(4649)).getText());
        assertTrue(context.getParameters().getDefaults().isEnabled());
        assertTrue(context.getParameters().getDefaults().getOptions().getHost().endsWith("/config"));
        assertTrue(context.getCurveParams().getSession().getSpec().getHost().endsWith("/message"));
        assertTrue(context.getSettings().isBackupEnabled());
    }

    @Test
    public void aLineThatFitsNoSettingIsRefusedWithItsNumber() throws Exception {
        // In each case the bad line is the second one, after a comment or a blank line. The three
        // bad lines are an unknown field, a key with no value, and a value the setting rejects.
        for (String text : new String[] { "# fine\nregistry.noSuchField = 1", "\nregistry.localMode", "\nsettings.secretCaching = 2" }) {
            try {
                ConfigParser.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
                fail(text);
            } catch (ControllerException expected) {
                // The message must contain " 2 " with spaces on both sides. That shows comment and
                // blank lines are counted, and that the number does not merely appear inside
                // another value.
                assertTrue(expected.getMessage(), expected.getMessage().contains(" 2 "));
            }
        }
    }
}
