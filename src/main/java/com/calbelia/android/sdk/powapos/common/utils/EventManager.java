/*
 * Process-wide registry that maps event names to lists of receivers, reached through a lazily
 * created single instance. A receiver is added under a name. Notifying that name calls each of its
 * receivers in the order they were added, all with the same parameters. Calling reset drops every
 * registration.
 */
package com.calbelia.android.sdk.powapos.common.utils;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public final class EventManager {

    public interface EventReceiver {
        void onEvent(String eventName, Dictionary<String, Object> parameters);
    }


    /**
     * The same receiver added twice is called twice. Removing it deletes only its first
     * occurrence.
     */
    private class Event {

        public String eventName;
        public List<EventReceiver> receivers;

        public Event(String name) {
            eventName = name;
            receivers = new ArrayList<EventReceiver>();
        }

        public void addReceiver(EventReceiver receiver) {
            receivers.add(receiver);
        }

        public void removeReceiver(EventReceiver receiver) {
            receivers.remove(receiver);
        }

        public void notifyEvent(Dictionary<String, Object> parameters) {
            // A receiver that adds or removes receivers for this event during the loop makes the
            // ArrayList iterator throw ConcurrentModificationException.
            for (EventReceiver receiver: receivers)
            {
                receiver.onEvent(eventName, parameters);
            }
        }
    }


    private static EventManager instance;
    private Dictionary<String, Event> events = null;

    private EventManager() {
        // Calling reset here means events is never null.
        reset();
    }

    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }

        return instance;
    }

    public void reset() {
        // Replacing the table discards all earlier registrations. A null name makes Hashtable
        // throw NullPointerException in every lookup.
        events = new Hashtable<String, Event>();
    }

    public void addReceiver(String eventName, EventReceiver receiver) {
        // The entry for a name is created the first time a receiver is added for it.
        Event event = findEvent(eventName);
        if (event == null) {
            event = new Event(eventName);
            events.put(eventName, event);
        }

        event.addReceiver(receiver);
    }

    public boolean removeReceiver(String eventName, EventReceiver receiver) {
        Event event = findEvent(eventName);
        if (event != null) {
            event.removeReceiver(receiver);
            // Returns true whenever the name is known, even if the receiver was not in its list.
            return true;
        }
        return false;
    }

    public boolean notifyEvent(String eventName, Dictionary<String, Object> parameters) {
        Event event = findEvent(eventName);
        // An event stays registered after its last receiver is removed, so this still returns true
        // with no one called.
        if (event != null) {
            event.notifyEvent(parameters);
            return true;
        }

        return false;
    }

    private Event findEvent(String eventName) {
        return events.get(eventName);
    }
}
