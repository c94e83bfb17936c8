/*
 * Process-wide mutable chat state: own online status text and a chat counter.
 */
package com.Talrerix.chat

object ChatConstants {
    var MY_ONLINE_STATUS = "Offline"
    var CHAT_COUNTER = 0
}
