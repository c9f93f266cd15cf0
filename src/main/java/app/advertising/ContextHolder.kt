/*
 * Wraps a single Android Context in its own internal holder type.
 */
package app.advertising

import android.content.Context

internal class ContextHolder(val context: Context)
