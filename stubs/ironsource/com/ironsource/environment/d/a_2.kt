// Stand-in for an ironSource key list (obfuscated outside code that cannot be had): the locale keys.
package com.ironsource.environment.d

class a_2 {
    val a: List<String> = listOf("language", "timezoneOffset")
}
