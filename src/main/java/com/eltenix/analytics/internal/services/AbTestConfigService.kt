package com.eltenix.analytics.internal.services

import abtest.ClearStateAction
import abtest.ConfigReceiveHandler
import abtest.ExperimentController
import abtest.FailureHandler
import abtest.OfferResultHandler
import abtest.ReevaluateTask
import abtest.RetryStateAction
import abtest.UserDataHandler
import app.experiment.SuitableExperiments
import backend.model.BackendApi
import backend.model.BackendMessage
import backend.model.BackendUserDataRetry
import backend.model.ExperimentsResult
import backend.model.SummaryBackendData
import backend.model.UserDataResponse
import backend.model.UserIdentifications
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.services.abtests.TaskService
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * The A/B requests, run where they are called (the incoming queue); each answer goes to its
 * handler on the controller that [bind] gives. An offer that is not ready is asked again after
 * [reevaluateDelay] milliseconds.
 */
internal class AbTestConfigService(
    private val appId: String,
    private val backend: BackendApi,
    private val identifiers: () -> Identifiers,
    private val identified: (UserIdentifications) -> Unit,
    private val reevaluateDelay: Long = 1000
) : IAbTestConfigService {
    private lateinit var controller: ExperimentController

    fun bind(controller: ExperimentController) {
        this.controller = controller
    }

    override fun receiveABConfig() {
        when (val identification = backend.sendLogs(appId, message(JSONObject()))) {
            is SummaryBackendData -> {
                identified(identification.userIdentifications)
                UserDataHandler(controller).invoke(identification.userData)
            }
            is BackendUserDataRetry -> RetryStateAction(controller).invoke()
            else -> ClearStateAction(controller).invoke()
        }
        when (val config = backend.sendUserData(appId, message(JSONObject()))) {
            is UserDataResponse -> ConfigReceiveHandler(controller).invoke(config)
            else -> FailureHandler(controller).invoke(Exception("[A/B-Test Module] Remote config is not received ($config)"))
        }
    }

    override fun receiveAbBackendOffers() {
        val suitable = SuitableExperiments(controller.suitableExperimentsService.suitableExperiments)
        when (val offer = backend.fetchOffer(appId, message(JSONObject().put("experiments", JSONArray(suitable.ids))))) {
            is ExperimentsResult -> OfferResultHandler(controller).invoke(offer.experiments, suitable)
            else -> TaskService.scheduler.schedule({ ReevaluateTask(controller).invoke() }, reevaluateDelay, TimeUnit.MILLISECONDS)
        }
    }

    private fun message(body: JSONObject) = BackendMessage(body.toString(), identifiers())
}
