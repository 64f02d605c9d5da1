package evnelia.utils;

/**
 * The five fields of one line of a register data dump (.csv), in the column order of
 * DataDump.getHeaderValues(), all as read from the file.
 */
public class DataDumpRegisterHolder {

    private final String regId;
    private final String regAddress;
    private final String dataType;
    private final String value;
    private final String valueType;

    public DataDumpRegisterHolder(String regId, String regAddress, String dataType, String value, String valueType) {
        this.regId = regId;
        this.regAddress = regAddress;
        this.dataType = dataType;
        this.value = value;
        this.valueType = valueType;
    }

    public String getRegId() {
        return regId;
    }

    public String getValue() {
        return value;
    }

    public String getValueType() {
        return valueType;
    }
}
