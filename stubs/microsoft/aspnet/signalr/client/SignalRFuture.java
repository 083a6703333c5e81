// Stand-in for microsoft.aspnet.signalr.client.SignalRFuture of the legacy ASP.NET SignalR Java
// client (not served): the outcome of an operation; done actions run when it succeeds (at once if
// it already has), and not when it fails.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;

public class SignalRFuture<V> {
    private final List<Action<V>> doneActions = new ArrayList<>();
    private boolean done;
    private boolean failed;
    private V result;

    public synchronized SignalRFuture<V> done(Action<V> action) {
        if (!done) {
            doneActions.add(action);
        } else if (!failed) {
            _run(action, result);
        }
        return this;
    }

    public synchronized void setResult(V result) {
        if (done) return;
        done = true;
        this.result = result;
        for (Action<V> a : doneActions) {
            _run(a, result);
        }
        doneActions.clear();
    }

    public synchronized void triggerError(Throwable error) {
        if (done) return;
        done = true;
        failed = true;
        doneActions.clear();
    }

    private static <V> void _run(Action<V> action, V value) {
        try {
            action.run(value);
        } catch (Exception e) {
            // As in the client, a failing done action does not undo the outcome.
        }
    }
}
