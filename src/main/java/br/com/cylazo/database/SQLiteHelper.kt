/*
 * Opens the shared SQLite database and owns the schema for the Usuario and Notificacao storage
 * classes, which subclass it to reach the database. On first creation it runs both tables' create
 * statements. An upgrade from version 1, and any downgrade, drops notificacoes and reruns those
 * statements. Notification rows are therefore lost, while usuarios, created with IF NOT EXISTS,
 * keeps its rows.
 */
package br.com.cylazo.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

open class SQLiteHelper(context: Context) :
    SQLiteOpenHelper(context, dbName, null, dbVersion) {
    companion object {
        const val dbName = "TreinoOnlineCylazo" // the name of our database
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new numbers
         * on the next open.
         */
        const val dbVersion = 2 // the version of the database
    }

    override fun onCreate(db: SQLiteDatabase?) {

        Log.d("DATABASE: ", "ON CREATE DATABASE")
        println("DATABASE: ON CREATE DATABASE")



        execVersionOne(db!!)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

        Log.d("DATABASE: ", "ON UPGRADE DATABASE")
        println("DATABASE: ON UPGRADE DATABASE")



        // Only an upgrade from version 1 rebuilds anything; other old versions are only logged and
        // the schema is left as it is.
        if (oldVersion == 1) {
            Log.d("DATABASE: ", "CREATE TABLE -> $oldVersion TO $newVersion")
            println( "DATABASE: CREATE TABLE -> $oldVersion TO $newVersion")

            db!!.execSQL(NotificacaoSQLite.queryDrop)
            execVersionOne(db)
        } else {
            Log.d("DATABASE: ", "INCORRECT VERSION TO UPGRADE -> $oldVersion TO $newVersion")
            println("DATABASE: INCORRECT VERSION TO UPGRADE -> $oldVersion TO $newVersion")
        }
    }

    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

        Log.d("DATABASE: ", "ON downGRADE DATABASE")
        println("DATABASE: ON downGRADE DATABASE")


        db!!.execSQL(NotificacaoSQLite.queryDrop)
        execVersionOne(db)
    }

    private fun execVersionOne(db: SQLiteDatabase) {
        Log.d("DATABASE: ", "VERSION 1 WAS EXECUTED")
        println("DATABASE: VERSION 1 WAS EXECUTED")
        db.execSQL(UsuarioSQLite.queryCreate)
        db.execSQL(NotificacaoSQLite.queryCreate)
    }
}
