// Stand-in for microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport of the legacy
// ASP.NET SignalR Java client (not served): receives the server's messages as server-sent events
// over one long HTTP GET ("data: ..." lines, each event ended by an empty line).
package microsoft.aspnet.signalr.client.transport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport implements ClientTransport {
    private final Logger logger;

    public ServerSentEventsTransport(Logger logger) {
        this.logger = logger;
    }

    @Override
    public String getName() {
        return "serverSentEvents";
    }

    @Override
    public Stream open(String connectUrl) throws IOException {
        final HttpURLConnection c = (HttpURLConnection) new URL(connectUrl).openConnection();
        c.setRequestProperty("Accept", "text/event-stream");
        c.setRequestProperty("User-Agent", "SignalR (lang=Java; os=android; version=2.0)");
        c.setConnectTimeout(15000);
        c.setReadTimeout(0);
        int code = c.getResponseCode();
        if (code != 200) {
            c.disconnect();
            throw new IOException("connect answered HTTP " + code);
        }
        if (logger != null) logger.log("SSE stream open: " + connectUrl, LogLevel.Verbose);
        final BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
        return new Stream() {
            @Override
            public String next() throws IOException {
                StringBuilder data = null;
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.isEmpty()) {
                        if (data != null) return data.toString();
                    } else if (line.startsWith("data:")) {
                        String d = line.substring(5).startsWith(" ") ? line.substring(6) : line.substring(5);
                        data = data == null ? new StringBuilder(d) : data.append('\n').append(d);
                    }
                }
                return data == null ? null : data.toString();
            }

            @Override
            public void close() {
                c.disconnect();
            }
        };
    }
}
