// Stand-in for microsoft.aspnet.signalr.client.ConnectionState of the legacy ASP.NET SignalR Java
// client (not served).
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting, Connected, Reconnecting, Disconnected
}
