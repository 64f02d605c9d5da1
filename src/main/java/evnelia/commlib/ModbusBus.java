package evnelia.commlib;

import evnelia.commlib.exceptions.CommunicationException;
import evnelia.commlib.exceptions.ModbusBusException;
import evnelia.commlib.exceptions.PortException;
import evnelia.commlib.exceptions.TimeoutException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Modbus RTU master on a serial port. A request is the device address, the PDU (function code and
 * data) and the CRC-16/MODBUS, low byte first. One request is on the bus at a time.
 */
public class ModbusBus extends Bus {

    private static final int DEFAULT_MAX_ATTEMPTS = 3;
    private static final int READ_HOLDING_REGISTERS = 0x03;
    private static final int WRITE_SINGLE_REGISTER = 0x06;
    private static final int WRITE_MULTIPLE_REGISTERS = 0x10;
    private static final int READ_COILS = 0x01;
    private static final int WRITE_SINGLE_COIL = 0x05;
    private static final int DIAGNOSTICS = 0x08;
    private static final int EXCEPTION_FLAG = 0x80;
    private static final String[] EXCEPTION_NAMES = {"", "illegal function", "illegal data address",
        "illegal data value", "device failure"};

    private final COMPort comPort;

    public ModbusBus(COMPort port) {
        super(port);
        this.comPort = port;
    }

    @Override
    public String getName() {
        return comPort.portName;
    }

    /**
     * Sends a request and reads the answer, trying again after a timeout or a damaged answer.
     *
     * @param devAddress the device address; 0 is the broadcast that no device answers
     * @param requestMessage the PDU: function code and data
     * @param responseLength the number of data bytes that follow the function code in the answer
     * @param maxAttempts the number of requests at most
     * @return the data bytes of the answer, or null when maxAttempts is 0
     * @throws TimeoutException when no complete answer came in any attempt
     * @throws ModbusBusException when the device answered with an exception reply
     */
    public synchronized byte[] queryModbusMessage(int devAddress, byte[] requestMessage, int responseLength, int maxAttempts) throws CommunicationException {
        byte[] frame = new byte[requestMessage.length + 3];
        frame[0] = (byte) devAddress;
        System.arraycopy(requestMessage, 0, frame, 1, requestMessage.length);
        int crc = crc16(frame, frame.length - 2);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);

