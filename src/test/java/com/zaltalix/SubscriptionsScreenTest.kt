/*
 * Opens the subscriptions activity against the stub server and checks three things: the listed
 * texts, the messages for an empty list and for a failed request, and that back finishes the
 * activity, including after recreation. server is nullable and assigned per test, so stop works
 * whether a test starts the server directly or through texts.
 */
package com.zaltalix

import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.BackendServer

@RunWith(RobolectricTestRunner::class)
class SubscriptionsScreenTest {

    private var server: BackendServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    /**
     * Starts the server on the given folder and keeps it in server so that stop can shut it down
     * afterwards.
     */
    private fun texts(data: File): List<String> {
        server = Screens.serve(data)
        val activity = Screens.launch(PLYSubscriptionsActivity::class.java).get()
        return Screens.texts(activity.findViewById(R.id.fragmentContainer)!!)
    }

    @Test
    fun listsEachSubscriptionWithItsRenewalOrCancellationDateAndBackCloses() {
        server = Screens.serve(File("stubs/data"))
        val activity = Screens.launch(PLYSubscriptionsActivity::class.java).get()
        assertEquals(
            listOf("Yearly", "Google Play", "Renews on Jan 17, 2027", "Pro Monthly", "Google Play", "Cancelled on Jul 2, 2026"),
            Screens.texts(activity.findViewById(R.id.fragmentContainer)!!),
        )
        activity.onBackPressedDispatcher.onBackPressed()
        Screens.settle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backClosesOnceTheScreenIsRecreated() {
        server = Screens.serve(File("stubs/data"))
        // recreate() rebuilds the activity, and get() returns the new instance, so back is tested
        // on the recreated screen.
        val activity = Screens.launch(PLYSubscriptionsActivity::class.java).recreate().get()
        Screens.settle()
        activity.onBackPressedDispatcher.onBackPressed()
        Screens.settle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun saysWhenThereIsNoSubscriptionOrTheRequestFails() {
        assertEquals(listOf("You have no subscription."),
            texts(Screens.data(mapOf("subscriptions.json" to """{"subscriptions": []}"""))))
        // Screens.serve binds the port taken from the API URL setting, so the first server must
        // stop before the second can start.
        server?.stop()
        // With subscriptions.json deleted, the stub answers 404 "No subscriptions", and the screen
        // shows that message.
        val none = Screens.data(emptyMap()).also { File(it, "subscriptions.json").delete() }
        assertEquals(listOf("No subscriptions"), texts(none))
    }
}
