package nativeapi;

import channel.ChannelMessage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import crypto.CryptoUtil;
import crypto.KeyDerivation;
import results.ApiResponse;
import results.ApiResult;
import results.ChallengeResult;
import results.MessageResult;
import results.SignedResult;
import results.StringResult;
import results.TokenConfig;

/**
 * Stand-in for the vendor's native token library, reached by the app as nativeapi,
 * app.engine, codec, messaging, nativecrypto and app.nativelib NativeCrypto (its hash, encrypt
 * and decrypt are crypto.CryptoUtil's). All work is done here with the JDK.
 *
 * <p>An account holds two key blobs, UTF-8 lines of name=value:
 * <ul>
 * <li>static vector (keyA): serial, secret (hex, at least 16 bytes), tries (PIN attempts,
 * default 3), step (time step in seconds, default 30), digits (default 8), and one line
 * token.N=FLAGS[,PARAMS] per application token N = 1, 2, ... with FLAGS from E (enabled),
 * T (time based), C (counter based), D (displayed) and PARAMS the number of data fields it
 * signs, and, for a PIN-protected token, pin=MIN,MAX (the PIN's shortest and longest length);</li>
 * <li>dynamic vector (keyB): counter, failures (wrong PINs in a row), and, once a PIN is set,
 * salt and pin (hex PBKDF2 check value of the PIN).</li>
 * </ul>
 * Operations that use the PIN check it against the dynamic vector and answer the updated vector
 * as session data: a wrong PIN gives -4029 (and the attempts left), the last allowed wrong PIN
 * and every later call -4030 (locked), a new PIN equal to the current one -4028. A bad static or
 * dynamic vector gives -4001 / -4002, an unknown or disabled token -4015, missing data -4205.
 *
 * <p>A signature is HMAC-SHA256 under the token key (HMAC of the secret and the token index)
 * over the data, the time step (time-based tokens) or counter (counter-based, which then
 * advances) and, when given, the device identifier and client score, truncated to the token's
 * digits. The host code is the same over the data with another label.
 *
 * <p>A channel message's text form is "CM1" followed by base64url of its fields as
 * name=value lines (type, mode, serial, device, account, title, encrypted, payload, data); an
 * encrypted payload is hex of IV and AES-GCM ciphertext under the key HMAC(secret, "channel").
 */
public final class NativeCrypto {

    private static final SecureRandom RANDOM = new SecureRandom();

    private NativeCrypto() {
    }

    // ---- vectors ----

    static Map<String, String> parse(byte[] vector) {
        if (vector == null) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String line : new String(vector, StandardCharsets.UTF_8).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return map;
    }

