package activation;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import enrollment.ActivationInfo;

import settings.Options;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor activation SDK's server activation, which is not part of this source.
 * The activation certificate is the activation server's address and a hex key, separated by a
 * space. The registration request goes to that address with the user's name and a proof (HMAC-
 * SHA256 of the user's name and secret under the certificate's key) in its query; the server's
 * reply becomes the activation payload the native library processes: its fields as name=value
 * lines, hex-encoded.
 */
public final class ServerActivation {

    private ServerActivation() {
    }

    public static ActivationInfo parseResponse(String certificate) throws ControllerException {
        String[] parts = certificate == null ? new String[0] : certificate.trim().split("\\s+");
        if (parts.length != 2 || !parts[0].startsWith("http") || !parts[1].matches("([0-9A-Fa-f]{2})+")) {
            throw new ControllerException("activation certificate", "The activation certificate is not valid.");
        }
        byte[] key = new byte[parts[1].length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(parts[1].substring(2 * i, 2 * i + 2), 16);
        }
        return new ActivationInfo(parts[0], key);
    }

    public static Options buildRegistrationRequest(String username, String secret, ActivationInfo info) throws ControllerException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(info.getKey(), "HmacSHA256"));
            byte[] proof = mac.doFinal((username + ":" + secret).getBytes(StandardCharsets.UTF_8));
            Options options = new Options();
            options.setLabel("POST");
            options.setHost(info.getServerUrl() + (info.getServerUrl().contains("?") ? "&" : "?")
                    + "user=" + URLEncoder.encode(username, "UTF-8") + "&proof=" + hex(proof));
            return options;
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new ControllerException("activation request", e.getMessage(), e);
        }
    }

    public static String decryptResponse(Map<String, Object> response, String username, ActivationInfo info) {
        StringBuilder text = new StringBuilder("user=").append(username);
        for (Map.Entry<String, Object> field : new TreeMap<String, Object>(response).entrySet()) {
            text.append('\n').append(field.getKey()).append('=').append(field.getValue());
        }
        return hex(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b & 0xff));
        }
        return out.toString();
    }
}
