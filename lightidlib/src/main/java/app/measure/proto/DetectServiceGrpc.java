/*
 * Describes the two bidirectional streaming calls, decode and decode2, of the service
 * detect.DetectService, and provides an async client stub for them. Both calls send Outline
 * messages and receive DecodeResponse messages, marshalled through the protobuf-lite default
 * instance of each type. Each method descriptor is built lazily once under the class lock and then
 * reused. A stub call fetches its descriptor, opens a call on the stub's channel with the stub's
 * options, and returns an observer for outgoing messages, while replies go to the caller's
 * observer.
 */
package app.measure.proto;

public final class DetectServiceGrpc {

  /**
   * Private, since every member is static.
   */
  private DetectServiceGrpc() {}

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Outline,
      DecodeResponse> getDecodeMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = "detect.DetectService/decode",
      requestType = Outline.class,
      responseType = DecodeResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<Outline,
      DecodeResponse> getDecodeMethod() {
    io.grpc.MethodDescriptor<Outline, DecodeResponse> getDecodeMethod;
    // The volatile field is read once without locking. Only when it is still null is it read again
    // under the class lock, so concurrent first callers build just one descriptor.
    if ((getDecodeMethod = DetectServiceGrpc.getDecodeMethod) == null) {
      synchronized (DetectServiceGrpc.class) {
        if ((getDecodeMethod = DetectServiceGrpc.getDecodeMethod) == null) {
          // The full name becomes "detect.DetectService/decode", which matches the annotation.
          // Sampling for local tracing is turned on.
          DetectServiceGrpc.getDecodeMethod = getDecodeMethod =
              io.grpc.MethodDescriptor.<Outline, DecodeResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName("detect.DetectService", "decode"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Outline.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  DecodeResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getDecodeMethod;
  }

  private static volatile io.grpc.MethodDescriptor<Outline,
      DecodeResponse> getDecode2Method;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = "detect.DetectService/decode2",
      requestType = Outline.class,
      responseType = DecodeResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<Outline,
      DecodeResponse> getDecode2Method() {
    io.grpc.MethodDescriptor<Outline, DecodeResponse> getDecode2Method;
    // Same lazy, lock-guarded construction as getDecodeMethod, differing only in the method name.
    if ((getDecode2Method = DetectServiceGrpc.getDecode2Method) == null) {
      synchronized (DetectServiceGrpc.class) {
        if ((getDecode2Method = DetectServiceGrpc.getDecode2Method) == null) {
          DetectServiceGrpc.getDecode2Method = getDecode2Method =
              io.grpc.MethodDescriptor.<Outline, DecodeResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName("detect.DetectService", "decode2"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Outline.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  DecodeResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getDecode2Method;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static DetectServiceStub newStub(io.grpc.Channel channel) {
    // The new stub uses default call options until the caller applies its own.
    return new DetectServiceStub(channel);
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service DetectService.
   */
  public static final class DetectServiceStub
      extends io.grpc.stub.AbstractStub<DetectServiceStub> {
    private DetectServiceStub(io.grpc.Channel channel) {
      super(channel);
    }

    private DetectServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected DetectServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // AbstractStub calls this when options such as a deadline are applied, so each change yields
      // a new stub on the same channel and leaves the old one unchanged.
      return new DetectServiceStub(channel, callOptions);
    }

    public io.grpc.stub.StreamObserver<Outline> decode(
        io.grpc.stub.StreamObserver<DecodeResponse> responseObserver) {
      // Starts the stream at once. Outgoing messages go through the returned observer, which the
      // caller ends with onCompleted or onError. Replies, errors and completion arrive on
      // responseObserver.
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getDecodeMethod(), getCallOptions()), responseObserver);
    }

    public io.grpc.stub.StreamObserver<Outline> decode2(
        io.grpc.stub.StreamObserver<DecodeResponse> responseObserver) {
      // Works like decode, but on the decode2 method.
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getDecode2Method(), getCallOptions()), responseObserver);
    }
  }
}
