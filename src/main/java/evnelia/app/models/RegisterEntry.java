package evnelia.app.models;

import evnelia.commlib.Data;
import evnelia.commlib.ModbusHwInterface;

/**
 * One row of the register window: a register of the selected sensor and the value last read
 * from it, which is null when it could not be read.
 */
public class RegisterEntry {

    private final ModbusHwInterface.RegisterDefinition registerDefinition;
    private Object value;

    public RegisterEntry(ModbusHwInterface.RegisterDefinition registerDefinition) {
        this.registerDefinition = registerDefinition;
    }

    public ModbusHwInterface.RegisterDefinition getRegisterDefinition() {
        return registerDefinition;
    }

    public String getRegId() {
        return registerDefinition.regId;
    }

    public int getRegAddress() {
        return registerDefinition.regAddress;
    }

    public Data.Type getDataType() {
        return registerDefinition.type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
