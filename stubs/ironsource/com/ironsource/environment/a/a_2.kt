// Stand-in for ironSource's auction key list (obfuscated outside code that cannot be had).
package com.ironsource.environment.a

class a_2 {
    val a: List<String> = listOf("osVersion", "apiLevel", "deviceMake", "deviceModel", "language", "timezoneOffset", "timestamp", "md")
}
