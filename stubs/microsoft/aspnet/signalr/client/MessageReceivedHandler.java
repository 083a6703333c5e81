// Stand-in for microsoft.aspnet.signalr.client.MessageReceivedHandler of the legacy ASP.NET SignalR
// Java client (not served).
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

public interface MessageReceivedHandler {
    void onMessageReceived(JsonElement json);
}
