/*
 * Passes scan-record reads and writes straight to the ScanDataDao given in the constructor and
 * adds no logic of its own. The insert, update and clear calls are suspend functions, so callers
 * must run them in a coroutine. getScanData returns the DAO's LiveData so callers can observe it.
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
    suspend fun insertScanData(scanData:ScanData){
        scanDao.insertScanData(scanData)
    }

    // --------update scan data=====
    suspend fun updateRow(scanData:ScanData){
        scanDao.updateRow(scanData.seller_name,scanData.seller_trn,
            scanData.invoice_date_time,scanData.time,scanData.invoice_with_vat,scanData.vat_total)
    }

    // --------delete db data=====
    suspend fun clearData() {
        scanDao.clearData()
    }

}
