/*
 * Connects sensors of three families on a simulated bus, at addresses 10, 20 and 30, the way the
 * program does. Each sensor's type is read from the device first, and the connection passes a
 * family accept check. The tests then cover identity values, conversions, calibration history,
 * status bits, caching and the state tables. The bus is opened once for the class on the port
 * StandInDevice starts and is closed after the last test.
 */
package evnelia.commlib;

import evnelia.commlib.exceptions.ModbusBusException;
import evnelia.front_back_end_communication.GetSensorValues;
import evnelia.front_back_end_communication.SensorOperations;
import evnelia.front_back_end_communication.SetSensorValues;

import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The three sensor families against the sensor stand-in (SR30-D1 at 10, SR05-D1A3-PV at 20,
 * SR300-D1 at 30), connected as the program connects them, and the rules their values rest on.
 */
public class SensorFamiliesTest {

    private static String port;
    private static final ConnectionManager cm = ConnectionManager.getInstance();
    /**
     * Holds the last sensor that connect made; tearDown disconnects only this one, so a test that
     * connects twice disconnects the first sensor itself.
     */
    private Sensor sensor;

    @BeforeClass
    public static void setUpClass() throws Exception {
        port = StandInDevice.start();
        cm.openModbusBus(port, ModbusHwInterface.SerialSettingsConverter.getDefaultSettings());
    }

    @AfterClass
    public static void tearDownClass() throws Exception {
        cm.closeModbusBus(port);
        StandInDevice.stop();
    }

    @After
    public void tearDown() {
        if (sensor != null) {
            cm.disconnectSensor(sensor, false);
        }
    }

    /** Connects with the type read from the sensor and the given family's accept check. */
    private Sensor connect(int address, ConnectionManager.AcceptModbusSensorCallback accept) throws Exception {
        // connectModbusSensor takes the type as an argument, so the type is read from the device
        // at that address before connecting.
        String type = SensorOperations.getCorrectSensorType(port, address);
        sensor = cm.connectModbusSensor(port, address, type, accept);
        return sensor;
    }

    private void assertBasics(String type, String serial, float irradiance) throws Exception {
        Assert.assertEquals(type, sensor.getType());
        Assert.assertEquals(serial, GetSensorValues.getSerialNumber(sensor));
        // Irradiance comes back as a float and is compared within 0.01.
        Assert.assertEquals(irradiance, GetSensorValues.getValueAsFloat(sensor, SensorValue.irradiance), 0.01f);
        // Each family must report the default settings the bus was opened with.
        Assert.assertEquals(ModbusHwInterface.SerialSettingsConverter.getDefaultSettings(), GetSensorValues.getSerialSettings(sensor));
    }

    @Test
    public void connectsAdcSensor() throws Exception {
        // Address 10 accepted with the ADC check must produce an ADCSensor.
        Assert.assertTrue(connect(10, ConnectionManager.CHECK_SERIAL_SETTINGS_ADC) instanceof ADCSensor);
        assertBasics("SR30-D1", "30123", 812.5f);
        // connecting puts an ADC sensor in working mode 3
        Assert.assertEquals(3, ((ADCSensor) sensor).getWorkingMode());
    }

    @Test
    public void connectsPvSensor() throws Exception {
        // The PV family is accepted with its own check, and its type value reads back as the same
        // string as getType.
        connect(20, ConnectionManager.CHECK_SERIAL_SETTINGS_ADC_PV);
        assertBasics("SR05-D1A3-PV", "51877", 798.1f);
        Assert.assertEquals("SR05-D1A3-PV", GetSensorValues.getValueAsString(sensor, SensorValue.type));
    }

    @Test
    public void connectsHuksSensor() throws Exception {
        Assert.assertTrue(connect(30, ConnectionManager.CHECK_SERIAL_SETTINGS_HUKS) instanceof HuksSRSensor);
        assertBasics("SR300-D1", "40215", 805.3f);
    }

