/*
 * Builds a beacon debug screen in code: a scroll view of titled sections that toggle monitoring,
 * fire test beacon events, show and clear stored trigger times, triggered ids and active regions,
 * call optional Aruba utility methods by reflection, and show a rolling log of beacon events.
 * onCreateView builds every section and assigns the lateinit text views, and onViewCreated then
 * fills them from beaconSettings. The update methods need that order because they write into those
 * views. The fragment joins the event bus in onActivityCreated, after the views exist. From then
 * on, one subscriber appends to the in-memory visit log and the other re-runs all three update
 * methods.
 */
package app.beacon2

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.beacon.BeaconComponent
import app.beacon.TriggerType
import app.resources.R
import app.ui2.LifecycleFragment
import app.util.ActionRouter
import app.util.ApiRequestSigner
import app.util.AppUtils
import app.util.ViewUtil
import analytics.Nav
import app.beacon.event.BeaconEvent
import com.pritelor.core.model.ProductCore
import com.squareup.otto.Subscribe
import com.selbero.azimov.Controller
import com.selbero.azimov.view.AzimovButton
import com.selbero.azimov.view.AzimovTextView
import messages.BeaconActionMessage
import messages.BeaconEventMessage
import ui.feedback.FeedbackFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Stack

class BeaconDebugFragment : LifecycleFragment() {
    /**
     * Fetched once when the fragment is constructed and shared by every section and subscriber.
     */
    private val beaconService: BeaconComponent = ProductCore.getInstance().getComponent(BeaconComponent::class.java)
    /**
     * Assigned in addTriggerTimesSection; updateTriggerTimes throws
     * UninitializedPropertyAccessException if it runs before onCreateView.
     */
    private lateinit var triggerTimesTV: TextView
    private lateinit var triggeredActionIdsTV: TextView
    /**
     * Nullable, unlike the other views, so logVisit can store events with a safe call before the
     * log section exists without showing them.
     */
    private var logView: TextView? = null
    private lateinit var inRangeActionIdsTV: TextView

    /**
     * Used as a plain list in insertion order; logVisit caps its size.
     */
    private val visitLog = Stack<BeaconEvent>()


    /**
     * Adds a heading and then one horizontal row: two numeric fields, each preset to 0 and paired
     * with a label, plus a button.
     */
    private fun addSimulatedTriggerRow(wrapper: LinearLayout, params: LinearLayout.LayoutParams) {
        wrapper.addView(
                ViewUtil.DialogBuilder
                        .fromResource(activity, R.string.SIMULATE_BEACON_TRIGGER)
                        .build(),
                params
        )

        val innerWrapper = LinearLayout(activity)
        innerWrapper.orientation = LinearLayout.HORIZONTAL

        wrapper.addView(innerWrapper, params)

        val lbl = TextView(activity)
        lbl.setText(R.string.PROXIMITY_LOWER)

        innerWrapper.addView(lbl, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val lower = EditText(activity)
        lower.setText("0")
        lower.setInputType(InputType.TYPE_CLASS_NUMBER)

        // Width 0 with weight 1 on both fields splits whatever width the labels and button leave
        // equally between them.
        innerWrapper.addView(lower, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))


        val lbl2 = TextView(activity)
        lbl2.setText(R.string.PROXIMITY_UPPER)

        innerWrapper.addView(lbl2, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val upper = EditText(activity)
        upper.setText("0")
        upper.setInputType(InputType.TYPE_CLASS_NUMBER)

        innerWrapper.addView(upper, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        val runBtn = Button(activity)
        runBtn.setText(R.string.RUN_FAKE_TRIGGER)

        innerWrapper.addView(runBtn, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // No action is wired to this button
        runBtn.setOnClickListener({
        })

    }


    /**
     * Called only after onCreateView returned a non-null view, so the lateinit text views assigned
     * there are ready to fill.
     */
    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        updateTriggeredIds()
        updateInRangeIds()
        updateTriggerTimes()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        enableEventBus()
        // Keeps the soft keyboard closed when the screen opens, although the screen contains
        // EditText fields.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = activity
        // With no attached activity no view is built, and the framework then skips onViewCreated,
        // so the update methods do not run.
        if (context == null) return null

        val scroll = ScrollView(context)
        val padding = AppUtils.dpToPx(8)
        scroll.setPadding(padding, padding, padding, padding)

        val wrapper = LinearLayout(context)
        wrapper.orientation = LinearLayout.VERTICAL

        scroll.addView(wrapper)

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        wrapper.addView(
                ViewUtil.DialogBuilder
                        .fromResource(context, R.string.TestingConfiguration)
                        .build(),
                params
        )


        val enableDWellCheck = SwitchCompat(context)
        enableDWellCheck.setText(R.string.DWELL_ENABLED)

        // The switch starts in the state reported by isBluetoothEnabled, and each toggle calls
        // start or stop on the same object.
        val manager = beaconService.progressBarElement
        enableDWellCheck.isChecked = manager.isBluetoothEnabled

        enableDWellCheck.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) manager.start() else manager.stop()
        }

        enableDWellCheck.setPadding(0, padding, 0, padding)
        wrapper.addView(enableDWellCheck, params)

        // The call order here is the top-to-bottom order of the sections on screen.
        addStatusCheckButton(wrapper, params)
        addTriggerTypeSection(wrapper, params)

        addSimulatedTriggerRow(wrapper, params)
        addTriggerTimesSection(wrapper, params)
        addTriggeredSection(wrapper, params)
        addArubaSection(wrapper, params)
        addInRangeSection(wrapper, params)
        addLogSection(wrapper, params)

        return scroll
    }

