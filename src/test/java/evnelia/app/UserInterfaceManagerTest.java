/*
 * Tests that UserInterfaceManager keeps its sensor entries and their paired small entries in step
 * as virtual-bus sensors are added and removed. One UserInterface is set once for the class. After
 * each test every entry is removed, so the manager's static lists start empty in the next test.
 */
package evnelia.app;

import evnelia.app.models.SensorEntry;
import evnelia.app.models.SensorEntrySmall;
import evnelia.commlib.Sensor;
import evnelia.commlib.VirtualConnectionManager;
import evnelia.front_back_end_communication.SensorOperations;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class UserInterfaceManagerTest {

    @BeforeClass
    public static void setUpOnce() {
        UserInterfaceManager.setUI(new UserInterface());
    }

    @After
    public void tearDown() {
        // Index 0 is removed until the list is empty, since each removal renumbers the entries
        // that remain.
        while (!UserInterfaceManager.getSensorEntries().isEmpty()) {
            UserInterfaceManager.removeSensor(0);
        }
    }

    /**
     * Each entry has a live chart and a logging entry; removing an entry removes its pair,
     * renumbers the rest and disconnects its sensor.
     */
    @Test
    public void testEntriesAndPairsFollowAddAndRemove() {
        Assert.assertTrue(SensorOperations.connectVirtualbusSensor(41));
        Assert.assertTrue(SensorOperations.connectVirtualbusSensor(42));
        ArrayList<SensorEntry> entries = UserInterfaceManager.getSensorEntries();
        ArrayList<SensorEntrySmall> small = UserInterfaceManager.getSensorEntriesSmall();
        Assert.assertEquals(2, entries.size());
        // Two sensors give four small entries, two for each sensor.
        Assert.assertEquals(4, small.size());
        Sensor first = entries.get(0).getSensor();
        Sensor second = entries.get(1).getSensor();

        UserInterfaceManager.removeSensor(0);

        // The lists fetched before removal are checked again here, so the manager must change
        // these same list objects rather than replace them.
        Assert.assertEquals(1, entries.size());
        Assert.assertSame(second, entries.get(0).getSensor());
        Assert.assertEquals(0, entries.get(0).getListIndex());
        Assert.assertEquals(2, small.size());
        Assert.assertEquals(0, small.get(0).getListIndex());
        Assert.assertEquals(0, small.get(1).getListIndex());
        Assert.assertEquals(0, UserInterfaceManager.getSensorIndex(second));
        Assert.assertEquals(-1, UserInterfaceManager.getSensorIndex(first));
        Assert.assertFalse(VirtualConnectionManager.getInstance().isAddressPresent(41));
    }

    @Test(expected = IllegalArgumentException.class)
    public void testRemoveUnknownIndexFails() {
        // No test leaves entries behind, so index 3 names no entry and must raise
        // IllegalArgumentException.
        UserInterfaceManager.removeSensor(3);
    }
}
