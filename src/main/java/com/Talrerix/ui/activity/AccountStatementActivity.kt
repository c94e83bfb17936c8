/*
 * Hosts AccountStatementFragment inside R.id.home_frame, placing it through FragmentUtils during
 * onCreate. The activity holds no other state. Its back handler takes a View only so it can be
 * bound as a click callback, and it delegates to the standard back behaviour.
 */
package com.Talrerix.ui.activity

import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentManager

import com.Talrerix.R
import com.Talrerix.ui.fragment.AccountStatementFragment
import com.Talrerix.utils.BaseActivity
import com.Talrerix.utils.FragmentUtils

class AccountStatementActivity : BaseActivity() {
    private var fragmentManager: FragmentManager? = null
    private var fragmentUtils: FragmentUtils? = null

    /**
     * The view argument is unused; tapping simply runs the same path as the system back button.
     */
    fun onBackClick(view: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_statement)
        fragmentManager = supportFragmentManager
        fragmentUtils = FragmentUtils(fragmentManager!!)
        fragmentUtils!!.replaceFragment(
            AccountStatementFragment(),
            "AccountStatementFragment", R.id.home_frame
        )
    }
}
