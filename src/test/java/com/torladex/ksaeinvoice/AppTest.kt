/*
 * Robolectric tests that drive the scan, about and history screens and the camera scanner through
 * their views. invoice builds the Base64 TLV text an e-invoice QR holds, and qr renders text as a
 * ZXing matrix; most camera scans are faked by answering the scanner intent, and gallery picks use
 * PNG files in the cache directory. Before each test the Room singleton is dropped, and stored
 * rows and list updates arrive asynchronously, so checks on them poll through waitFor.
 */
package com.torladex.ksaeinvoice

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.vision.CameraSource
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.torladex.ksaeinvoice.roomdb.ScanDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshDatabase() {
        // ScanDatabase keeps its instance in the private static INSTANCE field; setting it to null
        // makes the next getDatabase build a database for this test's application instead of
        // reusing one from an earlier test.
        ScanDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** The TLV bytes of an e-invoice QR, Base64-encoded as the QR code holds them. */
    private fun invoice(seller: String, vat: String, total: String, tax: String): String {
        // Each field is written as a tag byte (1 to 5 in list order), a length byte and the
        // value's bytes; "Acme Trading", for example, becomes tag 1, length 12 and its 12 bytes.
        // The length counts characters and fits in one byte, so values must be ASCII and shorter
        // than 256 characters.
        val out = ByteArrayOutputStream()
        listOf(seller, vat, "2022-04-25T15:30:00Z", total, tax).forEachIndexed { i, value ->
            out.write(i + 1)
            out.write(value.length)
            out.write(value.toByteArray())
        }
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }

    private fun qr(text: String, width: Int, height: Int): BitMatrix =
        QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 100 times, idling the main looper before each check and sleeping 50 ms after a
     * miss, so a condition has about five seconds before the test fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 100) {
            idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("condition not met")
    }

    /** seller VAT number to total with VAT, read off the main thread as Room requires */
    private fun storedTotals(): Map<String, String> {
        val rows = mutableMapOf<String, String>()
        // The query runs on a new thread and join waits for it, so the map is complete when
        // returned; rows are keyed by seller_trn, so two rows with one VAT number would show as
        // one entry.
        thread {
            ScanDatabase.getDatabase(app).openHelper.readableDatabase
                .query("SELECT seller_trn, invoice_grand_total FROM ScanData").use {
                    while (it.moveToNext()) rows[it.getString(0)] = it.getString(1)
                }
        }.join()
        return rows
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun scanScreen(intent: Intent = Intent(app, ScanActivity::class.java)) =
        Robolectric.buildActivity(ScanActivity::class.java, intent).setup().get()

    /** The scanner returns this text to the scan screen, as ScannerActivity does. */
    private fun scanWithCamera(activity: ScanActivity, text: String) {
        // Takes the intent the scan screen last started for a result, checks that it targets
        // ScannerActivity, and answers it with RESULT_OK and the text, as a real scan would.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ScannerActivity::class.java.name, started.component!!.className)
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("barcode_value", text))
    }

    @Test
    fun launcherOpensTheScanScreen() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(ScanActivity::class.java, launch).setup().get()
        assertEquals(View.VISIBLE, activity.ll_scanner_view.visibility)
        assertEquals(View.GONE, activity.ll_scanned_view.visibility)
    }

    @Test
    fun headerTogglesTheLanguage() {
        var activity = scanScreen()
        assertEquals("Browse image", text(activity, R.id.tv_browse_image))
        // The first click saves "ar" and the second "en"; each click finishes the screen, and the
        // screen built from the restart intent shows the label in the saved language.
        for ((saved, word) in listOf("ar" to "تصفح صورة", "en" to "Browse image")) {
            activity.header.performClick()
            idle()
            assertEquals(saved, SharedPreferenceDataBase.getFromDB(app, "language"))
            assertTrue(activity.isFinishing)
            activity = scanScreen(shadowOf(activity).nextStartedActivity)
            assertEquals(word, text(activity, R.id.tv_browse_image))
        }
    }

    @Test
    fun aboutShowsItsTextAndItsTabsOpenTheOtherScreens() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertTrue(text(activity, R.id.web_view).contains("QR code contents of any E-invoice"))
        activity.ll_history.performClick()
        assertEquals(HistoryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.ll_scan.performClick()
        // The scan tab starts the scan screen with the need_open_scanner extra instead of scanning
        // here.
        assertTrue(shadowOf(activity).nextStartedActivity.hasExtra("need_open_scanner"))
    }

    @Test
    fun scansAreShownStoredUpdatedListedAndCleared() {
        // With camera permission granted, each scan click starts ScannerActivity at once, which
        // scanWithCamera relies on.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = scanScreen()

        activity.ll_scan.performClick()
        scanWithCamera(activity, invoice("Acme Trading", "300000000000003", "1150.00", "150.00"))
        assertEquals(View.VISIBLE, activity.ll_scanned_view.visibility)
        assertEquals("Acme Trading", text(activity, R.id.tv_sellers_name))
        assertEquals("300000000000003", text(activity, R.id.tv_sellers_trn))
        assertEquals("2022-04-25T15:30:00Z", text(activity, R.id.tv_invoice_date_time))
        assertEquals("1150.00", text(activity, R.id.tv_invoice_total_with_vat))
        assertEquals("150.00", text(activity, R.id.tv_vat_total))
        waitFor { storedTotals() == mapOf("300000000000003" to "1150.00") }

        // back closes the result first and leaves the screen open
        activity.onBackPressed()
        assertEquals(View.VISIBLE, activity.ll_scanner_view.visibility)
        assertFalse(activity.isFinishing)

        // iv_scanner, ll_scanner_view and ll_scan each start the scanner; this second Acme scan
        // carries a new total.
        activity.iv_scanner.performClick()
        scanWithCamera(activity, invoice("Acme Trading", "300000000000003", "2300.00", "300.00"))
        // storedTotals keys on the VAT number, so this shows only the latest total; the history
        // list count of two below shows that the rescan replaced the first row.
        waitFor { storedTotals() == mapOf("300000000000003" to "2300.00") }
        activity.ll_scanner_view.performClick()
        scanWithCamera(activity, invoice("Beta Foods", "311111111111113", "115.00", "15.00"))
        waitFor { storedTotals().size == 2 }

        activity.ll_scan.performClick()
        // Text that is not an e-invoice payload gives an escan_not_valid toast and leaves the
        // scanner view showing.
        scanWithCamera(activity, "not an e-invoice")
        assertEquals(app.getString(R.string.escan_not_valid), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.ll_scanner_view.visibility)

        activity.ll_history.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(HistoryActivity::class.java.name, opened.component!!.className)
        val history = Robolectric.buildActivity(HistoryActivity::class.java, opened).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.mRvList)
        waitFor { list.adapter!!.itemCount == 2 }
        // The list is measured and laid out by hand so RecyclerView creates its row views; 2000
        // pixels of height leave room for both rows.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val acme = rows.single { it.findViewById<TextView>(R.id.tv_sellers_name).text.toString() == "Acme Trading" }
        assertEquals("2300.00 SAR", acme.findViewById<TextView>(R.id.tv_invoice_total_with_vat).text.toString())
        assertEquals("300.00 SAR", acme.findViewById<TextView>(R.id.tv_vat_total).text.toString())
        // The time reads as two digits, a colon, two digits, a space and at least one more
        // character.
        assertTrue(acme.findViewById<TextView>(R.id.tv_time).text.matches(Regex("\\d\\d:\\d\\d .+")))

        history.tv_clear.performClick()
        waitFor { list.adapter!!.itemCount == 0 }
    }

    @Test
    fun cameraFrameWithAQrIsReturnedAndShown() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The need_open_scanner extra makes the scan screen start ScannerActivity during setup,
        // without a click.
        val activity = scanScreen(Intent(app, ScanActivity::class.java).putExtra("need_open_scanner", true))
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, started).setup().get()
        // The fake surface holder never creates a surface by itself, so the test calls
        // surfaceCreated on the registered callbacks, which starts the camera source.
        val holder = shadowOf(scanner.surface_view).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        // The Camera that CameraSource opened is read from its private field so the test can feed
        // it a preview frame.
        val camera = CameraSource::class.java.getDeclaredField("camera")
            .apply { isAccessible = true }.get(scanner.cameraSource) as Camera

        val payload = invoice("Acme Trading", "300000000000003", "1150.00", "150.00")
        val code = qr(payload, 640, 480)
        // An NV21 frame of 640 by 480 takes 640 * 480 * 3 / 2 = 460800 bytes: 307200 grey levels,
        // then 153600 chroma bytes left at the neutral 128.
        val frame = ByteArray(640 * 480 * 3 / 2) { 128.toByte() }
        // The grey plane is painted from the matrix at y * 640 + x, 0 for a dark module and 255
        // for a light one; the pixel at x 10, y 2, for example, is byte 1290.
        for (y in 0 until 480) for (x in 0 until 640) frame[y * 640 + x] = if (code[x, y]) 0 else 255.toByte()
        // Here the preview callback runs the detector and the scanner's processor on the calling
        // thread, so the result is set and the scanner is finishing when this call returns.
        shadowOf(camera).invokePreviewCallback(frame)

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        assertEquals(payload, shadowOf(scanner).resultIntent.getStringExtra("barcode_value"))
        assertTrue(scanner.isFinishing)
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
        assertEquals("Acme Trading", text(activity, R.id.tv_sellers_name))

        // the extra opened the scanner once: the restarted screen does not open it again
        shadowOf(app).clearNextStartedActivities()
        activity.header.performClick()
        idle()
        val restarted = scanScreen(shadowOf(activity).nextStartedActivity)
        assertNull(shadowOf(restarted).nextStartedActivity)
    }

    @Test
    fun deniedCameraShowsAccessDenied() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val activity = scanScreen()
        activity.ll_scan.performClick()
        // Without the permission, the scan click asks for it, and the request shows as an intent
        // started for a result with request code 123.
        assertEquals(123, shadowOf(activity).nextStartedActivityForResult.requestCode)
        activity.onRequestPermissionsResult(123, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.access_denied), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    /**
     * The browse click asks for storage permission; granting it under request code 20 makes the
     * screen start an ACTION_PICK intent, which is answered with the picture's Uri.
     */
    private fun pickFromGallery(activity: ScanActivity, uri: Uri) {
        activity.tv_browse_image.performClick()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        activity.onRequestPermissionsResult(20, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Writes a 400 by 400 PNG into the cache directory, black where the matrix is set and white
     * elsewhere; a null matrix gives an all-white picture with no code.
     */
    private fun png(code: BitMatrix?): Uri {
        val image = BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 400) for (x in 0 until 400) image.setRGB(x, y, if (code != null && code[x, y]) 0 else 0xFFFFFF)
        val file = File.createTempFile("picture", ".png", app.cacheDir)
        ImageIO.write(image, "png", file)
        return Uri.fromFile(file)
    }

    @Test
    fun galleryPictureWithAQrIsShownAndStored() {
        val activity = scanScreen()
        pickFromGallery(activity, png(qr(invoice("Acme Trading", "300000000000003", "1150.00", "150.00"), 400, 400)))
        assertEquals(View.VISIBLE, activity.ll_scanned_view.visibility)
        assertEquals("Acme Trading", text(activity, R.id.tv_sellers_name))
        waitFor { storedTotals() == mapOf("300000000000003" to "1150.00") }
    }

    @Test
    fun galleryFailuresShowTheirMessages() {
        val activity = scanScreen()
        pickFromGallery(activity, png(null))
        assertEquals(app.getString(R.string.scan_failed), ShadowToast.getTextOfLatestToast())

        pickFromGallery(activity, Uri.fromFile(File(app.cacheDir, "missing.png")))
        assertEquals(app.getString(R.string.failed_to_load), ShadowToast.getTextOfLatestToast())

        // Scan again also asks for storage permission, and denying request 20 shows gallery_access
        // and leaves the scanner view showing.
        activity.tv_scan_again.performClick()
        activity.onRequestPermissionsResult(20, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.gallery_access), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.ll_scanner_view.visibility)
    }
}
