package com.eltenix.analytics.internal.storage

import schema.ParamValues

/**
 * One named column value of a stored model.
 */
data class EventParam(val name: String, var value: ParamValues)

/**
 * The first param with the given name, or null when there is none.
 */
fun List<EventParam>.containsName(name: String): EventParam? = firstOrNull { it.name == name }
