/*
 * Unit tests fix the behaviour of SerialSettings: the lists of allowed baud rates, stop bits and
 * parities, the mapping between parity ids and their names, and the equals, hashCode and string
 * forms of the shared DEFAULT_SERIAL_SETTINGS instance. Across these tests the parity ids are 0
 * for none, 1 for odd and 2 for even. The default is 19200 baud, 8 data bits, even parity and 1
 * stop bit.
 */
package evnelia.commlib;

import static evnelia.commlib.DefaultValues.DEFAULT_SERIAL_SETTINGS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SerialSettingsTest {

    public SerialSettingsTest() {
    }

    @Test
    public void testGetStopBits_1() {
        int expResult = 1;
        // The whole descriptive label, suffix included, is passed in, and only the count 1 must
        // come back.
        int result = SerialSettings.getStopBits("1 stop bit (default)");
        assertEquals(expResult, result);
    }

    @Test
    public void testGetStopBits_2() {
        int expResult = 2;
        int result = SerialSettings.getStopBits("2 stop bits");
        assertEquals(expResult, result);
    }

    @Test
    public void testGetAllBaudRates() {
        List<Integer> expResult = new ArrayList<>();
        expResult.add(9600);
        expResult.add(19200);
        expResult.add(38400);
        expResult.add(115200);
        List<Integer> result = SerialSettings.getAllBaudRates();
        // List equality is order-sensitive, so the baud rates must come back ascending, not merely
        // as the same set of values.
        assertEquals(expResult, result);
    }

    @Test
    public void testGetAllStopBits() {
        List<Integer> expResult = new ArrayList<>();
        expResult.add(1);
        expResult.add(2);

        List<Integer> result = SerialSettings.getAllStopBits();
        assertEquals(expResult, result);
    }

    @Test
    public void testGetAllParities() {
        List<Integer> expResult = new ArrayList<>();
        expResult.add(2);
        expResult.add(1);
        expResult.add(0);
        List<Integer> result = SerialSettings.getAllParities();
        // Parities are expected in descending id order: even (2), odd (1), none (0). A reordering
        // inside SerialSettings fails this test even if the members stay the same.
        assertEquals(expResult, result);
    }

    @Test
    public void testHashCode() {
        int baudRate = 19200;
        int dataBits = 8;
        int parity = 2;
        int stopBits = 1;
        // Rebuilds the expected hash by hand: seed 7, multiplier 89, fields in the order baud
        // rate, data bits, parity, stop bits. Traced: 7*89+19200 = 19823, then 19823*89+8 =
        // 1764255, then 1764255*89+2 = 157018697. The last step, *89+1, exceeds the int range and
        // wraps, and the values match only because both sides use the same int arithmetic.
        int expResult = 7;
        expResult = 89 * expResult + baudRate;
        expResult = 89 * expResult + dataBits;
        expResult = 89 * expResult + parity;
        expResult = 89 * expResult + stopBits;
        int result = DEFAULT_SERIAL_SETTINGS.hashCode();

        assertEquals(expResult, result);
    }

    @Test
    public void testEquals() {
        // The default must equal a freshly built instance with the same four fields, so equals
        // compares values, not identity. Each of the next four tests changes exactly one field to
        // show that field takes part in the comparison.
        SerialSettings expResult = new SerialSettings(19200, 8, 2, 1);
        assertEquals(expResult, DEFAULT_SERIAL_SETTINGS);
    }

    @Test
    public void testNotEqualsBaud() {
        SerialSettings expResult = new SerialSettings(9600, 8, 2, 1);
        assertNotEquals(expResult, DEFAULT_SERIAL_SETTINGS);
    }

    @Test
    public void testNotEqualsDataBits() {
        SerialSettings expResult = new SerialSettings(19200, 7, 2, 1);
        assertNotEquals(expResult, DEFAULT_SERIAL_SETTINGS);

    }

    @Test
    public void testNotEqualsParity() {
        SerialSettings expResult = new SerialSettings(19200, 8, 0, 1);
        assertNotEquals(expResult, DEFAULT_SERIAL_SETTINGS);
    }

    @Test
    public void testNotEqualsStopBits() {
        SerialSettings expResult = new SerialSettings(19200, 8, 2, 2);
        assertNotEquals(expResult, DEFAULT_SERIAL_SETTINGS);
    }

    @Test
    public void testToString() {
        // toString shows parity both as its numeric id and as the upper-case name, as in 2 (EVEN).
        String expResult = "SerialSettings{baudRate=19200, dataBits=8, parity=2 (EVEN), stopBits=1}";
        String result = DEFAULT_SERIAL_SETTINGS.toString();
        assertEquals(expResult, result);
    }

    @Test
    public void testToPrettyString() {
        // The pretty form uses the capitalised parity name instead of the id.
        String expResult = "baud rate: 19200, data bits: 8, parity: Even, stop bits: 1";
        String result = DEFAULT_SERIAL_SETTINGS.toPrettyString();
        assertEquals(expResult, result);
    }

    @Test
    public void testParityString_even() {
        String expResult = "EVEN";
        String result = DEFAULT_SERIAL_SETTINGS.parityString();
        assertEquals(expResult, result);
    }

    @Test
    public void testParityString_odd() {
        String expResult = "ODD";
        // Instances here come from the SerialSettings.get factory, not the constructor used in the
        // equality tests.
        String result = SerialSettings.get(19200, 8, 1, 1).parityString();
        assertEquals(expResult, result);
    }

    @Test
    public void testParityString_none() {
        String expResult = "NONE";
        String result = SerialSettings.get(19200, 8, 0, 1).parityString();
        assertEquals(expResult, result);
    }

    @Test
    public void testPrettyParityString_even() {
        String expResult = "Even";
        String result = DEFAULT_SERIAL_SETTINGS.prettyParityString();
        assertEquals(expResult, result);
    }

    @Test
    public void testPrettyParityString_odd() {
        String expResult = "Odd";
        String result = SerialSettings.get(19200, 8, 1, 1).prettyParityString();
        assertEquals(expResult, result);
    }

    @Test
    public void testPrettyParityString_none() {
        String expResult = "None";
        String result = SerialSettings.get(19200, 8, 0, 1).prettyParityString();
        assertEquals(expResult, result);
    }

    @Test
    public void testPrettyParityString_invalid() {
        String expResult = "Invalid";
        // An id of -1 is accepted by get and yields "Invalid" rather than an exception, so an
        // out-of-range parity shows up only in the display text.
        String result = SerialSettings.get(19200, 8, -1, 1).prettyParityString();
        assertEquals(expResult, result);
    }

    @Test
    public void testParityIdFromString_even() {
        int expResult = 2;
        // parityIdFromString inverts parityString: the upper-case names map back to 2, 1 and 0.
        int result = SerialSettings.parityIdFromString("EVEN");
        assertEquals(expResult, result);
    }

    @Test
    public void testParityIdFromString_odd() {
        int expResult = 1;
        int result = SerialSettings.parityIdFromString("ODD");
        assertEquals(expResult, result);
    }

    @Test
    public void testParityIdFromString_none() {
        int expResult = 0;
        int result = SerialSettings.parityIdFromString("NONE");
        assertEquals(expResult, result);
    }

    @Test
    public void testPrettyStringFromParityId_even() {
        String expResult = "Even";
        String result = SerialSettings.prettyStringFromParityId(2);
        assertEquals(expResult, result);
    }

    @Test
    public void testPrettyStringFromParityId_odd() {
        String expResult = "Odd";
        String result = SerialSettings.prettyStringFromParityId(1);
        assertEquals(expResult, result);
    }

    @Test
    public void testPrettyStringFromParityId_none() {
        String expResult = "None";
        String result = SerialSettings.prettyStringFromParityId(0);
        assertEquals(expResult, result);
    }

    @Test
    public void testPrettyStringFromParityId_invalid() {
        String expResult = "Invalid";
        // The static lookup returns the same "Invalid" for -1 as the instance method does for
        // settings built with that id.
        String result = SerialSettings.prettyStringFromParityId(-1);
        assertEquals(expResult, result);
    }

}
