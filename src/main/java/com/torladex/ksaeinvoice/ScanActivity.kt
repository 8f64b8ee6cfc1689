/*
 * Reads invoice QR or Data Matrix codes, either from a separate camera screen or from an image
 * picked from the gallery, and shows the seller and VAT fields they carry. Both paths end in
 * showQrDetails: the camera result arrives as the "barcode_value" extra, while gallery images are
 * downscaled and run through the shared BarcodeDetector first. showQrDetails decodes the text from
 * Base64 and splits it into fields. It then switches the layout from the scanner panel to the
 * scanned panel and saves the record through MainViewModel on a background thread. Permission
 * requests come first, and onRequestPermissionsResult routes each grant to the matching launcher.
 */
package com.torladex.ksaeinvoice

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.torladex.ksaeinvoice.repository.ScanRepository
import com.torladex.ksaeinvoice.roomdb.ScanDatabase
import java.io.FileNotFoundException
import java.nio.charset.Charset

class ScanActivity : BaseActivity() {

    /**
     * Request code for the storage permission, told apart in onRequestPermissionsResult from the
     * literal 123 used for the camera.
     */
    private val REQUEST_WRITE_PERMISSION = 20
    private val LOG_TAG = "Barcode Scanner API"
    /**
     * Created in onCreate and released in onDestroy; it is nullable so onDestroy can release it
     * safely when it was never built.
     */
    private var detector: BarcodeDetector? = null
    lateinit var ll_history: LinearLayout
    lateinit var ll_scan: LinearLayout
    lateinit var ll_about: LinearLayout
    lateinit var ll_scanner_view: LinearLayout
    lateinit var tv_browse_image: TextView
    lateinit var header: LinearLayout
    lateinit var tv_scan_again: TextView
    lateinit var iv_scanner: ImageView
    lateinit var iv_flash: ImageView

    lateinit var tv_sellers_name: TextView
    lateinit var tv_sellers_trn: TextView
    lateinit var tv_invoice_date_time: TextView
    lateinit var tv_invoice_total_with_vat: TextView
    lateinit var tv_vat_total: TextView
    lateinit var ll_scanned_view: LinearLayout

    lateinit var mainViewModel: MainViewModel


    /**
     * Hides the navigation bar in sticky immersive mode, so a swipe shows it only for a moment.
     */
    fun FullScreencall() {
        val decorView: View = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Layout id supplied to BaseActivity, which presumably inflates it before onCreate below calls
     * findViewById.
     */
    override fun getLayoutResourceId() = R.layout.activity_scan

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the window draw beyond the screen's decor limits, behind the system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        ll_history = findViewById(R.id.ll_history)
        ll_scan = findViewById(R.id.ll_scan)
        ll_about = findViewById(R.id.ll_about)
        ll_scanner_view = findViewById(R.id.ll_scanner_view)
        tv_browse_image = findViewById(R.id.tv_browse_image)
        header = findViewById(R.id.header)
        tv_scan_again = findViewById(R.id.tv_scan_again)
        iv_scanner = findViewById(R.id.iv_scanner)
        iv_flash = findViewById(R.id.iv_flash)

        tv_sellers_name = findViewById(R.id.tv_sellers_name)
        tv_sellers_trn = findViewById(R.id.tv_sellers_trn)
        tv_invoice_date_time = findViewById(R.id.tv_invoice_date_time)
        tv_invoice_total_with_vat = findViewById(R.id.tv_invoice_total_with_vat)
        tv_vat_total = findViewById(R.id.tv_vat_total)
        ll_scanned_view = findViewById(R.id.ll_scanned_view)


        // HistoryActivity and AboutActivity replace this screen rather than stacking above it, and
        // the zero transitions make the switch look like a tab change.
        ll_history.setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
            finish()
            overridePendingTransition(0, 0)
        }

        // Another screen can start this one with this extra to open the scanner at once; onResume
        // removes the extra so a later recreate does not reopen it.
        if (intent.hasExtra("need_open_scanner")) {
            openScanner()
        }

        ll_scan.setOnClickListener {
            openScanner()
        }