    @Subscribe
    fun logVisit(ottoVisit: BeaconEventMessage) {
        visitLog.add(ottoVisit.event)

        // When a 21st event arrives, ten entries are removed, which leaves 11.
        if (visitLog.size > 20) {
            for (i in 0 until 10) {
                visitLog.removeAt(i)
            }
        }

        var output = ""

        // Newest entries first
        for (v in visitLog) {
            // Prepending while iterating oldest to newest puts the last added event at the top of
            // the text.
            output = v.toString() + "\n\n" + output
        }

        logView?.setText( output)
    }


    private fun addTriggerTypeSection(wrapper: LinearLayout, params: LinearLayout.LayoutParams) {
        wrapper.addView(
                ViewUtil.DialogBuilder
                        .fromResource(activity, R.string.SimulateBeacon)
                        .build(),
                params
        )

        // With attachToRoot true, inflate returns wrapper itself, so the findViewById lookups
        // below search the whole wrapper, and these ids must be unique within it.
        val layout = LayoutInflater.from(Controller.getAppContext()).inflate(R.layout.beacon_debug_trigger_test_item, wrapper, true)
        val rgTriggerGroup = layout.findViewById<View>(R.id.beacon_debug_trigger_test_radio_group) as RadioGroup
        val btnTrigger = layout.findViewById<View>(R.id.beacon_debug_trigger_test_button_trigger) as Button
        val tvBeaconMajorId = layout.findViewById<View>(R.id.beacon_debug_trigger_test_beacon_id_label) as TextView

        btnTrigger.setOnClickListener({_ ->
            val operation =
                when (rgTriggerGroup.checkedRadioButtonId) {
                    // Entered builds an ARRIVAL event with 0 in the fifth argument, and dwelled
                    // builds a DWELL event with 135230. Any other state, including no checked
                    // button (id -1), falls to DEPARTURE with 0.
                    R.id.beacon_debug_trigger_test_radio_entered -> BeaconEvent(tvBeaconMajorId.text.toString(), TriggerType.ARRIVAL, null, System.currentTimeMillis(), 0, "beacon_test_ua_tag")
                    R.id.beacon_debug_trigger_test_radio_dwelled -> BeaconEvent(tvBeaconMajorId.text.toString(), TriggerType.DWELL, null, System.currentTimeMillis(), 135230, "beacon_test_ua_tag")
                    else -> BeaconEvent(tvBeaconMajorId.text.toString(), TriggerType.DEPARTURE, null, System.currentTimeMillis(), 0, "beacon_test_ua_tag")
                }

            // The event's beacon id is whatever text the label holds when the button is pressed.
            beaconService.deviceState.onBeaconEvent(operation)
        })
    }

