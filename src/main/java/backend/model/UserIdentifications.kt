/*
 * BackendResult holding three optional ids; toString lists only the non-null ones, tab-indented
 * and one per line, or returns "Empty failed" when all are null.
 */
package backend.model

internal data class UserIdentifications(
    val eltenixId: Long? = null,
    val crossPlatformEltenixId: Long? = null,
    val eltenixIdTimestamp: Long? = null
) : BackendResult() {
    /**
     * With only eltenixId=7 set, this returns "\teltenixId: 7\n".
     */
    override fun toString(): String {
        val buffer = StringBuffer()
        if (eltenixId != null)
            buffer.append("\teltenixId: $eltenixId\n")
        if (crossPlatformEltenixId != null)
            buffer.append("\tcrossPlatformEltenixId: $crossPlatformEltenixId\n")
        if (eltenixIdTimestamp != null)
            buffer.append("\teltenixIdTimestamp: $eltenixIdTimestamp\n")
        return if (buffer.isEmpty())
            "Empty failed"
        else
            buffer.toString()
    }
}
