/*
 * Runs TabConnectedSensors.checkUnknownTypes once per table row, passing an empty SerialSettings
 * list plus a baud rate, stop-bit and parity text. It then checks how many entries the call left
 * in that list. The rows fix a counting rule: each setting given as one of the listed option
 * strings contributes a factor of one, while "unknown" contributes the number of options listed
 * for that setting, which is six baud rates, two stop-bit choices and three parities. The call
 * must fill the caller's list in place, because the result is read only through the list's size.
 */
package evnelia.app;

import evnelia.commlib.SerialSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * The Parameterized runner builds a new instance for each row returned by data, so every case
 * starts with its own TabConnectedSensors and its own list.
 */
@RunWith(value = Parameterized.class)
public class TabConnectedSensorsCheckUnknownTypesTest {
	/**
	 * Created per instance, so no state carries over from one row to the next.
	 */
	private final TabConnectedSensors tabConnectedSensors = new TabConnectedSensors();
	/**
	 * Empty at the start of every row; this is the list that checkUnknownTypes is expected to
	 * grow.
	 */
	private final List<SerialSettings> input;
	private final String baudRate;
	private final String stopBits;
	private final String parity;
	/**
	 * The size the list should reach: the product of six for an unknown baud rate, two for unknown
	 * stop bits and three for an unknown parity, with one for each known setting.
	 */
	private final int expected;

