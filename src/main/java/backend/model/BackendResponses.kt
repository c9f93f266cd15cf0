/*
 * Turns a raw response string into one of the backend result types, per response kind.
 */
package backend.model

import com.eltenix.analytics.internal.backend.BackendConfig

interface BackendResponses {
    fun getUserData(response: String): UserDataResult
    fun getExperiments(response: String): ExperimentResult
    fun getIdentification(response: String): BackendResult
    fun getConfig(response: String): BackendConfig
}
