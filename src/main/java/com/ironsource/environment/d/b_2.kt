/*
 * Holds a copy of a_2's key list and a new o_2, with no methods.
 */
package com.ironsource.environment.d

import com.ironsource.mediationsdk.o_2

class b_2 {
    val a: ArrayList<String> = ArrayList(a_2().a)
    val b: o_2 = o_2()
}
