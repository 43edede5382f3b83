// Stand-in for the SDK's gRPC decode service detect.DetectService, written for this project.
package com.altavio.stubs.servers;

import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.TlsServerCredentials;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bidi-streaming decode and decode2 over the protobuf wire format, read and written here by hand.
 * Outline: 2 footer (RecordBatch: 1 items = CountMessage: 1 count,
 * 2 innerIndex). DecodeResponse: 1 lid, 2 sequence, 3 header (SizeSetting: 1 size).
 */
class DecodeStub {
    private static final String SERVICE = "detect.DetectService";

    private static final MethodDescriptor.Marshaller<byte[]> BYTES = new MethodDescriptor.Marshaller<>() {
        public InputStream stream(byte[] value) {
            return new ByteArrayInputStream(value);
        }

        public byte[] parse(InputStream in) {
            try {
                return in.readAllBytes();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    };

    static void start(int port, File keyStore, File data) throws Exception {
        ServerServiceDefinition.Builder service = ServerServiceDefinition.builder(SERVICE);
        for (String method : new String[]{"decode", "decode2"}) {
            service.addMethod(MethodDescriptor.<byte[], byte[]>newBuilder()
                    .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                    .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE, method))
                    .setRequestMarshaller(BYTES).setResponseMarshaller(BYTES).build(),
                    ServerCalls.asyncBidiStreamingCall(out -> new StreamObserver<byte[]>() {
                        public void onNext(byte[] request) {
                            out.onNext(decode(request, data));
                        }

                        public void onError(Throwable t) {
                        }

                        public void onCompleted() {
                            out.onCompleted();
                        }
                    }));
        }
        OkHttpServerBuilder.forPort(new InetSocketAddress(StubServers.LOOPBACK, port),
                        TlsServerCredentials.newBuilder().keyManager(HttpsStub.keyManagers(keyStore).getKeyManagers()).build())
                .addService(service.build()).build().start();
    }

    /**
     * Outline in, DecodeResponse out: the ID from the counts (base 4); its lid size index is k of
     * the registry-k.txt that lists it, -1 when none does.
     */
    static byte[] decode(byte[] outline, File data) {
        byte[] footer = first(outline, 2);
        long id = 0;
        for (Object item : fields(footer, 1)) {
            Object count = first((byte[]) item, 1);
            id = id * 4 + (count == null ? 0 : (Long) count);
        }
        Object innerIndex = first(footer, 2);
        int size = -1;
        for (int k = 0; size < 0 && new File(data, "registry-" + k + ".txt").exists(); k++) {
            if (registered(new File(data, "registry-" + k + ".txt"), id)) {
                size = k;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, 1, id);
        field(out, 2, innerIndex == null ? 0 : (int) (long) (Long) innerIndex);
        ByteArrayOutputStream sizeSetting = new ByteArrayOutputStream();
        if (size != 0) {
            field(sizeSetting, 1, size);
        }
        field(out, 3, sizeSetting.toByteArray());
        return out.toByteArray();
    }

    private static boolean registered(File registry, long id) {
        try {
            for (String line : Files.readAllLines(registry.toPath())) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#") && Long.parseLong(line) == id) {
                    return true;
                }
            }
        } catch (IOException e) {
            System.err.println("stub gRPC: cannot read " + registry);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T> T first(byte[] message, int number) {
        List<Object> values = fields(message, number);
        return values.isEmpty() ? null : (T) values.get(0);
    }

    /** Values of one field: Long for varints, byte[] for length-delimited fields. */
    private static List<Object> fields(byte[] message, int number) {
        List<Object> values = new ArrayList<>();
        int[] pos = {0};
        while (message != null && pos[0] < message.length) {
            long tag = varint(message, pos);
            int type = (int) (tag & 7);
            Object value = null;
            if (type == 0) {
                value = varint(message, pos);
            } else if (type == 2) {
                int length = (int) varint(message, pos);
                value = Arrays.copyOfRange(message, pos[0], pos[0] + length);
                pos[0] += length;
            } else {
                pos[0] += type == 1 ? 8 : 4;
            }
            if (tag >>> 3 == number && value != null) {
                values.add(value);
            }
        }
        return values;
    }

    private static long varint(byte[] b, int[] pos) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte x = b[pos[0]++];
            value |= (long) (x & 0x7F) << shift;
            if (x >= 0) {
                return value;
            }
        }
    }

    private static void varint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static void field(ByteArrayOutputStream out, int number, long value) {
        varint(out, (long) number << 3);
        varint(out, value);
    }

    private static void field(ByteArrayOutputStream out, int number, byte[] value) {
        varint(out, (long) number << 3 | 2);
        varint(out, value.length);
        out.writeBytes(value);
    }
}