        CommunicationException failure = null;
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            comPort.flushInput(); // drop what is left of an earlier answer
            comPort.writeData(frame);
            try {
                return readResponse(frame, responseLength);
            } catch (ModbusBusException | PortException e) {
                throw e;
            } catch (CommunicationException e) {
                failure = e;
            }
        }
        if (failure != null) {
            throw failure;
        }
        return null;
    }

    private byte[] readResponse(byte[] request, int responseLength) throws CommunicationException {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        readUntil(answer, 2, request[0]);
        byte[] head = answer.toByteArray();
        if (head[0] != request[0]) {
            throw new CommunicationException("Answer from device " + (head[0] & 0xFF) + " instead of " + (request[0] & 0xFF));
        }
        boolean exceptionReply = (head[1] & 0xFF) == ((request[1] | EXCEPTION_FLAG) & 0xFF);
        if (!exceptionReply && head[1] != request[1]) {
            throw new CommunicationException("Answer to function " + (head[1] & 0xFF) + " instead of " + (request[1] & 0xFF));
        }
        int frameLength = exceptionReply ? 5 : 2 + responseLength + 2;
        readUntil(answer, frameLength, request[0]);
        byte[] frame = Arrays.copyOf(answer.toByteArray(), frameLength);
        int crc = crc16(frame, frameLength - 2);
        if (frame[frameLength - 2] != (byte) crc || frame[frameLength - 1] != (byte) (crc >> 8)) {
            throw new CommunicationException("CRC error in the answer of device " + (request[0] & 0xFF));
        }
        if (exceptionReply) {
            int code = frame[2] & 0xFF;
            throw new ModbusBusException("Device " + (request[0] & 0xFF) + " answered function " + (request[1] & 0xFF)
                    + " with exception " + code + (code < EXCEPTION_NAMES.length ? " (" + EXCEPTION_NAMES[code] + ")" : ""));
        }
        return Arrays.copyOfRange(frame, 2, 2 + responseLength);
    }

    private void readUntil(ByteArrayOutputStream answer, int length, byte devAddress) throws PortException, TimeoutException {
        while (answer.size() < length) {
            if (!comPort.waitForBytesAvailable(1)) {
                throw new TimeoutException("No answer from device " + (devAddress & 0xFF) + " on " + getName());
            }
            answer.writeBytes(comPort.readData());
        }
    }

    /**
     * CRC-16/MODBUS of the first length bytes
     */
    static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    /**
     * Reads consecutive holding registers (function 03), one value per type.
     */
    public List<Object> readRegisterRange(int devAddress, int startRegister, Data.Type[] types) throws CommunicationException {
        return readRegisterRange(devAddress, startRegister, types, DEFAULT_MAX_ATTEMPTS);
    }

    private List<Object> readRegisterRange(int devAddress, int startRegister, Data.Type[] types, int maxAttempts) throws CommunicationException {
        List<Object> values = new ArrayList<>();
        if (types.length == 0) {
            return values;
        }
        int count = 0;
        for (Data.Type type : types) {
            count += type.getRegisterLength();
        }
        byte[] request = {(byte) READ_HOLDING_REGISTERS, (byte) (startRegister >> 8), (byte) startRegister,
            (byte) (count >> 8), (byte) count};
        byte[] data = queryModbusMessage(devAddress, request, 1 + count * Data.REGISTER_BYTE_WIDTH, maxAttempts);
        int offset = 1; // after the byte count
        for (Data.Type type : types) {
            int length = type.getRegisterLength() * Data.REGISTER_BYTE_WIDTH;
            values.add(type.decode(ByteBuffer.wrap(Arrays.copyOfRange(data, offset, offset + length))));
            offset += length;
        }
        return values;
    }

    public Object readRegister(int devAddress, int regAddress, Data.Type type) throws CommunicationException {
        return readRegisterRange(devAddress, regAddress, new Data.Type[]{type}).get(0);
    }

    /**
     * Writes consecutive holding registers: function 06 for a single register, else 16.
     *
     * @throws IllegalArgumentException when types and values differ in length
     */
    public void writeRegisterRange(int devAddress, int startRegister, Data.Type[] types, Object[] values) throws CommunicationException {
        if (types.length != values.length) {
            throw new IllegalArgumentException("Got " + types.length + " data types for " + values.length + " values");
        }
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        for (int i = 0; i < types.length; i++) {
            encoded.writeBytes(types[i].encode(values[i]));
        }
        byte[] data = encoded.toByteArray();
        int count = data.length / Data.REGISTER_BYTE_WIDTH;
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(count == 1 ? WRITE_SINGLE_REGISTER : WRITE_MULTIPLE_REGISTERS);
        request.write(startRegister >> 8);
        request.write(startRegister);
        if (count != 1) {
            request.writeBytes(new byte[]{(byte) (count >> 8), (byte) count, (byte) data.length});
        }
        request.writeBytes(data);
        queryModbusMessage(devAddress, request.toByteArray(), 4, DEFAULT_MAX_ATTEMPTS);
    }

    public void writeRegister(int devAddress, int regAddress, Data.Type type, Object value) throws CommunicationException {
        writeRegisterRange(devAddress, regAddress, new Data.Type[]{type}, new Object[]{value});
    }

    /**
     * Reads one coil (function 01).
     *
     * @return the coil's state as a Boolean
     */
    public Object readCoil(int devAddress, int coilAddress) throws CommunicationException {
        byte[] request = {(byte) READ_COILS, (byte) (coilAddress >> 8), (byte) coilAddress, 0, 1};
        byte[] data = queryModbusMessage(devAddress, request, 2, DEFAULT_MAX_ATTEMPTS);
        return (data[1] & 1) != 0;
    }

    /**
     * Writes one coil (function 05).
     *
     * @param value a Boolean, or a number that is on when not 0
     */
    public void writeCoil(int devAddress, int coilAddress, Object value) throws CommunicationException {
        boolean on = value instanceof Boolean ? (Boolean) value : ((Number) value).longValue() != 0;
        byte[] request = {(byte) WRITE_SINGLE_COIL, (byte) (coilAddress >> 8), (byte) coilAddress, (byte) (on ? 0xFF : 0), 0};
        queryModbusMessage(devAddress, request, 4, DEFAULT_MAX_ATTEMPTS);
    }

    /**
     * Reads probeRegister once.
     *
     * @return true when the device answers, even with an exception reply; false when nothing does
     */
    public boolean probeDevAddress(int devAddress, int probeRegister) throws CommunicationException {
        try {
            readRegisterRange(devAddress, probeRegister, new Data.Type[]{Data.Type.UINT16}, 1);
            return true;
        } catch (ModbusBusException e) {
            return true;
        } catch (TimeoutException e) {
            return false;
        }
    }

    /**
     * Sends a diagnostics request (function 08).
     *
     * @return the responseDataBytes data bytes that follow the echoed sub-function
     */
    public byte[] queryDiagnostic(int devAddress, int subFunction, byte[] requestData, int responseDataBytes) throws CommunicationException {
        byte[] request = new byte[3 + requestData.length];
        request[0] = (byte) DIAGNOSTICS;
        request[1] = (byte) (subFunction >> 8);
        request[2] = (byte) subFunction;
        System.arraycopy(requestData, 0, request, 3, requestData.length);
        byte[] data = queryModbusMessage(devAddress, request, 2 + responseDataBytes, DEFAULT_MAX_ATTEMPTS);
        return Arrays.copyOfRange(data, 2, data.length);
    }

    /**
     * Sends a request with a device-specific function code.
     *
     * @return the responseDataBytes data bytes that follow the function code
     */
    public byte[] queryCustomFunction(int devAddress, int functionCode, byte[] requestData, int responseDataBytes) throws CommunicationException {
        byte[] request = new byte[1 + requestData.length];
        request[0] = (byte) functionCode;
        System.arraycopy(requestData, 0, request, 1, requestData.length);
        return queryModbusMessage(devAddress, request, responseDataBytes, DEFAULT_MAX_ATTEMPTS);
    }
}
