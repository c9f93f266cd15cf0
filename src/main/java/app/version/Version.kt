/*
 * Wraps a version string; data-class equality compares that string.
 */
package app.version

data class Version(val version: String)
