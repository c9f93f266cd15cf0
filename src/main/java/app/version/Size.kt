/*
 * Mutable pair of width and height, both doubles.
 */
package app.version

class Size(var width: Double, var height: Double)
