package com.eltenix.analytics.external.abtest

/**
 * The app's listener for the remote config: [onReceived] when the config request ends (or its
 * hold-up time passes), [onPrepareToChange] before an experiment's group values are applied, and
 * [onChanged] when they were applied or the experiment failed (then with the error).
 */
interface DTDRemoteConfigListener {
    fun onReceived(result: DTDRemoteConfigReceiveResult)

    fun onPrepareToChange()

    fun onChanged(result: DTDRemoteConfigChangeResult, error: Exception? = null)
}
