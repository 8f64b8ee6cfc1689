/*
 * Shows a fixed description of the app with a bottom navigation bar leading to the history and
 * scan screens. Each way out, including the system back key, starts the target activity, finishes
 * this one and turns off the transition animation, so this screen never stays on the back stack
 * beneath the next.
 */
package com.torladex.ksaeinvoice

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

class AboutActivity : BaseActivity() {
    lateinit var ll_history: LinearLayout
    lateinit var ll_scan: LinearLayout
    lateinit var ll_about: LinearLayout
    lateinit var web_view: TextView
    lateinit var tv_back: TextView

    /**
     * Hides the navigation bar; the sticky immersive flag lets a swipe reveal the system bars
     * briefly before they hide again.
     */
    fun FullScreencall() {
        val decorView = window.decorView
        val uiOptions =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        decorView.systemUiVisibility = uiOptions
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the window draw past the screen bounds, under the system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        ll_history = findViewById(R.id.ll_history);
        ll_scan = findViewById(R.id.ll_scan);
        ll_about = findViewById(R.id.ll_about);
        web_view = findViewById(R.id.web_view);
        tv_back = findViewById(R.id.tv_back);

        ll_history.setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
            finish()
            overridePendingTransition(0, 0)
        }

        ll_scan.setOnClickListener {
            val intent = Intent(this, ScanActivity::class.java)
            // Unlike the back paths, this one passes ScanActivity the extra set to true, asking it
            // to open its scanner.
            intent.putExtra("need_open_scanner", true)
            startActivity(intent)
            finish()
            overridePendingTransition(0, 0)
        }

        tv_back.setOnClickListener {
            startActivity(Intent(this, ScanActivity::class.java))
            finish()
            overridePendingTransition(0, 0)
        }

        web_view.setText("This application is developed with the aim of displaying the QR code contents of any E-invoice as per the standards of Saudi Arabia compliant with ZAKAT tax authority.")
    }

    /**
     * Back leads to the scan screen rather than to whatever activity sits below.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, ScanActivity::class.java))
        finish()
        overridePendingTransition(0, 0)
    }

    override fun getLayoutResourceId(): Int {
       return R.layout.activity_about
    }
}
