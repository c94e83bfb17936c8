/*
 * Creates the local chat.db messages table, keyed by message id, at schema version 1.
 */
package com.Talrerix.chat

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DBHelper(context: Context) : SQLiteOpenHelper(context, "chat.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE messages (id TEXT PRIMARY KEY, room TEXT, sender TEXT, message TEXT, dateTime TEXT, isRead INTEGER)")
    }

    /**
     * Any version change drops the table and recreates it empty, so stored messages are lost.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS messages")
        onCreate(db)
    }
}
