package app.http;

import java.io.InputStream;

/**
 * A server's answer: the HTTP status, the body stream and the kind of body (1 key/value or XML,
 * 2 JSON, 0 any other content type).
 */
public class HttpResponse {

    private final int statusCode;

    private final InputStream body;

    private final int contentType;

    public HttpResponse(int statusCode, InputStream body, int contentType) {
        this.statusCode = statusCode;
        this.body = body;
        this.contentType = contentType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public InputStream getBody() {
        return body;
    }

    public int getContentType() {
        return contentType;
    }
}
