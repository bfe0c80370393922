/*
 * Turns marker groups, each a map from frame number to rectangle with a start and end frame, into
 * per-frame rectangle lists for the frame cutting step. interpolateMarkers fills every frame
 * between two marked frames of a group with linearly blended rectangles.
 * viewRectMarkersToFrameRectMarkers merges all groups into one rectangle list per frame, keeping
 * only frames inside each group's range. scaleFrameRectMarkers multiplies those rectangles by a
 * factor. Conversion and scaling copy every rectangle; interpolation builds new groups but reuses
 * the marked Rect objects.
 */
package obdeno.blurvideo.util

import android.graphics.Rect
import android.graphics.RectF

import obdeno.blurvideo.model.FrameRectMarkers
import obdeno.blurvideo.model.ViewRectMarkers

class MarkerUtil {
    companion object {
        /**
         * Rects from all groups that land on the same frame go into one list. A frame is kept only
         * if startFrame <= frame <= endFrame, where a null start or end counts as 0; e.g.
         * startFrame 5 and endFrame 8 keep frames 5 to 8 and drop frame 9.
         */
        fun viewRectMarkersToFrameRectMarkers(rectMarkers: List<ViewRectMarkers>): List<FrameRectMarkers> {
            val map = HashMap<Int, MutableList<RectF>>()

            rectMarkers.forEach { markersGroup ->
                markersGroup.rectByFrame.forEach { markersMapByFrame ->
                    if (markersGroup.startFrame ?: 0 <= markersMapByFrame.key
                        && markersMapByFrame.key <= (markersGroup.endFrame
                            ?: 0)
                    ) {
                        if (!map.containsKey(markersMapByFrame.key)) {
                            map[markersMapByFrame.key] = arrayListOf()
                        }

                        map[markersMapByFrame.key]?.add(RectF(markersMapByFrame.value))
                    }
                }
            }

            val resultList = arrayListOf<FrameRectMarkers>()

            // The result follows HashMap iteration order, not ascending frame order.
            map.forEach { (key, rects) ->
                resultList.add(FrameRectMarkers(key, rects))
            }

            return resultList
        }

        //scale marker rects by scaleFactor
        fun scaleFrameRectMarkers(
            frameRectMarkers: List<FrameRectMarkers>,
            scaleFactor: Float
        ): List<FrameRectMarkers> {
            val resultList = arrayListOf<FrameRectMarkers>()

            frameRectMarkers.forEach { frameGroup ->
                resultList.add(FrameRectMarkers(
                    frameGroup.frameCount,
                    frameGroup.rectList.map { rect ->
                        RectF(rect).apply {
                            top *= scaleFactor
                            left *= scaleFactor
                            right *= scaleFactor
                            bottom *= scaleFactor
                        }
                    }
                ))
            }

            return resultList
        }

        //interpolate intermediate frames' rect positions between marker frames
        fun interpolateMarkers(
            viewRectMarkers: List<ViewRectMarkers>
        ): List<ViewRectMarkers> {
            val resultList = arrayListOf<ViewRectMarkers>()

            viewRectMarkers.forEach { markerGroup ->
                markerGroup.apply {
                    // Sorting puts neighbouring keyframes next to each other, which the
                    // interpolation between the last written key and the current frame depends on.
                    val sortedRectByFrame = rectByFrame.toSortedMap()

                    if (sortedRectByFrame.isNotEmpty()) {
                        //result map, seeded with the first marker frame
                        val nonEmptyKeysMarkers =
                            sortedMapOf(sortedRectByFrame.entries.first().toPair())

                        // For the first entry the delta is zero, the loop is empty and the rect is
                        // just written again.
                        sortedRectByFrame.forEach { (currFrame, rect) ->
                            val lastNonIntermediate = nonEmptyKeysMarkers.lastKey()
                            // lastKey is the previous marked frame, because every interpolated
                            // frame written so far lies below it.
                            val lastRectNonIntermediate =
                                nonEmptyKeysMarkers[lastNonIntermediate] ?: return@forEach

                            val deltaFramesFromLastNonIntermediate =
                                currFrame - lastNonIntermediate

                            for (frame in lastNonIntermediate + 1 until currFrame) {

                                // E.g. keyframes 10 (left 0) and 14 (left 40): frame 12 gets
                                // fraction 2/4 = 0.5 and left 20. Adjacent keyframes leave the
                                // loop empty, so the division never runs with a delta of 0.
                                val rectRelativePosition =
                                    (frame - lastNonIntermediate).toFloat() / deltaFramesFromLastNonIntermediate

                                val resultRect = RectF(
                                    lastRectNonIntermediate.left + (rect.left - lastRectNonIntermediate.left) * rectRelativePosition,
                                    lastRectNonIntermediate.top + (rect.top - lastRectNonIntermediate.top) * rectRelativePosition,
                                    lastRectNonIntermediate.right + (rect.right - lastRectNonIntermediate.right) * rectRelativePosition,
                                    lastRectNonIntermediate.bottom + (rect.bottom - lastRectNonIntermediate.bottom) * rectRelativePosition
                                ).run {
                                    // roundOut floors left and top and ceils right and bottom, so
                                    // an interpolated rect never loses its fractional edge; e.g.
                                    // left 20.4 and right 35.2 become 20 and 36.
                                    val roundedResultRect = Rect()
                                    roundOut(roundedResultRect)
                                    roundedResultRect
                                }

                                nonEmptyKeysMarkers[frame] = resultRect
                            }

                            nonEmptyKeysMarkers[currFrame] = rect
                        }


                        // startFrame and endFrame are kept as they were, so interpolated frames
                        // outside that range are still dropped later by
                        // viewRectMarkersToFrameRectMarkers.
                        resultList.add(
                            ViewRectMarkers(
                                markerGroup.id,
                                markerGroup.type,
                                nonEmptyKeysMarkers,
                                markerGroup.startFrame,
                                markerGroup.endFrame
                            )
                        )
                    } else {
                        // A group with no marked frames is passed through as the same object.
                        resultList.add(markerGroup)
                    }
                }
            }

            return resultList
        }
    }
}
