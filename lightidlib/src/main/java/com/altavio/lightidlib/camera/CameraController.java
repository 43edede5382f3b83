/*
 * Holds camera preview state and reports it as an AltavioManager status. start clears the paused
 * flag, setPreview stores the target TextureView, and getStatus works out a status from whether a
 * camera exists, whether preview is running and whether it is paused. After each preview frame,
 * the callback logs the preview format and hands one of two callback buffers back to the camera.
 */
package com.altavio.lightidlib.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.TextureView;

import com.altavio.lightidlib.engine.AltavioManager;
import com.altavio.lightidlib.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CameraController implements CameraController3 {

    private SizeListener resultListener;
    private Camera camera;
    private String isoMode = "iso";
    private TextureView textureView;
    private boolean previewing;
    private boolean paused;
    private List<Integer> values = new ArrayList<>();
    private byte[][] buffers;
    private int bufferIndex = 0;

    @Override
    public void start() {
        paused = false;
    }

    @Override
    public void stop() {

    }

    /**
     * The constructor is package-private, so instances are created only within the camera package;
     * the Context argument is not kept.
     */
    CameraController(Context context, SizeListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void setPreview(TextureView textureView) {
        this.textureView = textureView;
    }


    @Override
    public AltavioManager.STATUS getStatus() {
        // No camera gives STATUS_FINISH. A camera that is previewing and not paused gives
        // STATUS_PREVIEWING. Anything else, for example previewing with paused set, gives
        // STATUS_READY.
        if (camera != null) {
            if (previewing && !paused) {
                return AltavioManager.STATUS.STATUS_PREVIEWING;
            } else {
                return AltavioManager.STATUS.STATUS_READY;
            }
        }

        return AltavioManager.STATUS.STATUS_FINISH;
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Logger.print("onPreviewFrame PreviewFormat:" + CameraController.this.camera.getParameters().getPreviewFormat());
            // alternate between the two callback buffers
            camera.addCallbackBuffer(buffers[bufferIndex % 2]);
            // The counter grows by one per frame and modulo 2 picks buffers 0,1,0,1 in turn; for
            // example, a count of 5 returns buffers[1].
            bufferIndex++;
        }
    };
}
