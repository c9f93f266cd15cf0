/*
 * Mutable UserDataResult: timestamp starts at 0, properties null and entries empty until assigned.
 */
package backend.model

import experiments.Experiment

internal class UserDataResponse : UserDataResult() {

    var timestamp: Long = 0
    var properties: UserProperties? = null
    var entries: List<Experiment> = listOf()
}
