package evnelia.commlib;

import evnelia.commlib.exceptions.CommunicationException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A sensor on a Modbus hardware interface. Each SensorValue is defined over one or more
 * parameters, "reg/&lt;id&gt;" or "coil/&lt;id&gt;", whose ids are those of the hardware interface.
 * A converter turns the parameters read into the value, or the value written into the
 * parameters. Offline values are held in memory and never touch the hardware.
 */
public abstract class ModbusSensor extends Sensor {

    /** Turns the values read from a definition's parameters, in order, into the sensor value. */
    public interface ValueReadConverter {
        Object convert(Object[] paramVals);
    }

    /**
     * Turns a sensor value into what is written: the parameter's value, or for a definition over
     * several parameters an Object[] with one value per parameter.
     */
    public interface ValueWriteConverter {
        Object convert(Object value);
    }

    /** Definition of a read, write or offline value. */
    public static class ValueDef {
        public final SensorValue sensorValue;
        public final String name;
        public final String units;
        public final String[] paramIds;
        public final ValueReadConverter readConverter;
        public final ValueWriteConverter writeConverter;
        /** The held value of an offline definition. */
        public Object value;

        ValueDef(SensorValue sensorValue, String name, String units, String[] paramIds,
                 ValueReadConverter readConverter, ValueWriteConverter writeConverter) {
            this.sensorValue = sensorValue;
            this.name = name;
            this.units = units;
            this.paramIds = paramIds;
            this.readConverter = readConverter;
            this.writeConverter = writeConverter;
        }

        /** @return The held value of an offline definition. */
        public Value toValue() {
            return new Value(sensorValue, name, value, units);
        }
    }

    protected Map<SensorValue, ValueDef> valueReadMap = new LinkedHashMap<>();
    protected Map<SensorValue, ValueDef> valueWriteMap = new LinkedHashMap<>();
    protected Map<SensorValue, ValueDef> offlineValueMap = new LinkedHashMap<>();

    public ModbusSensor(String type, HwInterface hwInterface) {
        super(type, hwInterface);
    }

    public void addValueReadDef(SensorValue sv, String name, String units, String paramId) {
        addValueReadDef(sv, name, units, new String[]{paramId}, null);
    }

    public void addValueReadDef(SensorValue sv, String name, String units, String paramId, ValueReadConverter converter) {
        addValueReadDef(sv, name, units, new String[]{paramId}, converter);
    }

    public void addValueReadDef(SensorValue sv, String name, String units, String[] paramIds, ValueReadConverter converter) {
        valueReadMap.put(sv, new ValueDef(sv, name, units, paramIds, converter, null));
    }

    public void addValueWriteDef(SensorValue sv, String name, String units, String paramId) {
        addValueWriteDef(sv, name, units, paramId, null);
    }

    public void addValueWriteDef(SensorValue sv, String name, String units, String paramId, ValueWriteConverter converter) {
        addValueWriteDef(sv, name, units, new String[]{paramId}, converter);
    }

    public void addValueWriteDef(SensorValue sv, String name, String units, String[] paramIds, ValueWriteConverter converter) {
        valueWriteMap.put(sv, new ValueDef(sv, name, units, paramIds, null, converter));
    }

    public void addOfflineValueDef(SensorValue sv, String name, String units, String paramId) {
        addOfflineValueDef(sv, name, units, new String[]{paramId});
    }

    public void addOfflineValueDef(SensorValue sv, String name, String units, String[] paramIds) {
        offlineValueMap.put(sv, new ValueDef(sv, name, units, paramIds, null, null));
    }

    /**
     * Read one parameter from the hardware interface.
     *
     * @param paramType "reg" or "coil"
     * @param paramId The register or coil id, e.g. "serial_number"
     * @param cacheLevel The cache level to read with, 0 reads the bus
     * @return The raw parameter value
     * @throws CommunicationException If the read failed
     * @throws IllegalArgumentException For an unknown parameter type or id
     */
    public Object readParameter(String paramType, String paramId, int cacheLevel) throws CommunicationException {
        ModbusHwInterface hwi = (ModbusHwInterface) hwInterface;
        switch (paramType) {
            case "reg":
                return hwi.readRegister(paramId, cacheLevel);
            case "coil":
                return hwi.readCoil(paramId, cacheLevel);
            default:
                throw new IllegalArgumentException("Unknown parameter type: " + paramType);
        }
    }

