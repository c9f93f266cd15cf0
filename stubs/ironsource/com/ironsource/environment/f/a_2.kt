// Stand-in for ironSource's token key list (obfuscated outside code that cannot be had).
package com.ironsource.environment.f

object a_2 {
    @JvmStatic
    fun a(): Array<String> = arrayOf("osVersion", "apiLevel", "deviceModel", "timestamp", "md")
}
