/*
 * Loads events through the application's shared API client on the IO dispatcher and exposes the
 * outcome as two read-only state flows: the event list, and an error text that stays empty while
 * no failure is pending.
 */
package org.obdarex.radiosky.ui.events

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.obdarex.radiosky.RadioSkyApplication
import org.obdarex.radiosky.data.model.Event
import org.obdarex.radiosky.network.ApiClient

class EventsViewModel(application: Application) : AndroidViewModel(application) {
    
    private val app = getApplication<RadioSkyApplication>()
    private val apiClient: ApiClient = app.apiClient
    
    private val _events = MutableStateFlow<List<Event>>(emptyList())
    val events: StateFlow<List<Event>> = _events
    
    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage
    
    fun loadEvents() {
        viewModelScope.launch {
            try {
                // Clearing first means a retry starts without the previous error, while the old
                // event list stays visible until a success replaces it.
                _errorMessage.value = ""
                val result = withContext(Dispatchers.IO) {
                    apiClient.listEvents(0.5, 100)
                }
                if (result.isSuccess) {
                    // A success carrying a null value publishes an empty list instead of keeping
                    // the old events.
                    _events.value = result.getOrNull() ?: emptyList()
                } else {
                    _errorMessage.value = "Failed to load events"
                }
            } catch (e: Exception) {
                _errorMessage.value = "Error: ${e.message}"
            }
        }
    }
}
