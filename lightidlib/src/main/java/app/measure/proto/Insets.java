/*
 * Defines an immutable protobuf-lite message with four float fields, numbered 1 to 4, each
 * readable through a getter. Serialization writes only nonzero fields and caches the computed byte
 * size. The runtime routes instance creation, merging, parsing and parser lookup through
 * dynamicMethod, and parsing fills a fresh instance tag by tag from a CodedInputStream.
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
 * Message with four float fields (field numbers 1 to 4).
 */
public final class Insets extends
        GeneratedMessageLite<Insets,
                Insets.InsetsBuilder> implements
        MessageLiteOrBuilder {
  /**
   * Shared empty instance returned by getDefaultInstance; builders and the parser are based on it,
   * and it is frozen in the static block before any other use.
   */
  private static final Insets defaultInstance;
  static {
    defaultInstance = new Insets();
    defaultInstance.makeImmutable();
  }

  public static final class InsetsBuilder
          extends GeneratedMessageLite.Builder<
          Insets, InsetsBuilder> implements
          MessageLiteOrBuilder {
    private InsetsBuilder() {
      super(defaultInstance);
    }
  }
  private float longitude_;
  /**
   * Field 1.
   */
  public float getLongitude() {
    return longitude_;
  }
  private float latitude_;
  /**
   * Field 2.
   */
  public float getLatitude() {
    return latitude_;
  }
  private float altitude_;
  /**
   * Field 3.
   */
  public float getAltitude() {
    return altitude_;
  }
  private float height_;
  /**
   * Field 4.
   */
  public float getHeight() {
    return height_;
  }

  private Insets() {
  }

  public static Insets getDefaultInstance() {
    return defaultInstance;
  }

  public static Parser<Insets> parser() {
    return defaultInstance.getParserForType();
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
          throws java.io.IOException {
    // A field equal to 0F is left off the wire and reads back as zero; since -0.0F == 0F in Java,
    // negative zero is dropped as well, while NaN compares unequal and is written.
    if (longitude_ != 0F) {
      output.writeFloat(1, longitude_);
    }
    if (latitude_ != 0F) {
      output.writeFloat(2, latitude_);
    }
    if (altitude_ != 0F) {
      output.writeFloat(3, altitude_);
    }
    if (height_ != 0F) {
      output.writeFloat(4, height_);
    }
  }

  @java.lang.Override
  public int getSerializedSize() {
    // -1 means the size has not been computed yet; any other value is returned as cached, which
    // relies on the fields not changing after the first call.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (longitude_ != 0F) {
      // Each present float costs one tag byte plus four fixed bytes, so a message with all four
      // fields nonzero measures 4 × 5 = 20 bytes.
      size += CodedOutputStream.computeFloatSize(1, longitude_);
    }
    if (latitude_ != 0F) {
      size += CodedOutputStream.computeFloatSize(2, latitude_);
    }
    if (altitude_ != 0F) {
      size += CodedOutputStream.computeFloatSize(3, altitude_);
    }
    if (height_ != 0F) {
      size += CodedOutputStream.computeFloatSize(4, height_);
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
        return new Insets();
      }
      case IS_INITIALIZED: {
        return defaultInstance;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new InsetsBuilder();
      }
      case GET_DEFAULT_INSTANCE: {
        return defaultInstance;
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        Insets other = (Insets) arg1;
        // Presence of a float is expressed as being nonzero, so each side passes that flag
        // together with its value.
        longitude_ = visitor.visitFloat(longitude_ != 0F, longitude_,
                other.longitude_ != 0F, other.longitude_);
        latitude_ = visitor.visitFloat(latitude_ != 0F, latitude_,
                other.latitude_ != 0F, other.latitude_);
        altitude_ = visitor.visitFloat(altitude_ != 0F, altitude_,
                other.altitude_ != 0F, other.altitude_);
        height_ = visitor.visitFloat(height_ != 0F, height_,
                other.height_ != 0F, other.height_);
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
                (ExtensionRegistryLite) arg1;
        try {
          boolean done = false;
          while (!done) {
            // A tag packs (number << 3) | wire type; floats use type 5, so fields 1 to 4 arrive as
            // 13, 21, 29 and 37, and tag 0 marks the end of input.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Unknown fields are skipped and their data dropped; a false result from skipField
                // also ends the loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              case 13: {

                // A field seen twice is overwritten, so the last value in the stream wins.
                longitude_ = input.readFloat();
                break;
              }
              case 21: {

                latitude_ = input.readFloat();
                break;
              }
              case 29: {

                altitude_ = input.readFloat();
                break;
              }
              case 37: {

                height_ = input.readFloat();
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Parse errors leave as unchecked exceptions carrying the partly filled message; plain
          // I/O errors are first turned into InvalidProtocolBufferException.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          throw new RuntimeException(
                  new InvalidProtocolBufferException(
                          e.getMessage()).setUnfinishedMessage(this));
        }
        return defaultInstance;
      }
      case GET_PARSER: {
        // Double-checked locking creates one parser per class, and the volatile field lets later
        // calls read it without locking.
        if (PARSER == null) {
          synchronized (Insets.class) {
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


  private static volatile Parser<Insets> PARSER;

}