    private fun addTriggerTimesSection(wrapper: LinearLayout, params: LinearLayout.LayoutParams) {
        wrapper.addView(
                ViewUtil.DialogBuilder
                        .fromResource(activity, R.string.BEACON_TRIGGER_TIMES)
                        .build(),
                params
        )

        triggerTimesTV = AzimovTextView(activity)
        wrapper.addView(triggerTimesTV, params)

        val clearBtn = AzimovButton(activity)
        clearBtn.setText(R.string.CLEAR_BEACON_TRIGGER_TIMES)
        clearBtn.setOnClickListener({
            // Both this and updateTriggeredIds read getTriggerTimes, but only the times view is
            // refreshed here. The id list keeps its old text until the next refresh.
            beaconService.beaconSettings.clearTriggerTimes()
            updateTriggerTimes()
        })

        wrapper.addView(clearBtn, params)
    }

    private fun updateTriggerTimes() {

        // The map values are read as epoch milliseconds. The pattern keeps only day of month and
        // time, so entries from different months can look alike.
        var debugTriggerTimes = beaconService.beaconSettings.getTriggerTimes().values

        var dateAndHour = SimpleDateFormat("dd.HH:mm:ss", Locale.US)
        var output = StringBuilder()

        for (triggerTime in debugTriggerTimes) {
            val date = Date(triggerTime.toLong())
            // The separator goes only between entries, so one entry shows alone and an empty map
            // leaves the view blank.
            if (output.isNotEmpty()) output.append(" – ")
            output.append(dateAndHour.format(date))
        }

        triggerTimesTV.setText(output.toString())
    }


    private fun addTriggeredSection(wrapper: LinearLayout, params: LinearLayout.LayoutParams) {
        wrapper.addView(
                ViewUtil.DialogBuilder
                        .fromResource(activity, R.string.BEACON_TRIGGERED)
                        .build(),
                params
        )

        triggeredActionIdsTV = AzimovTextView(activity)
        wrapper.addView(triggeredActionIdsTV, params)

        val clearBtn = AzimovButton(activity)
        clearBtn.setText(R.string.CLEAR)
        clearBtn.setOnClickListener({
            // Clears the same trigger-time map as the section above, but refreshes only the id
            // list.
            beaconService.beaconSettings.clearTriggerTimes()
            updateTriggeredIds()
        })

        wrapper.addView(clearBtn, params)
    }

    // Aruba actions are only offered when the Aruba beacon module is on the classpath
    private fun addArubaSection(wrapper: LinearLayout, params: LinearLayout.LayoutParams) {
        // Probing with Class.forName lets the section vanish when the class cannot be loaded: the
        // method returns before adding even the heading.
        var classFound = true

        try {
            Class.forName("com.pritelor.arubabeacons.ArubaBeaconServiceDelegate")
        } catch (e: ClassNotFoundException) {
            classFound = false
        }

        if (!classFound) return

        wrapper.addView(
                ViewUtil.DialogBuilder
                        .fromResource(activity, R.string.ARUBA_ACTIONS)
                        .build(),
                params
        )

        // Every Aruba button passes shouldToast true, so runArubaAction checks connectivity before
        // invoking anything.
        addStringButton(R.string.START_MONITORING_FOR_ALL_BEACONS, { runArubaAction("startCampaignMonitoring", true) }, wrapper, params)
        addStringButton(R.string.STOP_MONITORING_FOR_ALL_BEACONS, { runArubaAction("stopCampaignMonitoring", true) }, wrapper, params)
        addStringButton(R.string.RESET_ALL_CAMPAIGNS, { runArubaAction("resetAllCampaigns", true) }, wrapper, params)
    }

    private fun addInRangeSection(wrapper: LinearLayout, params: LinearLayout.LayoutParams) {
        wrapper.addView(
                ViewUtil.DialogBuilder
                        .fromResource(activity, R.string.IN_RANGE_ACTION_IDS)
                        .build(),
                params
        )

        inRangeActionIdsTV = AzimovTextView(activity)
        wrapper.addView(inRangeActionIdsTV, params)

        val clearBtn = AzimovButton(activity)
        clearBtn.setText(R.string.CLEAR)
        clearBtn.setOnClickListener({
            beaconService.beaconSettings.clearActiveRegions()
            updateTriggeredIds()
        })
        wrapper.addView(clearBtn, params)
    }

