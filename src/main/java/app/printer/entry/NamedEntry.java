/*
 * Wraps a JposEntry so that ordering, equality and hashing all depend only on its logical name
 * property.
 */
package app.printer.entry;

import jpos.config.JposEntry;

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
     * Orders by String.compareTo on the two logical names, which is lexicographic and
     * case-sensitive, so "B" sorts before "a".
     */
    @Override
    public int compareTo(Object obj) {
        String name = entry.getPropertyValue(JposEntry.LOGICAL_NAME_PROP_NAME).toString();
        String otherName = ((NamedEntry) obj).getEntry().getPropertyValue(JposEntry.LOGICAL_NAME_PROP_NAME).toString();

        return name.compareTo(otherName);
    }

    /**
     * Entries with the same logical name are equal even if their other properties differ, which
     * keeps equals consistent with hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        String name = entry.getPropertyValue(JposEntry.LOGICAL_NAME_PROP_NAME).toString();
        String otherName = ((NamedEntry) obj).getEntry().getPropertyValue(JposEntry.LOGICAL_NAME_PROP_NAME).toString();

        return name.equals(otherName);
    }

    /**
     * Hashes the logical name, so equal entries hash alike.
     */
    @Override
    public int hashCode() {
        return entry.getPropertyValue(JposEntry.LOGICAL_NAME_PROP_NAME).toString().hashCode();
    }
}
