package notify;

import java.util.Map;

/**
 * One push message as NotificationIntentService received it: the id, title, body and channel it was sent with, the
 * receiving package, its priority, and the rest of its data as extras. The body is the message payload that the app
 * parses.
 */
public class NotificationMessage {

    private final int id;
    private final String title;
    private final String body;
    private final String channelId;
    private final String packageName;
    private final boolean priority;
    private final Map<String, String> extras;

    public NotificationMessage(int id, String title, String body, String channelId, String packageName,
                               boolean priority, Map<String, String> extras) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.channelId = channelId;
        this.packageName = packageName;
        this.priority = priority;
        this.extras = extras;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isPriority() {
        return priority;
    }

    /**
     * Returns the payload that the receiving app parses: the message body.
     *
     * @return the payload
     */
    public String getData() {
        return body;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
