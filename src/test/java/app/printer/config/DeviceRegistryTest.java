/*
 * Exercises DeviceRegistry, which writes JposEntry objects into the JavaPOS loader's global entry
 * registry and saves and loads them as jpos.xml in the app's files directory. listEntries reflects
 * that shared registry, so entries removed through the loader vanish from the list, and tearDown
 * must remove every entry so later tests start empty. The tests check how a model name, category
 * index and bus index expand into fixed properties, and that bad arguments are rejected without
 * changing the store. They also check that a saved entry can be reloaded and turned into a working
 * service.
 */
package app.printer.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import app.printer.entry.NamedEntry;
import com.bxl.services.posprinter.PosPrinterService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistryTest {

    /**
     * The loader's registry is process-wide, so the test can reach entries the DeviceRegistry
     * added without going through it.
     */
    private final JposEntryRegistry loaderRegistry = JposServiceLoader.getManager().getEntryRegistry();
    private Application app;
    private DeviceRegistry registry;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        registry = new DeviceRegistry(app);
    }

    @After
    public void tearDown() {
        // Removing every listed entry keeps the shared registry empty for the next test. close
        // alone does not remove entries: the reloaded registry's printer is still findable after
        // its close.
        for (JposEntry entry : registry.listEntries()) {
            registry.removeEntry(entry.getLogicalName());
        }
        registry.close();
    }

    @Test
    public void addedDevicesAreListedSavedLoadedRemovedAndOpenable() throws Exception {
        // The arguments are logical name, category index, model name, bus index and the device's
        // location. The five-argument form adds no secure property, which is why assertListed
        // expects null for the printer.
        registry.addEntry("printer", 2, "SRP-350III", 3, "192.168.0.5:9100");
        registry.addEntry("drawer", 0, "CashDrawer", 0, "00:11:22:33:44:55", true);
        assertListed(registry.listEntries());

        // save writes the file and leaves the entries in place, so the printer entry is fetched
        // before both entries are removed by hand.
        registry.save();
        assertTrue(new File(app.getFilesDir(), "jpos.xml").exists());
        JposEntry saved = loaderRegistry.getJposEntry("printer");
        loaderRegistry.removeJposEntry("printer");
        loaderRegistry.removeJposEntry("drawer");
        // A size of zero after removal through the loader shows that listEntries reads the
        // loader's registry.
        assertEquals(0, registry.listEntries().size());
        DeviceRegistry reloaded = new DeviceRegistry(app);
        // load puts both entries back from jpos.xml with the same properties as before.
        reloaded.load();
        assertListed(reloaded.listEntries());
        // the reloaded entry is another object with the same logical name
        assertTrue(new HashSet<>(Collections.singleton(new NamedEntry(reloaded.listEntries().get(1))))
                .contains(new NamedEntry(saved)));
        reloaded.close();

        // findService resolves the reloaded entry, and connect builds its service through the
        // factory named in the entry, giving a PosPrinterService.
        JposServiceConnection connection = JposServiceLoader.findService("printer");
        connection.connect();
        assertTrue(connection.getService() instanceof PosPrinterService);

        // removeEntry reports whether anything was removed: true for the existing drawer, false on
        // the repeat, which leaves only the printer.
        assertTrue(registry.removeEntry("drawer"));
        assertFalse(registry.removeEntry("drawer"));
        assertEquals(1, registry.listEntries().size());
    }

    /**
     * The drawer is expected at index 0 and the printer at index 1 although the printer was added
     * first. The other tests also expect entries in ascending logical-name order.
     */
    private static void assertListed(List<JposEntry> entries) {
        assertEquals(2, entries.size());
        assertProps(entries.get(1), "printer", "posprinter.PosPrinterService", "POSPrinter",
                "More Flexibility 3 inch Thermal POS Printer", "Wi-Fi", "192.168.0.5:9100", null);
        assertProps(entries.get(0), "drawer", "cashdrawer.CashDrawerService", "CashDrawer",
                "Cost-effective and Durable Cash Drawer", "Bluetooth", "00:11:22:33:44:55", "true");
    }

    /**
     * The expected values are positional: logical name, service class suffix, category, product
     * description, bus, location, and the secure value or null when absent. Every entry must name
     * the same instance factory class.
     */
    private static void assertProps(JposEntry entry, String... expected) {
        assertEquals(expected[0], entry.getLogicalName());
        assertEquals("com.bxl.services." + expected[1], entry.getPropertyValue(JposEntry.SERVICE_CLASS_PROP_NAME));
        assertEquals("com.bxl.loader.ServiceInstanceFactory",
                entry.getPropertyValue(JposEntry.SI_FACTORY_CLASS_PROP_NAME));
        assertEquals(expected[2], entry.getPropertyValue(JposEntry.DEVICE_CATEGORY_PROP_NAME));
        assertEquals(expected[3], entry.getPropertyValue(JposEntry.PRODUCT_DESCRIPTION_PROP_NAME));
        assertEquals(expected[4], entry.getPropertyValue("deviceBus"));
        assertEquals(expected[5], entry.getPropertyValue("address"));
        assertEquals(expected[6], entry.getPropertyValue("secure"));
    }

    @Test
    public void invalidArgumentsThrowAndLeaveStoreUnchanged() {
        registry.addEntry("printer", 2, "SRP-350III", 3, "192.168.0.5:9100");
        // The rows are, in turn, an empty name, a null name, a name already taken, category index
        // 9, bus index 9 and a null model name.
        Object[][] bad = {
            {"", 2, "SRP-350III", 3}, {null, 2, "SRP-350III", 3}, {"printer", 2, "SRP-350III", 3},
            {"other", 9, "SRP-350III", 3}, {"other", 2, "SRP-350III", 9}, {"other", 2, null, 3},
        };
        for (Object[] args : bad) {
            try {
                registry.addEntry((String) args[0], (Integer) args[1], (String) args[2], (Integer) args[3], "a");
                fail("accepted " + Arrays.toString(args));
            } catch (IllegalArgumentException expected) {
                // The store still holds only the first printer after each rejection, so no bad row
                // leaves a partial entry behind.
                assertEquals(1, registry.listEntries().size());
            }
        }
    }

    @Test
    public void eachCategoryAndBusMapsToItsProperties() {
        String[] services = {"cashdrawer.CashDrawerService", "msr.MSRService",
            "posprinter.PosPrinterService", "smartcardrw.SmartCardRWService"};
        String[] categories = {"CashDrawer", "MSR", "POSPrinter", "SmartCardRW"};
        String[] buses = {"Bluetooth", "Ethernet", "USB", "Wi-Fi", "Wi-Fi Direct", "Bluetooth Low Energy"};
        // Entry i gets category i % 4 and bus i, so d4 and d5 wrap back to the first two
        // categories while reaching the last two buses. Every entry asks for secure.
        for (int i = 0; i < 6; i++) {
            registry.addEntry("d" + i, i % 4, "SRP-350III", i, "a", true);
        }
        List<JposEntry> entries = registry.listEntries();
        for (int i = 0; i < 6; i++) {
            JposEntry entry = entries.get(i);
            assertEquals("com.bxl.services." + services[i % 4], entry.getPropertyValue(JposEntry.SERVICE_CLASS_PROP_NAME));
            assertEquals(categories[i % 4], entry.getPropertyValue(JposEntry.DEVICE_CATEGORY_PROP_NAME));
            assertEquals(buses[i], entry.getPropertyValue("deviceBus"));
            // Secure is requested for every entry but kept only on bus indices 0 and 5, the two
            // Bluetooth buses; d3 on Wi-Fi, for example, loses it.
            assertEquals(i == 0 || i == 5, entry.hasPropertyWithName("secure"));
        }
    }

    @Test
    public void productDescriptionNeedsExactNameElseGeneric() {
        // The two names differ only in letter case, so the lookup is case-sensitive: the exact
        // name gets the model description and the other falls back to the generic one.
        registry.addEntry("a", 2, "SPP-R310", 3, "a");
        registry.addEntry("b", 2, "spp-r310", 3, "a");
        List<String> descriptions = new ArrayList<>();
        for (JposEntry entry : registry.listEntries()) {
            descriptions.add((String) entry.getPropertyValue(JposEntry.PRODUCT_DESCRIPTION_PROP_NAME));
        }
        assertEquals("Handy yet Rugged 3 inch Thermal Mobile Printer", descriptions.get(0));
        assertEquals("POS Printers Products", descriptions.get(1));
    }
}
