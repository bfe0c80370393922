/*
 * Each loading step carries the string resource id of its loading message.
 */
package obdeno.blurvideo.model

import obdeno.blurvideo.R

enum class LoadingProcessType(val loadingMessageId: Int) {
    LOADING_VIDEO(R.string.loading_video),
    FINDING_FACES(R.string.tracking_faces),
    AUTOMATIC_TRACKING(R.string.tracking_rectangle),
    MANUAL_RECORDING(R.string.track_manually),
    EXPORTING(R.string.processing_video)
}
