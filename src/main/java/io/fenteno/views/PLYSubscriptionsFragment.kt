/*
 * Lists the user's subscriptions. onViewCreated fetches them on a MainScope and inflates one row
 * per subscription into a LinearLayout. The message view is shown when there are none or the
 * request fails. row fills in each row's plan name, a store label chosen by store type, and one
 * date line. date turns the API's ISO times into a medium date in the user's locale. The scope is
 * recreated for each view and cancelled in onDestroyView.
 */
package io.fenteno.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.fenteno.R
import io.fenteno.ext.Fenteno
import io.fenteno.ext.StoreType
import io.fenteno.models.PLYSubscription
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The user's subscriptions, a row each: the plan's name, its store, and the next renewal date or,
 * once cancelled, the cancellation date.
 */
class PLYSubscriptionsFragment : Fragment() {

    private var scope = MainScope()

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.ply_subscriptions_fragment, parent, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both ids must exist in the inflated layout; otherwise the !! throws immediately.
        val message = view.findViewById<TextView>(R.id.ply_subscriptions_message)!!
        val list = view.findViewById<LinearLayout>(R.id.ply_subscriptions_list)!!
        // A new scope for each view, since the scope cancelled in onDestroyView cannot launch
        // again.
        scope = MainScope()
        scope.launch {
            try {
                // A null list is treated as an empty one.
                val subscriptions = Fenteno.apiClient.getSubscriptions().subscriptions.orEmpty()
                message.visibility = if (subscriptions.isEmpty()) View.VISIBLE else View.GONE
                // The empty text is set even when the message is hidden; visibility alone decides
                // whether it shows.
                message.setText(R.string.ply_subscriptions_empty)
                // Rows are only added, never cleared, into the list inflated with this view.
                subscriptions.forEach { list.addView(row(list, it)) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On failure, the exception's message takes the place of the empty text.
                message.visibility = View.VISIBLE
                message.text = e.message
            }
        }
    }

    override fun onDestroyView() {
        scope.cancel()
        super.onDestroyView()
    }

    private fun row(list: LinearLayout, subscription: PLYSubscription): View {
        // Inflated with list as parent only to get its layout params; the caller attaches the row.
        val row = layoutInflater.inflate(R.layout.ply_subscription_row, list, false)
        row.findViewById<TextView>(R.id.ply_subscription_name)!!.text = subscription.plan?.name
        // Any store type other than the two named, including none, shows the no-store label.
        row.findViewById<TextView>(R.id.ply_subscription_store)!!.setText(when (subscription.storeType) {
            StoreType.GOOGLE_PLAY_STORE -> R.string.ply_store_google_play
            StoreType.APPLE_APP_STORE -> R.string.ply_store_app_store
            else -> R.string.ply_store_none
        })
        // A cancellation date wins over a renewal date; with neither, the text is null and the
        // view shows nothing.
        row.findViewById<TextView>(R.id.ply_subscription_date)!!.text = subscription.cancelledAt
            ?.let { getString(R.string.ply_subscription_cancelled, date(it)) }
            ?: subscription.nextRenewalAt?.let { getString(R.string.ply_subscription_renews, date(it)) }
        return row
    }

    /** An ISO-8601 UTC time such as "2027-01-17T10:00:00Z" as a date of the user's locale. */
    private fun date(iso: String): String {
        // Parses in UTC with an ISO offset, and the pattern has no fraction of a second.
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // Formats in the device's default time zone, so 2027-01-17T23:30:00Z can show as 18
        // January east of UTC.
        return parser.parse(iso)?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it) } ?: iso
    }
}
