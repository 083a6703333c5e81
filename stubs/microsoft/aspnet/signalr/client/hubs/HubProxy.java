// Stand-in for microsoft.aspnet.signalr.client.hubs.HubProxy of the legacy ASP.NET SignalR Java
// client (not served): one hub of a connection. subscribe(handler) makes the handler's public
// methods receive the hub's calls of the same name (any case), with the arguments converted from
// JSON to the parameter types.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import microsoft.aspnet.signalr.client.LogLevel;

public class HubProxy {
    private final HubConnection connection;
    private final String hubName;
    private final List<Object[]> subscriptions = new ArrayList<>(); // {lower-case name, handler, method}
    private final Gson gson = new Gson();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public void subscribe(Object handler) {
        if (handler == null) {
            throw new IllegalArgumentException("handler cannot be null");
        }
        for (Method m : handler.getClass().getMethods()) {
            if (m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers())) {
                m.setAccessible(true);
                synchronized (subscriptions) {
                    subscriptions.add(new Object[]{m.getName().toLowerCase(Locale.ROOT), handler, m});
                }
            }
        }
    }

    /** A call of the hub's method by the server. */
    void invokeEvent(String method, JsonArray args) {
        List<Object[]> matches = new ArrayList<>();
        synchronized (subscriptions) {
            for (Object[] s : subscriptions) {
                if (s[0].equals(method.toLowerCase(Locale.ROOT))) matches.add(s);
            }
        }
        for (Object[] s : matches) {
            Method m = (Method) s[2];
            Class<?>[] types = m.getParameterTypes();
            if (types.length != (args == null ? 0 : args.size())) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = gson.fromJson(args.get(i), types[i]);
            }
            try {
                m.invoke(s[1], values);
            } catch (Exception e) {
                connection.getLogger().log("Error calling " + hubName + "." + method + ": " + e, LogLevel.Critical);
            }
        }
    }
}
