// Stand-in for the messenger swipe-to-reply library (com.shain.messenger), which is not served.
package com.shain.messenger

abstract class SwipeControllerActions {
    abstract fun showReplyUI(position: Int)
}