    private void writeParameter(String paramType, String paramId, Object value) throws CommunicationException {
        ModbusHwInterface hwi = (ModbusHwInterface) hwInterface;
        switch (paramType) {
            case "reg":
                hwi.writeRegister(paramId, value);
                break;
            case "coil":
                hwi.writeCoil(paramId, value);
                break;
            default:
                throw new IllegalArgumentException("Unknown parameter type: " + paramType);
        }
    }

    /** @return The serial settings that the sensor can be set to. */
    public abstract List<SerialSettings> getSupportedSerialSettings();

    /** Every supported family answers 19200 baud, 8 data bits, even parity, 1 stop bit by default. */
    @Override
    public SerialSettings getDefaultSerialSettings() {
        return ModbusHwInterface.SerialSettingsConverter.getDefaultSettings();
    }

    @Override
    public List<SensorValue> availableReadValues() {
        Set<SensorValue> values = new LinkedHashSet<>(valueReadMap.keySet());
        values.addAll(offlineValueMap.keySet());
        return new ArrayList<>(values);
    }

    @Override
    public List<SensorValue> availableWriteValues() {
        Set<SensorValue> values = new LinkedHashSet<>(valueWriteMap.keySet());
        values.addAll(offlineValueMap.keySet());
        return new ArrayList<>(values);
    }

    @Override
    public boolean hasReadValue(SensorValue value) {
        return valueReadMap.containsKey(value) || offlineValueMap.containsKey(value);
    }

    @Override
    public boolean hasWriteValue(SensorValue value) {
        return valueWriteMap.containsKey(value) || offlineValueMap.containsKey(value);
    }

    /**
     * Offline values come from memory. Other values read every parameter of their definition at
     * the given cache level and pass them through the converter; without one, the value is the
     * single parameter's value.
     *
     * @throws IllegalArgumentException If the sensor cannot read the value
     */
    @Override
    public Value getValue(SensorValue sensorValue, int cacheLevel) throws CommunicationException {
        if (offlineValueMap.containsKey(sensorValue)) {
            return offlineValueMap.get(sensorValue).toValue();
        }
        ValueDef def = valueReadMap.get(sensorValue);
        if (def == null) {
            throw new IllegalArgumentException("Value cannot be read from " + type + ": " + sensorValue);
        }
        Object[] paramVals = new Object[def.paramIds.length];
        for (int i = 0; i < paramVals.length; i++) {
            String[] param = def.paramIds[i].split("/", 2);
            paramVals[i] = readParameter(param[0], param[1], cacheLevel);
        }
        Object value = def.readConverter != null ? def.readConverter.convert(paramVals) : paramVals[0];
        return new Value(sensorValue, def.name, value, def.units);
    }

    @Override
    public String getValueUnits(SensorValue sensorValue) {
        for (Map<SensorValue, ValueDef> map : List.of(offlineValueMap, valueReadMap, valueWriteMap)) {
            if (map.containsKey(sensorValue)) {
                return map.get(sensorValue).units;
            }
        }
        return "";
    }

    /**
     * Offline values are stored in memory. Other values pass through the converter and are written
     * to their parameters in order.
     *
     * @throws IllegalArgumentException If the sensor cannot write the value
     */
    @Override
    public void setValue(SensorValue sensorValue, Object value) throws CommunicationException {
        if (offlineValueMap.containsKey(sensorValue)) {
            offlineValueMap.get(sensorValue).value = value;
            return;
        }
        ValueDef def = valueWriteMap.get(sensorValue);
        if (def == null) {
            throw new IllegalArgumentException("Value cannot be written to " + type + ": " + sensorValue);
        }
        Object toWrite = def.writeConverter != null ? def.writeConverter.convert(value) : value;
        Object[] paramVals = def.paramIds.length == 1 ? new Object[]{toWrite} : (Object[]) toWrite;
        for (int i = 0; i < def.paramIds.length; i++) {
            String[] param = def.paramIds[i].split("/", 2);
            writeParameter(param[0], param[1], paramVals[i]);
        }
    }
}
