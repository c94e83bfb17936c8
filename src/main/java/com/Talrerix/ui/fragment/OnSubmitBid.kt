package com.Talrerix.ui.fragment

/** Answer of a bid submit: the server's JSON text, or the failure message. */
interface OnSubmitBid {
    fun onSuccess(response: String?)
    fun onFail(response: String?)
}