    static byte[] format(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static int intOf(Map<String, String> map, String name, int dflt) {
        String v = map.get(name);
        return v == null ? dflt : Integer.parseInt(v);
    }

    /** The parsed pair of vectors of one account. */
    private static final class Token {
        final Map<String, String> a;
        final Map<String, String> b;
        final byte[] secret;

        private Token(Map<String, String> a, Map<String, String> b, byte[] secret) {
            this.a = a;
            this.b = b;
            this.secret = secret;
        }

        /** Parses both vectors, or answers the error code. */
        static Object of(byte[] keyA, byte[] keyB) {
            Map<String, String> a = parse(keyA);
            if (a == null || a.get("serial") == null || a.get("secret") == null
                    || !CryptoUtil.isHexString(a.get("secret")) || a.get("secret").length() < 32) {
                return -4001;
            }
            Map<String, String> b = parse(keyB);
            if (b == null) {
                return -4002;
            }
            try {
                intOf(b, "counter", 0);
                intOf(b, "failures", 0);
                intOf(a, "tries", 3);
                intOf(a, "step", 30);
                intOf(a, "digits", 8);
            } catch (NumberFormatException e) {
                return -4002;
            }
            return new Token(a, b, CryptoUtil.hexToBytes(a.get("secret")));
        }

        byte[] session() {
            return format(b);
        }

        /** 0 when the PIN opens the token (or none is set), else -4029/-4030, counting failures. */
        int checkPin(String pin) {
            int tries = intOf(a, "tries", 3);
            int failures = intOf(b, "failures", 0);
            if (failures >= tries) {
                return -4030;
            }
            String check = b.get("pin");
            if (check == null) {
                return 0;
            }
            if (pin != null && MessageDigest.isEqual(CryptoUtil.hexToBytes(check), pinCheck(pin, CryptoUtil.hexToBytes(b.get("salt"))))) {
                b.put("failures", "0");
                return 0;
            }
            failures++;
            b.put("failures", Integer.toString(failures));
            return failures >= tries ? -4030 : -4029;
        }

        int attemptsLeft() {
            return intOf(a, "tries", 3) - intOf(b, "failures", 0);
        }

        /** The token's flags, or null when there is no such token. */
        String flags(int index) {
            String spec = a.get("token." + index);
            return spec == null ? null : spec.split(",")[0];
        }

        int params(int index) {
            String[] spec = a.get("token." + index).split(",");
            return spec.length > 1 ? Integer.parseInt(spec[1].trim()) : 0;
        }

        int tokenCount() {
            int n = 0;
            while (a.containsKey("token." + (n + 1))) {
                n++;
            }
            return n;
        }

        /** Signs data with the token; advances the counter of a counter-based token. */
        String[] sign(int index, byte[] data, long time, String identifier, Byte score) {
            String flags = flags(index);
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            writeField(msg, data);
            if (flags.indexOf('T') >= 0) {
                writeField(msg, ByteBuffer.allocate(8).putLong(time / intOf(a, "step", 30)).array());
            }
            if (flags.indexOf('C') >= 0) {
                long counter = Long.parseLong(b.containsKey("counter") ? b.get("counter") : "0");
                writeField(msg, ByteBuffer.allocate(8).putLong(counter).array());
                b.put("counter", Long.toString(counter + 1));
            }
            if (identifier != null) {
                writeField(msg, identifier.getBytes(StandardCharsets.UTF_8));
            }
            if (score != null) {
                writeField(msg, new byte[] {score});
            }
            byte[] key = hmac(secret, ("token" + index).getBytes(StandardCharsets.UTF_8));
            int digits = intOf(a, "digits", 8);
            return new String[] {
                truncate(hmac(key, concat("sign", msg.toByteArray())), digits),
                truncate(hmac(key, concat("host", msg.toByteArray())), digits)
            };
        }

        byte[] channelKey() {
            return hmac(secret, "channel".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void writeField(ByteArrayOutputStream out, byte[] field) {
        out.write(field.length >>> 8);
        out.write(field.length);
        out.write(field, 0, field.length);
    }

    private static byte[] concat(String label, byte[] data) {
        byte[] l = label.getBytes(StandardCharsets.UTF_8);
        byte[] out = Arrays.copyOf(l, l.length + data.length);
        System.arraycopy(data, 0, out, l.length, data.length);
        return out;
    }

    static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String truncate(byte[] mac, int digits) {
        int off = mac[mac.length - 1] & 0x0f;
        long bin = ((mac[off] & 0x7fL) << 24) | ((mac[off + 1] & 0xffL) << 16) | ((mac[off + 2] & 0xffL) << 8) | (mac[off + 3] & 0xffL);
        bin = (bin << 16) | ((mac[off + 4] & 0xffL) << 8) | (mac[off + 5] & 0xffL);
        String s = Long.toString(bin % (long) Math.pow(10, digits));
        while (s.length() < digits) {
            s = "0" + s;
        }
        return s;
    }

    private static byte[] pinCheck(String pin, byte[] salt) {
        return KeyDerivation.derive(pin.getBytes(StandardCharsets.UTF_8), salt, 1000, 16);
    }

    // ---- PIN ----

    public static ApiResponse verifyAccount(byte[] keyA, byte[] keyB, String pin, String identifier) {
        Object t = Token.of(keyA, keyB);
        if (t instanceof Integer) {
            return new ApiResponse((Integer) t, null, 0);
        }
        Token token = (Token) t;
        int code = token.checkPin(pin);
        return new ApiResponse(code, token.session(), code == -4029 ? token.attemptsLeft() : 0);
    }

    public static ApiResult changePinRequest(byte[] keyA, byte[] keyB, String currentPin, String newPin, String identifier) {
        Object t = Token.of(keyA, keyB);
        if (t instanceof Integer) {
            return new ApiResult((Integer) t);
        }
        Token token = (Token) t;
        int code = token.checkPin(currentPin);
        if (code != 0) {
            return new ApiResult(code, token.session());
        }
        if (newPin == null || newPin.isEmpty()) {
            return new ApiResult(-4205, token.session());
        }
        if (newPin.equals(currentPin)) {
            return new ApiResult(-4028, token.session());
        }
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        token.b.put("salt", CryptoUtil.toHex(salt));
        token.b.put("pin", CryptoUtil.toHex(pinCheck(newPin, salt)));
        return new ApiResult(0, token.session());
    }

    // ---- signatures ----

    private static SignedResult sign(byte[] keyA, byte[] keyB, String pin, long time, int index, String identifier,
            byte[] data, Byte score) {
        Object t = Token.of(keyA, keyB);
        if (t instanceof Integer) {
            return new SignedResult((Integer) t, null, null, null);
        }
        Token token = (Token) t;
        String flags = token.flags(index);
        if (flags == null || flags.indexOf('E') < 0) {
            return new SignedResult(-4015, null, null, null);
        }
        if (data == null) {
            return new SignedResult(-4205, null, null, null);
        }
        int code = token.checkPin(pin);
        if (code != 0) {
            return new SignedResult(code, token.session(), null, null);
        }
        String[] codes = token.sign(index, data, time, identifier, score);
        return new SignedResult(0, token.session(), codes[0], codes[1]);
    }

    private static byte[] fields(String[] args) {
        if (args == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String arg : args) {
            writeField(out, arg.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static byte[] transactionData(ChannelMessage message) {
        return message == null || message.rawPayload == null ? null : message.rawPayload.getBytes(StandardCharsets.UTF_8);
    }

    public static ChallengeResult signChallenge(byte[] keyA, byte[] keyB, String pin, long time, int position,
            String identifier, String challenge) {
        return sign(keyA, keyB, pin, time, position, identifier,
                challenge == null ? null : challenge.getBytes(StandardCharsets.UTF_8), null);
    }

    public static SignedResult signDataSimple(byte[] keyA, byte[] keyB, String pin, long time, int token, String identifier) {
        return sign(keyA, keyB, pin, time, token, identifier, new byte[0], null);
    }

    public static SignedResult signDataSimpleFull(byte[] keyA, byte[] keyB, String pin, long time, int token, String identifier,
            byte score) {
        return sign(keyA, keyB, pin, time, token, identifier, new byte[0], score);
    }

    public static SignedResult signDataWithArgs(byte[] keyA, byte[] keyB, String[] args, String pin, long time, int token,
            String identifier) {
        return sign(keyA, keyB, pin, time, token, identifier, fields(args), null);
    }

    public static SignedResult signDataWithArgsFull(byte[] keyA, byte[] keyB, String[] args, String pin, long time, int token,
            String identifier, byte score) {
        return sign(keyA, keyB, pin, time, token, identifier, fields(args), score);
    }

    public static SignedResult signTransaction(byte[] keyA, byte[] keyB, ChannelMessage message, String pin, long time,
            int token, String identifier) {
        return sign(keyA, keyB, pin, time, token, identifier, transactionData(message), null);
    }

    public static SignedResult signTransactionEx(byte[] keyA, byte[] keyB, ChannelMessage message, String pin, long time,
            int token, String identifier, byte score) {
        return sign(keyA, keyB, pin, time, token, identifier, transactionData(message), score);
    }

    // ---- token information and time ----

    public static TokenConfig fetchTokenConfig(byte[] keyA, byte[] keyB) {
        Object t = Token.of(keyA, keyB);
        if (t instanceof Integer) {
            return new TokenConfig((Integer) t, null, false, 0, new TokenConfig.Token[0], 0, false, 0, 0, false);
        }
        Token token = (Token) t;
        long now = System.currentTimeMillis() / 1000;
        int counter = intOf(token.b, "counter", 0);
        boolean hasCounter = false;
        TokenConfig.Token[] tokens = new TokenConfig.Token[token.tokenCount()];
        for (int i = 1; i <= tokens.length; i++) {
            String flags = token.flags(i);
            boolean timeBased = flags.indexOf('T') >= 0;
            hasCounter |= flags.indexOf('C') >= 0;
            tokens[i - 1] = new TokenConfig.Token(i, timeBased ? now / intOf(token.a, "step", 30) : counter,
                    flags.indexOf('E') >= 0, timeBased, flags.indexOf('D') >= 0,
                    new byte[] {(byte) intOf(token.a, "digits", 8)}, token.params(i));
        }
        String[] pin = token.a.containsKey("pin") ? token.a.get("pin").split(",") : new String[] {"0", "0"};
        return new TokenConfig(0, token.a.get("serial"), hasCounter, counter, tokens, now, token.a.containsKey("pin"),
                Integer.parseInt(pin[0].trim()), Integer.parseInt(pin[1].trim()), token.attemptsLeft() <= 0);
    }

    /** The offset in seconds to add to the device clock to reach the server's. */
    public static long fetchServerTime(long serverSeconds) {
        return serverSeconds - System.currentTimeMillis() / 1000;
    }

    // ---- channel messages ----

    /** Reads a message from its text form; -4841 when it isn't one. */
    public static MessageResult decode(String text) {
        if (text == null || !text.startsWith("CM1")) {
            return new MessageResult(-4841, null);
        }
        try {
            Map<String, String> map = parse(Base64.getUrlDecoder().decode(text.substring(3)));
            ChannelMessage m = new ChannelMessage();
            m.type = Byte.parseByte(map.get("type"));
            m.mode = Byte.parseByte(map.get("mode"));
            m.serial = map.get("serial");
            m.deviceId = map.get("device");
            m.accountId = map.get("account");
            m.title = map.get("title");
            m.encrypted = Boolean.parseBoolean(map.get("encrypted"));
            m.rawPayload = map.get("payload");
            m.channelData = map.get("data");
            return new MessageResult(0, m);
        } catch (RuntimeException e) {
            return new MessageResult(-4841, null);
        }
    }

    public static MessageResult parseSignedResponse(String text) {
        return decode(text);
    }

    public static MessageResult parseMessage(String text) {
        return decode(text);
    }

    /** Builds the message that asks the server for a channel challenge for this account. */
    public static MessageResult requestChannel(byte[] keyA, byte[] keyB, String reference, byte type, String identifier) {
        Object t = Token.of(keyA, keyB);
        if (t instanceof Integer) {
            return new MessageResult((Integer) t, null);
        }
        Token token = (Token) t;
        byte[] nonce = new byte[8];
        RANDOM.nextBytes(nonce);
        String body = token.a.get("serial") + ":" + CryptoUtil.toHex(nonce) + ":" + (reference == null ? "" : reference);
        ChannelMessage m = new ChannelMessage();
        m.type = type;
        m.serial = token.a.get("serial");
        m.deviceId = identifier;
        m.channelData = CryptoUtil.toHex(body.getBytes(StandardCharsets.UTF_8)) + ":"
                + CryptoUtil.toHex(hmac(token.channelKey(), body.getBytes(StandardCharsets.UTF_8)));
        return new MessageResult(0, m);
    }

    /** Opens an encrypted message's payload; answers the plain payload as hex (-4843 if it doesn't open). */
    public static StringResult encryptChannelMessage(byte[] keyA, byte[] keyB, ChannelMessage message, String identifier) {
        Object t = Token.of(keyA, keyB);
        if (t instanceof Integer) {
            return new StringResult((Integer) t, null);
        }
        if (message == null || message.rawPayload == null || !CryptoUtil.isHexString(message.rawPayload)
                || message.rawPayload.length() < 24) {
            return new StringResult(-4205, null);
        }
        try {
            byte[] sealed = CryptoUtil.hexToBytes(message.rawPayload);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(((Token) t).channelKey(), "AES"),
                    new GCMParameterSpec(128, sealed, 0, 12));
            return new StringResult(0, CryptoUtil.toHex(c.doFinal(sealed, 12, sealed.length - 12)));
        } catch (GeneralSecurityException e) {
            return new StringResult(-4843, null);
        }
    }

    public static StringResult decryptMessage(byte[] keyA, byte[] keyB, ChannelMessage message, String identifier) {
        return encryptChannelMessage(keyA, keyB, message, identifier);
    }

    /** Processes an activation payload (hex of UTF-8 text) and answers its text; -4205 when malformed. */
    public static StringResult execute(String payload) {
        if (payload == null || payload.isEmpty() || payload.length() % 2 != 0 || !CryptoUtil.isHexString(payload)) {
            return new StringResult(-4205, null);
        }
        return new StringResult(0, new String(CryptoUtil.hexToBytes(payload), StandardCharsets.UTF_8));
    }
}
