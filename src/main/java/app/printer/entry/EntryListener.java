/*
 * Callbacks that receive an EntryEvent when an entry is added or removed.
 */
package app.printer.entry;

import java.util.EventListener;

interface EntryListener extends EventListener {

    void onEntryAdded(EntryEvent event);

    void onEntryRemoved(EntryEvent event);
}
