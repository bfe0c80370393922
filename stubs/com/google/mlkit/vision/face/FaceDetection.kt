/*
 * Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which no registry serves:
 * the members the app calls (FaceContour.java beside it), on the served InputImage and Task. The detector hands the work to
 * Debian's OpenCV (packages libopencv-java, opencv-data) and its Haar frontal-face cascade, and
 * keeps a face's tracking id from frame to frame while its box overlaps the one before. Contours
 * come only from a Face made with them.
 */
package com.google.mlkit.vision.face

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable
import java.util.concurrent.Executors
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfRect
import org.opencv.objdetect.CascadeClassifier

class Face(val boundingBox: Rect, val trackingId: Int?, private val contours: List<FaceContour> = emptyList()) {
    fun getContour(contourType: Int) = contours.firstOrNull { it.faceContourType == contourType }
}

class FaceDetectorOptions private constructor(val isTrackingEnabled: Boolean) {
    class Builder {
        private var trackingEnabled = false

        fun enableTracking() = apply { trackingEnabled = true }

        fun build() = FaceDetectorOptions(trackingEnabled)
    }
}

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions) = FaceDetector(options)
}

class FaceDetector internal constructor(private val options: FaceDetectorOptions) : Closeable {
    private val executor = Executors.newSingleThreadExecutor()
    private var previousFaces = listOf<Face>()
    private var nextTrackingId = 0

    fun process(image: InputImage): Task<List<Face>> = Tasks.call(executor) { detect(image) }

    override fun close() {
        executor.shutdown()
    }

    private fun detect(image: InputImage): List<Face> {
        val cascade = classifier
        // Only images built from a bitmap work here, and their rotation is ignored, unlike ML Kit,
        // which also takes byte buffers and media images and honours rotation.
        val bitmap = image.bitmapInternal!!
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val gray = ByteArray(pixels.size) { i ->
            val c = pixels[i]
            ((((c shr 16) and 0xff) * 299 + ((c shr 8) and 0xff) * 587 + (c and 0xff) * 114) / 1000).toByte()
        }
        val mat = Mat(bitmap.height, bitmap.width, CvType.CV_8UC1)
        mat.put(0, 0, gray)
        val found = MatOfRect()
        cascade.detectMultiScale(mat, found, 1.1, 5)
        mat.release()
        val faces = found.toArray().map { r ->
            val box = Rect(r.x, r.y, r.x + r.width, r.y + r.height)
            val trackingId = if (!options.isTrackingEnabled) null else
                previousFaces.firstOrNull { Rect.intersects(it.boundingBox, box) }?.trackingId ?: nextTrackingId++
            Face(box, trackingId)
        }
        previousFaces = faces
        return faces
    }

    private companion object {
        val classifier: CascadeClassifier by lazy {
            // Debian puts OpenCV's JNI library in /usr/lib/jni on every architecture.
            System.load("/usr/lib/jni/" + System.mapLibraryName(Core.NATIVE_LIBRARY_NAME))
            CascadeClassifier("/usr/share/opencv4/haarcascades/haarcascade_frontalface_alt2.xml")
        }
    }
}
