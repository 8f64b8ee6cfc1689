/*
 * Ties a QR-only barcode detector to a camera source whose life follows the preview surface: the
 * camera starts when the surface is created and stops when it is destroyed. Each batch of
 * detections reaches the processor, and the first batch that holds any code sets the result and
 * finishes the activity.
 */
package com.torladex.ksaeinvoice

import android.content.Intent
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

/**
 * Shows the camera preview and returns the text of the first QR code it reads as the extra
 * "barcode_value".
 */
class ScannerActivity : BaseActivity() {
    lateinit var surface_view: SurfaceView
    lateinit var cameraSource: CameraSource

    override fun getLayoutResourceId() = R.layout.activity_scanner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        surface_view = findViewById(R.id.surface_view)

        val detector = BarcodeDetector.Builder(applicationContext)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()
        cameraSource = CameraSource.Builder(this, detector).build()

        surface_view.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                cameraSource.start(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                cameraSource.stop()
            }
        })

        detector.setProcessor(object : Detector.Processor<Barcode> {
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val barcodes = detections.detectedItems
                if (barcodes.size() > 0) {
                    // valueAt(0) takes the entry at the lowest key of the SparseArray, so when a
                    // frame holds several codes only that one is returned.
                    setResult(RESULT_OK, Intent().putExtra("barcode_value", barcodes.valueAt(0).rawValue))
                    finish()
                }
            }

            override fun release() {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // surfaceDestroyed only stops the camera so that a new surface can start it again, while
        // this call releases the source once the activity is done.
        cameraSource.release()
    }
}