    private fun addLogSection(wrapper: LinearLayout, params: LinearLayout.LayoutParams) {
        wrapper.addView(
                ViewUtil.DialogBuilder
                        .fromResource(activity, R.string.VISIT_LOG)
                        .build(),
                params
        )

        logView = AzimovTextView(activity)
        // Fixed at 300dp tall, unlike the other sections, which wrap their content.
        wrapper.addView(logView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(300)))

        val clearLogBtn = AzimovButton(activity)
        clearLogBtn.setText(R.string.CLEAR_BEACON_VISIT_LOG)
        clearLogBtn.setOnClickListener({
            // Only the shown text is cleared; visitLog keeps its entries, so the next logVisit
            // redraws them.
            logView!!.text = ""
        })

        wrapper.addView(clearLogBtn, params)
    }

    private fun addStatusCheckButton(wrapper: LinearLayout, params: LinearLayout.LayoutParams) {
        // The label is a literal string rather than a resource, so it goes through addButton
        // directly.
        addButton("Check Beacon Status", {ActionRouter.routeDefault(Nav("/beacon_debug_status"))}, wrapper, params)
    }

    private fun addButton(label: String, cb: View.OnClickListener, wrapper: LinearLayout, params: LinearLayout.LayoutParams) {
        val b = AzimovButton(activity)
        b.text = label
        b.setOnClickListener(cb)
        wrapper.addView(b, params)
    }

    private fun addStringButton(textResId: Int, cb: View.OnClickListener, wrapper: LinearLayout, params: LinearLayout.LayoutParams) {
        // getString needs the fragment attached, which holds while onCreateView builds the
        // sections.
        addButton(getString(textResId), cb, wrapper, params)
    }

    // Calls the named static no-argument method of ArubaUtil and shows the outcome
    private fun runArubaAction(action: String, shouldToast: Boolean) {
        var text: String = ""
        var hasInternet = true

        // The network check runs only when shouldToast is set. Offline, the message is set and the
        // reflective call is skipped, but the message is still shown.
        if (shouldToast && !ApiRequestSigner.isNetworkAvailable()) {
            text = "Internet connection required"
            hasInternet = false
        }

        try {
            if (hasInternet) {
                // getMethod finds only a public method with no parameters, and invoke with a null
                // receiver works only for a static method. A missing class or method, or an
                // exception thrown inside the method, lands in the catch below.
                Class.forName("com.pritelor.arubabeacons.ArubaUtil")
                        .getMethod(action)
                        .invoke(null)
                text = "$action success"
            }
        } catch (e: Exception) {
            // An exception thrown inside the invoked method arrives wrapped in
            // InvocationTargetException, whose message may be null, so the feedback text can be
            // empty.
            text = e.message?:""

        }

        // The safe calls skip the feedback entirely when fromActivity or setText returns null.
        FeedbackFactory.fromActivity(activity)?.setText( text)?.show()
    }

    private fun updateInRangeIds() {
        var inRangeBeacons = beaconService.beaconSettings.getActiveRegions()
        var output = StringBuilder()

        for (venue in inRangeBeacons) {
            if (output.isNotEmpty()) output.append(" – ")
            // Each region is shown as serial|name, and entries are joined with the same separator
            // as the trigger times.
            output.append(venue.getSerial())
                    .append("|")
                    .append(venue.name())
        }

        inRangeActionIdsTV.text = output.toString()
    }

    private fun updateTriggeredIds() {
        val ids = beaconService.beaconSettings.getTriggerTimes().keys

        // The ids are the keys of the same map whose values updateTriggerTimes formats, so both
        // views describe the same entries.
        triggeredActionIdsTV.text = TextUtils.join(" – ", ids)
    }

    @Subscribe
    fun onActionTrigger(beaconTrigger: BeaconActionMessage) {
        // Refreshes all three views for any action message. This is safe only because
        // subscriptions start in onActivityCreated, after the lateinit views are assigned.
        updateTriggeredIds()
        updateInRangeIds()
        updateTriggerTimes()
    }
}
