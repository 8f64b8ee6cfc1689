/*
 * Lists saved scans and lets the user wipe them, with the same bottom navigation as the other
 * screens. onCreate wires the views, builds the database-to-repository-to-view-model chain, then
 * binds a RecyclerView whose adapter is refilled from each LiveData emission. Clearing goes
 * through the view model, which deletes off the main thread; the list changes only when the
 * observed data emits again.
 */
package com.torladex.ksaeinvoice

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torladex.ksaeinvoice.adapter.ScanListAdapterMain
import com.torladex.ksaeinvoice.repository.ScanRepository
import com.torladex.ksaeinvoice.roomdb.ScanDatabase

class HistoryActivity : BaseActivity() {
    lateinit var ll_history: LinearLayout
    lateinit var ll_scan: LinearLayout
    lateinit var ll_about: LinearLayout
    lateinit var tv_clear: TextView
    lateinit var tv_back: TextView
    lateinit var mainViewModel: MainViewModel
    lateinit var adapterMain: ScanListAdapterMain
    /**
     * Same immersive mode as the about screen: navigation bar hidden, shown briefly on swipe.
     */
    fun FullScreencall() {
        val decorView = window.decorView
        val uiOptions =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        decorView.systemUiVisibility = uiOptions
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        ll_history = findViewById(R.id.ll_history);
        ll_scan = findViewById(R.id.ll_scan);
        ll_about = findViewById(R.id.ll_about);
        tv_clear = findViewById<TextView>(R.id.tv_clear)
        tv_back = findViewById<TextView>(R.id.tv_back)

        // Each navigation click finishes this screen after starting the next, so screens replace
        // each other rather than stack; the zero transition removes the animation.
        ll_about.setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
            finish()
            overridePendingTransition(0, 0)
        }
        ll_scan.setOnClickListener {
            val intent = Intent(this, ScanActivity::class.java)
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

        // The view model needs a repository over this DAO, and the factory is needed because
        // MainViewModel takes a constructor argument.
        val database = ScanDatabase.getDatabase(applicationContext)
        val repository = ScanRepository(database.scanDao())
        mainViewModel =
            ViewModelProvider(this, MainViewModelFactory(repository)).get(MainViewModel::class.java)
        // Starts empty; rows arrive only through the observer below.
        adapterMain = ScanListAdapterMain(this, mutableListOf())
        findViewById<RecyclerView>(R.id.mRvList).apply {
            val manager = LinearLayoutManager(this@HistoryActivity, LinearLayoutManager.VERTICAL, false)
            layoutManager = manager
            manager.setSmoothScrollbarEnabled(true)
            adapter = adapterMain
        }

        // With the activity as owner, updates stop once it is destroyed; each emission hands the
        // full current list to the adapter.
        mainViewModel.getScanData().observe(this) {
            adapterMain.addAllData(it)
        }

        tv_clear.setOnClickListener {
            mainViewModel.clearScanData()
        }
    }

    /**
     * Back returns to the scan screen without the open-scanner extra.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, ScanActivity::class.java))
        finish()
        overridePendingTransition(0, 0)
    }

    override fun getLayoutResourceId(): Int {
       return R.layout.activity_history
    }
}
