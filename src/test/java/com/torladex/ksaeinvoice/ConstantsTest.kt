/*
 * Checks that Constants.getScannedData maps a list of six strings to a row, taking seller name,
 * VAT number, date, total with VAT and VAT total from the second to sixth entries, and gives null
 * for a list of five.
 */
package com.torladex.ksaeinvoice

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ConstantsTest {
    @Test
    fun sixPartsMakeARowAndOtherCountsNone() {
        val row = Constants.getScannedData(listOf("", "Acme Trading", "300000000000003", "2022-04-25T15:30:00Z", "1150.00", "150.00"))!!
        assertEquals("Acme Trading", row.seller_name)
        assertEquals("300000000000003", row.seller_trn)
        assertEquals("2022-04-25T15:30:00Z", row.invoice_date_time)
        assertEquals("1150.00", row.invoice_with_vat)
        assertEquals("150.00", row.vat_total)
        assertNull(Constants.getScannedData(listOf("", "Acme Trading", "300000000000003", "1150.00", "150.00")))
    }
}
