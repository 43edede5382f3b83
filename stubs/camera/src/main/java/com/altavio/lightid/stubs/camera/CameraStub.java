/*
 * Stand-in for the device camera, written for this project. Robolectric shadows: the camera manager
 * lists one back camera, and while a repeating request targets an ImageReader's surface, frames made
 * from the PNG files in the folder named by the system property stubs.camera.frames (name order,
 * looping) reach that reader as YUV_420_888 images.
 */
package com.altavio.lightid.stubs.camera;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

public final class CameraStub {
    /** System property naming the folder of PNG frames. */
    public static final String FRAMES = "stubs.camera.frames";
    /** Planes by "png@WxH" (luminance) and "128@WxH" (neutral chroma), made once. */
    private static final Map<String, ByteBuffer> PLANES = new ConcurrentHashMap<>();

    private CameraStub() {
    }

    /** Lists camera "0": FULL level, back facing, YUV_420_888 outputs 1920x1080 and 1280x720. */
    @Implements(CameraManager.class)
    public static class Manager extends ShadowCameraManager {
        @Override
        @Implementation
        protected String[] getCameraIdList() throws CameraAccessException {
            synchronized (Manager.class) {
                if (super.getCameraIdList().length == 0) {
                    CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
                    ShadowCameraCharacteristics characteristics = Shadow.extract(camera);
                    characteristics.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
                    characteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
                    characteristics.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
                    characteristics.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 3200));
                    characteristics.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
                    characteristics.set(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION, 1_000_000_000L);
                    characteristics.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                            StreamConfigurationMapBuilder.newBuilder()
                                    .addOutputSize(ImageFormat.YUV_420_888, new Size(1920, 1080))
                                    .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720))
                                    .build());
                    addCamera("0", camera);
                }
                return super.getCameraIdList();
            }
        }
    }

    /**
     * A repeating request runs a thread that, every SENSOR_FRAME_DURATION of the request (33.3 ms
     * if unset), posts onCaptureStarted to the request's callback, if any, on its handler and hands
     * the next frame to each target reader. It ends when the request is replaced, the session
     * closes or the device closes.
     */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject
        private CameraCaptureSessionImpl session;
        private volatile Thread repeating;
        private long frameNumber;

        @Override
        @Implementation(minSdk = Build.VERSION_CODES.P)
        protected int setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler) {
            Thread thread = new Thread(() -> repeat(request, callback, handler), "camera stand-in");
            thread.setDaemon(true);
            halt();
            repeating = thread;
            thread.start();
            // Always returns 1, unlike Android, where each call returns a new capture sequence ID.
            return 1;
        }

        @Override
        @Implementation(minSdk = Build.VERSION_CODES.P)
        protected void close() {
            halt();
            super.close();
        }

        private void halt() {
            Thread thread = repeating;
            repeating = null;
            if (thread != null) {
                thread.interrupt();
            }
        }

        private void repeat(CaptureRequest request, CaptureCallback callback, Handler handler) {
            Thread self = Thread.currentThread();
            Long duration = request.get(CaptureRequest.SENSOR_FRAME_DURATION);
            long period = duration != null && duration > 0 ? duration : 33_333_333L;
            String folder = System.getProperty(FRAMES);
            File[] pngs = folder == null ? null : new File(folder).listFiles((dir, name) -> name.toLowerCase().endsWith(".png"));
            if (pngs == null || pngs.length == 0) {
                throw new IllegalStateException("no PNG frames in the folder -D" + FRAMES + "=" + folder);
            }
            Arrays.sort(pngs);
            AtomicBoolean deviceClosing = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mDeviceImpl"), "mClosing");
            while (repeating == self && !deviceClosing.get()) {
                long timestamp = System.nanoTime();
                long number = frameNumber++;
                // Only onCaptureStarted is posted; unlike Android, no onCaptureCompleted or
                // capture result ever follows for the frame.
                if (callback != null) {
                    handler.post(() -> {
                        if (repeating == self) {
                            callback.onCaptureStarted(session, request, timestamp, number);
                        }
                    });
                }
                for (Surface surface : request.getTargets()) {
                    Reader reader = Reader.BY_SURFACE.get(surface);
                    if (reader != null) {
                        reader.deliver(pngs[(int) (number % pngs.length)], timestamp);
                    }
                }
                LockSupport.parkNanos(timestamp + period - System.nanoTime());
            }
        }
    }

    /**
     * Holds delivered frames until acquired (at most maxImages waiting, the oldest dropped) and lets
     * at most maxImages be acquired at once; close() frees the slot.
     */
    @Implements(ImageReader.class)
    public static class Reader extends ShadowImageReader {
        static final Map<Surface, Reader> BY_SURFACE = Collections.synchronizedMap(new WeakHashMap<>());
        @RealObject
        private ImageReader reader;
        private final ArrayDeque<Object[]> waiting = new ArrayDeque<>();
        private final List<Image> acquired = new ArrayList<>();

        @Override
        @Implementation
        protected Surface nativeGetSurface() {
            Surface surface = super.nativeGetSurface();
            BY_SURFACE.put(surface, this);
            return surface;
        }

        void deliver(File png, long timestamp) {
            int width = reader.getWidth();
            int height = reader.getHeight();
            ByteBuffer y = PLANES.computeIfAbsent(png + "@" + width + "x" + height, key -> luminance(png, width, height));
            synchronized (this) {
                waiting.add(new Object[] {y, timestamp});
                if (waiting.size() > reader.getMaxImages()) {
                    waiting.poll();
                }
            }
            ReflectionHelpers.callStaticMethod(ImageReader.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(reader)));
        }

        @Override
        @Implementation(minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE, methodName = "nativeImageSetup")
        protected synchronized int nativeImageSetupFromU(Image image) {
            if (acquired.size() >= reader.getMaxImages()) {
                return 2; // ACQUIRE_MAX_IMAGES
            }
            Object[] frame = waiting.poll();
            if (frame == null) {
                return 1; // ACQUIRE_NO_BUFS
            }
            acquired.add(image);
            int width = reader.getWidth();
            int height = reader.getHeight();
            ByteBuffer chroma = PLANES.computeIfAbsent("128@" + width + "x" + height, key -> {
                byte[] grey = new byte[width / 2 * (height / 2)];
                Arrays.fill(grey, (byte) 128);
                return ByteBuffer.allocateDirect(grey.length).put(grey).flip();
            });
            Frame shadow = Shadow.extract(image);
            // Unlike a real camera, both chroma planes share one neutral grey buffer whatever the
            // frame, so only luminance carries the picture.
            shadow.planes = new Image.Plane[] {
                    plane(((ByteBuffer) frame[0]).duplicate(), width),
                    plane(chroma.duplicate(), width / 2),
                    plane(chroma.duplicate(), width / 2)};
            shadow.setTimeStamp((Long) frame[1]);
            return 0; // ACQUIRE_SUCCESS
        }

        @Override
        @Implementation
        protected synchronized void nativeReleaseImage(Image image) {
            acquired.remove(image);
        }
    }

    /** Gives an acquired image the planes of its frame. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        private Image.Plane[] planes;

        @Implementation
        protected Image.Plane[] getPlanes() {
            // Returns the planes even after the image is closed, unlike Android, which throws
            // IllegalStateException for a closed image.
            return planes.clone();
        }
    }

    private static Image.Plane plane(ByteBuffer buffer, int rowStride) {
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }

    /** The PNG centred on a black frame of the given size, as Y = 0.299 R + 0.587 G + 0.114 B. */
    private static ByteBuffer luminance(File png, int width, int height) {
        try {
            BufferedImage picture = ImageIO.read(png);
            BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = frame.createGraphics();
            graphics.drawImage(picture, (width - picture.getWidth()) / 2, (height - picture.getHeight()) / 2, null);
            graphics.dispose();
            ByteBuffer y = ByteBuffer.allocateDirect(width * height);
            for (int rgb : ((DataBufferInt) frame.getRaster().getDataBuffer()).getData()) {
                y.put((byte) Math.round(0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255)));
            }
            return y.flip();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
