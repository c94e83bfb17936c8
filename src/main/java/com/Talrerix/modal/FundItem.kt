/*
 * One fund menu card; iconRes is a drawable resource id.
 */
package com.Talrerix.modal

data class FundItem(val type: String, val title: String, val description: String, val iconRes: Int)
