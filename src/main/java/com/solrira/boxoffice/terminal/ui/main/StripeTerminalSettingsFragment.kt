/*
 * Runs a settings screen that finds a Stripe Terminal card reader and connects to it, either over
 * Bluetooth or as a local mobile reader, and then shows the reader's status. The discover button
 * and onResume both start the same chain. That chain disconnects any current reader, clears cached
 * credentials, asks for a reader type where the device may support it, checks Bluetooth and loads
 * locations. The user then picks a location, and reader discovery starts. Discovered readers fill
 * readerAdapter, and a connection attempt uses the readerType and locationId stored earlier in
 * that chain. Terminal callbacks switch to the UI thread before touching views, and the companion
 * object offers connection helpers that need no fragment instance.
 */
package com.solrira.boxoffice.terminal.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.solrira.boxoffice.App
import com.solrira.boxoffice.R
import com.solrira.boxoffice.common.BluetoothHelper
import com.solrira.boxoffice.databinding.StripeTerminalSettingsFragmentBinding
import com.solrira.boxoffice.terminal.ReaderAdapter
import com.solrira.boxoffice.terminal.ReaderClickListener
import com.solrira.boxoffice.terminal.StripeReaderType
import com.solrira.boxoffice.terminal.StripeTerminalSettingsActivity
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.callable.LocationListCallback
import com.stripe.stripeterminal.external.callable.ReaderCallback
import com.stripe.stripeterminal.external.callable.ReaderListener
import com.stripe.stripeterminal.external.models.ConnectionConfiguration
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.ListLocationsParameters
import com.stripe.stripeterminal.external.models.Location
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderDisplayMessage
import com.stripe.stripeterminal.external.models.ReaderEvent
import com.stripe.stripeterminal.external.models.ReaderInputOptions
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.TerminalException
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * Connection state is never cached here: every check reads Terminal.getInstance().connectedReader
 * again, so the UI follows whatever reader the Terminal singleton holds.
 */
class StripeTerminalSettingsFragment : Fragment() {

    private var _binding: StripeTerminalSettingsFragmentBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    private lateinit var viewModel: StripeTerminalSettingsViewModel

    /**
     * Starts as BLUETOOTH and is overwritten by onReaderTypeSelected before each discovery. The
     * discovery config, connectReader and discoveryListener all read it later.
     */
    private var readerType = StripeReaderType.BLUETOOTH
    // id of the location selected for the reader
    private var locationId: String? = null

    /**
     * Holds only the most recent connecting dialog, so that readerConnectionCallback can close it.
     * Each showConnectingReaderAlert call replaces the reference.
     */
    private var connectingReaderAlert: AlertDialog? = null

    /**
     * The listener holds this fragment only through a WeakReference. It must be declared before
     * readerAdapter, because property initializers run in declaration order and the adapter is
     * built with it.
     */
    private val readerClickListener = ReaderClickListener(WeakReference(this))
    /**
     * One adapter instance is kept for the fragment's life. Each discovery update replaces its
     * readers rather than creating a new adapter.
     */
    private val readerAdapter: ReaderAdapter = ReaderAdapter(readerClickListener)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned root view to the
        // container itself.
        _binding = StripeTerminalSettingsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The provider is scoped to this fragment, so the view model lives as long as the
        // fragment.
        viewModel = ViewModelProvider(this).get(StripeTerminalSettingsViewModel::class.java)

        // The discover button goes through the full disconnect, type, location and discovery
        // chain, not straight to discovery.
        binding.discoverButton.setOnClickListener { prepareForDiscoveringReaders() }
        binding.disconnectButton.setOnClickListener { disconnectReaders() }

