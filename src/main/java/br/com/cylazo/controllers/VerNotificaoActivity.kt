/*
 * Shows one notification's title and message and records it in NotificacaoSQLite. When launched
 * with an id, it clears the matching system notification and marks that row read. When launched
 * without one, it inserts the message as a new row dated today. The options menu deletes the row
 * after a confirmation dialog and then closes the screen.
 */
package br.com.cylazo.controllers

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import br.com.cylazo.R
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.helpers.DateFormatHelper
import br.com.cylazo.models.Notificacao
import br.com.cylazo.services.NotificationService

import java.util.Date

class VerNotificaoActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate by either branch, and the delete action relies on it.
     */
    lateinit var notificacao: Notificacao

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ver_notificao)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without both a title and a message there is nothing to show, so the screen closes at
        // once.
        if (intent.hasExtra("title") && intent.hasExtra("message")) {
            val extras = intent.extras

            if (extras != null) {
                Log.d("intent-extra-push", "entrou2")

                supportActionBar?.setTitle(extras.getString("title"))

                val verNotificacaoMessage = findViewById<TextView>(R.id.verNotificacaoMessage)
                verNotificacaoMessage.setText(extras.getString("message"))

                val notificacaoSQLite = NotificacaoSQLite(this)

                if (intent.hasExtra("id")) {
                    // The id may arrive as an Int from the list screen or as a String forwarded by
                    // SplashActivity. getInt returns 0 for a String value, which triggers parsing,
                    // so "42" becomes 42.
                    val id = if(extras.getInt("id") == 0) extras.getString("id")?.toInt() else extras.getInt("id")

                    // Passes the same id to NotificationService.clearNotify before marking the row
                    // read.
                    NotificationService.clearNotify(this, id!!)

                    notificacao = Notificacao(id, extras.getString("title")!!, extras.getString("message")!!)
                    notificacaoSQLite.setLido(notificacao.id)


                    Log.d("intent-extra-push", "entrou3")
                    Log.d("intent-extra-push", "notificacao.id: ${notificacao.id}")
                    Log.d("intent-extra-push", "extras.getString(title): ${extras.getString("title")}")
                    Log.d("intent-extra-push", "extras.getString(message): ${extras.getString("message")}")

                } else {

                    val df = DateFormatHelper()
                    // The date is taken at this moment and stored as day/month/year text.
                    df.setDate(Date())

                    // Id 0 is provisional: add returns the new row id, which replaces it so that a
                    // later delete targets the inserted row. A recreated screen keeps the row it
                    // inserted before.
                    notificacao = Notificacao(0, extras.getString("title")!!, extras.getString("message")!!, df.getFromFormat("dd/MM/yyyy"), true)
                    notificacao.id = savedInstanceState?.getInt("id") ?: notificacaoSQLite.add(notificacao).toInt()

                    Log.d("intent-extra-push", "entrou4")
                }

            }
        } else {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::notificacao.isInitialized) outState.putInt("id", notificacao.id)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notificacao, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {

            finish()

            return true
        }

        if (item.itemId == R.id.deletarNotificacao) {

            AlertDialog.Builder(this)
                .setTitle("Aviso")
                .setMessage("Confirma a exclusão desta notificação?")
                .setPositiveButton("Sim", DialogInterface.OnClickListener { dialog, which ->
                    //DB
                    val notificacaoSQLite = NotificacaoSQLite(this)
                    // Deletes the row held in notificacao and closes the screen, while choosing
                    // Não only dismisses the dialog.
                    notificacaoSQLite.delete(notificacao)

                    //Close Activity
                    finish()
                })
                .setNegativeButton("Não", null)
                .show()

            // Returns true at once to consume the tap, and the deletion happens later, only if Sim
            // is chosen.
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
}
