package app.printer.entry;

import jpos.config.JposEntry;

/**
 * Orders and compares entries by logical name only; two entries with the same name are equal
 * whatever their other properties.
 */
public class NamedEntry implements jpos.util.Comparable {

    private JposEntry entry = null;

    public NamedEntry(JposEntry entry) {
        super();
        this.entry = entry;
    }

    public JposEntry getEntry() {
        return entry;
    }

    /**
     * Throws ClassCastException for a non-NamedEntry argument and NullPointerException if either
     * entry has no logical name.
     */
    @Override
    public int compareTo(Object obj) {
        String item1 = entry.getPropertyValue(JposEntry.LOGICAL_NAME_PROP_NAME).toString();
        String item2 = ((NamedEntry) obj).getEntry().getPropertyValue(JposEntry.LOGICAL_NAME_PROP_NAME).toString();

        return item1.compareTo(item2);
    }

    @Override
    public boolean equals(Object obj) {
        String item1 = entry.getPropertyValue(JposEntry.LOGICAL_NAME_PROP_NAME).toString();
        String item2 = ((NamedEntry) obj).getEntry().getPropertyValue(JposEntry.LOGICAL_NAME_PROP_NAME).toString();

        return item1.equals(item2);
    }

    /**
     * Hashes the logical name, so equal entries hash alike.
     */
    @Override
    public int hashCode() {
        return entry.getPropertyValue(JposEntry.LOGICAL_NAME_PROP_NAME).toString().hashCode();
    }
}