        ll_about.setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
            finish()
            overridePendingTransition(0, 0)
        }

        ll_scanner_view.setOnClickListener {
            openScanner()
        }

        iv_scanner.setOnClickListener {
            openScanner()
        }

        tv_browse_image.setOnClickListener {
            openBrowseGallery()
        }

        // Scanning again means picking another gallery image, not opening the camera.
        tv_scan_again.setOnClickListener {
            openBrowseGallery()
        }

        header.setOnClickListener {

            // Toggles the stored language between "ar" and "en"; any other stored value, including
            // none, switches to "ar".
            val language = SharedPreferenceDataBase.getFromDB(applicationContext, "language")

            if (language == "ar") {
                SharedPreferenceDataBase.saveInDB(this, "language", "en")
            } else {
                SharedPreferenceDataBase.saveInDB(this, "language", "ar")
            }

            // reload this activity so the new language is applied
            Handler().postDelayed({

                // Receives the language from before the toggle, so leaving "ar" uses the
                // left-to-right slide pair and every other case uses the opposite pair.
                refreshActivity(language)

            }, 0)
        }

        // set up the view model and the barcode reader
        val scanDao = ScanDatabase.getDatabase(applicationContext).scanDao()
        val repository = ScanRepository(scanDao)
        mainViewModel = ViewModelProvider(
            this,
            MainViewModelFactory(repository)
        ).get(MainViewModel::class.java)

        detector = BarcodeDetector.Builder(applicationContext)
            .setBarcodeFormats(Barcode.DATA_MATRIX or Barcode.QR_CODE)
            .build()
        // The result is discarded; availability is checked again in the gallery callback before
        // each detect call.
        detector!!.isOperational

    }

    // function to Refresh the activity
    fun refreshActivity(language: String?) {
        // Finishing and restarting with the same intent rebuilds the activity so the newly saved
        // language takes effect.
        finish()
        startActivity(intent)
        if (language == "ar") {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    /**
     * Closes every activity in this task, starts the app's launch intent and then ends the
     * process, so the app restarts from a fresh state.
     */
    fun triggerRebirth(activity: Activity) {
        val packageManager = activity.packageManager
        val intent = packageManager.getLaunchIntentForPackage(activity.packageName)
        activity.finishAffinity()
        activity.startActivity(intent)
        System.exit(0)
    }


    /**
     * Always asks for the storage permission, even when it is already granted; the gallery opens
     * only from the permission callback, in takePicture.
     */
    private fun openBrowseGallery() {
        //check permission (storage)
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            REQUEST_WRITE_PERMISSION
        )

    }

    /**
     * With the camera permission already granted, the scanner opens at once; otherwise it opens
     * later, from onRequestPermissionsResult with code 123.
     */
    private fun openScanner() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 123)
        } else {
            startScanning()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first result is checked, since each request asks for a single permission; an
        // empty array (a cancelled request) counts as a denial.
        if (requestCode == 123) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanning()
            } else {
                Toast.makeText(
                    this,
                    resources.getString(R.string.access_denied),
                    Toast.LENGTH_LONG
                ).show()
            }
        } else if (requestCode == REQUEST_WRITE_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            } else {
                Toast.makeText(
                    this,
                    resources.getString(R.string.gallery_access),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * ACTION_PICK with an image MIME type lets the user choose from a gallery app; the chosen URI
     * comes back in resultLauncherGallery.
     */
    private fun takePicture() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_PICK
        resultLauncherGallery.launch(intent)
    }

    /**
     * Registered as a property initializer, before the activity is created, as the Activity Result
     * API requires. A cancelled pick does nothing.
     */
    var resultLauncherGallery =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                try {
                    val data = result.data
                    val selectedImage = data!!.data

                    // Any null here (no intent, no URI, an unreadable stream) throws, and the
                    // catch below reports it as a failed load.
                    val qrCodeImage: Bitmap = decodeBitmapUri(this, selectedImage!!)!!
                    if (detector!!.isOperational) {
                        val frame = Frame.Builder().setBitmap(qrCodeImage).build()
                        val barcodes = detector!!.detect(frame)
                        // Every code found in the image goes to showQrDetails, so an image holding
                        // two codes fills the views twice and saves twice. The when block that
                        // follows only logs a value for each format.
                        for (index in 0 until barcodes.size()) {
                            val thisCode: Barcode = barcodes.valueAt(index)
                            showQrDetails(thisCode.displayValue.toString())
                            when (thisCode.valueFormat) {
                                Barcode.CONTACT_INFO -> {
                                    Log.i(LOG_TAG, thisCode.contactInfo.title)
                                }
                                Barcode.EMAIL -> {
                                    Log.i(LOG_TAG, thisCode.email.address)
                                }
                                Barcode.ISBN -> {
                                    Log.i(LOG_TAG, thisCode.rawValue)
                                }
                                Barcode.PHONE -> {
                                    Log.i(LOG_TAG, thisCode.phone.number)
                                }
                                Barcode.PRODUCT -> {
                                    Log.i(LOG_TAG, thisCode.rawValue)
                                }
                                Barcode.SMS -> {
                                    Log.i(LOG_TAG, thisCode.sms.message)
                                }
                                Barcode.TEXT -> {
                                    Log.i(LOG_TAG, thisCode.rawValue)
                                }
                                Barcode.URL -> {
                                    Log.i(LOG_TAG, "url: " + thisCode.url.url)
                                }
                                Barcode.WIFI -> {
                                    Log.i(LOG_TAG, thisCode.wifi.ssid)
                                }
                                Barcode.GEO -> {
                                    Log.i(
                                        LOG_TAG,
                                        thisCode.geoPoint.lat.toString() + ":" + thisCode.geoPoint.lng
                                    )

                                }
                                Barcode.CALENDAR_EVENT -> {
                                    Log.i(LOG_TAG, thisCode.calendarEvent.description)
                                }
                                Barcode.DRIVER_LICENSE -> {
                                    Log.i(LOG_TAG, thisCode.driverLicense.licenseNumber)
                                }
                                else -> {
                                    Log.i(LOG_TAG, thisCode.rawValue)
                                }
                            }
                        }
                        // Zero codes is reported here after the loop; it reverts to the scanner
                        // panel only when the scanned panel is showing.
                        if (barcodes.size() == 0) {
                            Toast.makeText(
                                this,
                                resources.getString(R.string.scan_failed),
                                Toast.LENGTH_SHORT
                            ).show()
                            if (ll_scanned_view.visibility == View.VISIBLE) {
                                ll_scanned_view.visibility = View.GONE
                                ll_scanner_view.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        Toast.makeText(
                            this,
                            resources.getString(R.string.could_not_setup),
                            Toast.LENGTH_SHORT
                        ).show()
                        if (ll_scanned_view.visibility == View.VISIBLE) {
                            ll_scanned_view.visibility = View.GONE
                            ll_scanner_view.visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    // Also catches failures inside showQrDetails, such as a null display value, so
                    // every error leads back to the scanner panel.
                    Toast.makeText(
                        this,
                        resources.getString(R.string.failed_to_load),
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.e(LOG_TAG, e.toString())
                    if (ll_scanned_view.visibility == View.VISIBLE) {
                        ll_scanned_view.visibility = View.GONE
                        ll_scanner_view.visibility = View.VISIBLE
                    }
                }
            }
        }

    private fun startScanning() {
        val i = Intent(this@ScanActivity, ScannerActivity::class.java)
        resultLauncher.launch(i)
    }

    /**
     * Camera results come back as a "barcode_value" extra from ScannerActivity; a cancelled scan
     * leaves the screen unchanged.
     */
    var resultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                // A RESULT_OK result without this extra passes null on, and showQrDetails then
                // throws on its non-null assertion.
                val barcodeValue = data!!.getStringExtra("barcode_value")
                showQrDetails(barcodeValue)
            }
        }


    /**
     * @param result this is the base64 encoded string which is generated by Scanner
     * function will call another function to decode the result and then
     * will split the data of the encoded result.
     * The QR code content needs to be decoded from base64 encoding first.
     */
    private fun showQrDetails(result: String?) {
        // If the text is not valid Base64, decodeBase64 returns a zero-length string instead of
        // throwing, and that input falls through to the not-valid toast below.
        var decodedResult = decodeBase64(result!!)

        // The pattern is the regex escape for a newline, so real line breaks are removed before
        // the character filter.
        decodedResult = decodedResult.replace("\\n".toRegex(), "")
        // Every character outside ASCII letters, digits, colon, comma, space, dot and hyphen
        // becomes "#", including binary tag and length bytes and non-Latin text. For example,
        // bytes 0x01 0x04 followed by "Shop" become "##Shop".
        decodedResult = decodedResult.replace("[^A-Za-z0-9:, .-]".toRegex(), "#")
        // Non-overlapping replacement turns "##" into "#" but "###" only into "##". So "##Shop"
        // becomes "#Shop", and a run of three keeps an empty field between its separators.
        decodedResult = decodedResult.replace("##".toRegex(), "#")
        // "#Shop" splits into ["", "Shop"], so the first element is empty whenever the text starts
        // with a replaced byte; Constants.getScannedData maps these positions to fields.
        val finalData = decodedResult.split("#")

        /**
         * decodedResult variable contains the decoded result
         * decodedResult variable is then used to split into a list with delimiter as "#"
         */

        if (Constants.getScannedData(finalData) != null) {

            // now we got the proper data, now we can use it to add in Room DB..

            ll_scanner_view.visibility = View.GONE
            ll_scanned_view.visibility = View.VISIBLE

            // getScannedData is called again for each field and for the save, so each call parses
            // finalData anew; a null result sends the code to the else branch.
            tv_sellers_name.text = Constants.getScannedData(finalData)!!.seller_name
            tv_sellers_trn.text = Constants.getScannedData(finalData)!!.seller_trn
            tv_invoice_date_time.text = Constants.getScannedData(finalData)!!.invoice_date_time
            tv_invoice_total_with_vat.text = Constants.getScannedData(finalData)!!.invoice_with_vat
            tv_vat_total.text = Constants.getScannedData(finalData)!!.vat_total

            // The save runs off the main thread, and Room rejects database access on the main
            // thread by default. The lookup by seller TRN and the following update or insert run
            // in order on the same thread.
            val thread: Thread = object : Thread() {
                override fun run() {
                    try {
                        // update the stored row for a known seller, otherwise insert a new one
                        if (mainViewModel.getIsDataAvailable(Constants.getScannedData(finalData)!!.seller_trn)) {
                            mainViewModel.updateRow(Constants.getScannedData(finalData)!!)
                        } else {
                            mainViewModel.insertScanData(Constants.getScannedData(finalData)!!)
                        }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }
            thread.start()


        } else {
            Toast.makeText(this, resources.getString(R.string.escan_not_valid), Toast.LENGTH_LONG)
                .show()
            if (ll_scanned_view.visibility == View.VISIBLE) {
                ll_scanned_view.visibility = View.GONE
                ll_scanner_view.visibility = View.VISIBLE
            }
        }

    }

    /**
     * UTF-8 text is turned into bytes, Base64-decoded and read back as UTF-8. Undecodable bytes
     * become replacement characters, which the filter in showQrDetails then turns into "#".
     */
    private fun decodeBase64(coded: String?): String {
        var valueDecoded: ByteArray = ByteArray(0)
        try {
            val charset = Charset.forName("UTF-8")
            val bytes = coded!!.toByteArray(charset)
            valueDecoded = Base64.decode(bytes, Base64.DEFAULT)

        } catch (e: Exception) {

        }
        // An empty or malformed input leaves valueDecoded zero-length, so this returns a
        // zero-length string.
        return String(valueDecoded, Charsets.UTF_8)

    }

    /**
     * Removing the extra means a later resume or recreate with the same intent does not open the
     * scanner again; refreshActivity restarts with this intent too.
     */
    override fun onResume() {
        super.onResume()
        if (intent.hasExtra("need_open_scanner")) {
            intent.removeExtra("need_open_scanner")
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the detector's native resources; a safe call because the property is nullable.
        detector?.release()
    }

    /**
     * Back first returns from the scanned panel to the scanner panel and only leaves the screen
     * when that panel is already hidden.
     */
    override fun onBackPressed() {
        if (ll_scanned_view.visibility == View.VISIBLE) {
            ll_scanned_view.visibility = View.GONE
            ll_scanner_view.visibility = View.VISIBLE
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Reads the image bounds first, then decodes it at a reduced size so that large photos do not
     * fill memory before detection.
     */
    @Throws(FileNotFoundException::class)
    private fun decodeBitmapUri(ctx: Context, uri: Uri): Bitmap? {
        val targetW = 600
        val targetH = 600
        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so the
        // stream has to be opened a second time below for the real decode.
        ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bmOptions) }
        val photoW = bmOptions.outWidth
        val photoH = bmOptions.outHeight
        // Integer division uses the smaller ratio so neither side drops below 600 pixels. A
        // 2400x1800 photo gives min(4, 3) = 3. An image under 600 on a side gives 0, which
        // BitmapFactory treats as 1, so the image is decoded at full size.
        val scaleFactor = Math.min(photoW / targetW, photoH / targetH)
        bmOptions.inJustDecodeBounds = false
        bmOptions.inSampleSize = scaleFactor
        // Returns null when the resolver gives no stream; the caller's non-null assertion turns
        // that into the failed-load path.
        return ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bmOptions) }
    }
}
