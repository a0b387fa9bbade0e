// Stands in for the Google Play billing plugin's access object: not allowed unless a test sets it.
package com.jalnoren.plugins.pao

object GooglePlayPurchasesPao {
    /** Tests may set it. */
    var allow = false

    fun isAllow(): Boolean = allow
}
