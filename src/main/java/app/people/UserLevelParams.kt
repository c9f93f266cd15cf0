package app.people

/**
 * The user's level and people parameters, as the audience conditions on the player ("pl") read them.
 */
internal data class UserLevelParams(
    val userLevel: Int,
    val parameters: Map<String, Any>
)
