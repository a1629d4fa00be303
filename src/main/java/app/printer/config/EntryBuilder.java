/*
 * Builds a JposEntry's properties from small integer codes and a model string. The registry calls
 * checkLogicalName first, creates the entry with the populator from findRegPopulator, then calls
 * addEntryProperties and addConnectionProperties. Each helper writes through JposEntry.addProperty
 * and throws IllegalArgumentException on an unknown code, so a bad argument stops the build before
 * the entry is stored. Category codes 0 to 3 and bus codes 0 to 5 are each mapped by their own
 * switch, and these must stay in step with the values callers pass.
 */
package app.printer.config;

import app.printer.entry.EntryStore;

import java.util.Enumeration;
import java.util.Iterator;

import jpos.config.CompositeRegPopulator;
import jpos.config.JposEntry;
import jpos.config.JposRegPopulator;
import jpos.config.simple.xml.XmlRegPopulator;
import jpos.loader.JposServiceLoader;

public final class EntryBuilder {

    /**
     * Created eagerly when the class loads; the builder has no other fields, so this one shared
     * instance carries no state between calls.
     */
    private static final EntryBuilder instance = new EntryBuilder();

    private EntryBuilder() { }

    /**
     * Maps a bus code to the text stored as deviceBus; codes outside 0 to 5 give null, which
     * addConnectionProperties turns into an exception. The cases are not in numeric order: 5 is
     * Bluetooth Low Energy and 1 is Ethernet.
     */
    private String getBusName(int type) {
        String bus;

        switch (type) {
            case 0:
                bus = "Bluetooth";
                break;
            case 5:
                bus = "Bluetooth Low Energy";
                break;
            case 2:
                bus = "USB";
                break;
            case 3:
                bus = "Wi-Fi";
                break;
            case 4:
                bus = "Wi-Fi Direct";
                break;
            case 1:
                bus = "Ethernet";
                break;
            default:
                bus = null;
                break;
        }

        return bus;
    }