    @Test
    public void convertsValues() throws Exception {
        connect(10, ConnectionManager.CHECK_SERIAL_SETTINGS_ADC);
        // ADC tilt is the angle of the accelerometer vector with the Z axis
        Assert.assertEquals(2.07f, sensor.getValue(SensorValue.tilt_wrt_z_axis).asAngle().toDegrees(), 0.01f);
        Assert.assertEquals(0.9991, sensor.getValue(SensorValue.acceleration_vector).asVector3().getZ(), 1e-4);
        // Temperature coefficients come back as a float array; only the first is checked, within
        // 1e-9.
        Assert.assertEquals(-2.1e-6f, ((float[]) sensor.getValue(SensorValue.temperature_polynome_coefficients).asType())[0], 1e-9f);
        // serial settings are written as their id
        SerialSettings ss9600 = ModbusHwInterface.SerialSettingsConverter.toSerialSettings(1);
        // Settings with id 1 must put 1 into register 1 of address 10, read straight from the bus
        // instead of through the sensor.
        sensor.setValue(SensorValue.serial_settings, ss9600);
        Assert.assertEquals(1L, cm.getModbusBus(port).readRegister(10, 1, Data.Type.UINT16));
        // Writing the defaults back leaves the register as later tests expect it.
        sensor.setValue(SensorValue.serial_settings, ModbusHwInterface.SerialSettingsConverter.getDefaultSettings());
        cm.disconnectSensor(sensor, false);

        // HUKS: baud rate register holds baud / 100; the vector comes from raw counts
        connect(30, ConnectionManager.CHECK_SERIAL_SETTINGS_HUKS);
        Assert.assertEquals(19200L, GetSensorValues.getValueAsLong(sensor, SensorValue.serial_baud_rate));
        sensor.setValue(SensorValue.serial_baud_rate, 9600);
        // 9600 / 100 = 96 is what register 1 of address 30 must hold.
        Assert.assertEquals(96L, cm.getModbusBus(port).readRegister(30, 1, Data.Type.UINT16));
        // The restore passes a long where the write above passed an int, and both must be
        // accepted.
        sensor.setValue(SensorValue.serial_baud_rate, 19200L);
        // 16370 raw counts over 16384 give a Z component of about 0.9991.
        Assert.assertEquals(16370 / 16384.0, sensor.getValue(SensorValue.acceleration_vector).asVector3().getZ(), 1e-4);
        Assert.assertEquals(2.1f, GetSensorValues.getValueAsFloat(sensor, SensorValue.tilt_wrt_z_axis), 1e-4f);
    }

    @Test
    public void calibrationHistory() throws Exception {
        connect(10, ConnectionManager.CHECK_SERIAL_SETTINGS_ADC);
        String[][] rows = GetSensorValues.getCalibrationHistory(sensor);
        Assert.assertEquals("18 SEP, 2022", rows[0][0]);
        // Row 1 is the second entry; row 2 holds placeholder text, so the ADC table fills slots
        // that have no entry.
        Assert.assertEquals("05 FEB, 2022", rows[1][0]);
        Assert.assertEquals("---", rows[2][0]);
        Sensor.CalibrationHistoryEntry[] history = sensor.getValue(SensorValue.calibration_history).asType();
        // The raw history entries also carry the sensitivity, checked within 1e-4.
        Assert.assertEquals(10.91f, history[0].sensitivity, 1e-4f);
        cm.disconnectSensor(sensor, false);

        // HUKS: one entry per register pair, up to the first that the sensor does not hold
        connect(30, ConnectionManager.CHECK_SERIAL_SETTINGS_HUKS);
        rows = GetSensorValues.getCalibrationHistory(sensor);
        Assert.assertEquals("05 MAY, 2024", rows[0][0]);
        Assert.assertEquals("18 APR, 2023", rows[1][0]);
        // The HUKS table leaves rows past the last held entry null instead of filling them.
        Assert.assertNull(rows[2][0]);
    }

    @Test
    public void statusBits() throws Exception {
        connect(10, ConnectionManager.CHECK_SERIAL_SETTINGS_ADC);
        // Register 4 of address 10 starts with the heater flag on and the fan flag off.
        Assert.assertTrue(GetSensorValues.isHeaterFanDefaultOn(sensor, SensorValue.enable_heater_at_poweron));
        Assert.assertFalse(GetSensorValues.isHeaterFanDefaultOn(sensor, SensorValue.enable_fan_at_poweron));
        // setting the fan bit keeps the heater bit
        SetSensorValues.setHeaterFanDefaultAdcSensor(new JCheckBox("", true), sensor, ModbusHwInterface.StatusRegisterBit.ADC_CFBIT_fan_default_on);
        // 128 + 256 = 384 shows two bits set: the heater bit kept and the fan bit added.
        Assert.assertEquals(128L + 256L, cm.getModbusBus(port).readRegister(10, 4, Data.Type.UINT16));
        // Clearing the fan bit again leaves only the heater flag set.
        SetSensorValues.setHeaterFanDefaultAdcSensor(new JCheckBox("", false), sensor, ModbusHwInterface.StatusRegisterBit.ADC_CFBIT_fan_default_on);
        Assert.assertTrue(GetSensorValues.isHeaterFanDefaultOn(sensor, SensorValue.enable_heater_at_poweron));
        Assert.assertFalse(GetSensorValues.isHeaterFanDefaultOn(sensor, SensorValue.enable_fan_at_poweron));
        // clearing the only set bit leaves no flags
        SetSensorValues.setHeaterFanDefaultAdcSensor(new JCheckBox("", false), sensor, ModbusHwInterface.StatusRegisterBit.ADC_CFBIT_heater_default_on);
        Assert.assertEquals(0L, cm.getModbusBus(port).readRegister(10, 4, Data.Type.UINT16));
        // The heater bit is set again so register 4 is back as it started for later tests.
        SetSensorValues.setHeaterFanDefaultAdcSensor(new JCheckBox("", true), sensor, ModbusHwInterface.StatusRegisterBit.ADC_CFBIT_heater_default_on);
        cm.disconnectSensor(sensor, false);

        connect(30, ConnectionManager.CHECK_SERIAL_SETTINGS_HUKS);
        // The HUKS status register is read as a StatusRegisterBit and tested one bit at a time,
        // using the AdcmcuValue bit numbers.
        ModbusHwInterface.StatusRegisterBit status = sensor.getValue(((HuksSensor) sensor).getAdcmcuPcbStatusRegister()).asType();
        Assert.assertTrue(status.getBitValue(ModbusHwInterface.StatusRegisterBit.AdcmcuValue.newDataAvailable.getBit()));
        Assert.assertFalse(status.getBitValue(ModbusHwInterface.StatusRegisterBit.AdcmcuValue.calibrationHistoryFull.getBit()));
    }

