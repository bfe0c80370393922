/*
 * Holds the speed and angle of one tracked movement.
 */
package obdeno.basemlkit.mlkit.point

data class VectorData(var speed: Float, val angle: Double)
