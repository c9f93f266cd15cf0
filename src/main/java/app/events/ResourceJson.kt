package app.events

import org.json.JSONObject

/**
 * Creates a new JSONObject holding every resource entry with its amount.
 */
val Resources.json: JSONObject get() {
    val payload = JSONObject()
    for ((resource, amount) in resource) {
        payload.accumulate(resource, amount)
    }
    return payload
}

/**
 * Attaches the given Resources as a JSONObject to the parent, if there are any entries.
 *
 * @param name The key under which the JSONObject is attached.
 * @param resources The Resources to be transformed into a JSONObject.
 * @param parentJson The main JSONObject to which the resources may be attached.
 */
fun putResources(name: String, resources: Resources?, parentJson: JSONObject) {
    // A null Resources adds nothing to the parent.
    resources ?: return
    val json = resources.json
    // Empty maps are skipped; an existing key under the same name would turn into a JSON array,
    // since accumulate appends rather than replaces.
    if (json.length() > 0) parentJson.accumulate(name, json)
}
