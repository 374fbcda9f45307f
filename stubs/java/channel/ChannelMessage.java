package channel;

/**
 * Stand-in for the vendor SDK's secure channel message (the app also names it
 * message.ChannelMessage and app.channel.ChannelMessage): the fields of a message from or to the
 * server. An encrypted message carries its payload sealed under the account's key (hex); a plain
 * one carries it as it is. nativeapi.NativeCrypto writes and reads the text form.
 */
public class ChannelMessage {

    /** Message type: 0 request, 1 channel request built on the device, 2 challenge, 3 response. */
    public byte type;
    /** Token mode the message is meant for (selects mode-specific error texts). */
    public byte mode;
    public String serial;
    public String deviceId;
    public String accountId;
    public String title;
    public boolean encrypted;
    public String rawPayload;
    /** Data to send back to the server for this message. */
    public String channelData;
}
