/*
 * Thin layer that hands ScanData reads and writes straight to ScanDataDao. getScanData returns the
 * DAO's LiveData, and the suspend methods must be called from a coroutine.
 */
package com.torladex.ksaeinvoice.repository

import androidx.lifecycle.LiveData
import com.torladex.ksaeinvoice.ScanData
import com.torladex.ksaeinvoice.roomdb.ScanDataDao

class ScanRepository(private val scanDao: ScanDataDao) {


    fun getScanData(): LiveData<List<ScanData>> = scanDao.getScanData()




    fun getIsDataAvailable(seller_trn: String):Boolean{
      return scanDao.getSingleRowByTrnId(seller_trn)
    }
    // --------insert scan data=====
    suspend fun insertScanData(quote:ScanData){
        scanDao.insertScanData(quote)
    }

    // --------update scan data=====
    suspend fun updateRow(quote:ScanData){
        // The fields are passed one by one and id is left out.
        scanDao.updateRow(quote.seller_name,quote.seller_trn,
            quote.invoice_date_time,quote.time,quote.invoice_with_vat,quote.vat_total)
    }

    // --------delete db data=====
    suspend fun clearData() {
        scanDao.clearData()
    }

}
