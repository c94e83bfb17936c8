package com.Talrerix.ui.fragment

import androidx.fragment.app.Fragment

import com.Talrerix.R

class AccountStatementFragment : Fragment(R.layout.fragment_account_statement)
