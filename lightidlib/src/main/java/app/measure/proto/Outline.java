/*
 * Defines an immutable protobuf-lite message holding two nested messages, a Bundle as field 1 and
 * a RecordBatch as field 2. Fields are set only through OutlineBuilder, which calls copyOnWrite
 * before delegating to the private setters on its instance. A null reference means unset: getters
 * then return the other type's default instance, while writeTo and getSerializedSize emit only
 * non-null fields. Parsing reads each nested message with that type's parser and merges repeated
 * occurrences into what was read earlier.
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
 * Message with a {@link Bundle} field (number 1) and a
 * {@link RecordBatch} field (number 2).
 */
public final class Outline extends
        GeneratedMessageLite<Outline,
                Outline.OutlineBuilder> implements
        MessageLiteOrBuilder {
  private static final Outline defaultInstance;
  static {
    defaultInstance = new Outline();
    defaultInstance.makeImmutable();
  }

  public static final class OutlineBuilder
          extends GeneratedMessageLite.Builder<
          Outline, OutlineBuilder> implements
          MessageLiteOrBuilder {
    // Construct using Outline.newBuilder()
    private OutlineBuilder() {
      super(defaultInstance);
    }

    public OutlineBuilder setHeader(
            Bundle.Builder builderForValue) {
      // copyOnWrite runs before each change so the instance being edited is not one that has
      // already been handed out.
      copyOnWrite();
      instance.setHeader(builderForValue);
      return this;
    }
    public OutlineBuilder setFooter(
            RecordBatch value) {
      copyOnWrite();
      instance.setFooter(value);
      return this;
    }
  }
  private Bundle header_;
  /**
   * Field 1; the default instance when unset.
   */
  public Bundle getHeader() {
    // Returning the default keeps callers from seeing null but hides whether the field was set;
    // presence is visible only through header_ itself.
    return header_ == null ? Bundle.getDefaultInstance() : header_;
  }
  private void setHeader(Bundle.Builder builderForValue) {
    // The builder is built at call time, so what is stored is its content at that moment.
    header_ = builderForValue.build();
  }
  private RecordBatch footer_;
  /**
   * Field 2; the default instance when unset.
   */
  public RecordBatch getFooter() {
    return footer_ == null ? RecordBatch.getDefaultInstance() : footer_;
  }
  private void setFooter(RecordBatch value) {
    // Null is rejected so that a null reference keeps meaning unset for writeTo and the getters.
    if (value == null) {
      throw new NullPointerException();
    }
    footer_ = value;
  }

  public static OutlineBuilder newBuilder() {
    return defaultInstance.toBuilder();
  }
  public static Outline getDefaultInstance() {
    return defaultInstance;
  }

  private Outline() {
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
          throws java.io.IOException {
    // Presence follows the reference, not the content: a header set to an empty Bundle is still
    // written, as tag 10 with a zero length.
    if (header_ != null) {
      output.writeMessage(1, getHeader());
    }
    if (footer_ != null) {
      output.writeMessage(2, getFooter());
    }
  }

  @java.lang.Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (header_ != null) {
      // The size counts the tag, the length prefix and the nested body; a 3-byte Bundle as field 1
      // takes 1 + 1 + 3 = 5 bytes.
      size += CodedOutputStream.computeMessageSize(1, getHeader());
    }
    if (footer_ != null) {
      size += CodedOutputStream.computeMessageSize(2, getFooter());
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
        return new Outline();
      }
      case IS_INITIALIZED: {
        return defaultInstance;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new OutlineBuilder();
      }
      case GET_DEFAULT_INSTANCE: {
        return defaultInstance;
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        Outline other = (Outline) arg1;
        // Either nested message may be null here when unset on that side.
        header_= visitor.visitMessage(header_, other.header_);
        footer_= visitor.visitMessage(footer_, other.footer_);
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
                (ExtensionRegistryLite) arg1;
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              // Tag 10 is (1 << 3) | 2, field 1 as a length-delimited record; tag 18 is field 2 in
              // the same way.
              case 10: {
                Bundle.Builder subBuilder = null;
                if (header_ != null) {
                  // When a header was already read, the new occurrence is merged into a copy of it
                  // instead of replacing it, as protobuf requires for a singular message field
                  // seen twice.
                  subBuilder = header_.toBuilder();
                }
                header_ = input.readMessage(Bundle.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(header_);
                  // buildPartial finishes the merged copy without an initialization check.
                  header_ = subBuilder.buildPartial();
                }

                break;
              }
              case 18: {
                RecordBatch.Builder subBuilder = null;
                if (footer_ != null) {
                  subBuilder = footer_.toBuilder();
                }
                footer_ = input.readMessage(RecordBatch.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(footer_);
                  footer_ = subBuilder.buildPartial();
                }

                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Errors are rethrown unchecked with the partly parsed message attached.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          throw new RuntimeException(
                  new InvalidProtocolBufferException(
                          e.getMessage()).setUnfinishedMessage(this));
        }
        return defaultInstance;
      }
      case GET_PARSER: {
        // The parser is created lazily once, guarded by double-checked locking and the volatile
        // field.
        if (PARSER == null) {
          synchronized (Outline.class) {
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


  private static volatile Parser<Outline> PARSER;

}
