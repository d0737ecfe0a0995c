/*
 * Hosts one Fenteno purchase screen, chosen from the launching intent's extras, inside the
 * fragment container. A non-empty planId comes first, then a non-empty productId, and otherwise
 * the presentation fragment is shown. presentationId is passed through in every case, even when it
 * is absent.
 */
package com.zaltalix

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.ext.Fenteno
import io.fenteno.models.PLYPlan

class PLYProductActivity: AppCompatActivity() {

    /**
     * This no-op handler goes to whichever fragment is built, so purchase results and chosen plans
     * are ignored here.
     */
    private val callback: (result: PLYProductViewResult, plan: PLYPlan?) -> Unit = { _, _ -> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ply_product_activity)

        val contentId = this.intent.extras?.getString("presentationId")
        val planVendorId = this.intent.extras?.getString("planId")
        val productVendorId = this.intent.extras?.getString("productId")

        val fragment = if(!planVendorId.isNullOrEmpty()) {
            Fenteno.planFragment(contentId = contentId, planVendorId = planVendorId, callback = callback)
        } else if(!productVendorId.isNullOrEmpty()) {
            Fenteno.productFragment(contentId = contentId, productVendorId = productVendorId, callback = callback)
        } else {
            Fenteno.presentationFragment(contentId = contentId, callback = callback)
        }

        val transaction = supportFragmentManager.beginTransaction()

        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()
    }

}