	/**
	 * The five values in each row follow the constructor's parameter order: list, baud rate, stop
	 * bits, parity, expected size.
	 */
	@Parameterized.Parameters
	public static Collection<Object[]> data() {
		// Worked numbers: "9600", "1 stop bit (default)", "Odd" gives 1×1×1 = 1. Unknown baud
		// alone gives 6×1×1 = 6, and unknown baud plus unknown stop bits gives 6×2×1 = 12. Unknown
		// parity with a known baud gives 1×1×3 = 3, or 6×1×3 = 18 with unknown baud, and all three
		// unknown gives 6×2×3 = 36. Some rows exactly repeat earlier ones and still run as
		// separate cases. Every row builds a new ArrayList because the test changes the list it is
		// given.
		return Arrays.asList(new Object[][] {
				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "1 stop bit (default)", "Even (default)",
						1 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "1 stop bit (default)", "Even (default)",
						1 },
				{ new ArrayList<SerialSettings>(), "9600", "1 stop bit (default)", "Even (default)", 1 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "1 stop bit (default)", "Even (default)", 1 },
				{ new ArrayList<SerialSettings>(), "38400", "1 stop bit (default)", "Even (default)", 1 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "1 stop bit (default)", "Even (default)",
						1 },
				{ new ArrayList<SerialSettings>(), "unknown", "1 stop bit (default)", "Even (default)", 6 },

				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "2 stop bits", "Even (default)", 1 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "2 stop bits", "Even (default)", 1 },
				{ new ArrayList<SerialSettings>(), "9600", "2 stop bits", "Even (default)", 1 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "2 stop bits", "Even (default)", 1 },
				{ new ArrayList<SerialSettings>(), "38400", "2 stop bits", "Even (default)", 1 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "2 stop bits", "Even (default)", 1 },
				{ new ArrayList<SerialSettings>(), "unknown", "2 stop bits", "Even (default)", 6 },

				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "1 stop bit (default)", "Odd", 1 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "1 stop bit (default)", "Odd", 1 },
				{ new ArrayList<SerialSettings>(), "9600", "1 stop bit (default)", "Odd", 1 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "1 stop bit (default)", "Odd", 1 },
				{ new ArrayList<SerialSettings>(), "38400", "1 stop bit (default)", "Odd", 1 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "1 stop bit (default)", "Odd", 1 },
				{ new ArrayList<SerialSettings>(), "unknown", "1 stop bit (default)", "Odd", 6 },

				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "2 stop bits", "Odd", 1 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "2 stop bits", "Odd", 1 },
				{ new ArrayList<SerialSettings>(), "9600", "2 stop bits", "Odd", 1 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "2 stop bits", "Odd", 1 },
				{ new ArrayList<SerialSettings>(), "38400", "2 stop bits", "Odd", 1 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "2 stop bits", "Odd", 1 },
				{ new ArrayList<SerialSettings>(), "unknown", "2 stop bits", "Odd", 6 },

				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "1 stop bit (default)", "None", 1 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "1 stop bit (default)", "None", 1 },
				{ new ArrayList<SerialSettings>(), "9600", "1 stop bit (default)", "None", 1 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "1 stop bit (default)", "None", 1 },
				{ new ArrayList<SerialSettings>(), "38400", "1 stop bit (default)", "None", 1 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "1 stop bit (default)", "None", 1 },
				{ new ArrayList<SerialSettings>(), "unknown", "1 stop bit (default)", "None", 6 },

				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "2 stop bits", "None", 1 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "2 stop bits", "None", 1 },
				{ new ArrayList<SerialSettings>(), "9600", "2 stop bits", "None", 1 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "2 stop bits", "None", 1 },
				{ new ArrayList<SerialSettings>(), "38400", "2 stop bits", "None", 1 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "2 stop bits", "None", 1 },
				{ new ArrayList<SerialSettings>(), "unknown", "2 stop bits", "None", 6 },

				{ new ArrayList<SerialSettings>(), "unknown", "1 stop bit (default)", "Even (default)", 6 },
				{ new ArrayList<SerialSettings>(), "unknown", "1 stop bit (default)", "Odd", 6 },
				{ new ArrayList<SerialSettings>(), "unknown", "1 stop bit (default)", "None", 6 },
				{ new ArrayList<SerialSettings>(), "unknown", "2 stop bits", "Even (default)", 6 },
				{ new ArrayList<SerialSettings>(), "unknown", "2 stop bits", "Odd", 6 },
				{ new ArrayList<SerialSettings>(), "unknown", "2 stop bits", "None", 6 },

				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "unknown", "Even (default)", 2 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "unknown", "Even (default)", 2 },
				{ new ArrayList<SerialSettings>(), "9600", "unknown", "Even (default)", 2 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "unknown", "Even (default)", 2 },
				{ new ArrayList<SerialSettings>(), "38400", "unknown", "Even (default)", 2 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "unknown", "Even (default)", 2 },
				{ new ArrayList<SerialSettings>(), "unknown", "unknown", "Even (default)", 12 },

				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "unknown", "Even (default)", 2 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "unknown", "Even (default)", 2 },
				{ new ArrayList<SerialSettings>(), "9600", "unknown", "Even (default)", 2 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "unknown", "Even (default)", 2 },
				{ new ArrayList<SerialSettings>(), "38400", "unknown", "Even (default)", 2 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "unknown", "Even (default)", 2 },
				{ new ArrayList<SerialSettings>(), "unknown", "unknown", "Even (default)", 12 },

				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "unknown", "Odd", 2 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "unknown", "Odd", 2 },
				{ new ArrayList<SerialSettings>(), "9600", "unknown", "Odd", 2 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "unknown", "Odd", 2 },
				{ new ArrayList<SerialSettings>(), "38400", "unknown", "Odd", 2 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "unknown", "Odd", 2 },
				{ new ArrayList<SerialSettings>(), "unknown", "unknown", "Odd", 12 },

				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "unknown", "Odd", 2 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "unknown", "Odd", 2 },
				{ new ArrayList<SerialSettings>(), "9600", "unknown", "Odd", 2 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "unknown", "Odd", 2 },
				{ new ArrayList<SerialSettings>(), "38400", "unknown", "Odd", 2 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "unknown", "Odd", 2 },
				{ new ArrayList<SerialSettings>(), "unknown", "unknown", "Odd", 12 },

				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "9600", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "38400", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "unknown", "unknown", "None", 12 },

				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "9600", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "38400", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "unknown", "unknown", "None", 12 },

				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "9600", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "38400", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "unknown", "None", 2 },
				{ new ArrayList<SerialSettings>(), "unknown", "unknown", "None", 12 },

				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "1 stop bit (default)", "unknown", 3 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "1 stop bit (default)", "unknown", 3 },
				{ new ArrayList<SerialSettings>(), "9600", "1 stop bit (default)", "unknown", 3 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "1 stop bit (default)", "unknown", 3 },
				{ new ArrayList<SerialSettings>(), "38400", "1 stop bit (default)", "unknown", 3 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "1 stop bit (default)", "unknown", 3 },
				{ new ArrayList<SerialSettings>(), "unknown", "1 stop bit (default)", "unknown", 18 },

				{ new ArrayList<SerialSettings>(), "1200 (PV-reference only)", "unknown", "unknown", 6 },
				{ new ArrayList<SerialSettings>(), "2400 (PV-reference only)", "unknown", "unknown", 6 },
				{ new ArrayList<SerialSettings>(), "9600", "unknown", "unknown", 6 },
				{ new ArrayList<SerialSettings>(), "19200 (default)", "unknown", "unknown", 6 },
				{ new ArrayList<SerialSettings>(), "38400", "unknown", "unknown", 6 },
				{ new ArrayList<SerialSettings>(), "115200 (Evnelia only)", "unknown", "unknown", 6 },
				{ new ArrayList<SerialSettings>(), "unknown", "unknown", "unknown", 36 },

		});
	}

	/**
	 * The runner passes one row's array here by position, so a row whose value types do not match
	 * this order fails when the instance is constructed.
	 */
	public TabConnectedSensorsCheckUnknownTypesTest(List<SerialSettings> serialSettings, String baudRate,
			String stopBits, String parity, int expected) {
		// Stores the reference it was given, so the size asserted later is that of the same list
		// handed to checkUnknownTypes.
		this.input = serialSettings;
		this.baudRate = baudRate;
		this.stopBits = stopBits;
		this.parity = parity;
		this.expected = expected;
	}

	/**
	 * Runs once for each row in data, against that row's fresh instance.
	 */
	@Test
	public void testCheckUnknownTypes() {
		// Any return value is ignored; only the change to input is checked.
		tabConnectedSensors.checkUnknownTypes(input, baudRate, stopBits, parity);
		// The table value goes first as the expected argument, so a failure reports it as the
		// expected size next to the list's actual size.
		Assert.assertEquals(expected, input.size());
	}
}
