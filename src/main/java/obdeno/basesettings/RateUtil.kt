/*
 * Shows the Play in-app review dialog only when the stored success count allows it, and reports
 * through onComplete whether a review was likely seen. The request and launch steps run as chained
 * asynchronous tasks. The gate and each failure listener call onComplete(false).
 */
package obdeno.basesettings

import android.app.Activity
import android.os.Bundle

import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class RateUtil(private val activity: Activity) {

    fun showReviewFlow(onComplete: (gotFeedback: Boolean) -> Unit) {
        if (!AppSharedPref.shouldShowRateMyApp(activity)) {
            onComplete(false)
            return
        }

        val manager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()
        request.addOnSuccessListener {
            val reviewInfo = if (request.isSuccessful) request.result else null

            if (reviewInfo != null) {
                val startTime = System.currentTimeMillis()
                val flow = manager.launchReviewFlow(activity, reviewInfo)
                flow.addOnSuccessListener {
                    val difference = System.currentTimeMillis() - startTime
                    // Elapsed time serves as the sign that a dialog was actually shown: 1500 ms
                    // since launch counts, 800 ms does not.
                    val successfulReview = difference > 1200 // Giving 1.2s since launch and run with it
                    if (successfulReview) {
                        Firebase.analytics.logEvent("review_flow_shown", Bundle())
                    }
                    onComplete(successfulReview)
                }.addOnFailureListener {
                    onComplete(false)
                }
            }
        }.addOnFailureListener {
            onComplete(false)
        }
    }
}
