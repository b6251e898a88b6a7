/*
 * Holds a status code, a message and a timestamp; status 1 means OK.
 */
package com.dravibex.iwop.general

class EventMsgDDCall constructor (
    val status: Int, val msg: String, val timestamp: Long
) {
    companion object {
        /**结果*/
        const val MSG_RESULT_OK = 1
    }
}