    /**
     * Matches the model string exactly and case-sensitively, and several models share one text. A
     * string that differs only in case falls through to the generic text, and null must not reach
     * here because equals is called on it.
     */
    private String getProductDescription(String product) {
        if (product.equals("SPP-R210") || product.equals("SPP-R215")) {
            return "Slim yet Rugged 2 inch Thermal Mobile Portable Printer";
        }
        if (product.equals("SPP-R200II") || product.equals("SPP-R200III") || product.equals("SPP-R200")) {
            return "Compact yet Rugged 2 inch Thermal Mobile Printer";
        }
        if (product.equals("SPP-R300") || product.equals("SPP-R310")) {
            return "Handy yet Rugged 3 inch Thermal Mobile Printer";
        }
        if (product.equals("SPP-R400")) {
            return "Robust and Powerful 4 inch Thermal Mobile Printer";
        }
        if (product.equals("SPP-R410")) {
            return "Robust and Powerful 4 inch Thermal Mobile Printer";
        }
        if (product.equals("SPP-R418")) {
            return "Robust and Powerful 4 inch Thermal Mobile Printer";
        }
        if (product.equals("SRP-350III")) {
            return "More Flexibility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-352III")) {
            return "More Flexibility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-380")) {
            return "More Flexibility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-382")) {
            return "More Flexibility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-Q300")) {
            return "More Flexibility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-Q302")) {
            return "More Flexibility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-QE300")) {
            return "More Flexibility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-QE302")) {
            return "More Flexibility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-E300")) {
            return "More Flexibility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-E302")) {
            return "More Flexibility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-S300")) {
            return "More Flexibility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-340II")) {
            return "More Flexibility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-342II")) {
            return "More Flexibility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-350plusIII")) {
            return "Seamless Mobility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-352plusIII")) {
            return "Seamless Mobility 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-F310II")) {
            return "First Real Waterproof 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-F312II")) {
            return "First Real Waterproof 3 inch Thermal POS Printer";
        }
        if (product.equals("SRP-F313II")) {
            return "First Real Waterproof 3 inch Thermal POS Printer";
        }
        if (product.equals("STP-103III")) {
            return "2 inch Thermal POS Printer";
        }
        if (product.equals("SRP-275III")) {
            return "Drop-in 3 inch Impact Dot POS Printer";
        }
        if (product.equals("CashDrawer")) {
            return "Cost-effective and Durable Cash Drawer";
        }
        if (product.equals("MSR")) {
            return "Optional integrated card reader (MSR)";
        }
        if (product.equals("SmartCardRW")) {
            return "Optional integrated card reader (SCR)";
        }

        // Fallback for unrecognised models, so every entry still gets a description property.
        return "POS Printers Products";
    }

    private void addVendorProperties(JposEntry entry) {
        entry.addProperty(JposEntry.VENDOR_NAME_PROP_NAME, "ACME");
        entry.addProperty(JposEntry.VENDOR_URL_PROP_NAME, "http://www.vendor.example");
    }

    /**
     * Uses the same 0 to 3 category numbering as addCategoryProperties. An unknown code throws
     * before any property is written, and every category gets the same service instance factory
     * class.
     */
    private void addServiceProperties(JposEntry entry, int category) {
        String serviceClass;

        switch (category) {
            case 0:
                serviceClass = "com.bxl.services.cashdrawer.CashDrawerService";
                break;
            case 1:
                serviceClass = "com.bxl.services.msr.MSRService";
                break;
            case 2:
                serviceClass = "com.bxl.services.posprinter.PosPrinterService";
                break;
            case 3:
                serviceClass = "com.bxl.services.smartcardrw.SmartCardRWService";
                break;
            default:
                throw new IllegalArgumentException("Invalid device category.");
        }

        entry.addProperty(JposEntry.SERVICE_CLASS_PROP_NAME, serviceClass);
        entry.addProperty(JposEntry.SI_FACTORY_CLASS_PROP_NAME, "com.bxl.loader.ServiceInstanceFactory");
    }

    /**
     * Checked here because getProductDescription would otherwise fail on product.equals.
     */
    private void addProductProperties(JposEntry entry, String product) {
        if (product == null) {
            throw new IllegalArgumentException("Invalid product name.");
        }

        entry.addProperty(JposEntry.PRODUCT_NAME_PROP_NAME, product);
        entry.addProperty(JposEntry.PRODUCT_URL_PROP_NAME, "http://www.vendor.example");
        entry.addProperty(JposEntry.PRODUCT_DESCRIPTION_PROP_NAME, getProductDescription(product));
    }

    static EntryBuilder getInstance() {
        return instance;
    }

    /**
     * Maps the same category codes to the JPOS device category name (for example, code 2 gives
     * POSPrinter) and records the JPOS version the entry declares.
     */
    private void addCategoryProperties(JposEntry entry, int category) {
        String deviceCategory;

        switch (category) {
            case 0:
                deviceCategory = "CashDrawer";
                break;
            case 1:
                deviceCategory = "MSR";
                break;
            case 2:
                deviceCategory = "POSPrinter";
                break;
            case 3:
                deviceCategory = "SmartCardRW";
                break;
            default:
                throw new IllegalArgumentException("Invalid device category.");
        }

        entry.addProperty(JposEntry.DEVICE_CATEGORY_PROP_NAME, deviceCategory);
        entry.addProperty(JposEntry.JPOS_VERSION_PROP_NAME, "1.14");
    }

    /**
     * From a composite populator, walks the members in order and stops at the first
     * XmlRegPopulator. If there is none, the last member is returned. When the manager's populator
     * is not composite, the result is null.
     */
    JposRegPopulator findRegPopulator() {
        JposRegPopulator populator = JposServiceLoader.getManager().getRegPopulator();
        JposRegPopulator xp = null;

        if (populator.isComposite()) {
            Iterator i = ((CompositeRegPopulator) populator).getPopulators();
            // The first member is taken before the loop, so a composite with a single member
            // returns it whatever its type.
            xp = (JposRegPopulator) i.next();

            // Advance to the XML populator if there is one
            while (i.hasNext() && !(xp instanceof XmlRegPopulator)) {
                xp = (JposRegPopulator) i.next();
            }
        }

        return xp;
    }

    /**
     * Rejects a null or empty name and any name already used as a logical name in the store, with
     * the same message in both cases. The duplicate check is an exact, case-sensitive comparison.
     */
    void checkLogicalName(EntryStore store, String name) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Invalid logical name.");
        }

        Enumeration<JposEntry> entries = store.getEntries().elements();

        while (entries.hasMoreElements()) {
            JposEntry entry = entries.nextElement();

            if (entry.getLogicalName().equals(name)) {
                throw new IllegalArgumentException("Invalid logical name.");
            }
        }
    }

    /**
     * A bad category throws before anything is written. A null product throws only after the
     * service, category and vendor properties are already on the entry, which the registry then
     * never stores.
     */
    void addEntryProperties(JposEntry entry, int category, String product) {
        addServiceProperties(entry, category);
        addCategoryProperties(entry, category);
        addVendorProperties(entry);
        addProductProperties(entry, product);
    }

    /**
     * The secure flag is stored as true or false only for the two Bluetooth buses. For example,
     * type 2 with secure true adds deviceBus USB and the address, but no secure property.
     */
    void addConnectionProperties(JposEntry entry, int connectionType, String address, boolean secure) {
        String bus = getBusName(connectionType);

        if (bus != null) {
            entry.addProperty("deviceBus", bus);

            if (bus.equals("Bluetooth") || bus.equals("Bluetooth Low Energy")) {
                entry.addProperty("secure", Boolean.toString(secure));
            }

            entry.addProperty("address", address);
        } else {
            throw new IllegalArgumentException("Invalid device bus.");
        }
    }
}