    @Test
    public void cacheLevels() throws Exception {
        connect(10, ConnectionManager.CHECK_SERIAL_SETTINGS_ADC);
        ModbusBus bus = cm.getModbusBus(port);
        Assert.assertEquals("30123", GetSensorValues.getSerialNumber(sensor));
        // The serial number at register 16 and the irradiance at register 40 are changed on the
        // device through the bus, without going through the sensor.
        bus.writeRegister(10, 16, Data.Type.STRING8_ADC, "99999");
        bus.writeRegister(10, 40, Data.Type.FLOAT32, 500f);
        try {
            // identity is cached; a forced read and live measurements go to the sensor
            Assert.assertEquals("30123", GetSensorValues.getSerialNumber(sensor));
            Assert.assertEquals("99999", GetSensorValues.getValueAsString(sensor, SensorValue.serial_number, true));
            Assert.assertEquals(500f, GetSensorValues.getValueAsFloat(sensor, SensorValue.irradiance), 0f);
        } finally {
            // These writes run even when an assertion fails, because the bus stays open for the
            // whole class and later tests expect the original values.
            bus.writeRegister(10, 16, Data.Type.STRING8_ADC, "30123");
            bus.writeRegister(10, 40, Data.Type.FLOAT32, 812.5f);
        }
        // a HUKS sensor takes every value's cache level from HuksRegisters, held or not
        VirtualSensor virtual = VirtualConnectionManager.getInstance().connectVirtualbusSensor(250);
        try {
            // A value the virtual sensor does not hold reads as placeholder text instead of
            // failing.
            Assert.assertEquals("---", virtual.getValue(SensorValue.raw_adc_word).asString());
            Assert.assertEquals(250L, virtual.getValue(SensorValue.device_address).asLong());
            // A second connect at an address already in use returns null instead of a second
            // sensor.
            Assert.assertNull(VirtualConnectionManager.getInstance().connectVirtualbusSensor(250));
        } finally {
            VirtualConnectionManager.getInstance().disconnectVirtualbusSensor(virtual);
        }
        // After the disconnect in finally, the sensor must no longer count as alive.
        Assert.assertFalse(VirtualConnectionManager.getInstance().isSensorAlive(virtual));
    }

    @Test
    public void lowCostPcbIsKnownForEveryType() {
        Assert.assertTrue(Sensor.Type.SR05_D1A3.hasADCLowCostPcb());
        Assert.assertFalse(Sensor.Type.SR300_D1.hasADCLowCostPcb());
    }

    @Test(expected = ModbusBusException.class)
    public void coilReadWithoutConnectionIsACommunicationError() throws Exception {
        // An interface never attached to a bus must fail the coil read with ModbusBusException.
        new ADCHwInterface(ADCHwInterface.Type.STANDARD).readCoil("self_check_thermopile", 0);
    }

    @Test
    public void huksStates() {
        // getName and from are inverses for state 1.
        Assert.assertEquals(1, HuksSensorStates.RvhState.from(HuksSensorStates.RvhState.getName(1)));
        Assert.assertEquals(5, HuksSensorStates.RvhState.getAllValidStatesAsStringArray().size());
        // from on a name that is not a state gives a value that isValidState rejects.
        Assert.assertFalse(HuksSensorStates.RvhState.isValidState(HuksSensorStates.RvhState.from("Sleep")));
        Assert.assertTrue(HuksSensorStates.RvhState.isHeaterDutyCycleAvailable(1));
        Assert.assertFalse(HuksSensorStates.RvhState.isHeaterDutyCycleAvailable(2));
        Assert.assertEquals(50, HuksSensorStates.HeaterDutyCyclePercentage.from("50%"));
        // A percentage outside the table, such as 55%, is likewise rejected.
        Assert.assertFalse(HuksSensorStates.HeaterDutyCyclePercentage.isValidState(HuksSensorStates.HeaterDutyCyclePercentage.from("55%")));
        Assert.assertEquals("100%", HuksSensorStates.HeaterDutyCyclePercentage.getName(100));
    }
}
