package results;

import channel.ChannelMessage;

/**
 * Stand-in for the vendor SDK's message results (also app.token.SignedResponse and
 * results.ParseResult): a return code and the channel message that was built or parsed.
 */
public class MessageResult extends ApiResult {

    private final ChannelMessage message;

    public MessageResult(int returnCode, ChannelMessage message) {
        super(returnCode);
        this.message = message;
    }

    public ChannelMessage getMessage() {
        return message;
    }
}
