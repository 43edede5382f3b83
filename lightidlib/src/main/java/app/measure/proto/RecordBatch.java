/*
 * Holds an ordered list of CountMessage entries (field 1) and an int64 inner index (field 2), and
 * converts them to and from the protobuf wire format. Builder methods copy the instance and route
 * through private mutators. Those mutators copy the list before changing it, because the empty
 * list and any list frozen by makeImmutable are read-only. A zero index counts as absent: it is
 * not written or sized, and on merge it does not overwrite a set value. dynamicMethod carries
 * parsing, merging and parser lookup for the runtime.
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

/**
 * Wire form: field 1 is a repeated CountMessage, field 2 the int64 inner index that is omitted while
 * zero.
 */
public final class RecordBatch extends GeneratedMessageLite<RecordBatch, RecordBatch.Builder> implements MessageLiteOrBuilder {
    private static final RecordBatch DEFAULT_INSTANCE;
    /**
     * Starts as the shared empty list and is replaced by a modifiable copy before the first add;
     * MAKE_IMMUTABLE freezes it again.
     */
    private Internal.ProtobufList<CountMessage> items;
    private int bitField0_;
    private long innerIndex_;

    private static volatile Parser<RecordBatch> PARSER;

    private RecordBatch() {
        this.items = GeneratedMessageLite.emptyProtobufList();
    }

    /**
     * Copies only when the list is read-only, so repeated inserts on one instance reuse the same
     * modifiable list.
     */
    private void ensureItemsIsMutable() {
        Internal.ProtobufList<CountMessage> tmp = this.items;
        if (!tmp.isModifiable()) {
            this.items = GeneratedMessageLite.mutableCopy(tmp);
        }

    }

    /**
     * Null throws before the list is touched. The index follows List.add: with 2 items, index 2
     * appends and index 3 throws IndexOutOfBoundsException.
     */
    private void insertItem(int index, CountMessage value) {
        if (value != null) {
            this.ensureItemsIsMutable();
            this.items.add(index, value);
        } else {
            throw new NullPointerException();
        }
    }

    private void setInnerIndex(long value) {
        this.innerIndex_ = value;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<RecordBatch, RecordBatch.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * copyOnWrite runs before the insert, so a RecordBatch already built from this builder
         * keeps its old list.
         */
        public RecordBatch.Builder insertItem(int index, CountMessage value) {
            this.copyOnWrite();
            this.instance.insertItem(index, value);
            return this;
        }

        public RecordBatch.Builder setInnerIndex(long value) {
            this.copyOnWrite();
            this.instance.setInnerIndex(value);
            return this;
        }
    }

    public static RecordBatch.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static RecordBatch getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<RecordBatch> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Each item becomes its own field 1 record in list order; an empty list writes nothing.
        for(int i = 0; i < this.items.size(); ++i) {
            output.writeMessage(1, this.items.get(i));
        }

        if (this.innerIndex_ != 0L) {
            output.writeInt64(2, this.innerIndex_);
        }

    }

    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;

            int i;
            for(i = 0; i < this.items.size(); ++i) {
                size += CodedOutputStream.computeMessageSize(1, this.items.get(i));
            }

            // A zero index adds nothing. 300 adds 3 bytes, a tag byte plus two varint bytes, and
            // any negative value adds 11, since a negative int64 varint takes 10 bytes.
            if (this.innerIndex_ != 0L) {
                size += CodedOutputStream.computeInt64Size(2, this.innerIndex_);
            }

            this.memoizedSerializedSize = size;
            return size;
        }
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new RecordBatch();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // The list is the only mutable state to freeze; the inner index is a primitive.
                this.items.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
                RecordBatch other = (RecordBatch)arg1;
                // Under a merge visitor, other's items are appended after this one's.
                this.items = visitor.visitList(this.items, other.items);
                // Presence of the inner index is a nonzero value on each side, so a zero in other does not
                // replace a set value on merge.
                boolean thisHasField = this.innerIndex_ != 0L;
                long thisInnerIndex = this.innerIndex_;
                boolean otherHasField = other.innerIndex_ != 0L;
                this.innerIndex_ = visitor.visitLong(thisHasField, thisInnerIndex, otherHasField, other.innerIndex_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }

                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream)arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite)arg1;
                boolean done = false;

                try {
                    while(!done) {
                        int readTag;
                        readLoop:
                        while(!done) {
                            // Tag 10 is field 1 with wire type 2 (1<<3|2), a length-delimited
                            // CountMessage. Tag 16 is field 2 with wire type 0 (2<<3|0), a varint.
                            // Tag 0 ends input.
                            readTag = input.readTag();
                            switch (readTag) {
                                case 0:
                                    done = true;
                                    break readLoop;
                                case 10:
                                    // Each field 1 record appends one item, keeping wire order;
                                    // the list is copied first if it is still the shared or frozen
                                    // one.
                                    if (!this.items.isModifiable()) {
                                        this.items = GeneratedMessageLite.mutableCopy(this.items);
                                    }

                                    this.items.add(input.readMessage(CountMessage.parser(), extensionRegistry));
                                    continue;
                                case 16:
                                    // A later field 2 overwrites an earlier one, and a zero read
                                    // here leaves the index indistinguishable from absent.
                                    this.innerIndex_ = input.readInt64();
                                    continue;
                            }

                            // Unknown tags are skipped; a false result, as for an end-group tag,
                            // stops parsing.
                            if (!input.skipField(readTag)) {
                                done = true;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Failures surface unchecked with the partially read RecordBatch attached; an
                    // IOException is first wrapped as InvalidProtocolBufferException.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked lazy creation, so threads racing here still build only one
                // parser.
                if (PARSER == null) {
                    synchronized(RecordBatch.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                        }
                    }
                }

                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }

        // GET_DEFAULT_INSTANCE and IS_INITIALIZED both end here with the shared empty instance.
        return DEFAULT_INSTANCE;
    }

    static {
        RecordBatch defaultInstance = new RecordBatch();
        DEFAULT_INSTANCE = defaultInstance;
        // makeImmutable freezes the empty list, so the first builder insert has to copy it.
        defaultInstance.makeImmutable();
    }
}
