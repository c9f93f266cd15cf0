package com.eltenix.analytics.internal.services

/**
 * The A/B requests to the backend.
 */
internal interface IAbTestConfigService {
    /** Identification, then the experiments request; the answers go to the controller. */
    fun receiveABConfig()

    /** Asks the backend to offer one of the suitable experiments. */
    fun receiveAbBackendOffers()
}
