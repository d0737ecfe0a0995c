/*
 * Shows the Fenteno subscriptions fragment and closes the activity once the fragment back stack is
 * empty.
 */
package com.zaltalix

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.fenteno.ext.Fenteno

class PLYSubscriptionsActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ply_product_activity)

        // On a recreation the fragment manager restores the fragment and its back stack entry.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            // Putting the transaction on the back stack lets a back press pop the fragment, which
            // drops the entry count to 0.
            addToBackStack(null)
            replace(R.id.fragmentContainer, Fenteno.subscriptionsFragment(), "SubscriptionsFragment")
            commitAllowingStateLoss()
        }

        // When the last entry is popped, the activity finishes and runs any exit transition first.
        supportFragmentManager.addOnBackStackChangedListener {
            if(supportFragmentManager.backStackEntryCount == 0){
                supportFinishAfterTransition()
            }
        }
    }

}
