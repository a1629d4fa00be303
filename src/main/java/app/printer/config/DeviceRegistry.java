package app.printer.config;

import android.content.Context;

import app.printer.entry.EntryStore;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import jpos.JavaPOSContext;
import jpos.config.JposEntry;
import jpos.config.simple.SimpleEntry;
import jpos.util.JposEntryUtility;

/**
 * Wraps an EntryStore and builds JPOS entries for the devices it stores; load and save persist the
 * entries, and close should be called when done.
 */
public class DeviceRegistry {

    private final EntryStore store;

    public DeviceRegistry(Context context) {
        store = new EntryStore();
        // The Android context is set on the JavaPOS singleton, so the most recently constructed
        // registry's context applies process-wide.
        JavaPOSContext.getInstance().setContext(context);
    }

    /**
     * Returns the list of JPOS entries currently stored in the registry
     * @return list of JPOS entries
     */
    public List<JposEntry> listEntries() {
        // Copies the entries into a new list; changing the returned list does not change the
        // store.
        Enumeration<JposEntry> entries = store.getEntries().elements();
        List<JposEntry> devices = new LinkedList<>();

        while (entries.hasMoreElements()) {
            devices.add(entries.nextElement());
        }

        return devices;
    }

    /**
     * Stores a JPOS entry representing the given device. Standard secure option is set to false.
     * @param name     name
     * @param category category
     * @param product  product
     * @param bus      bus
     * @param address  address
     * @throws IllegalArgumentException JPOS entry with the given name already exists.
     */
    public void addEntry(String name, int category, String product, int bus, String address) {
        addEntry(name, category, product, bus, address, false);
    }

    /**
     * Stores a JPOS entry representing the given device.
     *
     * @param name     name
     * @param category category
     * @param product  product
     * @param bus      bus
     * @param address  address
     * @param secure   whether the connection should be secure
     * @throws IllegalArgumentException JPOS entry with the given name already exists.
     */
    public void addEntry(String name, int category, String product, int bus, String address, boolean secure) {
        EntryBuilder builder = EntryBuilder.getInstance();

        // Validation runs before the entry is built, so an empty, null or duplicate name throws
        // before anything is added to the store.
        builder.checkLogicalName(store, name);

        JposEntry entry = new SimpleEntry(name, builder.findRegPopulator());

        // Category and product are validated inside these calls, so a bad value throws after the
        // entry object exists but before store.add; the store is left unchanged.
        builder.addEntryProperties(entry, category, product);
        builder.addConnectionProperties(entry, bus, address, secure);

        // Runs after all explicit properties are set, so only the required properties still absent
        // are filled in.
        JposEntryUtility.addMissingRequiredProps(entry);
        store.add(entry);
    }

    /**
     * Deletes a JPOS entry with a given name.
     * @param name name
     * @return true if the entry was removed, otherwise false.
     */
    public boolean removeEntry(String name) {
        // Entries are matched by logical name with case-sensitive equals.
        Enumeration<JposEntry> entries = store.getEntries().elements();

        while (entries.hasMoreElements()) {
            JposEntry entry = entries.nextElement();

            // Logical names are unique because addEntry rejects duplicates, so removing the first
            // match removes the only one.
            if (entry.getLogicalName().equals(name)) {
                store.remove(entry);
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the JPOS entries.
     */
    public void load() {
        store.load();
    }

    /**
     * Stores the JPOS entries.
     */
    public void save() throws Exception {
        store.save();
    }

    /**
     * Closes the registry.
     */
    public void close() {
        store.close();
    }
}
