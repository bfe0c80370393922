package obdeno.baseface

import android.graphics.Bitmap
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import obdeno.basemlkit.mlkit.graphic.GraphicOverlay

/**
 * Finds faces on bitmaps with ML Kit's face detector.
 */
class FaceImageProcessor {

    private var detector: FaceDetector? = null
    private var onFacesDetected: (List<Face>, Bitmap?) -> Unit = { _, _ -> }

    /**
     * Sets up detection that keeps a tracking id for each face across frames.
     */
    fun initSimpleDetectProcessor(onFacesDetected: (List<Face>, Bitmap?) -> Unit) {
        // Closes any detector from an earlier call so that it isn't left open. The new callback
        // replaces the old one.
        detector?.close()
        detector = FaceDetection.getClient(FaceDetectorOptions.Builder().enableTracking().build())
        this.onFacesDetected = onFacesDetected
    }

    /**
     * Detects the faces on the bitmap and calls back on the main thread with them and the bitmap;
     * a failed detection calls back with no faces. The overlay, when given, is fitted to the
     * bitmap.
     */
    fun analyzeBitmap(bitmap: Bitmap, graphicOverlay: GraphicOverlay?) {
        graphicOverlay?.setImageSourceInfo(bitmap.width, bitmap.height, false)
        // initSimpleDetectProcessor must run first, or detector is still null and this throws.
        // Rotation 0 means the bitmap is used upright, as it is.
        detector!!.process(InputImage.fromBitmap(bitmap, 0))
            .addOnSuccessListener { faces -> onFacesDetected(faces, bitmap) }
            .addOnFailureListener { e ->
                Log.e("FaceImageProcessor", "face detection failed", e)
                // A failure reaches the caller like a frame with no faces, with the same bitmap.
                onFacesDetected(emptyList(), bitmap)
            }
    }
}
