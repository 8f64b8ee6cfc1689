package com.torladex.ksaeinvoice

import java.text.SimpleDateFormat
import java.util.Date

class Constants {
    companion object {
        // Builds a ScanData from the six decoded QR parts; any other count yields null
        fun getScannedData(parts: List<String>): ScanData? {
            if (parts.size == 6) {
                // "hh" is a 12-hour clock with an AM/PM marker. This is when the device scanned
                // the code, not the invoice's own date_time.
                var time = SimpleDateFormat("hh:mm a")
                val currentTime = time.format(Date())
                // The first two parts are joined with no separator to form seller_name.
                return ScanData(
                    scan_id = 0,
                    seller_name = parts[0] + parts[1],
                    seller_trn = parts[2],
                    date_time = parts[3],
                    time = currentTime.toString(),
                    tot_amount = parts[4],
                    trn_amount = parts[5]
                )
            } else return null
        }
    }
}
