/*
 * Gives the ViewModel provider a MainViewModel built on the given repository, whatever model class
 * it asks for; the unchecked cast leaves any mismatch to the caller.
 */
package com.torladex.ksaeinvoice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torladex.ksaeinvoice.repository.ScanRepository

class MainViewModelFactory(private val repository: ScanRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MainViewModel(repository) as T
    }
}
