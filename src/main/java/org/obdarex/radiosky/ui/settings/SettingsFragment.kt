/*
 * Shows the settings screen and passes each user action to SettingsViewModel. onCreateView
 * inflates the binding, then onViewCreated sets up four sections in order. The account email is
 * collected from the view model's StateFlow, each switch writes its new checked state through a
 * matching setter, and the about section sets a label and opens a web page. The binding exists
 * only between onCreateView and onDestroyView, so every use of it must fall in that window.
 */
package org.obdarex.radiosky.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import org.obdarex.radiosky.databinding.FragmentSettingsBinding

/**
 * Settings screen for account, observation settings, and preferences.
 */
class SettingsFragment : Fragment() {

    /**
     * Holds the view binding only while the view exists, so the fragment does not keep a destroyed
     * view hierarchy.
     */
    private var _binding: FragmentSettingsBinding? = null
    /**
     * Non-null accessor that throws if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to this fragment, so the same instance survives configuration changes and is cleared
     * with the fragment.
     */
    private val viewModel: SettingsViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes false for attaching because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAccount()
        setupObservationSettings()
        setupNotifications()
        setupAbout()
    }

    private fun setupAccount() {
        // Show current user email
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs in the view lifecycle scope, so collection stops with the view before the
            // binding is nulled; a null email, as after signOut, shows the fallback text.
            viewModel.userEmail.collect { email ->
                binding.userEmail.text = email ?: "Not signed in"
            }
        }

        // Sign out button
        binding.signOutButton.setOnClickListener {
            // Sets the email flow to null, which the collector above turns into the fallback text.
            viewModel.signOut()
            Snackbar.make(binding.root, "Signed out", Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun setupObservationSettings() {
        // Each toggle is stored at once under its own preferences key through the view model.
        binding.autoUploadSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setAutoUpload(isChecked)
        }

        binding.wifiOnlySwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setWifiOnly(isChecked)
        }

        binding.keepLocalSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setKeepLocal(isChecked)
        }
    }

    private fun setupNotifications() {
        binding.notifyEventsSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setNotifyEvents(isChecked)
        }

        binding.notifyVerificationsSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setNotifyVerifications(isChecked)
        }
    }

    private fun setupAbout() {
        binding.versionText.text = "Version 1.0.0"

        binding.githubButton.setOnClickListener {
            // ACTION_VIEW with an https URI lets the system choose an app such as a browser to
            // open it.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://repo.example/project"))
            startActivity(intent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the old view be garbage collected while the fragment
        // instance lives on, for example on the back stack.
        _binding = null
    }
}
