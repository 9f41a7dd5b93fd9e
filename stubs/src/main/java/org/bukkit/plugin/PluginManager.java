// Stand-in for the Paper server and its API, not the real one: event registration and dispatch.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Holds the registered event handlers and hands each fired event to them. */
public final class PluginManager {

    /** One {@link EventHandler} method of a listener. */
    private record Registration(Listener listener, Method method, EventHandler info) {
    }

    /** Kept sorted by priority, LOWEST first. */
    private final List<Registration> handlers = new CopyOnWriteArrayList<>();

    /** Registers every public {@link EventHandler} method of {@code listener}. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null) {
                handlers.add(new Registration(listener, method, info));
            }
        }
        // The sort is stable, so handlers of one priority keep their registration order.
        handlers.sort(Comparator.comparing(registration -> registration.info().priority()));
    }

    /** Hands {@code event} to each handler that takes its type, by priority. */
    public void callEvent(Event event) {
        for (Registration registration : handlers) {
            if (!registration.method().getParameterTypes()[0].isInstance(event)
                    || registration.info().ignoreCancelled() && event.isCancelled()) {
                continue;
            }
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Handler " + registration.method() + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Host: drops every handler, as when the plugin is disabled. */
    public void clear() {
        handlers.clear();
    }
}
