/*
 * Keeps an observer list for each event name. notifyEvent calls the observers of that name in the
 * order they were added, on the caller's thread, and passes each one the same payload map.
 */
package com.syvonix.finochat.services;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the SDK's named events (such as "fino.logout") to whoever observes them.
 */
public class NotificationManager {
    public interface Observer {
        void onEvent(String name, Map<String, Object> payload);
    }

    /**
     * With copy-on-write lists, delivery walks a snapshot, so an observer may add or remove
     * observers from inside onEvent without breaking the loop.
     */
    private final Map<String, List<Observer>> observers = new ConcurrentHashMap<>();

    public void addObserver(String name, Observer observer) {
        // Adding the same observer twice lists it twice, and it then hears each event twice.
        observers.computeIfAbsent(name, key -> new CopyOnWriteArrayList<>()).add(observer);
    }

    public void removeObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list != null) {
            // Removes one entry only. An emptied list stays in the map, and hasObserver then
            // returns false.
            list.remove(observer);
        }
    }

    public boolean hasObserver(String name) {
        List<Observer> list = observers.get(name);
        return list != null && !list.isEmpty();
    }

    public void notifyEvent(String name, Map<String, Object> payload) {
        List<Observer> list = observers.get(name);
        if (list != null) {
            for (Observer observer : list) {
                observer.onEvent(name, payload);
            }
        }
    }
}
