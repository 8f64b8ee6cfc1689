/*
 * Room entity that stores one scanned invoice per row in table ScanData, and is Serializable so a
 * whole row can be passed as one object.
 */
package com.torladex.ksaeinvoice

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * The unique index allows at most one row per seller_trn; some properties map to other column
 * names, e.g. time to invoice_time.
 */
@Entity(indices = [Index(value = ["seller_trn"], unique = true) ], tableName = "ScanData")
data class ScanData(

    @PrimaryKey(autoGenerate = true)
    var id: Int,
    @ColumnInfo(name = "seller_name")
    var seller_name: String,
    @ColumnInfo(name = "seller_trn")
    var seller_trn: String,
    @ColumnInfo(name = "invoice_date_time")
    var invoice_date_time: String,
    @ColumnInfo(name = "invoice_time")
    var time: String,
    @ColumnInfo(name = "invoice_grand_total")
    var invoice_with_vat: String,
    @ColumnInfo(name = "invoice_tax_included")
    var vat_total: String,


):Serializable
