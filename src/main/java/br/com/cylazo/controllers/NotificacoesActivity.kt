/*
 * Shows the stored notifications in a list and opens the one the user taps. Both onResume and the
 * swipe gesture run loadPushs, which reads every row from NotificacaoSQLite and rebuilds the list
 * with a fresh adapter. Because of this, returning from the detail screen shows read or deleted
 * items as they now are. Taps reach abrirNotificacao: a message that is wholly a web address opens
 * in a web view, and any other message opens VerNotificaoActivity.
 */
package br.com.cylazo.controllers

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.cylazo.R
import br.com.cylazo.adapters.NotificacaoAdapter
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.models.Notificacao
import br.com.cylazo.services.ConstantesService

class NotificacoesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notificacoes)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.setTitle("Notificações")

        val pushSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.push_swipe_refresh)
        // A pull already shows the spinner, so it passes true to skip turning the spinner on
        // again.
        pushSwipeRefreshLayout.setOnRefreshListener {
            loadPushs(true)
        }

    }

    override fun onResume() {
        super.onResume()

        loadPushs()
    }

    /**
     * Runs synchronously on the calling thread: the spinner is switched on, then the query and the
     * adapter swap run, and the spinner is switched off before returning.
     */
    private fun loadPushs(isSwipe: Boolean = false) {

        if (!isSwipe) {
            //Load atual
            val pushSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.push_swipe_refresh)
            pushSwipeRefreshLayout.isRefreshing = true
        }

        val data : ArrayList<Notificacao> = NotificacaoSQLite(this).list()

        //Pushs
        val listNotificacoes = findViewById<RecyclerView>(R.id.listNotificacoes)
        listNotificacoes.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.listNotificacoes).layoutManager = layoutManager

        // A new adapter is built on every load instead of updating the old one, so the list always
        // mirrors the table's current contents.
        val adapter = NotificacaoAdapter(data, abrirNotificacao)
        findViewById<RecyclerView>(R.id.listNotificacoes).adapter = adapter

        val pushSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.push_swipe_refresh)
        pushSwipeRefreshLayout.isRefreshing = false
    }

    private val abrirNotificacao = object: NotificacaoAdapter.OnItemClickListener {
        override fun onItemClick(item: Notificacao) {

            if(item.mensagem.isValidUrl()) {
                var link = item.mensagem

                // Messages with no scheme get one prepended, while a value already starting with
                // http, including https, is kept as it is.
                if (!link.startsWith("http")) {
                    link = "http://" + link
                }

                ConstantesService.instance.showWebView(this@NotificacoesActivity, link, item.titulo)

                Log.d("intent-extra-main", "link: --")
            } else {

                //Show Push
                val intent = Intent(this@NotificacoesActivity, VerNotificaoActivity::class.java)
                intent.putExtra("title", item.titulo)
                intent.putExtra("message", item.mensagem)
                intent.putExtra("id", item.id)
                startActivity(intent)
            }
        }

        // matches() needs the whole message to be an address, so text with a link inside it goes
        // to the detail screen instead.
        fun String.isValidUrl(): Boolean {
            val urlMatcher = Patterns.WEB_URL.matcher(this)
            return urlMatcher.matches()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
}
