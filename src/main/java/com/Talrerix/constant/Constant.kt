package com.Talrerix.constant

/** Server settings; the address comes from System property "talrerix.server" (default: the local stub). */
object Constant {
    @JvmField val BASE_URL: String = System.getProperty("talrerix.server", "http://127.0.0.1:8085/")!!.let { if (it.endsWith("/")) it else "$it/" }
    @JvmField val CALL_URL: String = BASE_URL
    @JvmField val SOCKET_URL: String = BASE_URL
    @JvmField var NotificationCounter = 0
}
