/*
 * Holds three optional nested messages as protobuf lite fields 1, 2 and 3: an ArticleInfo header,
 * an Article body and an AddressMessage footer. It converts them to and from the wire format.
 * Callers fill them through Builder, whose setters copy the instance before writing. A null field
 * reference means absent: the getters then hand back the nested type's default instance, while
 * writeTo and getSerializedSize leave the field out. The protobuf runtime reaches parsing, merging
 * and parser lookup through dynamicMethod.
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

public final class Bundle extends GeneratedMessageLite<Bundle, Bundle.Builder> implements MessageLiteOrBuilder {
    /**
     * Shared immutable empty Bundle from the static block; newBuilder, parser and every Builder
     * start from it.
     */
    private static final Bundle DEFAULT_INSTANCE;
    private ArticleInfo header_;
    private Article body_;
    private AddressMessage footer_;

    /**
     * Created lazily in the GET_PARSER branch; volatile so other threads see the parser only once
     * it is fully built.
     */
    private static volatile Parser<Bundle> PARSER;

    private Bundle() {
    }

    /**
     * Null throws NullPointerException, so these setters can mark a field present but never absent
     * again.
     */
    private void setHeader(ArticleInfo value) {
        if (value != null) {
            this.header_ = value;
        } else {
            throw new NullPointerException();
        }
    }

    private void setBody(Article value) {
        if (value != null) {
            this.body_ = value;
        } else {
            throw new NullPointerException();
        }
    }

    private void setFooter(AddressMessage value) {
        if (value != null) {
            this.footer_ = value;
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Each setter calls copyOnWrite first, so a Bundle already built from this builder is not
     * changed, then delegates to the private setter, which rejects null.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<Bundle, Bundle.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Bundle.Builder setHeader(ArticleInfo value) {
            this.copyOnWrite();
            this.instance.setHeader(value);
            return this;
        }

        public Bundle.Builder setBody(Article value) {
            this.copyOnWrite();
            this.instance.setBody(value);
            return this;
        }

        public Bundle.Builder setFooter(AddressMessage value) {
            this.copyOnWrite();
            this.instance.setFooter(value);
            return this;
        }
    }

    public static Bundle.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Bundle getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Bundle> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Never returns null: an absent header yields ArticleInfo's default instance, so this getter
     * alone cannot tell absent from empty.
     */
    public ArticleInfo getHeader() {
        return this.header_ == null ? ArticleInfo.getDefaultInstance() : this.header_;
    }

    public Article getBody() {
        return this.body_ == null ? Article.getDefaultInstance() : this.body_;
    }

    public AddressMessage getFooter() {
        return this.footer_ == null ? AddressMessage.getDefaultInstance() : this.footer_;
    }

    /**
     * Tests the raw fields rather than the getters, because the getters are never null and would
     * make every field look present.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.header_ != null) {
            output.writeMessage(1, this.getHeader());
        }

        if (this.body_ != null) {
            output.writeMessage(2, this.getBody());
        }

        if (this.footer_ != null) {
            output.writeMessage(3, this.getFooter());
        }

    }

    /**
     * Cached in memoizedSerializedSize, where -1 means not yet computed. Each present field costs
     * a tag byte, a varint length and the nested bytes: a 5-byte header adds 1 + 1 + 5 = 7.
     */
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (this.header_ != null) {
                size += CodedOutputStream.computeMessageSize(1, this.getHeader());
            }

            if (this.body_ != null) {
                size += CodedOutputStream.computeMessageSize(2, this.getBody());
            }

            if (this.footer_ != null) {
                size += CodedOutputStream.computeMessageSize(3, this.getFooter());
            }

            this.memoizedSerializedSize = size;
            return size;
        }
    }

    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Bundle();
            // A non-null result is read as initialized; Bundle has no required fields to check.
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            // Combines this with other field by field; under a merge visitor a nested message
            // present in other is merged into this one's.
            case VISIT:
                Visitor visitor = (Visitor)arg0;
                Bundle other = (Bundle)arg1;
                this.header_ = visitor.visitMessage(this.header_, other.header_);
                this.body_ = visitor.visitMessage(this.body_, other.body_);
                this.footer_ = visitor.visitMessage(this.footer_, other.footer_);
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream)arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite)arg1;
                boolean done = false;

                try {
                    while(!done) {
                        // Tag = field number << 3 | wire type, with 2 meaning length-delimited: 10
                        // is the header (1<<3|2), 18 the body, 26 the footer. 0 marks the end of
                        // input.
                        int readTag = input.readTag();
                        switch (readTag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                ArticleInfo.Builder headerBuilder = null;
                                // A singular message field seen again is merged rather than
                                // replaced. The earlier header becomes a builder and the new one
                                // is merged on top, so a field set in both takes the later value.
                                if (this.header_ != null) {
                                    headerBuilder = (ArticleInfo.Builder)this.header_.toBuilder();
                                }

                                this.header_ = input.readMessage(ArticleInfo.getParser(), extensionRegistry);
                                if (headerBuilder != null) {
                                    headerBuilder.mergeFrom(this.header_);
                                    this.header_ = (ArticleInfo)headerBuilder.buildPartial();
                                }
                                break;
                            case 18:
                                Article.Builder bodyBuilder = null;
                                if (this.body_ != null) {
                                    bodyBuilder = (Article.Builder)this.body_.toBuilder();
                                }

                                this.body_ = input.readMessage(Article.getParser(), extensionRegistry);
                                if (bodyBuilder != null) {
                                    bodyBuilder.mergeFrom(this.body_);
                                    this.body_ = (Article)bodyBuilder.buildPartial();
                                }
                                break;
                            case 26:
                                AddressMessage.Builder footerBuilder = null;
                                if (this.footer_ != null) {
                                    footerBuilder = (AddressMessage.Builder)this.footer_.toBuilder();
                                }

                                this.footer_ = input.readMessage(AddressMessage.parser(), extensionRegistry);
                                if (footerBuilder != null) {
                                    footerBuilder.mergeFrom(this.footer_);
                                    this.footer_ = (AddressMessage)footerBuilder.buildPartial();
                                }
                                break;
                            default:
                                // Unknown fields are skipped and dropped; skipField returns false
                                // on an end-group tag, which ends this message.
                                if (!input.skipField(readTag)) {
                                    done = true;
                                }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Failures are rethrown unchecked with the partially filled Bundle attached; a
                    // plain IOException is first wrapped as InvalidProtocolBufferException.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked creation: the unlocked read skips the lock once PARSER is set,
                // and the second read under the lock stops two threads each building a parser.
                Parser parser;
                if ((parser = PARSER) == null) {
                    synchronized(Bundle.class) {
                        if ((parser = PARSER) == null) {
                            parser = PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                        }
                    }
                }

                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        Bundle defaultInstance = new Bundle();
        // Frozen before being published, so builders always start from an immutable empty message.
        defaultInstance.makeImmutable();
        DEFAULT_INSTANCE = defaultInstance;
    }
}
