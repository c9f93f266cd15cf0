package com.eltenix.analytics.internal.platform

/** [resolution] reads "larger x smaller" in pixels; [screenInches] is the diagonal. */
data class DeviceResolution(val dpi: Int, val screenInches: Double, val resolution: String)
