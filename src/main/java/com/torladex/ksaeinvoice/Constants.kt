/*
 * Turns a list of scanned string parts into a ScanData record. The record is stamped with the
 * device's current clock time, not a time taken from the parts. Its id starts at 0.
 */
package com.torladex.ksaeinvoice

import java.text.SimpleDateFormat
import java.util.Date

class Constants {
    companion object {
        // Builds a ScanData from the six decoded QR parts; any other count yields null
        fun getScannedData(parts: List<String>): ScanData? {
            if (parts.size == 6) {
                // The pattern gives 12-hour time with an AM/PM marker, so 14:05 formats as 02:05
                // PM.
                var time = SimpleDateFormat("hh:mm a")
                val currentTime = time.format(Date())
                // The seller name joins the first two parts with no separator between them.
                return ScanData(
                    id = 0,
                    seller_name = parts[0] + parts[1],
                    seller_trn = parts[2],
                    invoice_date_time = parts[3],
                    time = currentTime,
                    invoice_with_vat = parts[4],
                    vat_total = parts[5]
                )
            } else return null
        }
    }
}
