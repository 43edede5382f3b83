/*
 * Holds one protocol-buffers lite message whose single enum field is kept as a raw int, and
 * converts it to and from the wire format. The field is written and counted only when it differs
 * from the number 0 of SIZESN00. Parsing stores whatever number arrives, including numbers that
 * match no Size2 constant. The builder declares no setters, so the field gets a value only through
 * parsing or merging, via the dynamicMethod branches the library calls.
 */
package app.measure.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class SizeSetting extends GeneratedMessageLite<SizeSetting, SizeSetting.SizeSettingBuilder> implements MessageLiteOrBuilder {
    /**
     * Initialised in its declaration, which runs before the static block below, so makeImmutable
     * there always finds a built instance.
     */
    private static final SizeSetting defaultInstance = new SizeSetting();
    private static volatile Parser<SizeSetting> parser;
    /**
     * Stored as the wire number rather than as a Size2 constant, so numbers not listed in Size2
     * survive being parsed and written back.
     */
    private int size;

    private SizeSetting() {
    }

    public static SizeSetting getDefaultInstance() {
        return defaultInstance;
    }

    public static Parser<SizeSetting> getParser() {
        return defaultInstance.getParserForType();
    }

    public int getSize() {
        return this.size;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Numbers from 100 to 119 fit in one varint byte, so any listed non-default size costs 2
        // bytes. A negative number such as -1 is sign-extended to 10 bytes, giving 11.
        if (this.size != Size2.SIZESN00.getNumber()) {
            output.writeEnum(1, this.size);
        }

    }

    public int getSerializedSize() {
        // -1 means the size has not been computed yet. Once stored, the result is returned without
        // recounting.
        int result = super.memoizedSerializedSize;
        if (result != -1) {
            return result;
        } else {
            result = 0;
            if (this.size != Size2.SIZESN00.getNumber()) {
                result += CodedOutputStream.computeEnumSize(1, this.size);
            }

            super.memoizedSerializedSize = result;
            return result;
        }
    }

    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        try {
            switch (method) {
                case IS_INITIALIZED:
                    return defaultInstance;
                case MERGE_FROM_STREAM:
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite registry = (ExtensionRegistryLite) arg1;
                    boolean done = false;

                    while (!done) {
                        try {
                            int tag = input.readTag();
                            // Tag 0 (end of input) and a false result from skipField (an end-group
                            // tag) both set done. Tag 8 is field 1 as a varint (1 << 3 | 0).
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 8:
                                    // readEnum returns the raw number without checking it against
                                    // Size2.
                                    this.size = input.readEnum();
                                    break;
                                default:
                                    boolean skipped = input.skipField(tag);
                                    if (!skipped) {
                                        done = true;
                                    }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Attaches the partly read message before wrapping and rethrowing the
                            // error.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                        }
                    }
                    return defaultInstance;
                case NEW_MUTABLE_INSTANCE:
                    return new SizeSetting();
                case MAKE_IMMUTABLE:
                    return null;
                case GET_DEFAULT_INSTANCE:
                    return defaultInstance;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (SizeSetting.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser(defaultInstance);
                            }
                        }
                    }

                    return parser;
                case VISIT:
                    Visitor visitor = (Visitor) arg0;
                    SizeSetting other = (SizeSetting) arg1;
                    boolean thisSet;
                    // Zero, the SIZESN00 number, counts as unset, matching the test writeTo uses.
                    if (this.size != 0) {
                        thisSet = true;
                    } else {
                        thisSet = false;
                    }

                    int thisSize = this.size;
                    boolean otherSet;
                    if (other.size != 0) {
                        otherSet = true;
                    } else {
                        otherSet = false;
                    }

                    // The visitor picks the resulting number from both values and their presence
                    // flags.
                    this.size = visitor.visitInt(thisSet, thisSize, otherSet, other.size);
                    return this;
                case NEW_BUILDER:
                    return new SizeSettingBuilder();
                default:
                    throw new UnsupportedOperationException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The erased cast lets a checked exception leave dynamicMethod unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        defaultInstance.makeImmutable();
    }

    /**
     * Declares no setters of its own, so only inherited builder operations such as merging can
     * change the size.
     */
    public static final class SizeSettingBuilder extends Builder<SizeSetting, SizeSettingBuilder> implements MessageLiteOrBuilder {
        private SizeSettingBuilder() {
            super(SizeSetting.defaultInstance);
        }
    }

    /**
     * Each constant's wire number is its constructor argument. The numbers are not contiguous, and
     * UNRECOGNIZED reports -1 from getNumber.
     */
    public enum Size2 implements Internal.EnumLite {
        SIZESN00(0),
        SIZESN01(100),
        SIZESN02(101),
        SIZESN03(102),
        SIZESN04(103),
        SIZESN05(104),
        SIZESN06(105),
        SIZESN07(106),
        SIZESN08(108),
        SIZESN09(109),
        SIZESN10(110),
        SIZESN11(111),
        SIZESN12(112),
        SIZESN13(113),
        SIZESN14(114),
        SIZESN15(115),
        SIZESN16(116),
        SIZESN17(117),
        SIZESN18(118),
        SIZESN19(119),
        UNRECOGNIZED(-1);

        private final int value;

        Size2(int value) {
            this.value = value;
        }

        public final int getNumber() {
            return this.value;
        }
    }
}
