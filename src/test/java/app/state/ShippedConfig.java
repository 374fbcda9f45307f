package app.state;

import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import crypto.CryptoUtil;

import strings.StringTable;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The configuration the app ships. Loading it at start stops at hidden names (the index's folder
 * and charset), so tests parse it here and make it the current one.
 */
public final class ShippedConfig {

    private ShippedConfig() {
    }

    /** The configuration in the shipped index: the resource after the index's delimited fields, past its signature. */
    static byte[] bytes() throws Exception {
        String index = new String(Files.readAllBytes(Paths.get("src/main/assets/s5419/ens5420")), StandardCharsets.UTF_8);
        String[] fields = index.split(StringTable.decode(0x9B7));
        byte[] resource = CryptoUtil.hexToBytes(fields[3]);
        return Arrays.copyOfRange(resource, 256, resource.length);
    }

    /** Parses the shipped configuration and makes it the app's current one. */
    public static AppContext install() throws Exception {
        return makeCurrent(ConfigParser.parse(new ByteArrayInputStream(bytes())));
    }

    /** Parses the shipped configuration followed by a test's own lines and makes it current. */
    public static AppContext install(String extra) throws Exception {
        String text = new String(bytes(), StandardCharsets.UTF_8) + "\n" + extra;
        return makeCurrent(ConfigParser.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }

    /** Makes the configuration the app's current one. */
    public static AppContext makeCurrent(AppContext context) throws Exception {
        Field current = SecureResourceManager.class.getDeclaredField("standardConfig");
        current.setAccessible(true);
        current.set(SecureResourceManager.getInstance(), context);
        return context;
    }
}
