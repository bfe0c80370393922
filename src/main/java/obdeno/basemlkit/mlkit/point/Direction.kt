/*
 * Five directions: the centre and the four screen directions.
 */
package obdeno.basemlkit.mlkit.point

enum class Direction {
    CENTER,
    LEFT,
    RIGHT,
    UP,
    DOWN
}
