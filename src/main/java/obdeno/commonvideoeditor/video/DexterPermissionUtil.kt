/*
 * Asks for WRITE_EXTERNAL_STORAGE through Dexter on devices below API 29 and calls back only when
 * it is granted. Callers should therefore continue their work inside onGranted.
 */
package obdeno.commonvideoeditor.video

import android.Manifest
import android.app.Activity
import android.os.Build
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

class DexterPermissionUtil {
    companion object {
        /**
         * Runs onGranted once writing to shared storage is allowed: at once from API 29 on, where
         * MediaStore needs no permission, else after WRITE_EXTERNAL_STORAGE is granted.
         */
        fun grantWriteExternalPermission(activity: Activity, onGranted: () -> Unit) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                onGranted()
                return
            }
            Dexter.withContext(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) = onGranted()

                    // A denial does nothing, so onGranted is never called and the caller is not
                    // told.
                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {}

                    override fun onPermissionRationaleShouldBeShown(request: PermissionRequest?, token: PermissionToken?) {
                        // The request continues without showing a rationale; with a null token
                        // nothing further happens.
                        token?.continuePermissionRequest()
                    }
                })
                .check()
        }
    }
}
