/*
 * Stand-in for Google Play services' vision CameraSource (com.google.android.gms.vision): runs the
 * camera preview on a SurfaceHolder and hands each NV21 preview frame to its Detector.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import java.io.IOException;
import java.nio.ByteBuffer;

public class CameraSource {
    private final Detector<?> detector;
    private Camera camera;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        camera = Camera.open();
        camera.setPreviewDisplay(holder);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Each frame goes to the detector synchronously inside the preview callback here, unlike
        // Play services, which hands frames to its own processing thread.
        camera.setPreviewCallback((data, previewCamera) -> {
            detector.receiveFrame(new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
                    .build());
        });
        camera.startPreview();
        return this;
    }

    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        detector.release();
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
