/*
 * Passes every call from the UI through to ScanRepository. Reads return their result directly,
 * while inserts, updates and clearing are launched as coroutines on the IO dispatcher inside
 * viewModelScope. Those writes are cancelled when the ViewModel is cleared.
 */
package com.torladex.ksaeinvoice

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torladex.ksaeinvoice.repository.ScanRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel( private val scanRepository: ScanRepository) : ViewModel() {
    fun getScanData(): LiveData<List<ScanData>> {
        return scanRepository.getScanData()
    }

    /**
     * This runs on the caller's thread, unlike the write methods below.
     */
    fun getIsDataAvailable(seller_trn: String): Boolean{
        return scanRepository.getIsDataAvailable(seller_trn)
    }

    fun insertScanData(scanData: ScanData) {
        // The caller gets no signal when the insert completes.
        viewModelScope.launch(Dispatchers.IO) {
            scanRepository.insertScanData(scanData)
        }
    }
    fun updateRow(scanData: ScanData) {
        viewModelScope.launch(Dispatchers.IO) {
            scanRepository.updateRow(scanData)
        }
    }
    fun clearScanData() {
        viewModelScope.launch(Dispatchers.IO) {
            scanRepository.clearData()
        }
    }
}
