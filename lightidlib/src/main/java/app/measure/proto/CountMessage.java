/*
 * Carries one 32-bit integer count as protobuf lite field 1, encoded as a varint and omitted when
 * zero. Builder copies and sets the count, parser() returns a lazily created shared parser, and
 * dynamicMethod answers the library's requests to create, merge, parse and return the default
 * instance.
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

public final class CountMessage extends GeneratedMessageLite<CountMessage, CountMessage.Builder> implements MessageLiteOrBuilder {
  private static final CountMessage DEFAULT_INSTANCE;
  private static volatile Parser<CountMessage> PARSER;
  /**
   * Zero means absent: it is neither written nor counted, and VISIT treats it as unset.
   */
  private int count_;

  private CountMessage() {
  }

  private void setCount(int value) {
    this.count_ = value;
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  public static Parser<CountMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  public void writeTo(CodedOutputStream output) throws IOException {
    if (this.count_ != 0) {
      // Tag byte 8 (1 << 3 | 0) followed by the varint; a negative count is sign-extended to ten
      // bytes.
      output.writeInt32(1, this.count_);
    }

  }

  public int getSerializedSize() {
    int size = this.memoizedSerializedSize;
    if (size != -1) {
      return size;
    } else {
      size = 0;
      if (this.count_ != 0) {
        // Example: count 5 costs 1 tag byte plus 1 value byte, 2 in all; count -1 costs 1 plus 10,
        // 11 in all.
        size += CodedOutputStream.computeInt32Size(1, this.count_);
      }

      // Cached so later calls skip the recount; -1 in this field means not yet computed.
      this.memoizedSerializedSize = size;
      return size;
    }
  }

  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    try {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new CountMessage();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Nothing to freeze, since the only field is a primitive int.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          CountMessage other = (CountMessage) arg1;
          // Presence for the visitor is simply count_ != 0, on both this and other.
          boolean hasCount = this.count_ != 0;
          int count = this.count_;
          boolean otherHasCount = other.count_ != 0;
          int otherCount = other.count_;
          this.count_ = visitor.visitInt(hasCount, count, otherHasCount, otherCount);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          boolean done = false;

          try {
            // Ends on tag 0 at end of input or when skipField reports an end-group tag; other
            // unknown fields are skipped and dropped.
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 8:
                  // Tag 8 is field 1 with varint wire type, the form writeTo produces.
                  this.count_ = input.readInt32();
                  break;
                default:
                  if (!input.skipField(tag)) {
                    done = true;
                  }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached to the error before it is wrapped.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Also where the merge case above ends up, as it falls through after its loop.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<CountMessage> parser = PARSER;
          if (parser == null) {
            // Locks only while PARSER is still null and rechecks inside, so one parser is shared
            // by all callers.
            synchronized (CountMessage.class) {
              parser = PARSER;
              if (parser == null) {
                PARSER = parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }

          return parser;
        }
        default:
          throw new UnsupportedOperationException();
      }
    } catch (Throwable e) {
      // Passes the caught Throwable on unchanged, including UnsupportedOperationException from the
      // default case.
      throw rethrow(e);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    // Unchecked cast lets any Throwable, checked or not, escape without wrapping.
    throw (T) throwable;
  }

  public static final class Builder extends GeneratedMessageLite.Builder<CountMessage, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(CountMessage.DEFAULT_INSTANCE);
    }

    public Builder setCount(int value) {
      // Copies first so a message already built keeps its old count.
      this.copyOnWrite();
      this.instance.setCount(value);
      return this;
    }
  }

  static {
    CountMessage defaultInstance = new CountMessage();
    DEFAULT_INSTANCE = defaultInstance;
    defaultInstance.makeImmutable();
  }
}
