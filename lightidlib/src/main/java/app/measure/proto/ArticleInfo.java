/*
 * Holds one protocol-buffers lite message made of a nested ValueMessage and five strings, and
 * converts it to and from the wire format. Builders from newBuilder change their own copy through
 * setters that reject null. writeTo and getSerializedSize use matching conditions: they include
 * the nested message whenever its reference is set, and each string only when it is non-empty. The
 * library routes parsing, merging and parser creation through dynamicMethod, where a repeated
 * nested field is merged into the earlier value rather than replacing it. link and category have
 * no setters, so they get values only through parsing or merging.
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

public final class ArticleInfo extends GeneratedMessageLite<ArticleInfo, ArticleInfo.ArticleInfoBuilder> implements MessageLiteOrBuilder {

    /**
     * Shared frozen empty message, created in the static block. The builder, the parser and the
     * default-lookup branch all start from it.
     */
    private static final ArticleInfo defaultInstance;
    private static volatile Parser<ArticleInfo> parser;
    /**
     * Null means absent. Unlike the strings, presence here follows the reference, so a set but
     * empty ValueMessage still counts as present.
     */
    private ValueMessage meta;
    private String androidId = "";
    private String serial = "";
    private String link = "";
    private String category = "";

    private String deviceType = "";

    private ArticleInfo() {
    }


    /**
     * Accepts any non-null ValueMessage, even an empty one, which then counts as present. Null
     * raises a NullPointerException through throw null.
     */
    private void setMeta(ValueMessage value) {
        if (value != null) {
            this.meta = value;
        } else {
            throw null;
        }
    }

    /**
     * Same non-null rule as the other string setters. An empty string leaves the field out of the
     * encoded bytes.
     */
    private void setAndroidId(String value) {
        if (value != null) {
            this.androidId = value;
        } else {
            throw null;
        }
    }


    private void setSerial(String value) {
        if (value != null) {
            this.serial = value;
        } else {
            throw null;
        }
    }

    private void setDeviceType(String value) {
        if (value != null) {
            this.deviceType = value;
        } else {
            throw null;
        }
    }


    public static ArticleInfoBuilder newBuilder() {
        return defaultInstance.toBuilder();
    }

    public static ArticleInfo getDefaultInstance() {
        return defaultInstance;
    }

    public static Parser<ArticleInfo> getParser() {
        return defaultInstance.getParserForType();
    }

    /**
     * Never returns null: an unset field reads as the ValueMessage default instance. Callers
     * therefore cannot tell unset from empty through this getter.
     */
    public ValueMessage getMeta() {
        ValueMessage value = this.meta;
        value = value == null ? ValueMessage.getDefaultInstance() : value;
        return value;
    }

    public String getAndroidId() {
        return this.androidId;
    }

    public String getSerial() {
        return this.serial;
    }

    public String getLink() {
        return this.link;
    }

    public String getCategory() {
        return this.category;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Tests the raw field rather than getMeta. An unset field is skipped, while a set one
        // whose own size is zero still writes two bytes: the tag and a zero length.
        if (this.meta != null) {
            output.writeMessage(1, this.getMeta());
        }

        if (!this.androidId.isEmpty()) {
            output.writeString(2, this.getAndroidId());
        }

        if (!this.serial.isEmpty()) {
            output.writeString(3, this.getSerial());
        }

        if (!this.link.isEmpty()) {
            output.writeString(4, this.getLink());
        }

        if (!this.category.isEmpty()) {
            output.writeString(5, this.getCategory());
        }

        if (!this.deviceType.isEmpty()) {
            output.writeString(6, this.getDeviceType());
        }
    }


    /**
     * Uses the same -1 memo as the other messages, with the same assumption that fields are
     * settled by the time the size is read.
     */
    public int getSerializedSize() {
        int memoized = super.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        } else {
            int result = 0;
            if (this.meta != null) {
                // computeMessageSize counts the tag, the varint length and the nested size, so a
                // 3-byte nested message adds 1 + 1 + 3 = 5.
                result = 0 + CodedOutputStream.computeMessageSize(1, this.getMeta());
            }

            if (!this.androidId.isEmpty()) {
                // For example, the androidId "abc" costs one tag byte, one length byte and three data
                // bytes, 5 in all.
                result += CodedOutputStream.computeStringSize(2, this.getAndroidId());
            }

            if (!this.serial.isEmpty()) {
                result += CodedOutputStream.computeStringSize(3, this.getSerial());
            }

            if (!this.link.isEmpty()) {
                result += CodedOutputStream.computeStringSize(4, this.getLink());
            }

            if (!this.category.isEmpty()) {
                result += CodedOutputStream.computeStringSize(5, this.getCategory());
            }

            if (!this.deviceType.isEmpty()) {
                result += CodedOutputStream.computeStringSize(6, this.getDeviceType());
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
                        InvalidProtocolBufferException parseError;
                        parseFailed:
                        {
                            boolean skipped;
                            try {
                                int tag = input.readTag();
                                // End of input: the bare break leaves the while loop, not the
                                // switch below it.
                                if (tag == 0) {
                                    break;
                                }

                                switch (tag) {
                                    case 10:
                                        Builder builder = null;
                                        // If meta already holds a value, the newly read message is
                                        // merged on top of it through a builder. This follows the
                                        // protobuf rule that repeated occurrences of a message
                                        // field merge; with no earlier value, the read message is
                                        // stored directly.
                                        if (this.meta != null) {
                                            builder = (Builder) this.meta.toBuilder();
                                        }

                                        // The registry is passed on so extensions inside the
                                        // nested message can be resolved.
                                        this.meta = input.readMessage(ValueMessage.parser(), registry);
                                        if (builder != null) {
                                            builder.mergeFrom(this.meta);
                                            // buildPartial stores the merged value without an
                                            // initialization check.
                                            this.meta = (ValueMessage) builder.buildPartial();
                                        }
                                        continue;
                                    case 18:
                                        this.androidId = input.readStringRequireUtf8();
                                        continue;
                                    case 26:
                                        this.serial = input.readStringRequireUtf8();
                                        continue;
                                    case 34:
                                        this.link = input.readStringRequireUtf8();
                                        continue;
                                    case 42:
                                        this.category = input.readStringRequireUtf8();
                                        continue;
                                    case 50:
                                        this.deviceType = input.readStringRequireUtf8();
                                        continue;
                                    default:
                                        // Unknown tags are skipped and not kept. A false result
                                        // marks an end-group tag and stops the loop.
                                        skipped = input.skipField(tag);
                                }
                            } catch (InvalidProtocolBufferException e) {
                                // Keeps the error for the throw after the labelled block, with the
                                // partly read message attached.
                                parseError = e;
                                break parseFailed;
                            } catch (IOException e) {
                                throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                            }

                            if (skipped) {
                                continue;
                            }

                            done = true;
                            continue;
                        }

                        // Reachable only through break parseFailed, so parseError has been
                        // assigned.
                        throw new RuntimeException(parseError.setUnfinishedMessage(this));
                    }
                    return defaultInstance;
                case NEW_MUTABLE_INSTANCE:
                    return new ArticleInfo();
                case MAKE_IMMUTABLE:
                    return null;
                case GET_DEFAULT_INSTANCE:
                    return defaultInstance;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (ArticleInfo.class) {
                            if (parser == null) {
                                // Built at most once under the class lock. The volatile field
                                // makes the finished parser visible to later reads that skip the
                                // lock.
                                parser = new DefaultInstanceBasedParser(defaultInstance);
                            }
                        }
                    }

                    return parser;
                case VISIT:
                    ArticleInfo other = (ArticleInfo) arg1;
                    // visitMessage gets the raw references, so null on either side means that side
                    // has no meta.
                    this.meta = ((Visitor) arg0).visitMessage(this.meta, other.meta);
                    this.androidId = ((Visitor) arg0).visitString(!this.androidId.isEmpty(), this.androidId, !other.androidId.isEmpty(), other.androidId);
                    this.serial = ((Visitor) arg0).visitString(!this.serial.isEmpty(), this.serial, !other.serial.isEmpty(), other.serial);
                    this.link = ((Visitor) arg0).visitString(!this.link.isEmpty(), this.link, !other.link.isEmpty(), other.link);
                    this.category = ((Visitor) arg0).visitString(!this.category.isEmpty(), this.category, !other.category.isEmpty(), other.category);
                    this.deviceType = ((Visitor) arg0).visitString(!this.deviceType.isEmpty(), this.deviceType, !other.deviceType.isEmpty(), other.deviceType);
                    return this;
                case NEW_BUILDER:
                    return new ArticleInfoBuilder();
                default:
                    throw new UnsupportedOperationException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The erased cast lets checked exceptions pass out of dynamicMethod unchanged, without a
     * throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    static {
        // Created and frozen once at class load, before any static accessor can return it.
        defaultInstance = new ArticleInfo();
        defaultInstance.makeImmutable();
    }

    /**
     * Offers setters for meta, androidId, serial and deviceType. Each copies on write and forwards
     * to the private setter, so null raises a NullPointerException.
     */
    public static final class ArticleInfoBuilder extends Builder<ArticleInfo, ArticleInfoBuilder> implements MessageLiteOrBuilder {

        private ArticleInfoBuilder() {
            super(ArticleInfo.defaultInstance);
        }

        public ArticleInfoBuilder setMeta(ValueMessage value) {
            // Copies first, so a message already returned by build keeps its fields.
            this.copyOnWrite();
            this.instance.setMeta(value);
            return this;
        }

        public ArticleInfoBuilder setAndroidId(String value) {
            this.copyOnWrite();
            this.instance.setAndroidId(value);
            return this;
        }

        public ArticleInfoBuilder setSerial(String value) {
            this.copyOnWrite();
            this.instance.setSerial(value);
            return this;
        }

        public ArticleInfoBuilder setDeviceType(String value) {
            this.copyOnWrite();
            this.instance.setDeviceType(value);
            return this;
        }

    }

}
