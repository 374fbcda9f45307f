package app.gsm;

import com.cyvevex.message.exception.SecureMessagingSDKException;

/**
 * Stand-in for the vendor SDK's codec registry (secure messaging): message format version 1 uses
 * the basic codec, version 2 the codec over the extended table; any other version is refused
 * with -4841.
 */
public final class CodecTable {

    private static final GsmCodec BASIC = new DefaultGsmCodec();
    private static final GsmCodec EXTENDED = new GsmCodec(new ExtendedGsmTable()) { };

    public static GsmCodec forVersion(int version) throws SecureMessagingSDKException {
        switch (version) {
            case 1:
                return BASIC;
            case 2:
                return EXTENDED;
            default:
                throw new SecureMessagingSDKException(-4841);
        }
    }

    public static int defaultVersion() {
        return 1;
    }
}
