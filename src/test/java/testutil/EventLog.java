/*
 * Collects every JavaPOS event a service fires, in arrival order, and lets tests filter the list
 * by type or poll it until enough events, or a given status, have arrived. Each wait checks every
 * 10 ms for at most five seconds and then returns whatever it has, so callers assert on the
 * result.
 */
package testutil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jpos.BaseControl;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/** Records the events a service fires, in order. */
public class EventLog implements EventCallbacks {

    /**
     * Service threads add while test threads read; the copy-on-write list lets readers iterate a
     * snapshot without ConcurrentModificationException.
     */
    public final List<JposEvent> events = new CopyOnWriteArrayList<>();

    public void fireDataEvent(DataEvent e) { events.add(e); }
    public void fireDirectIOEvent(DirectIOEvent e) { events.add(e); }
    public void fireErrorEvent(ErrorEvent e) { events.add(e); }
    public void fireOutputCompleteEvent(OutputCompleteEvent e) { events.add(e); }
    public void fireStatusUpdateEvent(StatusUpdateEvent e) { events.add(e); }
    /**
     * No control stands behind these callbacks, so there is no event source.
     */
    public BaseControl getEventSource() { return null; }

    /**
     * Builds a new list on each call, matching with isInstance so that subclasses of the type
     * count too.
     */
    public <T extends JposEvent> List<T> of(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (JposEvent event : events) {
            if (type.isInstance(event)) {
                found.add(type.cast(event));
            }
        }
        return found;
    }

    public List<Integer> statuses() {
        List<Integer> statuses = new ArrayList<>();
        for (StatusUpdateEvent event : of(StatusUpdateEvent.class)) {
            statuses.add(event.getStatus());
        }
        return statuses;
    }

    /** Waits up to five seconds until at least count events of the type have arrived. */
    public <T extends JposEvent> List<T> await(Class<T> type, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (of(type).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return of(type);
    }

    /** Waits up to five seconds for the status among those after the first skip ones. */
    public List<Integer> awaitStatus(int status, int skip) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!newStatuses(skip).contains(status) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return newStatuses(skip);
    }

    private List<Integer> newStatuses(int skip) {
        List<Integer> statuses = statuses();
        // skip may exceed the count so far; Math.min keeps subList in range, so skip 7 with 3
        // statuses gives an empty list.
        return statuses.subList(Math.min(skip, statuses.size()), statuses.size());
    }
}
