/*
 * Runs ModbusBus reads and writes against a simulated device that StandInDevice starts on a port.
 * The device serves a register table written to a temporary file before each test. Each test gets
 * a fresh table, port and bus. tearDown closes the port before it stops the device process, so
 * writes from one test do not reach the next.
 */
package evnelia.commlib;

import evnelia.commlib.exceptions.ModbusBusException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * ModbusBus against a device that answers: the sensor stand-in on a pseudo-terminal, serving a
 * register table written here.
 */
public class ModbusBusDeviceTest {

    private static final int DEVICE = 7;
    private COMPort port;
    private ModbusBus bus;

    @Before
    public void setUp() throws Exception {
        File dev = File.createTempFile("device", ".dev");
        dev.deleteOnExit();
        // Apart from the first and last lines, each line holds a register number, a type and a
        // value; the 32-bit types at 3 and 5 each take two registers, which is why the next
        // entries sit at 5 and 7.
        Files.write(dev.toPath(), Arrays.asList("address 7", "0 UINT16 7", "1 UINT16 192", "2 INT16 -5",
                "3 FLOAT32 12.5", "5 UINT32 4294967295", "7 BOOL 1", "8 STRING32 SR300-D1",
                "24 STRING8_ADC SR30-D1", "coil 3 1"));
        port = new COMPort("Test", StandInDevice.start(dev.getPath()), DefaultValues.DEFAULT_SERIAL_SETTINGS);
        port.open();
        bus = new ModbusBus(port);
    }

    @After
    public void tearDown() throws Exception {
        port.close();
        StandInDevice.stop();
    }

    @Test
    public void testTypedRegistersAndCoils() throws Exception {
        Data.Type[] types = {Data.Type.UINT16, Data.Type.INT16, Data.Type.FLOAT32, Data.Type.UINT32, Data.Type.BOOL};
        // readRegisterRange reads the types in order from register 1, each starting after the
        // registers the previous one used: 1, 2, 3, 5 and 7.
        Assert.assertEquals(Arrays.asList(192L, -5L, 12.5f, 4294967295L, true), bus.readRegisterRange(DEVICE, 1, types));
        Assert.assertEquals("SR300-D1", bus.readRegister(DEVICE, 8, Data.Type.STRING32));
        Assert.assertEquals("SR30-D1", bus.readRegister(DEVICE, 24, Data.Type.STRING_ADC));

        bus.writeRegister(DEVICE, 1, Data.Type.UINT16, 96L);
        bus.writeRegisterRange(DEVICE, 2, new Data.Type[]{Data.Type.INT16, Data.Type.FLOAT32}, new Object[]{-300L, -0.25f});
        // The range written from 2 covers registers 2 to 4, so reading three types from register 1
        // shows all three new values.
        Assert.assertEquals(Arrays.asList(96L, -300L, -0.25f), bus.readRegisterRange(DEVICE, 1, Arrays.copyOf(types, 3)));

        Assert.assertEquals(true, bus.readCoil(DEVICE, 3));
        bus.writeCoil(DEVICE, 3, false);
        Assert.assertEquals(false, bus.readCoil(DEVICE, 3));

        Assert.assertTrue(bus.probeDevAddress(DEVICE, 0));
        // Only address 7 answers, so probing address 8 finds nothing.
        Assert.assertFalse(bus.probeDevAddress(DEVICE + 1, 0));
    }

    @Test(expected = ModbusBusException.class)
    public void testExceptionReply() throws Exception {
        // Register 100 is not in the table, so the device sends an exception reply, which the bus
        // raises as ModbusBusException.
        bus.readRegister(DEVICE, 100, Data.Type.UINT16);
    }
}
