package obdeno.basesettings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class PlayStoreUtil {
    companion object {
        /**
         * Opens the app's page in the store app, or its web page when no store app is there.
         */
        fun onLikeButtonClicked(context: Context, packageName: String) {
            try {
                openPage(context, "market://details?id=$packageName")
            } catch (e: ActivityNotFoundException) {
                openPage(context, "https://play.google.com/store/apps/details?id=$packageName")
            }
        }

        private fun openPage(context: Context, uri: String) {
            // NEW_TASK lets a non-activity context start the activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
