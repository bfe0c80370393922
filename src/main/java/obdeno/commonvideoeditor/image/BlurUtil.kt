package obdeno.commonvideoeditor.image

import android.graphics.Bitmap

class BlurUtil {
    companion object {

        /**
         * A box blur of the given radius, run across and then down, over the bitmap scaled by
         * scale; null for a radius under 1. The result is a new mutable bitmap.
         */
        fun fastBlur(source: Bitmap, scale: Float, radius: Int): Bitmap? {
            if (radius < 1) return null
            // For example, 1000x500 at 0.1 gives 100x50. Each side is at least 1, so a tiny scale
            // never gives a zero size.
            val width = Math.round(source.width * scale).coerceAtLeast(1)
            val height = Math.round(source.height * scale).coerceAtLeast(1)
            // The copy gives a mutable ARGB_8888 bitmap, which setPixels needs.
            val bitmap = Bitmap.createScaledBitmap(source, width, height, false).copy(Bitmap.Config.ARGB_8888, true)
            val pixels = IntArray(width * height)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            // Across: each line is a row of width pixels, 1 apart, with rows width apart.
            boxBlur(pixels, width, height, radius, 1, width)
            // Down: each line is a column of height pixels, width apart, with columns 1 apart.
            boxBlur(pixels, height, width, radius, width, 1)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        }

        /**
         * Averages each pixel with the radius pixels on either side along one direction: lines of
         * length pixels, step apart within a line and lineStep apart from line to line.
         */
        private fun boxBlur(pixels: IntArray, length: Int, lines: Int, radius: Int, step: Int, lineStep: Int) {
            // Each line is copied first so that averages use values not yet blurred in this pass.
            val line = IntArray(length)
            for (l in 0 until lines) {
                for (i in 0 until length) line[i] = pixels[l * lineStep + i * step]
                for (i in 0 until length) {
                    var a = 0; var r = 0; var g = 0; var b = 0
                    val from = (i - radius).coerceAtLeast(0)
                    // The window is clipped at the edges, so n shrinks. For example, radius 2 at i
                    // = 0 averages 3 pixels.
                    val to = (i + radius).coerceAtMost(length - 1)
                    for (k in from..to) {
                        val c = line[k]
                        // ushr keeps alpha positive when its top bit is set.
                        a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
                    }
                    val n = to - from + 1
                    pixels[l * lineStep + i * step] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
                }
            }
        }
    }
}
