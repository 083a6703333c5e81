// Stand-in for microsoft.aspnet.signalr.client.Action of the legacy ASP.NET SignalR Java client
// (not served).
package microsoft.aspnet.signalr.client;

public interface Action<E> {
    void run(E obj) throws Exception;
}
