/*
 * Converts values between Java objects and the raw bytes of 2-byte registers, with one enum
 * constant per wire format. Each Type knows how many registers it spans. encode allocates exactly
 * that many bytes and writes the value into them. decode reads a ByteBuffer back into a Boolean,
 * Long, Float, String or Statistic. STRING_ADC only works for decoding: decode inspects the first
 * byte to pick the 8-bit or 16-bit string layout, and encode refuses it.
 */
package evnelia.commlib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Data {

    /**
     * Bytes per register; encode multiplies getRegisterLength by this to size its buffer, e.g.
     * STRING32 spans 16 registers, so 32 bytes.
     */
    public final static int REGISTER_BYTE_WIDTH = 2;

    /**
     * encode writes this as the short -1 (bytes FF FF), and decode compares against it as the
     * unsigned value 65535.
     */
    public final static int BOOL_TRUE  = 0xFFFF;
    public final static int BOOL_FALSE = 0x0000;

    /**
     * getRegisterLength, decode and encode each switch over these constants, so a new constant
     * needs a case in all three or it reaches their throwing fallbacks.
     */
    public static enum Type {
        // UINTxxx_t means x amount of bits for data
        BOOL,
        UINT16,
        INT16,
        UINT32,
        INT32,
        FLOAT32,
        TIMESTAMP, // Epoch time
        STRING_ADC, // String character encoding scheme fetched from the first register
        STRING8_ADC, // ASCII 8-bit
        STRING16_ADC, // ASCII 16-bit
        STRING32, // ASCII 8-bit, 32 characters
        STATISTIC;

        /**
         * TIMESTAMP takes 4 registers to hold a 64-bit long, and the 8-register STATISTIC holds
         * four 32-bit floats.
         */
        public int getRegisterLength() {
            switch(this) {
                case BOOL:
                case UINT16:
                case INT16:
                    return 1;
                case UINT32:
                case INT32:
                case FLOAT32:
                    return 2;
                case TIMESTAMP:
                    return 4;
                case STRING_ADC:
                case STRING8_ADC:
                case STRING16_ADC:
                    return 8;
                case STRING32:
                    return 16;
                case STATISTIC:
                    return 8;
            }
            // javac does not treat an enum switch as exhaustive, so a statement must follow it;
            // every current constant returns above.
            throw new IllegalArgumentException("Unknown data type for getting register length: " + this.toString());
        }

        /**
         * Reads absolute index 0 whatever the buffer's position. A non-zero first byte means 8-bit
         * characters packed two per register. A zero first byte means 16-bit characters, whose
         * high byte is zero for ASCII, e.g. 'A' stored as 00 41.
         */
        public static Type identifyStringType(ByteBuffer byteBuffer) {
            return byteBuffer.get(0) != 0x0000 ? STRING8_ADC : STRING16_ADC;
        }

        public Object decode(ByteBuffer in) {
            Type dataType = this;
            if(this == STRING_ADC) {
                dataType = identifyStringType(in);
            }
            switch(dataType) {
                case BOOL:
                    // The two zero bytes put in front zero-extend the register to an int, so FF FF
                    // reads as 65535 and matches BOOL_TRUE instead of -1; any other value, such as
                    // 00 01, throws.
                    ByteBuffer bb = ByteBuffer.allocate(4);
                    bb.putShort((short)0x00);
                    bb.put(in);

                    int value = bb.getInt(0);
                    switch(value) {
                        case BOOL_FALSE:
                            return false;
                        case BOOL_TRUE:
                            return true;
                        default:
                            throw new IllegalArgumentException("Undefined boolean value: " + value);
                    }
                // Uses the same zero-extension as BOOL and returns a Long: bytes FF FE give 65534.
                case UINT16: {
                    // Java is not straight-forward here, because Java does not have
                    // actual unsigned data types.
                    ByteBuffer bb2 = ByteBuffer.allocate(4);
                    bb2.putShort((short)0x00);
                    bb2.put(in);

                    return (long)bb2.getInt(0);
                }
                case INT16:
                    // getShort sign-extends, so FF FE gives -2.
                    return (long)in.getShort();
                case UINT32: {
                    // Four leading zero bytes keep the 32-bit value non-negative in a long: FF FF
                    // FF FF gives 4294967295.
                    ByteBuffer bb2 = ByteBuffer.allocate(8);
                    bb2.putInt(0x00);
                    bb2.put(in);
                    return bb2.getLong(0);
                }
                case INT32:
                    return (long)in.getInt();
                case FLOAT32:
                    return in.getFloat();
                case TIMESTAMP: {
                    // Copies the whole backing array, ignoring position and limit, then reads its
                    // first 8 bytes as one long.
                    ByteBuffer bb2 = ByteBuffer.allocate(8);
                    bb2.put(in.array());

                    bb2.flip();
                    return bb2.getLong();
                }
                case STRING8_ADC:
                case STRING32: {
                    int filteringByteCount = 1; // filter the last, null character
                    int inLimit = in.limit();
                    ByteBuffer bb2 = ByteBuffer.allocate(inLimit + filteringByteCount);
                    // Each short read from in is rewritten little-endian. When in uses
                    // ByteBuffer's default big-endian order, this swaps the two bytes of every
                    // register and undoes the swap encode applies, e.g. stored bytes 'B','A' come
                    // out as "AB".
                    bb2.order(ByteOrder.LITTLE_ENDIAN);

                    while(in.position() < inLimit) {
                        bb2.putShort(in.getShort());
                    }
                    bb2.put((byte)0x00);

                    // The bytes are decoded with the platform default charset; trim drops the zero
                    // padding and the appended zero, along with leading or trailing spaces.
                    return new String(bb2.array()).trim();
                }
                case STRING16_ADC: {
                    // keep only the low byte of each 16-bit character
                    ByteBuffer bb2 = ByteBuffer.allocate(in.limit()/2 + 1);
                    for(int i = 1; i < in.limit(); i += 2) {
                        bb2.put(in.get(i));
                    }
                    bb2.put((byte)0x00);

                    return new String(bb2.array()).trim();
                }
                case STATISTIC: {
                    // STATISTIC spans 8 registers, i.e. 16 bytes, read as four consecutive floats
                    // from the current position.
                    float[] values = new float[Statistic.AMOUNT_OF_FLOATS];
                    for(int i=0;i<Statistic.AMOUNT_OF_FLOATS;i++) {
                        values[i] = in.getFloat();
                    }
                    return new Statistic(values);
                }
                default:
                    throw new IllegalArgumentException("Unknown data type decoding: " + this);
            }
        }

        public byte[] encode(Object value) {
            if(this == STRING_ADC)
                throw new IllegalArgumentException("String encoding scheme must be specified");
            // The buffer starts zero-filled, so string bytes that are never written stay zero and
            // decode's trim removes them.
            ByteBuffer bb = ByteBuffer.allocate(this.getRegisterLength() * REGISTER_BYTE_WIDTH);

            switch(this) {
                case BOOL:
                    bb.putShort(((Boolean)value) ? (short)BOOL_TRUE : (short)BOOL_FALSE);
                    break;
                case UINT16:
                case INT16:
                    // Accepts an Integer or a Long and keeps only the low 16 bits, so 65535 and -1
                    // both encode as FF FF.
                    if(value instanceof Integer)
                        bb.putShort((short)(int)(Integer)value);
                    else
                        bb.putShort((short)(long)(Long)value);
                    break;
                case UINT32:
                case INT32:
                    if(value instanceof Integer)
                        bb.putInt((Integer)value);
                    else
                        bb.putInt((int)(long)(Long)value);
                    break;
                case FLOAT32:
                    bb.putFloat((Float)value);
                    break;
                case TIMESTAMP:
                    bb.putLong((Long)value);
                    break;
                case STRING8_ADC:
                case STRING32: {
                    String valueAsString = (String)value;
                    // Two 8-bit characters fit per register, so STRING8_ADC takes up to 16
                    // characters and STRING32 up to 32.
                    if(valueAsString.length() > 2 * this.getRegisterLength())
                        throw new IllegalArgumentException("String to be encoded too long for 8-bit ASCII character string type " + this);

                    for(int i=0; i<valueAsString.length();i++) {
                        char c = valueAsString.charAt(i);
                        // Swaps the byte pair inside each register: index 0 goes to byte 1, 1 to
                        // 0, 2 to 3, 3 to 2; only the low 8 bits of each char are written.
                        int bpos = 2*(i / 2) + 1 - i % 2;
                        bb.put(bpos, (byte)c);
                    }
                    break;
                }
                case STRING16_ADC: {
                    String valueAsString = (String)value;
                    if(valueAsString.length() > this.getRegisterLength())
                        throw new IllegalArgumentException("String to be encoded too long for 16-bit character string type");

                    for(char c : valueAsString.toCharArray()) {
                        // For ASCII the high byte of each 16-bit slot is zero, which is what
                        // identifyStringType looks for.
                        bb.putShort((short)(byte)c);
                    }
                    break;
                }
                // STATISTIC has no case here, so encoding it throws.
                default:
                    throw new IllegalArgumentException("Unknown data type for encoding: " + this);
            }
            return bb.array();
        }

    }

    /**
     * Holds exactly four floats decoded from a STATISTIC block; equals and hashCode compare the
     * array contents, so they stay consistent.
     */
    public static class Statistic {
        private static final int AMOUNT_OF_FLOATS = 4; // 4 floats

        private float[] values;

        public Statistic(float[] values) {
            if(values.length != AMOUNT_OF_FLOATS) {
                throw new IllegalArgumentException("Illegal amount of values given: " + values.length);
            }
            // The array is kept by reference, so later changes by the caller show through
            // getValues.
            this.values = values;
        }

        public float[] getValues() {
            return values;
        }

        public void setValues(float[] values) {
            this.values = values;
        }

        @Override
        public boolean equals(Object other) {
            if(other instanceof Statistic) {
                return Arrays.equals(this.values, ((Statistic) other).getValues());
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(values);
        }
    }
}
