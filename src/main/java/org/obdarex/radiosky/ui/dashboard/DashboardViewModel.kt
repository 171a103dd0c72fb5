/*
 * Fetches dashboard data through the application's API client and publishes the outcome through
 * three state flows: the data, a loading flag and an error message. Each call to loadDashboardData
 * launches a coroutine in viewModelScope. That coroutine clears the error, runs the request on the
 * IO dispatcher, then sets either the data or an error message. Observers collect the read-only
 * StateFlow views, and only this class writes the mutable backing flows.
 */
package org.obdarex.radiosky.ui.dashboard

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.obdarex.radiosky.RadioSkyApplication
import org.obdarex.radiosky.network.ApiClient

class DashboardViewModel(application: Application) : AndroidViewModel(application) {
    
    private val app = getApplication<RadioSkyApplication>()
    private val apiClient = app.apiClient
    
    /**
     * Stays null until a load succeeds. A later failed load leaves the last data in place and only
     * sets the error message.
     */
    private val _dashboardData = MutableStateFlow<DashboardData?>(null)
    val dashboardData: StateFlow<DashboardData?> = _dashboardData
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    
    /**
     * An empty string means no error, and every load resets it to empty before calling the API.
     */
    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage
    
    // Load dashboard data from API
    fun loadDashboardData() {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _errorMessage.value = ""
                
                // Call API in background thread
                val result = try {
                    // An exception thrown by the request becomes a null result here, so it reaches
                    // the failure branch below rather than the outer catch.
                    withContext(Dispatchers.IO) {
                        apiClient.getDashboardData()
                    }
                } catch (e: Exception) {
                    Log.e("DashboardViewModel", "API call failed", e)
                    _errorMessage.value = "Failed to connect to server"
                    null
                }
                
                // Handle the result after withContext completes
                if (result != null && result.isSuccess) {
                    val data = result.getOrNull()
                    if (data != null) {
                        _dashboardData.value = data
                    } else {
                        Log.e("DashboardViewModel", "API returned null data")
                        _errorMessage.value = "No data available"
                    }
                } else {
                    Log.e("DashboardViewModel", "API request failed")
                    _errorMessage.value = "Failed to load dashboard data"
                }
            } catch (e: Exception) {
                Log.e("DashboardViewModel", "Unexpected error in loadDashboardData", e)
                _errorMessage.value = "Error loading dashboard: ${e.message}"
            } finally {
                // This runs on every path, including exceptions and cancellation, so the loading
                // flag is cleared whenever the coroutine ends.
                _isLoading.value = false
            }
        }
    }
}
