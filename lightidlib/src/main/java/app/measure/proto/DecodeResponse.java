/*
 * Holds one decode result as a protobuf-lite message of twelve fields: an int64 and an int32, four
 * sub-messages, two strings, three floats and a second int64. writeTo and getSerializedSize go
 * through the fields in ascending number order and emit only those that differ from their default,
 * meaning a non-zero number, a non-empty string or a non-null sub-message. getSerializedSize
 * caches its total after the first call. The protobuf runtime drives everything else through
 * dynamicMethod: it creates fresh instances, merges two instances field by field, and parses a
 * stream tag by tag into a mutable instance. One immutable default instance and a lazily built
 * parser are shared by all callers.
 */
package app.measure.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Response message of the detect service's decode calls.
 */
public  final class DecodeResponse extends
        GeneratedMessageLite<DecodeResponse,
                DecodeResponse.DecodeResponseBuilder> implements
        MessageLiteOrBuilder {
    /**
     * Private, so instances come only from the static default, the runtime's NEW_MUTABLE_INSTANCE
     * case or the builder.
     */
    private DecodeResponse() {
    }
    /**
     * Field 1, an int64 varint. Zero counts as unset and is left off the wire, so an explicit 0
     * and an absent field read back the same.
     */
    private long lid_;

    public long getLid() {
        return lid_;
    }

    /**
     * Field 2, an int32 varint, with the same zero-means-unset rule.
     */
    private int sequence_;

    public int getSequence() {
        return sequence_;
    }

    /**
     * Field 3. Null means unset, which is how writeTo tells an absent sub-message from a present
     * one whose own fields all hold defaults.
     */
    private SizeSetting header_;

    public SizeSetting getHeader() {
        // An unset sub-message reads as the shared default and never as null. writeTo and
        // getSerializedSize test header_ itself, so an unset field is still left off the wire. The
        // config, position and meta getters work the same way.
        return header_ == null ? SizeSetting.getDefaultInstance() : header_;
    }

    /**
     * Field 4, null while unset.
     */
    private WeightList config_;

    public WeightList getConfig() {
        return config_ == null ? WeightList.getDefaultInstance() : config_;
    }

    /**
     * Field 5, null while unset.
     */
    private Insets position_;

    public Insets getPosition() {
        return position_ == null ? Insets.getDefaultInstance() : position_;
    }

    /**
     * Field 6, null while unset.
     */
    private Vector3Message meta_;

    public Vector3Message getMeta() {
        return meta_ == null ? Vector3Message.getDefaultInstance() : meta_;
    }

    /**
     * Field 7. Starts as the empty string rather than null because writeTo and getSerializedSize
     * call isEmpty on it, and empty counts as unset.
     */
    private java.lang.String label_ = "";

    public java.lang.String getLabel() {
        return label_;
    }

    /**
     * Field 8, with the same empty-means-unset rule as the label.
     */
    private java.lang.String message_ = "";

    public java.lang.String getMessage() {
        return message_;
    }

    /**
     * Fields 9 to 11 are 32-bit floats. Each is written only when it is non-zero, as a one-byte
     * tag followed by 4 fixed bytes.
     */
    private float score_;

    private float threshold_;

    private float ratio_;

    /**
     * Field 12, an int64 varint, where zero counts as unset.
     */
    private long durationMs_;

    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws java.io.IOException {
        // Each default-valued field is skipped here by the same tests that getSerializedSize uses,
        // so the bytes written match the computed size exactly.
        if (lid_ != 0L) {
            output.writeInt64(1, lid_);
        }
        if (sequence_ != 0) {
            output.writeInt32(2, sequence_);
        }
        // Tested on the raw field rather than on getHeader(), because the getter never returns
        // null.
        if (header_ != null) {
            output.writeMessage(3, getHeader());
        }
        if (config_ != null) {
            output.writeMessage(4, getConfig());
        }
        if (position_ != null) {
            output.writeMessage(5, getPosition());
        }
        if (meta_ != null) {
            output.writeMessage(6, getMeta());
        }
        // Strings are written as UTF-8 bytes after a length prefix.
        if (!label_.isEmpty()) {
            output.writeString(7, getLabel());
        }
        if (!message_.isEmpty()) {
            output.writeString(8, getMessage());
        }
        if (score_ != 0F) {
            output.writeFloat(9, score_);
        }
        if (threshold_ != 0F) {
            output.writeFloat(10, threshold_);
        }
        if (ratio_ != 0F) {
            output.writeFloat(11, ratio_);
        }
        if (durationMs_ != 0L) {
            output.writeInt64(12, durationMs_);
        }
    }

    @java.lang.Override
    public int getSerializedSize() {
        // memoizedSerializedSize holds -1 until the first call. The cached total is reused
        // afterwards, so changing a field after that call would leave it stale.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (lid_ != 0L) {
            // Example: lid 1 takes 2 bytes, one tag byte and one varint byte. A negative
            // int64 always takes a 10-byte varint, and so does a negative int32 (field 2).
            size += com.google.protobuf.CodedOutputStream
                    .computeInt64Size(1, lid_);
        }
        if (sequence_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(2, sequence_);
        }
        if (header_ != null) {
            // computeMessageSize adds the tag, a length varint and the sub-message's own size. A
            // set but empty sub-message therefore still costs 2 bytes.
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(3, getHeader());
        }
        if (config_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(4, getConfig());
        }
        if (position_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(5, getPosition());
        }
        if (meta_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(6, getMeta());
        }
        if (!label_.isEmpty()) {
            // Example: the label "ab" costs 1 tag byte, 1 length byte and 2 data bytes, 4 bytes in
            // all.
            size += com.google.protobuf.CodedOutputStream
                    .computeStringSize(7, getLabel());
        }
        if (!message_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeStringSize(8, getMessage());
        }
        if (score_ != 0F) {
            // Each set float costs 5 bytes: a 1-byte tag and 4 fixed bytes. In Java -0.0F equals
            // 0F, so negative zero is treated as unset and not written.
            size += com.google.protobuf.CodedOutputStream
                    .computeFloatSize(9, score_);
        }
        if (threshold_ != 0F) {
            size += com.google.protobuf.CodedOutputStream
                    .computeFloatSize(10, threshold_);
        }
        if (ratio_ != 0F) {
            size += com.google.protobuf.CodedOutputStream
                    .computeFloatSize(11, ratio_);
        }
        if (durationMs_ != 0L) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt64Size(12, durationMs_);
        }
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Builder returned by the NEW_BUILDER case, seeded with the shared default instance.
     */
    public static final class DecodeResponseBuilder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    DecodeResponse, DecodeResponseBuilder> implements
            MessageLiteOrBuilder {
        private DecodeResponseBuilder() {
            // DEFAULT_INSTANCE must already be assigned by the static block before any builder is
            // created.
            super(DEFAULT_INSTANCE);
        }
    }

    // Lite runtime dispatch: instance creation, merging, stream parsing and parser access.
    @java.lang.Override
    protected final java.lang.Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
            // A fresh instance with all defaults, which the runtime then fills by merging or
            // parsing.
            case NEW_MUTABLE_INSTANCE: {
                return new DecodeResponse();
            }
            // Every field has a default and none is required, so this case returns the default
            // instance without checking any field.
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            // Nothing needs freezing, since no field holds a list or map.
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new DecodeResponseBuilder();
            }
            // Merges other into this instance. For numbers and strings the visitor is told whether
            // each side is set (non-zero or non-empty) and picks the result. For sub-messages it
            // receives both references, either of which may be null.
            case VISIT: {
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                DecodeResponse other = (DecodeResponse) arg1;
                lid_ = visitor.visitLong(lid_ != 0L, lid_,
                        other.lid_ != 0L, other.lid_);
                sequence_ = visitor.visitInt(sequence_ != 0, sequence_,
                        other.sequence_ != 0, other.sequence_);
                header_ = visitor.visitMessage(header_, other.header_);
                config_ = visitor.visitMessage(config_, other.config_);
                position_ = visitor.visitMessage(position_, other.position_);
                meta_ = visitor.visitMessage(meta_, other.meta_);
                label_ = visitor.visitString(!label_.isEmpty(), label_,
                        !other.label_.isEmpty(), other.label_);
                message_ = visitor.visitString(!message_.isEmpty(), message_,
                        !other.message_.isEmpty(), other.message_);
                score_ = visitor.visitFloat(score_ != 0F, score_,
                        other.score_ != 0F, other.score_);
                threshold_ = visitor.visitFloat(threshold_ != 0F, threshold_,
                        other.threshold_ != 0F, other.threshold_);
                ratio_ = visitor.visitFloat(ratio_ != 0F, ratio_,
                        other.ratio_ != 0F, other.ratio_);
                durationMs_ = visitor.visitLong(durationMs_ != 0L, durationMs_,
                        other.durationMs_ != 0L, other.durationMs_);
                return this;
            }
            // Reads tags until readTag returns 0 at end of input, or until skipField rejects an
            // end-group tag. A tag is the field number shifted left 3 bits, ORed with the wire
            // type. For example, 8 is field 1 as a varint, 26 is field 3 length-delimited, 77 is
            // field 9 fixed32 (9*8+5) and 96 is field 12 as a varint (12*8+0).
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                lid_ = input.readInt64();
                                break;
                            case 16:
                                sequence_ = input.readInt32();
                                break;
                            case 26: {
                                SizeSetting.SizeSettingBuilder subBuilder = null;
                                // If field 3 is already set, the newly read copy is merged into
                                // the existing one rather than replacing it. A sub-message that
                                // occurs twice in the stream therefore combines both occurrences,
                                // and set values in the later one win.
                                if (header_ != null) {
                                    subBuilder = header_.toBuilder();
                                }
                                header_ = input.readMessage(SizeSetting.getParser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(header_);
                                    header_ = subBuilder.buildPartial();
                                }
                                break;
                            }
                            case 34: {
                                WeightList.WeightListBuilder subBuilder = null;
                                if (config_ != null) {
                                    subBuilder = config_.toBuilder();
                                }
                                config_ = input.readMessage(WeightList.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(config_);
                                    config_ = subBuilder.buildPartial();
                                }
                                break;
                            }
                            case 42: {
                                Insets.InsetsBuilder subBuilder = null;
                                if (position_ != null) {
                                    subBuilder = position_.toBuilder();
                                }
                                position_ = input.readMessage(Insets.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(position_);
                                    position_ = subBuilder.buildPartial();
                                }
                                break;
                            }
                            case 50: {
                                Vector3Message.Builder subBuilder = null;
                                if (meta_ != null) {
                                    subBuilder = meta_.toBuilder();
                                }
                                meta_ = input.readMessage(Vector3Message.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(meta_);
                                    meta_ = subBuilder.buildPartial();
                                }
                                break;
                            }
                            case 58:
                                // readStringRequireUtf8 throws InvalidProtocolBufferException on
                                // invalid UTF-8, which the first catch handles.
                                label_ = input.readStringRequireUtf8();
                                break;
                            case 66:
                                message_ = input.readStringRequireUtf8();
                                break;
                            case 77:
                                // Tags 77, 85 and 93 use wire type 5, a fixed 4-byte value.
                                score_ = input.readFloat();
                                break;
                            case 85:
                                threshold_ = input.readFloat();
                                break;
                            case 93:
                                ratio_ = input.readFloat();
                                break;
                            case 96:
                                durationMs_ = input.readInt64();
                                break;
                            default:
                                // Unknown fields are skipped and not kept. skipField returns false
                                // on an end-group tag, which stops the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // A parse error leaves dynamicMethod as an unchecked exception that carries
                    // this partly filled instance.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    // Plain I/O errors are first wrapped in InvalidProtocolBufferException, so
                    // both failure paths surface the same exception type.
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // fall through
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the volatile PARSER. The unlocked read serves the
                // common case, and the second read inside the lock stops two threads from each
                // creating a parser.
                Parser<DecodeResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (DecodeResponse.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<DecodeResponse>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            default:
                // Any other method code is rejected.
                throw new UnsupportedOperationException();
        }
    }


    private static final DecodeResponse DEFAULT_INSTANCE;
    static {
        // Every field stays at its default: zeros, empty strings and null sub-messages.
        DecodeResponse defaultInstance = new DecodeResponse();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.makeImmutable();
    }

    public static DecodeResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built on the first GET_PARSER call. It is volatile so that the unlocked read in
     * dynamicMethod sees a fully built parser.
     */
    private static volatile Parser<DecodeResponse> PARSER;
}
