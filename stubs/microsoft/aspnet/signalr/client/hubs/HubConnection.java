// Stand-in for microsoft.aspnet.signalr.client.hubs.HubConnection of the legacy ASP.NET SignalR Java
// client (not served). A small client of the ASP.NET SignalR 2 protocol (clientProtocol 1.3) over
// HTTP: negotiate, open the transport's stream at connect, confirm with start; each message of the
// stream goes to the received handlers and its hub calls to the subscribed hub proxies; stop aborts
// the connection at the server and closes it, disconnect closes it. As in the client, useDefaultUrl
// appends "signalr" to the URL.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class HubConnection {
    private static final String PROTOCOL = "1.3";

    private final String url;
    private final String queryString;
    private final Logger logger;
    private final Map<String, HubProxy> hubs = new LinkedHashMap<>();
    private final List<Runnable> connectedCallbacks = new ArrayList<>();
    private final List<Runnable> closedCallbacks = new ArrayList<>();
    private final List<StateChangedCallback> stateCallbacks = new ArrayList<>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<>();
    private final List<MessageReceivedHandler> receivedHandlers = new ArrayList<>();
    private volatile ConnectionState state = ConnectionState.Disconnected;
    private volatile ClientTransport.Stream stream;
    private volatile String transportName;
    private volatile String connectionToken;

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        String u = url.endsWith("/") ? url : url + "/";
        if (useDefaultUrl) {
            u += "signalr/";
        }
        this.url = u;
        this.queryString = queryString;
        this.logger = logger != null ? logger : new Logger() {
            @Override
            public void log(String message, LogLevel level) {
            }
        };
    }

    public Logger getLogger() {
        return logger;
    }

    public ConnectionState getState() {
        return state;
    }

    public HubProxy createHubProxy(String hubName) {
        if (state != ConnectionState.Disconnected) {
            throw new IllegalStateException("Proxies cannot be added after the connection has been started");
        }
        String key = hubName.toLowerCase(Locale.ROOT);
        synchronized (hubs) {
            HubProxy p = hubs.get(key);
            if (p == null) {
                p = new HubProxy(this, hubName);
                hubs.put(key, p);
            }
            return p;
        }
    }

    public void connected(Runnable handler) {
        synchronized (connectedCallbacks) {
            connectedCallbacks.add(handler);
        }
    }

    public void closed(Runnable handler) {
        synchronized (closedCallbacks) {
            closedCallbacks.add(handler);
        }
    }

    public void stateChanged(StateChangedCallback handler) {
        synchronized (stateCallbacks) {
            stateCallbacks.add(handler);
        }
    }

    public void error(ErrorCallback handler) {
        synchronized (errorCallbacks) {
            errorCallbacks.add(handler);
        }
    }

    public void received(MessageReceivedHandler handler) {
        synchronized (receivedHandlers) {
            receivedHandlers.add(handler);
        }
    }

    /**
     * Connects on a thread of its own and returns at once; the future is done once the server has
     * confirmed the start. A failure goes to the error handlers and closes the connection.
     */
    public SignalRFuture<Void> start(final ClientTransport transport) {
        final SignalRFuture<Void> future = new SignalRFuture<>();
        if (!_changeState(ConnectionState.Disconnected, ConnectionState.Connecting)) {
            future.setResult(null);
            return future;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                _run(transport, future);
            }
        }, "SignalR-" + url);
        t.setDaemon(true);
        t.start();
        return future;
    }

    /**
     * Fields of the negotiate answer other than ConnectionToken and ConnectionId are not used
     * here. When the stream ends or an error occurs, the connection is closed and never enters
     * Reconnecting. The client's own connection uses that state to reconnect.
     */
    private void _run(ClientTransport transport, SignalRFuture<Void> future) {
        try {
            JsonObject negotiation = JsonParser.parseString(_get(url + "negotiate?" + _query(null))).getAsJsonObject();
            connectionToken = negotiation.get("ConnectionToken").getAsString();
            transportName = transport.getName();
            logger.log("Negotiated connection " + negotiation.get("ConnectionId"), LogLevel.Information);
            if (state != ConnectionState.Connecting) return; // disconnected meanwhile
            stream = transport.open(url + "connect?" + _query(transportName));
            String data;
            boolean started = false;
            while ((data = stream.next()) != null) {
                if (!started && data.equals("initialized")) {
                    JsonObject answer = JsonParser.parseString(_get(url + "start?" + _query(transportName))).getAsJsonObject();
                    if (!answer.has("Response") || !"started".equals(answer.get("Response").getAsString())) {
                        throw new IOException("start was not confirmed: " + answer);
                    }
                    started = true;
                    if (_changeState(ConnectionState.Connecting, ConnectionState.Connected)) {
                        for (Runnable r : _copy(connectedCallbacks)) r.run();
                    }
                    future.setResult(null);
                } else if (!data.equals("initialized")) {
                    _onMessage(data);
                }
            }
            logger.log("The server closed the stream", LogLevel.Information);
        } catch (Exception e) {
            if (state != ConnectionState.Disconnected) {
                logger.log("SignalR error: " + e, LogLevel.Critical);
                future.triggerError(e);
                for (ErrorCallback c : _copy(errorCallbacks)) c.onError(e);
            }
        }
        _close();
    }

    /**
     * Only the D, E and M fields of a message are read. The message cursor C and groups token G
     * are not kept, whereas the client keeps them so it can send them back when it reconnects.
     */
    private void _onMessage(String data) {
        JsonElement parsed = JsonParser.parseString(data);
        if (!parsed.isJsonObject()) return;
        JsonObject msg = parsed.getAsJsonObject();
        if (msg.has("D") && msg.get("D").getAsInt() == 1) {
            // The server asks the client to disconnect.
            disconnect();
            return;
        }
        if (msg.has("E")) {
            Exception e = new IOException(msg.get("E").getAsString());
            for (ErrorCallback c : _copy(errorCallbacks)) c.onError(e);
        }
        if (!msg.has("M") || !msg.get("M").isJsonArray()) return; // keep-alive
        for (JsonElement m : msg.getAsJsonArray("M")) {
            for (MessageReceivedHandler h : _copy(receivedHandlers)) h.onMessageReceived(m);
            if (m.isJsonObject() && m.getAsJsonObject().has("H") && m.getAsJsonObject().has("M")) {
                JsonObject call = m.getAsJsonObject();
                HubProxy proxy;
                synchronized (hubs) {
                    proxy = hubs.get(call.get("H").getAsString().toLowerCase(Locale.ROOT));
                }
                if (proxy != null) {
                    JsonArray args = call.has("A") && call.get("A").isJsonArray() ? call.getAsJsonArray("A") : new JsonArray();
                    proxy.invokeEvent(call.get("M").getAsString(), args);
                }
            }
        }
    }

    /** Ends the connection and tells the server (abort), as the client's stop does. */
    public void stop() {
        if (state == ConnectionState.Disconnected) return;
        final String token = connectionToken;
        final String name = transportName;
        if (token != null && name != null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        _post(url + "abort?" + _query(name, token));
                    } catch (IOException e) {
                        logger.log("abort failed: " + e, LogLevel.Verbose);
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }
        disconnect();
    }

    /** Ends the connection on this side: the stream is closed and the closed handlers called. */
    public void disconnect() {
        _close();
    }

    private void _close() {
        ClientTransport.Stream s = stream;
        stream = null;
        if (s != null) s.close();
        ConnectionState old;
        synchronized (this) {
            old = state;
            if (old == ConnectionState.Disconnected) return;
            state = ConnectionState.Disconnected;
        }
        for (StateChangedCallback c : _copy(stateCallbacks)) c.stateChanged(old, ConnectionState.Disconnected);
        for (Runnable r : _copy(closedCallbacks)) r.run();
    }

    private boolean _changeState(ConnectionState from, ConnectionState to) {
        synchronized (this) {
            if (state != from) return false;
            state = to;
        }
        for (StateChangedCallback c : _copy(stateCallbacks)) c.stateChanged(from, to);
        return true;
    }

    private String _query(String transport) {
        return _query(transport, connectionToken);
    }

    private String _query(String transport, String token) {
        StringBuilder q = new StringBuilder();
        if (transport != null) q.append("transport=").append(transport).append('&');
        q.append("clientProtocol=").append(PROTOCOL);
        if (transport != null && token != null) q.append("&connectionToken=").append(_enc(token));
        JsonArray data = new JsonArray();
        synchronized (hubs) {
            for (String name : hubs.keySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("name", name);
                data.add(o);
            }
        }
        q.append("&connectionData=").append(_enc(data.toString()));
        if (queryString != null && !queryString.isEmpty()) q.append('&').append(queryString);
        return q.toString();
    }

    private static String _enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String _get(String u) throws IOException {
        return _request("GET", u);
    }

    private String _post(String u) throws IOException {
        return _request("POST", u);
    }

    private String _request(String method, String u) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
        try {
            c.setRequestMethod(method);
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setRequestProperty("User-Agent", "SignalR (lang=Java; os=android; version=2.0)");
            if ("POST".equals(method)) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().close();
            }
            int code = c.getResponseCode();
            if (code != 200) throw new IOException(method + " " + u + " answered HTTP " + code);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }

    private static <T> List<T> _copy(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }
}
