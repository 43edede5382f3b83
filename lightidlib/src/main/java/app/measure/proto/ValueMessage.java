/*
 * Wraps a single UTF-8 string as protobuf lite field 1 and converts it to and from the binary
 * format. Builder copies and sets the value, and parsing fills a fresh instance through a lazily
 * created shared parser. An empty string counts as absent, so writeTo and getSerializedSize both
 * skip it and the empty message serializes to zero bytes. The static default instance is the
 * starting point for newBuilder, parser and Builder's constructor.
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

public final class ValueMessage extends GeneratedMessageLite<ValueMessage, ValueMessage.Builder> implements MessageLiteOrBuilder {
  private static final ValueMessage DEFAULT_INSTANCE;
  private static volatile Parser<ValueMessage> PARSER;
  /**
   * Starts empty; setValue rejects null, so writeTo and getSerializedSize can call isEmpty on it.
   */
  private String value_ = "";

  private ValueMessage() {}

  public String getValue() {
    return value_;
  }

  private void setValue(String value) {
    if (value == null) {
      // Throwing null raises a NullPointerException and leaves value_ untouched.
      throw null;
    } else {
      value_ = value;
    }
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  public static ValueMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Parser<ValueMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  public void writeTo(CodedOutputStream output) throws IOException {
    if (!value_.isEmpty()) {
      // Tag 10 (1 << 3 | 2), then the byte length, then the UTF-8 bytes.
      output.writeString(1, getValue());
    }
  }

  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if (!value_.isEmpty()) {
      // Example: value "hello" costs 1 tag byte plus 1 length byte plus 5, 7 in all; the result is
      // cached in memoizedSerializedSize.
      size += CodedOutputStream.computeStringSize(1, getValue());
    }
    memoizedSerializedSize = size;
    return size;
  }

  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    try {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ValueMessage();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Nothing to freeze, since the only field is an immutable String.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          ValueMessage other = (ValueMessage) arg1;
          // Presence is non-emptiness on both sides; the visitor chooses which string is kept.
          this.value_ = visitor.visitString(!this.value_.isEmpty(), this.value_, !other.value_.isEmpty(), other.value_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          boolean done = false;
          try {
            // Ends at tag 0 or when skipField hits an end-group tag; unknown fields are skipped,
            // not kept.
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  continue;
                default:
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  continue;
                case 10:
                  // Tag 10 is field 1, length-delimited; invalid UTF-8 makes the read fail.
                  this.value_ = input.readStringRequireUtf8();
                  continue;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached to the error before wrapping.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // The merge case falls through here after its loop and returns the default instance.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<ValueMessage> parser = PARSER;
          if (parser == null) {
            // Double-checked lock on the volatile PARSER, so only one parser is ever created.
            synchronized (ValueMessage.class) {
              parser = PARSER;
              if (parser == null) {
                PARSER = parser = new DefaultInstanceBasedParser<ValueMessage>(DEFAULT_INSTANCE);
              }
            }
          }
          return parser;
        }
      }

      // Any method value the switch does not match ends here; the catch below rethrows it
      // unchanged.
      throw new UnsupportedOperationException();
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    // Unchecked cast lets checked exceptions leave dynamicMethod without wrapping.
    throw (T) throwable;
  }

  public static final class Builder extends GeneratedMessageLite.Builder<ValueMessage, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(ValueMessage.DEFAULT_INSTANCE);
    }

    public Builder setValue(String value) {
      // Copies first so a message already built keeps its old value.
      copyOnWrite();
      this.instance.setValue(value);
      return this;
    }
  }

  static {
    ValueMessage defaultInstance = new ValueMessage();
    DEFAULT_INSTANCE = defaultInstance;
    defaultInstance.makeImmutable();
  }
}
