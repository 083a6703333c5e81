// Stand-in for microsoft.aspnet.signalr.client.transport.ClientTransport of the legacy ASP.NET
// SignalR Java client (not served): the way the client receives the server's messages.
package microsoft.aspnet.signalr.client.transport;

import java.io.IOException;

public interface ClientTransport {
    /** The stream of messages that open() gives. */
    interface Stream {
        /** The next message's data, or null when the server closed the stream. */
        String next() throws IOException;

        void close();
    }

    /** The name the server knows the transport by, e.g. "serverSentEvents". */
    String getName();

    /** Opens the message stream at the connect URL. */
    Stream open(String connectUrl) throws IOException;
}
