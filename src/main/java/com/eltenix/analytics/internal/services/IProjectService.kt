package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution

/**
 * The device the app runs on.
 */
interface IProjectService {
    val deviceResolution: DeviceResolution
    val deviceConstants: DeviceConstants
}
