/*
 * Callbacks for socket events: a received message and three kinds of deletion, each given as a
 * string.
 */
package com.Talrerix.chat

import com.Talrerix.chat.model.MessageModal

interface OnSocketListener {
    fun onReceiveMsg(msgData: MessageModal)
    fun onDeleteAllMsg(msgData: String)
    fun onDeleteSingleMsg(msgData: String)
    fun onDeleteUserMsg(msgData: String)
}
