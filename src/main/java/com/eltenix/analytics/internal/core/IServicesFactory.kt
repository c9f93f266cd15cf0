/*
 * Gathers every service that the A/B controller uses behind one object, so the controller reaches
 * A/B storage, backend requests, task timing, reports, the user, the device and people data
 * without building any of them. ServicesFactory supplies them.
 */
package com.eltenix.analytics.internal.core

import com.eltenix.analytics.internal.services.IAbTestConfigService
import com.eltenix.analytics.internal.services.IPeopleService
import com.eltenix.analytics.internal.services.IProjectService
import com.eltenix.analytics.internal.services.IReportService
import com.eltenix.analytics.internal.services.IUserService
import com.eltenix.analytics.internal.services.abtests.IAbTestRemoteConfigService
import com.eltenix.analytics.internal.services.abtests.IInvolvedExperimentsService
import com.eltenix.analytics.internal.services.abtests.ISuitableExperimentsService
import com.eltenix.analytics.internal.services.abtests.ITaskService
import com.eltenix.analytics.internal.services.abtests.IUserConfigService

/**
 * The services the A/B tests' controller works with.
 */
internal interface IServicesFactory {
    /**
     * ServicesFactory backs this with AbTestConfigService, which sends the identification, config
     * and offer requests.
     */
    val abTestConfigService: IAbTestConfigService
    val abTestRemoteConfigService: IAbTestRemoteConfigService
    val involvedExperimentsService: IInvolvedExperimentsService
    val suitableExperimentsService: ISuitableExperimentsService
    val userConfigService: IUserConfigService
    /**
     * Built from the config and activation hold-up times.
     */
    val taskService: ITaskService
    val reportService: IReportService
    val userService: IUserService
    val projectService: IProjectService
    val peopleService: IPeopleService
}
