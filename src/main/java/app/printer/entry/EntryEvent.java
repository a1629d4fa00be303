/*
 * Event that carries the JposEntry involved, together with its source, for the entry listener
 * callbacks.
 */
package app.printer.entry;

import java.util.EventObject;

import jpos.config.JposEntry;

class EntryEvent extends EventObject {

    private JposEntry entry = null;

    public EntryEvent(Object source, JposEntry entry) {
        super(source);
        this.entry = entry;
    }

    public JposEntry getEntry() {
        return entry;
    }
}
