/*
 * Sends the A/B backend requests and turns each answer into a handler call on the controller.
 * receiveABConfig sends the identification and then the remote config fetch, in sequence on one
 * request thread. The identification's handler and any config failure are queued to the incoming
 * queue, but a received config's handler runs directly on the request thread.
 * receiveAbBackendOffers runs on the caller's thread, and when no experiments result comes back it
 * schedules a reevaluation on the shared task scheduler. bind must come first, since every path
 * reads the controller.
 */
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
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.services.abtests.TaskService
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The A/B requests: the config requests run on [requests] and the offer request where it is called
 * (the incoming queue); each answer goes to its handler on the controller that [bind] gives, on
 * the incoming queue. An offer that is not ready is asked again after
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

    override fun receiveABConfig() = requests.execute {
        val identification = backend.sendIdentification(appId, message(JSONObject()))
        // identified is called on the request thread before the user data handler is even queued.
        if (identification is SummaryBackendData) identified(identification.userIdentifications)
        QueueManager.runIncoming {
            // A BackendUserDataRetry leads to RetryStateAction; any other result type that is not
            // SummaryBackendData leads to ClearStateAction.
            when (identification) {
                is SummaryBackendData -> UserDataHandler(controller).invoke(identification.userData)
                is BackendUserDataRetry -> RetryStateAction(controller).invoke()
                else -> ClearStateAction(controller).invoke()
            }
        }
        // The config fetch runs after the identification call returns, whatever it gave. A config
        // answer is handled here, on the request thread, not queued.
        when (val config = backend.fetchRemoteConfig(appId, message(JSONObject()))) {
            is UserDataResponse -> ConfigReceiveHandler(controller).invoke(config)
            else -> QueueManager.runIncoming {
                // The message embeds the result's toString, so the log names what came back
                // instead of a config.
                FailureHandler(controller).invoke(Exception("[A/B-Test Module] Remote config is not received ($config)"))
            }
        }
    }

    override fun receiveAbBackendOffers() {
        // The suitable list is read once, so the ids sent to the backend and the set passed to the
        // handler are the same.
        val suitable = SuitableExperiments(controller.suitableExperimentsService.suitableExperiments)
        // A non-result answer is not retried at once; ReevaluateTask runs later on the scheduler,
        // by default after 1000 ms.
        when (val offer = backend.fetchOffer(appId, message(JSONObject().put("experiments", JSONArray(suitable.ids))))) {
            is ExperimentsResult -> OfferResultHandler(controller).invoke(offer.experiments, suitable)
            else -> TaskService.scheduler.schedule({ ReevaluateTask(controller).invoke() }, reevaluateDelay, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * identifiers is a function, so each message carries the identifiers current at the time it is
     * built.
     */
    private fun message(body: JSONObject) = BackendMessage(body.toString(), identifiers())

    /**
     * A single daemon thread, so config requests run one at a time in order and pending ones do
     * not keep the process alive.
     */
    companion object {
        /** Runs the config requests, so that the config hold-up timer runs while they wait. */
        val requests: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "EltenixAbTestRequests").apply { isDaemon = true }
        }
    }
}
