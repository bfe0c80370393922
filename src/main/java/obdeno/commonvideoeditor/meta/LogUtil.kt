/*
 * Writes an error to Logcat under the tag LogUtil and shows the same text as a long toast; the
 * resource-id overload resolves the string first and then delegates.
 */
package obdeno.commonvideoeditor.meta

import android.content.Context
import android.util.Log
import android.widget.Toast

class LogUtil {
    companion object {
        private const val TAG = "LogUtil"

        fun logErrorWithToast(context: Context, messageResId: Int) {
            logErrorWithToast(context, context.getString(messageResId))
        }

        fun logErrorWithToast(context: Context, message: String) {
            Log.e(TAG, message)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }
}
