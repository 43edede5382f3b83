/*
 * Holds three floats, x, y and z, as protobuf lite fields 1 to 3, each written as a tag plus four
 * fixed bytes. The coordinates are read through getters and filled by parsing or merging. writeTo,
 * getSerializedSize and VISIT all treat 0.0 as absent, so the three must agree on that test.
 * MERGE_FROM_STREAM fills a fresh instance through a lazily created shared parser.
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

public final class Vector3Message extends GeneratedMessageLite<Vector3Message, Vector3Message.Builder> implements MessageLiteOrBuilder {
  private static final Vector3Message DEFAULT_INSTANCE;
  private static volatile Parser<Vector3Message> PARSER;
  /**
   * 0.0F means unset. Because -0.0F == 0.0F in Java, a negative zero also counts as unset and is
   * not written, while NaN compares unequal and is written.
   */
  private float x_;
  private float y_;
  private float z_;

  private Vector3Message() {
  }

  public static Vector3Message getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Parser<Vector3Message> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  public float getX() {
    return x_;
  }

  public float getY() {
    return y_;
  }

  public float getZ() {
    return z_;
  }

  public void writeTo(CodedOutputStream output) throws IOException {
    if (this.x_ != 0.0F) {
      // Tag 13 (1 << 3 | 5), then the four bytes of the float; y and z use tags 21 and 29.
      output.writeFloat(1, this.x_);
    }

    if (this.y_ != 0.0F) {
      output.writeFloat(2, this.y_);
    }

    if (this.z_ != 0.0F) {
      output.writeFloat(3, this.z_);
    }

  }

  public int getSerializedSize() {
    int size = this.memoizedSerializedSize;
    if (size != -1) {
      return size;
    } else {
      size = 0;
      if (this.x_ != 0.0F) {
        // Each present coordinate costs 1 tag byte plus 4, so (1, 2, 3) is 15 bytes and (0, 2, 0)
        // is 5.
        size += CodedOutputStream.computeFloatSize(1, this.x_);
      }

      if (this.y_ != 0.0F) {
        size += CodedOutputStream.computeFloatSize(2, this.y_);
      }

      if (this.z_ != 0.0F) {
        size += CodedOutputStream.computeFloatSize(3, this.z_);
      }

      // Cached so later calls return without recomputing; -1 means not yet computed.
      this.memoizedSerializedSize = size;
      return size;
    }
  }

  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    try {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Vector3Message();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Nothing to freeze, since all three fields are primitive floats.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          Vector3Message other = (Vector3Message) arg1;
          // Presence for each coordinate is value != 0.0F on both sides; the same four locals are
          // reused for y and z.
          boolean hasValue = this.x_ != 0.0F;
          float value = this.x_;
          boolean otherHasValue = other.x_ != 0.0F;
          float otherValue = other.x_;
          this.x_ = visitor.visitFloat(hasValue, value, otherHasValue, otherValue);
          hasValue = this.y_ != 0.0F;
          value = this.y_;
          otherHasValue = other.y_ != 0.0F;
          otherValue = other.y_;
          this.y_ = visitor.visitFloat(hasValue, value, otherHasValue, otherValue);
          hasValue = this.z_ != 0.0F;
          value = this.z_;
          otherHasValue = other.z_ != 0.0F;
          otherValue = other.z_;
          this.z_ = visitor.visitFloat(hasValue, value, otherHasValue, otherValue);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          boolean done = false;

          try {
            while (!done) {
              // Ends on tag 0 or when skipField reports an end-group tag; unknown fields are
              // skipped and dropped.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 13:
                  // Tag 13 is field 1 with fixed32 wire type, matching writeTo; 21 and 29 are
                  // fields 2 and 3.
                  this.x_ = input.readFloat();
                  break;
                case 21:
                  this.y_ = input.readFloat();
                  break;
                case 29:
                  this.z_ = input.readFloat();
                  break;
                default:
                  if (!input.skipField(tag)) {
                    done = true;
                  }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached to the error before wrapping, so a caller can
            // see which coordinates were read.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            // A plain I/O failure becomes a protocol error with the same text.
            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Also reached when the merge loop ends, since that case falls through here.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<Vector3Message> parser = PARSER;
          if (parser == null) {
            // Locks only while PARSER is still null and rechecks inside, so one parser is created.
            synchronized (Vector3Message.class) {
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
      // Rethrows the original Throwable, including UnsupportedOperationException from the default
      // case, without wrapping it.
      throw rethrow(e);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    // Unchecked cast lets checked exceptions escape a method that declares none.
    throw (T) throwable;
  }

  public static final class Builder extends GeneratedMessageLite.Builder<Vector3Message, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(Vector3Message.DEFAULT_INSTANCE);
    }
  }

  static {
    // Runs once at class load, making the shared empty vector immutable before builders or the
    // parser use it.
    Vector3Message defaultInstance = new Vector3Message();
    DEFAULT_INSTANCE = defaultInstance;
    defaultInstance.makeImmutable();
  }
}
