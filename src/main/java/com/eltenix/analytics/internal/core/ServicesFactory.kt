/*
 * Wires the A/B services together. One AbTestStorage, keyed by the current user, is shared by the
 * remote config, involved, suitable and user config services, so all four read and write the same
 * user's A/B state. The request service and the task service keep no link to that storage. bind
 * must run before any A/B request, because the request service reads the controller that bind
 * sets. Until bind runs, the inactive-experiments handler stays null and removed experiments reach
 * no cleaner.
 */
package com.eltenix.analytics.internal.core

import abtest.ExperimentController
import abtest.InactiveExperimentsCleaner
import android.content.Context
import backend.model.BackendApi
import backend.model.UserIdentifications
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.services.AbTestConfigService
import com.eltenix.analytics.internal.services.IPeopleService
import com.eltenix.analytics.internal.services.IProjectService
import com.eltenix.analytics.internal.services.IReportService
import com.eltenix.analytics.internal.services.IUserService
import com.eltenix.analytics.internal.services.abtests.AbTestRemoteConfigService
import com.eltenix.analytics.internal.services.abtests.AbTestStorage
import com.eltenix.analytics.internal.services.abtests.InvolvedExperimentsService
import com.eltenix.analytics.internal.services.abtests.SuitableExperimentsService
import com.eltenix.analytics.internal.services.abtests.TaskService
import com.eltenix.analytics.internal.services.abtests.UserConfigService

/**
 * Builds the A/B services over the current user's A/B state (the user is the one [currentUserKey]
 * names); the report, user, project and people services come from the classes that do that work.
 */
internal class ServicesFactory(
    context: Context,
    appId: String,
    backend: BackendApi,
    identifiers: () -> Identifiers,
    identified: (UserIdentifications) -> Unit,
    currentUserKey: () -> Long,
    override val reportService: IReportService,
    override val userService: IUserService,
    override val projectService: IProjectService,
    override val peopleService: IPeopleService,
    configHoldUpTime: Double,
    activationHoldUpTime: Double
) : IServicesFactory {
    /**
     * currentUserKey is passed on as a function rather than a value, so AbTestStorage can ask for
     * the key when it needs it.
     */
    private val storage = AbTestStorage(context, currentUserKey)
    /**
     * identified receives the user identifications that a successful identification answer
     * carries.
     */
    override val abTestConfigService = AbTestConfigService(appId, backend, identifiers, identified)
    override val abTestRemoteConfigService = AbTestRemoteConfigService(storage)
    override val involvedExperimentsService = InvolvedExperimentsService(storage)
    override val suitableExperimentsService = SuitableExperimentsService(storage)
    override val userConfigService = UserConfigService(storage)
    override val taskService = TaskService(configHoldUpTime, activationHoldUpTime)

    /** Sends the backend's answers and the gone experiments to the controller. */
    fun bind(controller: ExperimentController) {
        abTestConfigService.bind(controller)
        // The cleaner wraps the controller, so the experiments that applyExperiments finds gone
        // are handed to it.
        abTestRemoteConfigService.inactiveExperimentsHandler = InactiveExperimentsCleaner(controller)
    }
}
