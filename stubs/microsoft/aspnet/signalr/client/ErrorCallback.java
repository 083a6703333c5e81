// Stand-in for microsoft.aspnet.signalr.client.ErrorCallback of the legacy ASP.NET SignalR Java
// client (not served).
package microsoft.aspnet.signalr.client;

public interface ErrorCallback {
    void onError(Throwable error);
}