        // The first UI state comes from whatever reader the Terminal already has connected, for
        // example one connected on an earlier visit.
        updateReaderConnection()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the binding getter throws, so view updates must happen only while the view
        // exists.
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // Discovery starts again on every resume while Bluetooth is on and no reader is connected.
        // If Bluetooth is off, the user gets a toast and nothing else happens.
        if (isBluetoothOnWithAlertIfNot() && !isReaderConnected()) {
            prepareForDiscoveringReaders()
        }
    }
    
    override fun onStop() {
        super.onStop()
        // Leaving the screen without a connected reader turns off the terminal payment preference.
        disableTerminalPaymentIfReaderNotConnected()
    }
    
    @SuppressLint("MissingPermission")
    private fun isBluetoothOnWithAlertIfNot(): Boolean {
        // Shows a toast when Bluetooth is off, so callers only need to stop on false.
        if (BluetoothHelper.isEnabled()) {
            return true
        } else {
            Toast.makeText(activity, getString(R.string.turn_on_bluetooth), Toast.LENGTH_LONG).show()
        }
        return false
    }

    /**
     * Called after each connect or disconnect to show the state of the Terminal connection.
     */
    fun updateReaderConnection() {
        try {
            val isReaderConnected = Terminal.getInstance().connectedReader != null
            Log.e("Terminal14", "is connected $isReaderConnected")
            // When a reader is connected, the discover button is hidden, the disconnect button is
            // shown and the list turns INVISIBLE, which keeps its layout space. When no reader is
            // connected, the reverse applies.
            binding.discoverButton.visibility = if (isReaderConnected) View.GONE else View.VISIBLE
            binding.disconnectButton.visibility = if (isReaderConnected) View.VISIBLE else View.GONE
            binding.readerRecyclerView.visibility = if (isReaderConnected) View.INVISIBLE else View.VISIBLE
            binding.connectedInfo.text = readerInfo()
        
            // The layout manager and adapter are attached only while disconnected and are set
            // again on each such call.
            if (!isReaderConnected) {
                binding.readerRecyclerView.layoutManager = LinearLayoutManager(activity)
                binding.readerRecyclerView.adapter = readerAdapter
            }
        } catch (e: Exception) {
            // Any exception, such as one from Terminal.getInstance(), is only logged. Views
            // updated before the failure keep their new values.
            Log.e(TAG, "", e)
        }
    }
    
    /**
     * Builds three lines: serial number, battery percent and software version. For example, a
     * batteryLevel of 0.87 gives "87%". It falls back to the disconnected text when there is no
     * reader or a lookup throws.
     */
    private fun readerInfo(): String {
        try {
            val reader = Terminal.getInstance().connectedReader
            if (reader != null) {
                return (App.context.getString(R.string.connected_reader) + ": " + reader.serialNumber
                        + "\n" + getString(R.string.battery_level) + ": " + batteryLevelToString(reader)
                        + "%" + "\n" + getString(R.string.software_version) + ": " + reader.softwareVersion)
            }
        } catch (e: Exception) {
            Log.e(TAG, "error displaying reader info", e)
            e.printStackTrace()
        }
        return getString(R.string.reader_disconnected)
    }

    /**
     * ReaderListener callbacks switch to the UI thread here. The activity is kept from closing and
     * disconnect is disabled while the reader installs an update.
     */
    private fun onInstallUpdate(update: ReaderSoftwareUpdate) {
        Log.d(TAG, "onInstallUpdate")
        activity?.runOnUiThread {
            (activity as? StripeTerminalSettingsActivity)?.setPreventFromClosing(true)
            binding.updateInfo.visibility = View.VISIBLE
            binding.updateInfo.text = getString(R.string.update)
            binding.disconnectButton.isEnabled = false
        }
    }

    /**
     * progress is a fraction: 0.456 becomes 45.6, which rounds to "46%".
     */
    fun onReportUpdateProgress(progress: Float) {
        Log.d(TAG, "onReportUpdateProgress")
        activity?.runOnUiThread {
        binding.updateInfo.text = getString(R.string.update_progress) +
                    ": " + (progress * 100).roundToInt() + "%"
        }
    }

    /**
     * Reverses onInstallUpdate: closing is allowed again, the update text is hidden and disconnect
     * is enabled again. The failure and completion paths both call it.
     */
    private fun onUpdateTerminated() {
        activity?.runOnUiThread {
            (activity as? StripeTerminalSettingsActivity)?.setPreventFromClosing(false)
            binding.updateInfo.visibility = View.GONE
            binding.disconnectButton.isEnabled = true
        }
    }

    /**
     * Restores the UI, then tells the user by toast that the install failed.
     */
    private fun onUpdateFailure() {
        Log.d(TAG, "onUpdateFailure")
        activity?.runOnUiThread {
            onUpdateTerminated()
            Toast.makeText(activity,
                getString(R.string.installing_update_failed_check_battery),
                Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The completion dialog cannot be dismissed by back or outside taps, so only OK closes it.
     */
    private fun onUpdateCompleted() {
        Log.d(TAG, "onUpdateCompleted")
        activity?.runOnUiThread {
            onUpdateTerminated()
            activity?.let {
                val builder = AlertDialog.Builder(it)
                builder.setMessage(getString(R.string.update_completed))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _: Int -> dialog.cancel() }
                val alert = builder.create()
                alert.show()
            }
        }
    }

    /**
     * Disconnects from currently connected reader.
     */
    private fun disconnectReaders() {
        Log.d(TAG, "Disconnecting...")

        try {
        // On success, the views are refreshed on the UI thread. A failure is only logged, so the
        // screen keeps showing the reader as connected.
        Terminal.getInstance().disconnectReader(object : Callback {
            override fun onSuccess() {
                Log.d(TAG, "Disconnecting from terminal succeeded")
                activity?.runOnUiThread {
                    updateReaderConnection()
                }
            }

            override fun onFailure(e: TerminalException) {
                Log.e(TAG, "Disconnecting from terminal failed")
            }
        })
        } catch (e: Exception) {
            Log.e(TAG, "", e)
        }
    }

    /**
     * Passed only to Bluetooth connections. Local mobile connections get no ReaderListener in this
     * class, so update progress appears only for Bluetooth readers.
     */
    private val bluetoothReaderListener = object : ReaderListener {
        override fun onStartInstallingUpdate(update: ReaderSoftwareUpdate, cancelable: Cancelable) {
            onInstallUpdate(update)
        }
        // A null exception means the install succeeded, and a non-null one routes to the failure
        // path.
        override fun onFinishInstallingUpdate(update: ReaderSoftwareUpdate?, e: TerminalException?) {
            if (e == null) {
                onUpdateCompleted()
            } else {
                onUpdateFailure()
            }
        }
        override fun onReportReaderSoftwareUpdateProgress(progress: Float) {
            onReportUpdateProgress(progress)
        }

        // Unused ReaderListener methods, needed for interface declaration
        override fun onReportAvailableUpdate(update: ReaderSoftwareUpdate) {
        }
        override fun onReportLowBatteryWarning() {}
        override fun onReportReaderEvent(event: ReaderEvent) {}
        override fun onRequestReaderDisplayMessage(message: ReaderDisplayMessage) {}
        override fun onRequestReaderInput(options: ReaderInputOptions) {}
    }

    /**
     * Only the SDK level is checked (Android 11, API R, or newer), so a true result does not prove
     * the device supports tapping. It only decides whether the user is offered a choice.
     */
    private fun isTapToPayPotentiallySupported(): Boolean {
        val minSdkVersionForTapToPay = Build.VERSION_CODES.R
        return Build.VERSION.SDK_INT >= minSdkVersionForTapToPay
    }

    private fun prepareForDiscoveringReaders() {
        // The chain always begins by disconnecting. It continues the same way whether the
        // disconnect succeeds or fails, so discovery still starts when no reader was connected.
        Terminal.getInstance().disconnectReader(object : Callback {
            override fun onFailure(e: TerminalException) {
                // runOnMain moves the continuation to the main thread, because it may open a
                // dialog.
                App.getInstance().runOnMain {
                    onReaderDisconnected()
                }
            }

            override fun onSuccess() {
                App.getInstance().runOnMain {
                    onReaderDisconnected()
                }
            }
        })
    }

    private fun onReaderDisconnected() {
        // Cached credentials are dropped before every new discovery, so the next connection does
        // not reuse them.
        Terminal.getInstance().clearCachedCredentials()
        if (isTapToPayPotentiallySupported()) {
            askForReaderType()
        } else {
            // Devices below the Tap to Pay SDK level skip the dialog and always use Bluetooth.
            onReaderTypeSelected(StripeReaderType.BLUETOOTH)
        }
    }

    /**
     * Bluetooth is the positive button and local is the negative one. Cancel has no listener, so
     * it only dismisses and ends the chain. The discover button was not yet put into its
     * in-progress state, so nothing needs restoring.
     */
    private fun askForReaderType() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(getString(R.string.reader_type))
            .setMessage(getString(R.string.reader_type_selection_description))
            .setPositiveButton(getString(R.string.bluetooth)) { dialog: DialogInterface, _: Int ->
                onReaderTypeSelected(StripeReaderType.BLUETOOTH)
                dialog.cancel()
            }
            .setNegativeButton(getString(R.string.local)) { dialog: DialogInterface, _: Int ->
                onReaderTypeSelected(StripeReaderType.LOCAL)
                dialog.cancel()
            }
            .setNeutralButton(R.string.cancel, null)
        val alert = builder.create()
        alert.show()
    }

    private fun onReaderTypeSelected(readerType: StripeReaderType) {
        // Stored before discovery, because the discovery config and the later connection both read
        // this field.
        this.readerType = readerType
        discoverReaders()
    }

    private fun discoverReaders() {
        Log.d(TAG, "discoverReaders")
        
        // The Bluetooth check applies to both reader types, including LOCAL.
        if (!isBluetoothOnWithAlertIfNot()) return

        // The button shows its in-progress state until the no-locations OK, the missing-permission
        // branch, discoveryListener or discoveryCallback turns it back.
        discoverButtonEnabled(false)
        loadLocations()
    }

    /**
     * Shows location selection alert.
     */
     private fun showLocationSelection(locations: List<Location>) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(getString(R.string.select_location_of_the_reader))
        // The dialog cannot be dismissed, so the user must pick a location for the chain to
        // continue.
        builder.setCancelable(false)
        val names = ArrayList<String>()

        for (i in locations.indices) {
            // Each label falls back in order: displayName, then the address city, then the
            // untitled text. For example, a location with no name in Berlin shows "Berlin".
            var name = locations[i].displayName
            if (name == null) {
                name = locations[i].address?.city
                if (name == null) {
                    name = getString(R.string.untitled_location)
                }
            }
            names.add(name)
        }

        // names was built in the same order as locations, so the tapped index maps straight back
        // to its location id.
        builder.setItems(names.toTypedArray()) { _, index -> onLocationSelected(locations[index].id) }
        val locationSelectionAlert = builder.create()
        locationSelectionAlert.show()
    }

    /**
     * Location was selected by alert. Now we need to discover readers.
     */
     private fun onLocationSelected(locationId: String?) {
        // Stored for connectReader, which only starts a connection while this is non-null.
        this.locationId = locationId

        discoverReadersAfterLocationsLoaded()
    }

    private fun showAlertNoLocations(networkError: Boolean) {
        activity?.let {
            val builder = AlertDialog.Builder(it)
    
            // true means the request failed, and false means it succeeded with an empty list. Each
            // gets its own message.
            val message = if (networkError) {
                getString(R.string.stripe_terminal_locations_loading_failed_no_connection)
            } else {
                getString(R.string.stripe_terminal_locations_loading_failed_no_locations_configured)
            }

            builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _: Int ->
                    discoverButtonEnabled(true)
                    dialog.cancel()
                }
            val alert = builder.create()
            alert.show()
        }
    }

    /**
     * Loads locations on the background.
     */
    private fun loadLocations() {
        Log.e(TAG, "loadLocations")

        try {
            // At most 100 locations are requested. hasMore is never read, so only this first page
            // is ever offered.
            Terminal.getInstance().listLocations(ListLocationsParameters.Builder().apply { setLimit(100) }.build(), locationCallback)
        } catch (e: Exception) {
            Log.e(TAG, "", e)
        }
    }

    private val locationCallback = object : LocationListCallback {
        override fun onSuccess(locations: List<Location>, hasMore: Boolean) {
            activity?.runOnUiThread {
                Log.e(TAG, "location success")
                // A non-empty list opens the picker, and an empty one shows the no-locations
                // alert.
                if (locations.isNotEmpty()) {
                    showLocationSelection(locations)
                    Log.e(TAG, "location found" + locations[0].id)
                } else {
                    showAlertNoLocations(false)
                    Log.e(TAG, "location not found")
                }
            }
        }

        override fun onFailure(e: TerminalException) {
            activity?.runOnUiThread {
                // Any listing failure is shown with the no-connection message.
                showAlertNoLocations(true)
            }
        }
    }

    /**
     * Runs on the UI thread because it is reached from the location dialog and calls
     * requireActivity and views.
     */
    private fun discoverReadersAfterLocationsLoaded() {
        activity?.runOnUiThread {
            Log.e(TAG, "discoverReadersAfterLocationsLoaded")
            if (readerType == StripeReaderType.BLUETOOTH) {
                // The turn-on reminder is shown only for Bluetooth, since a local reader is the
                // device itself.
                Toast.makeText(activity, getString(R.string.make_sure_stripe_reader_is_turned_on),
                    Toast.LENGTH_LONG).show()
            }

            try {
                // readerType picks the Bluetooth or local mobile discovery configuration.
                val config = if (readerType == StripeReaderType.BLUETOOTH) {
                    DiscoveryConfiguration.BluetoothDiscoveryConfiguration(10, false)
                } else {
                    DiscoveryConfiguration.LocalMobileDiscoveryConfiguration(false)
                }
                // Either location permission is enough. With neither, discovery is not started and
                // the button comes back.
                if (ActivityCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.wtf("stripeTerminal", "missing location permissions")
                    discoverButtonEnabled(true)
                    return@runOnUiThread
                }
                // discoveryListener receives each updated reader list, and discoveryCallback fires
                // once when discovery ends.
                Terminal.getInstance().discoverReaders(config, discoveryListener, discoveryCallback)
            } catch (e: Exception) {
                Log.e(TAG, "", e)
            }
        }
    }

    fun connectReader(reader: Reader) {
        // The waiting dialog is shown before any check, so it appears even when no connection is
        // started.
        showConnectingReaderAlert()

        try {
            if (locationId != null) {
                // Within this class, the update listener is attached only on the Bluetooth path.
                if (readerType == StripeReaderType.BLUETOOTH) {
                    Terminal.getInstance().connectBluetoothReader(
                        reader,
                        ConnectionConfiguration.BluetoothConnectionConfiguration(locationId!!),
                        bluetoothReaderListener,
                        readerConnectionCallback)
                } else {
                    // Within this class, this method is called only from discoveryListener, when a
                    // local discovery finds exactly one reader.
                    Terminal.getInstance().connectLocalMobileReader(
                        reader,
                        ConnectionConfiguration.LocalMobileConnectionConfiguration(locationId!!),
                        readerConnectionCallback)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "", e)
        }
    }

    private val readerConnectionCallback = object : ReaderCallback {
        override fun onSuccess(reader: Reader) {
            activity?.runOnUiThread {
                // On success, the waiting dialog closes and the screen switches to connected mode.
                connectingReaderAlert?.cancel()
                updateReaderConnection()
            }
        }

        override fun onFailure(e: TerminalException) {
            activity?.runOnUiThread {
                // Cancel waiting alert
                connectingReaderAlert?.cancel()

                try {
                    // The failure toast appears only if no reader ended up connected.
                    if (Terminal.getInstance().connectedReader == null) {
                        Toast.makeText(activity, getString(R.string.connecting_to_reader_failed), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "", e)
                }
            }
        }
    }

    private fun showConnectingReaderAlert() {
        activity?.let {
            val builder = AlertDialog.Builder(it)
                .setMessage(getString(R.string.connecting_reader_message))
                .setCancelable(false)
            val progress = ProgressBar(activity)
            progress.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            builder.setView(progress)
            builder.setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int -> dialog.cancel() }

            connectingReaderAlert = builder.create()
            connectingReaderAlert?.show()
        }
    }

    /**
     * Every update turns the discover button back. A LOCAL discovery with exactly one reader
     * connects at once. Any other case, including every Bluetooth result, replaces the adapter's
     * list. For example, one local reader connects directly, while two readers are listed for the
     * user to pick.
     */
    val discoveryListener = object : DiscoveryListener {
        override fun onUpdateDiscoveredReaders(readers: List<Reader>) {
            Log.d(TAG, "discoveryListener, readers.size: ${readers.size}")

            activity?.runOnUiThread {
                discoverButtonEnabled(true)

                if (readerType == StripeReaderType.LOCAL && readers.size == 1) {
                    connectReader(readers[0])
                } else {
                    readerAdapter.updateReaders(readers)
                }
            }

        }
    }

    /**
     * Both outcomes only turn the button back. discoverButtonEnabled moves to the UI thread
     * itself, so no thread switch is needed here.
     */
    val discoveryCallback = object : Callback {
        override fun onSuccess() {
            discoverButtonEnabled(true)
            Log.d(TAG, "discoveryCallback success")
        }

        override fun onFailure(e: TerminalException) {
            discoverButtonEnabled(true)
            Log.d(TAG, "discoveryCallback failure")
        }
    }

    /**
     * Only the text, alpha and progress indicator change. isEnabled is never set, so the button
     * stays clickable while a search is running.
     */
    private fun discoverButtonEnabled(value: Boolean) {
        activity?.runOnUiThread {
            binding.discoverButton.text = getString(if (value) {
                R.string.search_for_readers_start
            } else {
                R.string.search_for_readers_in_progress
            })
            binding.discoverButton.alpha = if (value) 1.0f else 0.5f
            binding.progressIndicator.visibility = if (value) View.GONE else View.VISIBLE
        }
    }

    /**
     * Helpers that read the Terminal singleton directly, so other screens can use them without
     * this fragment.
     */
    companion object {
        private const val TAG = "terminal14"

        fun newInstance() = StripeTerminalSettingsFragment()
        
        fun isReaderConnected(): Boolean {
            var isConnected = false
            try {
                // Any exception from the Terminal, including getInstance(), is reported as not
                // connected.
                isConnected = Terminal.getInstance().connectedReader != null
            } catch (e: Exception) {
                Log.e(TAG, "", e)
            }
            return isConnected
        }
        
        /**
         * Returns, for example, "SN123 (87)", with the battery shown without a percent sign. It
         * returns null when no reader is connected or a lookup throws.
         */
        fun connectedReaderLabel(): String? {
            var label: String? = null
    
            try {
                Terminal.getInstance().connectedReader?.let {
                    label = String.format("%s (%s)", it.serialNumber, batteryLevelToString(it))
                }
            } catch (e: Exception) {
                Log.e(TAG, "", e)
            }
    
            return label
        }
        
        /**
         * A null battery level counts as 0, and 0.87 becomes "87".
         */
        private fun batteryLevelToString(reader: Reader) =
            ((reader.batteryLevel ?: 0f) * 100f).roundToInt().toString()

        /**
         * Returns the dialog that is already showing, so the caller can dismiss it. The positive
         * button opens the settings activity, and cancel just closes the dialog.
         */
        fun showAlertTerminalDisconnected(activity: Activity): AlertDialog {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(App.context.getString(R.string.terminal_is_not_connected))
                .setPositiveButton(App.context.getString(R.string.open_terminal_settings)) { dialog: DialogInterface, _: Int ->
                    openTerminalSettings(activity)
                    dialog.cancel()
                }
                .setNegativeButton(R.string.cancel, null)
            val dialog = builder.create()
            dialog.show()

            return dialog
        }

        private fun openTerminalSettings(activity: Activity?) {
            activity?.startActivity(Intent(activity, StripeTerminalSettingsActivity::class.java))
        }
        
        fun disableTerminalPaymentIfReaderNotConnected() {
            // Only ever turns the preference off. Nothing in this class turns it on again when a
            // reader connects.
            if (!isReaderConnected()) {
                App.getInstance().preferences.terminalPaymentEnabled = false
            }
        }
    }
}
