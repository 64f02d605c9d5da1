package evnelia.commlib;

import evnelia.commlib.exceptions.CommunicationException;
import evnelia.utils.Vector3;

/**
 * Base class for Evnelia sensors with Modbus communication.
 */
public abstract class HuksSensor extends ModbusSensor {

    private final Sensor.Type sensorType;
    public static final int BAUD_RATE_SCALING = 100;

    /**
     * The amount of history registers (session) supported by the sensor.
     */
    public static int NUMBER_OF_HISTORY_REGISTERS = 32;

    private boolean usingDefaultMap;

    /**
     * Created a new Evnelia Modbus sensor object.
     * @param type Sensor type
     */
    public HuksSensor(Sensor.Type type, HwInterface hwInterface) {
        super(type.getName(), hwInterface);
        this.sensorType = type;
    }

    /**
     * Marks whether the default register mapping is used.
     * @param usingDefaultMap
     */
    void setIsUsingDefaultMap(boolean usingDefaultMap) {
        this.usingDefaultMap = usingDefaultMap;
    }

    /**
     * true if the default register mapping is used
     * @return
     */
    public boolean isUsingDefaultMap() {
        return usingDefaultMap;
    }

    /**
     * Set up register addresses of some 'groups' of registers
     * e.g. groups like 'setup', 'calib', ...
     * @param registerNames
     * @param registerAddresses
     */
    void addGroup(String[] registerNames, int[] registerAddresses) {
        // Names and addresses pair by index. A length mismatch throws before any register is set
        // up, so no partial group is added.
        if(registerNames.length != registerAddresses.length) {
            throw new IllegalArgumentException("Register names and addresses should have same length. " +
                    "Now was " + registerNames.length + " for names and " +
                    registerAddresses.length + " for addresses");
        }
        for(int i = 0; i < registerNames.length; i++) {
            setUpRegister(registerNames[i], registerAddresses[i]);
        }
    }

    /**
     * Adds the hardware register definition first, then the value definitions that use its
     * parameter id.
     */
    void setUpRegister(String registerName, int registerAddress) {
        SensorValue sensorValue = SensorValue.from(registerName);
        HuksRegisters.Register registerObject = HuksRegisters.getRegister(sensorValue);
        addRegisterDefinition(registerObject, registerAddress);
        addReadWriteDefinition(sensorValue, registerObject);

        // tilt fix special case
        if(registerName.equals(SensorValue.accelerometer_x_compensated.toString()))
            addTiltValueDefs();
    }

    /**
     * Removes the hardware definition and the read, write and offline entries for this value only.
     */
    void removeRegister(String registerName) {
        SensorValue sensorValue = SensorValue.from(registerName);
        // Disconnect register
        ((ModbusHwInterface) hwInterface).removeRegisterDef(registerName);
        // Disconnect value
        valueReadMap.remove(sensorValue);
        valueWriteMap.remove(sensorValue);
        offlineValueMap.remove(sensorValue);
    }

    private void addTiltValueDefs() {
        this.addValueReadDef(SensorValue.acceleration_vector, "acceleration_vector", "g", new String[]{
                "reg/accelerometer_x_compensated",
                "reg/accelerometer_y_compensated",
                "reg/accelerometer_z_compensated"
        },
        (paramVals) -> {
            // Each Float is unboxed and truncated toward zero. For example, 0.98 becomes 0.
            return Vector3.fromRawInput(
                    (long)(float)paramVals[0],
                    (long)(float)paramVals[1],
                    (long)(float)paramVals[2]);
        });
    }

    /**
     * Read and write definitions are independent, so a read/write register gets both. A custom
     * converter is used only when it is non-null.
     */
    private void addReadWriteDefinition(SensorValue value, HuksRegisters.Register register) {
        ModbusHwInterface.RegisterAccessLevel accessLevel = register.getAccessLevel();
        if(accessLevel.isReadRegister()) {
            if(register.getValueReadConverter() != null) {
                addValueReadDef(value, value.toString(), "", register.getSingleParameterId(),
                        register.getValueReadConverter());
            }
            else {
                addValueReadDef(value, value.toString(), "", register.getSingleParameterId());
            }
        }
        if(accessLevel.isWriteRegister()) {
            if(register.getValueWriteConverter() != null) {
                addValueWriteDef(value, value.toString(), "", register.getSingleParameterId(),
                        register.getValueWriteConverter());
            }
            else {
                addValueWriteDef(value, value.toString(), "", register.getSingleParameterId());
            }
        }
    }

    private void addRegisterDefinition(HuksRegisters.Register register, int address) {
        ((ModbusHwInterface)hwInterface).addRegisterDef(register.getName(), address,
                        register.getDataType(), register.getCacheLevel(), register.getAccessLevel());
    }

    @Override
    public synchronized void restart() throws CommunicationException {
        this.setValue(SensorValue.restart_sensor, 22655);
    }

    /**
     * Status register of the ADC/MCU PCB for this sensor type, or null if there is none.
     */
    public SensorValue getAdcmcuPcbStatusRegister() {
        // SR300_D1 uses device_status_2 here because its device_status_1 is the MCU/SNS status
        // (see below). Callers must handle null for other types.
        if(this.sensorType == Sensor.Type.SR100_D1 || this.sensorType == Sensor.Type.SR200_D1) {
            return SensorValue.device_status_1;
        } else if(this.sensorType == Sensor.Type.SR300_D1) {
            return SensorValue.device_status_2;
        }
        return null;
    }

    /**
     * Status register of the MCU/SNS PCB for this sensor type, or null if there is none.
     */
    public SensorValue getMcusnsPcbStatusRegister() {
        if(this.sensorType == Sensor.Type.SR300_D1) {
            return SensorValue.device_status_1;
        }
        return null;
    }
}
