// Stands in for the custom shutdown-ad plugin's access object: counts and logs requests.
package com.jalnoren.plugins.pao

import com.jalnoren.utils.BBLogUtil

object CustomShutdownPao {
    /** Calls of requestData (tests read it). */
    var requestCount = 0

    fun requestData() {
        requestCount++
        BBLogUtil.ad("CustomShutdownPao requestData $requestCount")
    }
}
