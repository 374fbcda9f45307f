package server;

import crypto.CryptoUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the authentication server, which can't be had: an HTTP server on 127.0.0.1 (port
 * 8765, where the app's configuration points, or given) answering the requests the app's tasks
 * send. The last part of the path names the operation: activate (a user and a proof get a serial),
 * register (or, carrying a session or result, the login after it: accepted for a registration the
 * server issued), config, message (a channel message to the account it names, carrying the
 * device's pending transaction), transactions, submit, and status: a remote section's login
 * (carrying number and identifier: accepted for a serial activated for that user, with a code) or
 * else a deep-link transaction's status report (kept; the previous one answered). Parameters come
 * from the query and a form-encoded body; the reply is form-encoded {@code name=value} pairs joined
 * by {@code &}, computed from the request and the server's state (serials, devices, pending
 * transactions): {@code code} (0 accepted, 1 refused, 2 unknown transaction), {@code message},
 * {@code time} (epoch seconds) and the operation's own fields. An unknown operation answers 404.
 */
public final class AuthServer {

    private final HttpServer http;

    /** The user each issued serial was activated for. */
    private final Map<String, String> serials = new HashMap<String, String>();

    /** Registration id by device id. */
    private final Map<String, String> devices = new HashMap<String, String>();

    /** Pending transactions (id, text) by device id. */
    private final Map<String, List<String[]>> pending = new HashMap<String, List<String[]>>();

    private final Map<String, String> statuses = new HashMap<String, String>();

    private AuthServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the port the app's configuration names. */
    public static AuthServer start() throws IOException {
        return new AuthServer(8765);
    }

    /** Starts a server on the port (0: any free one). */
    public static AuthServer start(int port) throws IOException {
        return new AuthServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = decode(exchange.getRequestURI().getRawQuery());
        params.putAll(decode(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        String operation = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> reply;
        synchronized (this) {
            reply = answer(operation, params);
        }
        byte[] body = reply == null ? new byte[0] : encode(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** @return the reply's pairs, or null for an unknown operation */
    private Map<String, String> answer(String operation, Map<String, String> params) {
        String device = params.containsKey("device") ? params.get("device") : "";
        Map<String, String> reply = new LinkedHashMap<String, String>();
        reply.put("code", "0");
        switch (operation) {
            case "activate":
                // The activation request carries the user's name and its proof (ServerActivation).
                if (CryptoUtil.isNullOrEmpty(params.get("user")) || CryptoUtil.isNullOrEmpty(params.get("proof"))) {
                    reply.put("code", "1");
                    reply.put("message", "No user or proof");
                    break;
                }
                reply.put("serial", digest(params.get("user") + ":" + params.get("proof")).substring(0, 10).toUpperCase());
                serials.put(reply.get("serial"), params.get("user"));
                reply.put("message", "Activated " + params.get("user"));
                break;
            case "register":
                if (params.containsKey("session") || params.containsKey("result")) {
                    // The login after a registration (LoginFlow.setResult): its result is the app's
                    // reading of the registration's payload.
                    decide(reply, devices.containsValue(params.get("result")) ? null : "Unknown registration", "Logged in");
                    break;
                }
                devices.put(device, digest("registration:" + device + ":" + params.get("user")).substring(0, 16));
                // Issued as a payload the app's native library reads (hex of the registration's text).
                reply.put("registration", CryptoUtil.toHex(devices.get(device).getBytes(StandardCharsets.UTF_8)));
                reply.put("message", "Registered " + device);
                break;
            case "config":
                reply.put("version", digest(encode(params)).substring(0, 8));
                reply.put("message", "Configuration for " + device);
                break;
            case "message":
                // A channel message (NativeCrypto's text form) to the account the request names,
                // its payload the device's pending transaction as successful response details.
                String account = params.get("account");
                List<String[]> waiting = pendingFor(device);
                String refusal = CryptoUtil.isNullOrEmpty(account) ? "No account" : waiting.isEmpty() ? "No pending transaction" : null;
                decide(reply, refusal, refusal != null ? null : channelMessage(account, waiting.get(0)));
                break;
            case "transactions":
                List<String[]> list = pendingFor(device);
                reply.put("count", Integer.toString(list.size()));
                for (int i = 0; i < list.size(); i++) {
                    reply.put("id" + i, list.get(i)[0]);
                    reply.put("text" + i, list.get(i)[1]);
                }
                reply.put("message", list.size() + " pending");
                break;
            case "submit":
                String[] found = null;
                for (String[] transaction : pendingFor(device)) {
                    if (transaction[0].equals(params.get("id"))) {
                        found = transaction;
                    }
                }
                if (found == null) {
                    reply.put("code", "2");
                    reply.put("message", "Unknown transaction " + params.get("id"));
                } else {
                    pendingFor(device).remove(found);
                    reply.put("message", "Submitted " + found[1]);
                }
                break;
            case "status":
                if (params.containsKey("number") && params.containsKey("identifier")) {
                    // A remote section's login (flow.RemoteLoginFlow.runSilent).
                    String user = serials.get(params.get("number"));
                    String reason = user == null ? "Unknown serial " + params.get("number")
                            : !user.equals(params.get("identifier")) ? "Serial " + params.get("number") + " is another user's"
                            : CryptoUtil.isNullOrEmpty(params.get("code")) ? "No code" : null;
                    decide(reply, reason, "Logged in " + user);
                    break;
                }
                // A deep-link transaction's report: it is kept, and the previous one answered.
                String previous = statuses.put(device, encode(params));
                reply.put("previous", String.valueOf(previous));
                reply.put("message", "Report received: " + operation);
                break;
            default:
                return null;
        }
        reply.put("time", Long.toString(System.currentTimeMillis() / 1000));
        return reply;
    }

    /** Puts the refusal's reason (code 1), or the acceptance's message when there is none. */
    private static void decide(Map<String, String> reply, String reason, String accepted) {
        if (reason != null) {
            reply.put("code", "1");
        }
        reply.put("message", reason != null ? reason : accepted);
    }

    /** A plain type 3 (response) message to the account, carrying the transaction. */
    private static String channelMessage(String account, String[] transaction) {
        String payload = "success=1\ntransaction=" + transaction[0] + "\ntext=" + transaction[1] + "\n";
        String fields = "type=3\nmode=0\naccount=" + account + "\nencrypted=false\npayload="
                + CryptoUtil.toHex(payload.getBytes(StandardCharsets.UTF_8)) + "\n";
        return "CM1" + Base64.getUrlEncoder().encodeToString(fields.getBytes(StandardCharsets.UTF_8));
    }

    /** A device's pending transactions: one made from its id when it first asks. */
    private List<String[]> pendingFor(String device) {
        List<String[]> list = pending.get(device);
        if (list == null) {
            list = new ArrayList<String[]>();
            String id = digest("transaction:" + device).substring(0, 8);
            list.add(new String[] { id, "Transfer " + (Integer.parseInt(id.substring(0, 4), 16) % 1000) + ".00" });
            pending.put(device, list);
        }
        return list;
    }

    private static String digest(String text) {
        try {
            return CryptoUtil.toHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String encode(Map<String, String> pairs) {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(pair.getValue(), StandardCharsets.UTF_8));
        }
        return form.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
