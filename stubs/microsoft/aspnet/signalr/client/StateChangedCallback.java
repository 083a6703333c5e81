// Stand-in for microsoft.aspnet.signalr.client.StateChangedCallback of the legacy ASP.NET SignalR
// Java client (not served).
package microsoft.aspnet.signalr.client;

public interface StateChangedCallback {
    void stateChanged(ConnectionState oldState, ConnectionState newState);
}
