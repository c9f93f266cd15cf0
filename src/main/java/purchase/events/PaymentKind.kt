/*
 * Distinguishes real-currency payments from subscription payments, two kinds in all.
 */
package purchase.events

enum class PaymentKind {
    RealCurrencyPayment,
    SubscriptionPayment
}
