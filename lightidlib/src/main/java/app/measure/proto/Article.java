/*
 * Holds the seven fields of one protocol-buffers lite message (five strings, a long, then one more
 * string) and converts them to and from the wire format. Callers get a builder from newBuilder;
 * its setters pass through the private setters here, which reject null. writeTo and
 * getSerializedSize emit and count only the fields that differ from their defaults, in
 * field-number order, so the two must test the same conditions. The library routes parsing,
 * merging and parser creation through dynamicMethod, which fills a fresh mutable instance tag by
 * tag.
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

public final class Article extends GeneratedMessageLite<Article, Article.ArticleBuilder> implements MessageLiteOrBuilder {

    /**
     * Shared, immutable, empty message built in the static block. newBuilder, getParser and
     * several dynamicMethod branches all start from it, so it must not change after makeImmutable.
     */
    private static final Article defaultInstance;
    /**
     * Created lazily on the first GET_PARSER request. It is volatile so the double-checked lock
     * there publishes a fully built parser to threads that read it without the lock.
     */
    private static volatile Parser<Article> parser;
    /**
     * String fields start as the empty string, not null, so writeTo and getSerializedSize can call
     * isEmpty directly and the getters never return null.
     */
    private String sdkVersion = "";
    private String appKey = "";
    private String signature = "";
    private String signType = "";
    private String category = "";
    /**
     * Zero doubles as "not set": it is neither written nor counted, and the VISIT branch treats it
     * as absent.
     */
    private long timestamp;

    private String serverDomain = "";

    private Article() {
    }

    /**
     * throw null raises a NullPointerException, which keeps every string field non-null. An empty
     * string is accepted and simply drops the field from the encoded bytes.
     */
    private void setSdkVersion(String value) {
        if (value != null) {
            this.sdkVersion = value;
        } else {
            throw null;
        }
    }

    private void setAppKey(String value) {
        if (value != null) {
            this.appKey = value;
        } else {
            throw null;
        }
    }

    private void setSignature(String value) {
        if (value != null) {
            this.signature = value;
        } else {
            throw null;
        }
    }

    private void setSignType(String value) {
        if (value != null) {
            this.signType = value;
        } else {
            throw null;
        }
    }

    private void setCategory(String value) {
        if (value != null) {
            this.category = value;
        } else {
            throw null;
        }
    }

    /**
     * A primitive needs no check. Any long, including a negative one, is accepted.
     */
    private void setTimestamp(long value) {
        this.timestamp = value;
    }


    private void setServerDomain(String value) {
        if (value != null) {
            this.serverDomain = value;
        } else {
            throw null;
        }
    }


    /**
     * Builders are derived from the shared default instance, so each new builder starts with every
     * field at its default.
     */
    public static ArticleBuilder newBuilder() {
        return defaultInstance.toBuilder();
    }

    public static Article getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Delegates to the instance method, which the library answers through the GET_PARSER branch of
     * dynamicMethod.
     */
    public static Parser<Article> getParser() {
        return defaultInstance.getParserForType();
    }


    public String getSdkVersion() {
        return this.sdkVersion;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getSignType() {
        return this.signType;
    }

    public String getCategory() {
        return this.category;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getServerDomain() {
        return this.serverDomain;
    }

    /**
     * A fresh message writes zero bytes, because each field is skipped while it holds its default.
     * Any change to these conditions must also be made in getSerializedSize, or the counted size
     * will not match the bytes written.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!this.sdkVersion.isEmpty()) {
            output.writeString(1, this.getSdkVersion());
        }

        if (!this.appKey.isEmpty()) {
            output.writeString(2, this.getAppKey());
        }

        if (!this.signature.isEmpty()) {
            output.writeString(3, this.getSignature());
        }

        if (!this.signType.isEmpty()) {
            output.writeString(4, this.getSignType());
        }

        if (!this.category.isEmpty()) {
            output.writeString(5, this.getCategory());
        }

        // Written as a varint. A timestamp of 1 costs one tag byte plus one data byte, while any
        // negative value costs 1 + 10 = 11 bytes.
        if (this.timestamp != 0L) {
            output.writeInt64(6, this.timestamp);
        }

        if (!this.serverDomain.isEmpty()) {
            output.writeString(7, this.getServerDomain());
        }
    }


    /**
     * The size is cached in memoizedSerializedSize, where -1 means not yet computed. Nothing here
     * resets the cache, so it assumes the fields no longer change once the size has been read.
     */
    public int getSerializedSize() {
        int memoized = super.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        } else {
            int result = 0;
            if (!this.sdkVersion.isEmpty()) {
                // Plain assignment is enough because this is the first field counted. An sdkVersion
                // "News" adds 1 + 1 + 4 = 6 bytes.
                result = 0 + CodedOutputStream.computeStringSize(1, this.getSdkVersion());
            }

            if (!this.appKey.isEmpty()) {
                result += CodedOutputStream.computeStringSize(2, this.getAppKey());
            }

            if (!this.signature.isEmpty()) {
                result += CodedOutputStream.computeStringSize(3, this.getSignature());
            }

            if (!this.signType.isEmpty()) {
                result += CodedOutputStream.computeStringSize(4, this.getSignType());
            }

            if (!this.category.isEmpty()) {
                result += CodedOutputStream.computeStringSize(5, this.getCategory());
            }

            if (this.timestamp != 0L) {
                result += CodedOutputStream.computeInt64Size(6, this.timestamp);
            }

            if (!this.serverDomain.isEmpty()) {
                result += CodedOutputStream.computeStringSize(7, this.getServerDomain());
            }

            super.memoizedSerializedSize = result;
            return result;
        }
    }

    /**
     * Single entry point the library calls for parsing, building, merging and default lookup. Any
     * Throwable that escapes a branch is passed through rethrow unchanged.
     */
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        try {
            switch (method) {
                // Answers with a non-null value for every message, without looking at any field.
                case IS_INITIALIZED:
                    return defaultInstance;
                // Reads tags until the input ends and stores each known field in this instance. If
                // a field number appears twice, the later value overwrites the earlier one.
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
                                // readTag yields 0 at end of input. This bare break leaves the
                                // enclosing while loop, because the switch starts only below it,
                                // so the parse ends normally.
                                if (tag == 0) {
                                    break;
                                }

                                // Each tag is the field number shifted left three bits, plus the
                                // wire type. 10 is field 1 length-delimited (1 << 3 | 2), 48 is
                                // field 6 as a varint (6 << 3 | 0), and 58 is field 7
                                // length-delimited.
                                switch (tag) {
                                    case 10:
                                        this.sdkVersion = input.readStringRequireUtf8();
                                        continue;
                                    case 18:
                                        this.appKey = input.readStringRequireUtf8();
                                        continue;
                                    case 26:
                                        this.signature = input.readStringRequireUtf8();
                                        continue;
                                    case 34:
                                        this.signType = input.readStringRequireUtf8();
                                        continue;
                                    case 42:
                                        this.category = input.readStringRequireUtf8();
                                        continue;
                                    case 48:
                                        this.timestamp = input.readInt64();
                                        continue;
                                    case 58:
                                        this.serverDomain = input.readStringRequireUtf8();
                                        continue;
                                    default:
                                        // Unknown fields are skipped and not kept. skipField
                                        // returns false on an end-group tag, which ends the loop
                                        // through done.
                                        skipped = input.skipField(tag);
                                }
                            } catch (InvalidProtocolBufferException e) {
                                // A decoding error leaves the labelled block so it can be thrown
                                // below with the partly filled message attached.
                                parseError = e;
                                break parseFailed;
                            } catch (IOException e) {
                                // Any other I/O failure is turned into an
                                // InvalidProtocolBufferException with the same text and the
                                // partial message.
                                throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                            }

                            if (skipped) {
                                continue;
                            }

                            done = true;
                            continue;
                        }

                        // Reached only through break parseFailed, so parseError is always assigned
                        // at this point.
                        throw new RuntimeException(parseError.setUnfinishedMessage(this));
                    }
                    return defaultInstance;
                case NEW_MUTABLE_INSTANCE:
                    return new Article();
                // Every field is a String or a long, so there is nothing to freeze.
                case MAKE_IMMUTABLE:
                    return null;
                case GET_DEFAULT_INSTANCE:
                    return defaultInstance;
                // Double-checked locking: the outer test avoids taking the lock once the parser
                // exists, and the inner test stops two threads from each building one.
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (Article.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser(defaultInstance);
                            }
                        }
                    }

                    return parser;
                // Passes each field with a presence flag (non-empty or non-zero) for both this and
                // the other message. The visitor picks the stored value from those flags.
                case VISIT:
                    Article other = (Article) arg1;
                    this.sdkVersion = ((Visitor) arg0).visitString(!this.sdkVersion.isEmpty(), this.sdkVersion, !other.sdkVersion.isEmpty(), other.sdkVersion);
                    this.appKey = ((Visitor) arg0).visitString(!this.appKey.isEmpty(), this.appKey, !other.appKey.isEmpty(), other.appKey);
                    this.signature = ((Visitor) arg0).visitString(!this.signature.isEmpty(), this.signature, !other.signature.isEmpty(), other.signature);
                    this.signType = ((Visitor) arg0).visitString(!this.signType.isEmpty(), this.signType, !other.signType.isEmpty(), other.signType);
                    this.category = ((Visitor) arg0).visitString(!this.category.isEmpty(), this.category, !other.category.isEmpty(), other.category);
                    this.timestamp = ((Visitor) arg0).visitLong(this.timestamp != 0L, this.timestamp, other.timestamp != 0L, other.timestamp);
                    this.serverDomain = ((Visitor) arg0).visitString(!this.serverDomain.isEmpty(), this.serverDomain, !other.serverDomain.isEmpty(), other.serverDomain);
                    return this;
                case NEW_BUILDER:
                    return new Article.ArticleBuilder();
                default:
                    throw new UnsupportedOperationException();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T lets a checked exception leave dynamicMethod without being declared.
     * Because T is erased, the original Throwable is thrown as it is.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    static {
        // Runs once at class load, so the default instance exists before any static method can
        // hand it out.
        defaultInstance = new Article();
        defaultInstance.makeImmutable();
    }

    /**
     * Holds the message under construction in its instance field. Each setter returns the builder
     * for chaining and forwards to the matching private setter, so a null string raises a
     * NullPointerException here.
     */
    public static final class ArticleBuilder extends Builder<Article, ArticleBuilder> implements MessageLiteOrBuilder {

        private ArticleBuilder() {
            super(Article.defaultInstance);
        }

        public ArticleBuilder setSdkVersion(String value) {
            // copyOnWrite must come before the change: it gives the builder its own copy when its
            // current instance has already been returned by build, so built messages keep their
            // values.
            this.copyOnWrite();
            this.instance.setSdkVersion(value);
            return this;
        }

        public ArticleBuilder setAppKey(String value) {
            this.copyOnWrite();
            this.instance.setAppKey(value);
            return this;
        }

        public ArticleBuilder setSignature(String value) {
            this.copyOnWrite();
            this.instance.setSignature(value);
            return this;
        }

        public ArticleBuilder setSignType(String value) {
            this.copyOnWrite();
            this.instance.setSignType(value);
            return this;
        }

        public ArticleBuilder setCategory(String value) {
            this.copyOnWrite();
            this.instance.setCategory(value);
            return this;
        }

        public ArticleBuilder setTimestamp(long value) {
            this.copyOnWrite();
            this.instance.setTimestamp(value);
            return this;
        }

        public ArticleBuilder setServerDomain(String value) {
            this.copyOnWrite();
            this.instance.setServerDomain(value);
            return this;
        }

    }

}
