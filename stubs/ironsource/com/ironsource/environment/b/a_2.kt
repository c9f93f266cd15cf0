// Stand-in for an ironSource key list (obfuscated outside code that cannot be had): the device keys.
package com.ironsource.environment.b

class a_2 {
    val a: List<String> = listOf("osVersion", "apiLevel", "deviceMake", "deviceModel")
}
