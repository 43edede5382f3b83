/*
 * Holds four text fields and converts them to and from the protobuf lite binary format as field
 * numbers 7 to 10. Builder copies and then sets the serial number or system, and parsing fills a
 * fresh instance through one lazily created shared parser. writeTo and getSerializedSize both skip
 * empty strings, so the two must stay in step field by field, and an all-empty message serializes
 * to zero bytes. The static default instance is the starting point for newBuilder, parser and
 * Builder's constructor.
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

public final class AddressMessage extends GeneratedMessageLite<AddressMessage, AddressMessage.Builder> implements MessageLiteOrBuilder {
  /**
   * Shared immutable empty message, created in the static block at the end of the class before any
   * builder or parser can use it.
   */
  private static final AddressMessage DEFAULT_INSTANCE;
  /**
   * Created on the first GET_PARSER request; volatile so the double-checked lock there hands other
   * threads a fully built parser.
   */
  private static volatile Parser<AddressMessage> PARSER;
  /**
   * An empty string stands for absent: none of the four fields is written or counted when empty,
   * and VISIT treats empty as unset.
   */
  private String serialNumber_ = "";
  private String street_ = "";
  private String region_ = "";
  private String system_ = "";

  private AddressMessage() {
  }

  public String getSerialNumber() {
    return serialNumber_;
  }
  public String getStreet() {
    return street_;
  }
  public String getRegion() {
    return region_;
  }
  public String getSystem() {
    return system_;
  }

  private void setSerialNumber(String value) {
    // Throwing null raises a NullPointerException, so the field is never set to null and stays
    // usable by writeTo and getSerializedSize.
    if (value == null) {
      throw null;
    } else {
      serialNumber_ = value;
    }
  }
  private void setSystem(String value) {
    if (value == null) {
      throw null;
    } else {
      system_ = value;
    }
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  public static AddressMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Parser<AddressMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  /**
   * Written in ascending field order; each tag is field number times 8 plus wire type 2, so field
   * 7 becomes tag 58, which MERGE_FROM_STREAM matches.
   */
  public void writeTo(CodedOutputStream output) throws IOException {
    if (!serialNumber_.isEmpty()) {
      output.writeString(7, getSerialNumber());
    }
    if (!street_.isEmpty()) {
      output.writeString(8, getStreet());
    }
    if (!region_.isEmpty()) {
      output.writeString(9, getRegion());
    }
    if (!system_.isEmpty()) {
      output.writeString(10, getSystem());
    }
  }

  public int getSerializedSize() {
    // -1 means the size is not computed yet. Example: serialNumber "abc" alone costs 1 tag byte + 1 length
    // byte + 3 = 5.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    if (!serialNumber_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(7, getSerialNumber());
    }
    if (!street_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(8, getStreet());
    }
    if (!region_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(9, getRegion());
    }
    if (!system_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(10, getSystem());
    }
    // Cached so later calls return at once without walking the fields again.
    memoizedSerializedSize = size;
    return size;
  }

  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    try {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new AddressMessage();
        }
        case IS_INITIALIZED: {
          // Any non-null answer reports the message as initialized; with no required fields there
          // is nothing to check.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Nothing to freeze, since every field holds an immutable String.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          // Merges field by field: each presence flag is whether the string is non-empty, and the
          // visitor picks the value from this or other.
          Visitor visitor = (Visitor) arg0;
          AddressMessage other = (AddressMessage) arg1;
          this.serialNumber_ = visitor.visitString(!this.serialNumber_.isEmpty(), this.serialNumber_, !other.serialNumber_.isEmpty(), other.serialNumber_);
          this.street_ = visitor.visitString(!this.street_.isEmpty(), this.street_, !other.street_.isEmpty(), other.street_);
          this.region_ = visitor.visitString(!this.region_.isEmpty(), this.region_, !other.region_.isEmpty(), other.region_);
          this.system_ = visitor.visitString(!this.system_.isEmpty(), this.system_, !other.system_.isEmpty(), other.system_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          boolean done = false;
          try {
            // Runs until tag 0 at end of input or until skipField refuses an end-group tag; other
            // unknown fields are read past and not kept.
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
                // 58 is 7 << 3 | 2, a length-delimited field 7; likewise 66, 74 and 82 are fields
                // 8, 9 and 10. Invalid UTF-8 makes the read fail.
                case 58:
                  this.serialNumber_ = input.readStringRequireUtf8();
                  continue;
                case 66:
                  this.street_ = input.readStringRequireUtf8();
                  continue;
                case 74:
                  this.region_ = input.readStringRequireUtf8();
                  continue;
                case 82:
                  this.system_ = input.readStringRequireUtf8();
                  continue;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached to the error before wrapping, so a caller can
            // see what was read.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Also reached when the merge loop above ends, since that case has no return and falls
        // through here.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<AddressMessage> parser = PARSER;
          // Only a caller that finds PARSER null takes the lock, and the recheck inside means
          // exactly one parser is created.
          if (parser == null) {
            synchronized (AddressMessage.class) {
              parser = PARSER;
              if (parser == null) {
                PARSER = parser = new DefaultInstanceBasedParser<AddressMessage>(DEFAULT_INSTANCE);
              }
            }
          }
          return parser;
        }
      }

      throw new UnsupportedOperationException();
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * The unchecked cast lets checked exceptions leave dynamicMethod, which declares none; the
   * return type only lets callers write throw rethrow(e).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

  public static final class Builder extends GeneratedMessageLite.Builder<AddressMessage, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(AddressMessage.DEFAULT_INSTANCE);
    }

    public Builder setSerialNumber(String value) {
      // Copies first so a message this builder has already produced is not changed by later
      // setters.
      copyOnWrite();
      this.instance.setSerialNumber(value);
      return this;
    }

    public Builder setSystem(String value) {
      copyOnWrite();
      this.instance.setSystem(value);
      return this;
    }
  }

  static {
    AddressMessage defaultInstance = new AddressMessage();
    DEFAULT_INSTANCE = defaultInstance;
    defaultInstance.makeImmutable();
  }
}
