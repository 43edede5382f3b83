/*
 * Defines an immutable protobuf-lite message holding a repeated list of Weight messages in field
 * 4. Each element is written as its own length-delimited record, and the total size is the sum of
 * those records. Parsing appends one Weight per occurrence of tag 34, first switching to a
 * modifiable copy of the list when needed, and MAKE_IMMUTABLE freezes the list so that the default
 * instance and built messages stay unchanged.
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

/**
 * Message with a repeated {@link Weight} field (field number 4).
 */
public final class WeightList extends
        GeneratedMessageLite<WeightList,
                WeightList.WeightListBuilder> implements
        MessageLiteOrBuilder {
  private static final WeightList defaultInstance;
  static {
    defaultInstance = new WeightList();
    defaultInstance.makeImmutable();
  }

  public static final class WeightListBuilder
          extends GeneratedMessageLite.Builder<
          WeightList, WeightListBuilder> implements
          MessageLiteOrBuilder {
    private WeightListBuilder() {
      super(defaultInstance);
    }
  }
  // field 4
  private Internal.ProtobufList<Weight> items_;

  public static WeightList getDefaultInstance() {
    return defaultInstance;
  }

  public static Parser<WeightList> parser() {
    return defaultInstance.getParserForType();
  }

  private WeightList() {
    // Starts from the shared empty list instead of allocating one, so a message with no entries
    // needs no list of its own; a copy is made before the first add.
    items_ = emptyProtobufList();
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
          throws java.io.IOException {
    // Elements are written in list order; an empty list writes nothing.
    for (int i = 0; i < items_.size(); i++) {
      output.writeMessage(4, items_.get(i));
    }
  }

  @java.lang.Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < items_.size(); i++) {
      // Each element adds a one-byte tag, a length prefix and its body; a Weight of 1.5 is 5
      // bytes, so its record is 1 + 1 + 5 = 7, and a zero Weight still takes 2.
      size += CodedOutputStream.computeMessageSize(4, items_.get(i));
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
        return new WeightList();
      }
      case IS_INITIALIZED: {
        return defaultInstance;
      }
      case MAKE_IMMUTABLE: {
        // The list is the only mutable state here, so freezing it is all that makes the message
        // immutable.
        items_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new WeightListBuilder();
      }
      case GET_DEFAULT_INSTANCE: {
        return defaultInstance;
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        WeightList other = (WeightList) arg1;
        // The visitor receives both lists and returns the one this message keeps.
        items_= visitor.visitList(items_, other.items_);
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
              // 34 is (4 << 3) | 2, field 4 as a length-delimited record.
              case 34: {
                // The list may be the shared empty list or a frozen one, so a modifiable copy
                // replaces it before the first add.
                if (!items_.isModifiable()) {
                  items_ =
                          mutableCopy(items_);
                }
                items_.add(
                        input.readMessage(Weight.parser(), extensionRegistry));
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Errors carry the partly filled list back to the caller inside an unchecked exception.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          throw new RuntimeException(
                  new InvalidProtocolBufferException(
                          e.getMessage()).setUnfinishedMessage(this));
        }
        return defaultInstance;
      }
      case GET_PARSER: {
        if (PARSER == null) {
          synchronized (WeightList.class) {
            if (PARSER == null) {
              // One parser per class, created under double-checked locking on the volatile field.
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


  private static volatile Parser<WeightList> PARSER;

}
