package app.printer.entry;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import jpos.JavaPOSContext;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.xml.JavaxRegPopulator;
import jpos.loader.JposServiceLoader;

/**
 * Keeps the JPOS entries in the JavaPOS loader's registry, so the loader finds every stored
 * entry by its logical name, and saves them as XML in the application's files directory.
 */
public class EntryStore {

    private static final String FILE_NAME = "jpos.xml";

    /**
     * Taken from the loader's manager when the store is made, so it is the same registry the
     * loader searches.
     */
    private final JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
    private final Vector<EntryListener> listeners = new Vector<>();

    /**
     * Returns the stored entries ordered by logical name.
     */
    public Vector<JposEntry> getEntries() {
        Vector<NamedEntry> named = new Vector<>();
        Enumeration<?> entries = registry.getEntries();

        while (entries.hasMoreElements()) {
            named.add(new NamedEntry((JposEntry) entries.nextElement()));
        }

        named.sort(NamedEntry::compareTo);
        Vector<JposEntry> sorted = new Vector<>();
        for (NamedEntry entry : named) {
            sorted.add(entry.getEntry());
        }
        return sorted;
    }

    public void add(JposEntry entry) {
        registry.addJposEntry(entry);
        for (EntryListener listener : listeners) {
            listener.onEntryAdded(new EntryEvent(this, entry));
        }
    }

    public void remove(JposEntry entry) {
        registry.removeJposEntry(entry);
        for (EntryListener listener : listeners) {
            listener.onEntryRemoved(new EntryEvent(this, entry));
        }
    }

    void addEntryListener(EntryListener listener) {
        listeners.add(listener);
    }

    /**
     * Replaces the stored entries with the saved ones; with nothing saved yet the store is left
     * as it is.
     */
    public void load() {
        File file = getFile();
        if (!file.exists()) {
            return;
        }

        JavaxRegPopulator populator = new JavaxRegPopulator();
        // Read before the old entries are removed, so a load that throws leaves the store as it
        // was.
        populator.load(file.getAbsolutePath());

        // getEntries returns a new Vector, so removing entries while looping over it is allowed.
        for (JposEntry entry : getEntries()) {
            // Goes through remove and add so listeners hear of every replaced entry, then every
            // loaded one.
            remove(entry);
        }
        Enumeration<?> entries = populator.getEntries();
        while (entries.hasMoreElements()) {
            add((JposEntry) entries.nextElement());
        }
    }

    public void save() throws Exception {
        // Writes the sorted list, so the file holds the entries in logical-name order.
        new JavaxRegPopulator().save(getEntries().elements(), getFile().getAbsolutePath());
    }

    public void close() {
        // Only the listeners are dropped; the entries stay in the registry.
        listeners.clear();
    }

    private File getFile() {
        // JavaPOSContext must already hold a Context; the file lives in the app's private files
        // directory.
        return new File(JavaPOSContext.getInstance().getContext().getFilesDir(), FILE_NAME);
    }
}
