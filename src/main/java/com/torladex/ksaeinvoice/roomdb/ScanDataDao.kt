/*
 * Room data access for the ScanData table: a suspend insert that replaces conflicting rows, a
 * LiveData view of all rows, a seller-TRN existence check, a full clear, and an update keyed by
 * seller TRN.
 */
package com.torladex.ksaeinvoice.roomdb

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torladex.ksaeinvoice.ScanData

@Dao
interface ScanDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertScanData(scanData: ScanData)

    @Query("SELECT*FROM ScanData")
    fun getScanData():LiveData<List<ScanData>>

    /**
     * Yields true once any row carries the given seller TRN.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM ScanData WHERE seller_trn = :seller_trn LIMIT 1)")
    fun getSingleRowByTrnId( seller_trn:String): Boolean

    @Query("DELETE FROM `ScanData`")
    fun clearData()

    /**
     * Changes every row whose seller_trn matches, not just one.
     */
    @Query("UPDATE ScanData SET seller_name=:seller_name, seller_trn=:seller_trn, invoice_date_time=:invoice_date_time, invoice_time=:time, invoice_grand_total=:invoice_with_vat ,invoice_tax_included=:vat_total where seller_trn=:seller_trn")
    fun updateRow(seller_name:String, seller_trn:String, invoice_date_time:String, time:String, invoice_with_vat:String, vat_total:String)

}
