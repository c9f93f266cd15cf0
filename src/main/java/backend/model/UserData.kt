/*
 * Holds user attributes from the backend as nullable mutable fields, each null until set, and
 * serves as a BackendResult. Its toString prints only the fields that are set, so logs show
 * exactly which values arrived.
 */
package backend.model

internal data class UserData(
     var created: Long? = null,
     var isNewUser: Boolean? = null,
     var firstVersion: String? = null,
     var payingCapacity: Long? = null,
     var paymentsCount: Long? = null,
     var paymentsSum: Double? = null,
     var subscriptionPaymentsCount: Long? = null,
     var subscriptionPaymentsSum: Double? = null,
     var subscriptionStatus: Long? = null,
     var channel: Long? = null,
     var campaign: Long? = null
) : BackendResult() {

    /**
     * Each non-null field adds a tab-indented "name: value" line in declaration order; with only
     * created=5 and campaign=2 set, the result is "\tcreated: 5\n\tcampaign: 2\n". If every field
     * is null, "Empty failed" is returned instead of an empty string.
     */
    override fun toString(): String {
        val buffer = StringBuffer()
        if (created != null)
            buffer.append("\tcreated: $created\n")
        if (isNewUser != null)
            buffer.append("\tisNewUser: $isNewUser\n")
        if (firstVersion != null)
            buffer.append("\tfirstVersion: $firstVersion\n")
        if (payingCapacity != null)
            buffer.append("\tpayingCapacity: $payingCapacity\n")
        if (paymentsCount != null)
            buffer.append("\tpaymentsCount: $paymentsCount\n")
        if (paymentsSum != null)
            buffer.append("\tpaymentsSum: $paymentsSum\n")
        if (subscriptionPaymentsCount != null)
            buffer.append("\tsubscriptionPaymentsCount: $subscriptionPaymentsCount\n")
        if (subscriptionPaymentsSum != null)
            buffer.append("\tsubscriptionPaymentsSum: $subscriptionPaymentsSum\n")
        if (subscriptionStatus != null)
            buffer.append("\tsubscriptionStatus: $subscriptionStatus\n")
        if (channel != null)
            buffer.append("\tchannel: $channel\n")
        if (campaign != null)
            buffer.append("\tcampaign: $campaign\n")
        return if (buffer.isEmpty())
            "Empty failed"
        else
            buffer.toString()
    }

}
