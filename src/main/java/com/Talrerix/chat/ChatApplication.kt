/*
 * Application subclass holding a socket.io client for Constant.SOCKET_URL, one socket listener
 * slot, and a static application context that is set in onCreate.
 */
package com.Talrerix.chat

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.Talrerix.constant.Constant
import io.socket.client.IO
import io.socket.client.Socket

class ChatApplication : Application() {
    /**
     * Built on first access only; IO.socket creates the client without connecting it.
     */
    val socket: Socket by lazy { IO.socket(Constant.SOCKET_URL) }
    var onSocketListener: OnSocketListener? = null

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
    }
}
