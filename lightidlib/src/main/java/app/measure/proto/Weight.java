/*
 * Defines an immutable protobuf-lite message with one float in field 1, written only when nonzero
 * and parsed from tag 13. The runtime drives creation, merging, parsing and parser lookup through
 * dynamicMethod, and one parser is created lazily and shared per class.
 */
package app.measure.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Message with a single float field (field number 1).
 */
public final class Weight extends
        GeneratedMessageLite<Weight,
                Weight.WeightBuilder> implements
        MessageLiteOrBuilder {
  private static final Weight defaultInstance;
  static {
    defaultInstance = new Weight();
    defaultInstance.makeImmutable();
  }

  public static final class WeightBuilder
          extends GeneratedMessageLite.Builder<
          Weight, WeightBuilder> implements
          MessageLiteOrBuilder {
    private WeightBuilder() {
      super(defaultInstance);
    }
  }
  // field 1
  private float value_;

  private Weight() {
  }

  public static Parser<Weight> parser() {
    return defaultInstance.getParserForType();
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
          throws java.io.IOException {
    // Only a nonzero value is written, so an unset Weight serializes to zero bytes; -0.0F equals
    // 0F and is dropped too.
    if (value_ != 0F) {
      output.writeFloat(1, value_);
    }
  }

  @java.lang.Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // -1 signals no cached size yet; otherwise the cached count is reused.
    if (size != -1) return size;

    size = 0;
    if (value_ != 0F) {
      // A set value takes 5 bytes: tag 13 in one byte plus the four-byte float.
      size += CodedOutputStream.computeFloatSize(1, value_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  @java.lang.Override
  protected final Object dynamicMethod(
          MethodToInvoke method,
          Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Weight();
      }
      case IS_INITIALIZED: {
        return defaultInstance;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new WeightBuilder();
      }
      case GET_DEFAULT_INSTANCE: {
        return defaultInstance;
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        Weight other = (Weight) arg1;
        // Each side passes whether it is nonzero along with its value, which is how presence is
        // expressed for a plain float.
        value_ = visitor.visitFloat(value_ != 0F, value_,
                other.value_ != 0F, other.value_);
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
                (ExtensionRegistryLite) arg1;
        try {
          boolean done = false;
          while (!done) {
            // Tag 13 is (1 << 3) | 5, field 1 with the fixed 32-bit wire type; tag 0 ends the
            // input.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Other fields are skipped and discarded; a false result from skipField ends the
                // loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              case 13: {

                // Later occurrences overwrite earlier ones.
                value_ = input.readFloat();
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Failures become unchecked exceptions carrying the partly read message.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          throw new RuntimeException(
                  new InvalidProtocolBufferException(
                          e.getMessage()).setUnfinishedMessage(this));
        }
        return defaultInstance;
      }
      case GET_PARSER: {
        // Double-checked locking with the volatile field builds the parser only once.
        if (PARSER == null) {
          synchronized (Weight.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser(
                      defaultInstance);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static volatile Parser<Weight> PARSER;

}
