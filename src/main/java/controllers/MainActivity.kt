/*
 * Main screen that shows web pages in a WebViewFragment placed in mainContainer. The page is
 * chosen by writing ConstantesService.instance.urlWebviewFragment before each fragment
 * replacement. The bottom navigation and the options submenu both lead here or to other
 * activities. The submenu mixes server menus loaded by MenuService with fixed app entries whose
 * ids 1110 to 1121 are matched again in onOptionsItemSelected. A badge on the notifications action
 * shows the unread count from NotificacaoSQLite. The badge is refreshed on resume and whenever a
 * "TO_PUSH_NOTIFICATION" local broadcast arrives while the activity is resumed.
 */
package controllers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.NotificacoesActivity
import br.com.cylazo.controllers.VerNotificaoActivity
import br.com.cylazo.controllers.WebViewFragment
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.MenuService

import club.decastilho.R

import com.google.android.material.bottomnavigation.BottomNavigationView

import controllers.auth.LoginActivity

open class MainActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Submenu of the second item in popup_menu. It is null until onCreateOptionsMenu runs, and
     * every rebuild is skipped while it is null.
     */
    private var optionMenu: SubMenu? = null
    /**
     * Action view of the notifications item, which holds the txtCount badge. While it is null,
     * updateIconPush changes nothing on screen.
     */
    private var pushIconView: View? = null
    var pushReceiver: BroadcastReceiver? = null
    /**
     * Tag of the last fragment placed by changeFragment. A new instance starts with "", which is
     * also the tag of the general page.
     */
    private var tagFragment = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setLogo(R.drawable.ic_logo)
        supportActionBar?.setDisplayUseLogoEnabled(true)
        supportActionBar?.title = " "
        findViewById<BottomNavigationView>(br.com.cylazo.R.id.navigation).setOnNavigationItemSelectedListener(this)
        // Loads the general page only when no fragment carries the current tag, so an existing
        // fragment found by that tag is not replaced.
        if (supportFragmentManager.findFragmentByTag(tagFragment) == null) {
            ConstantesService.instance.urlWebviewFragment = ConstantesService.instance.geral

            changeFragment(WebViewFragment(), "")
        }


        // Runs after the default page is set, so a "link" extra replaces it with that URL under
        // the "Aviso" tag.
        if (intent.hasExtra("link")) {
            ConstantesService.instance.urlWebviewFragment = intent.getStringExtra("link")

            changeFragment(WebViewFragment(), "Aviso")

            Log.d("intent-extra-main", "link: -" + intent.extras?.get("link") + "-")
        } else if (intent.hasExtra("title") && intent.hasExtra("message")) {
            val verPush = Intent(this, VerNotificaoActivity::class.java)
            val extras = intent.extras

            extras?.let {
                for (key in it.keySet()) {
                    val value = intent.extras?.get(key)
                    verPush.putExtra(key, value.toString())

                    Log.d("intent-extra-main", "Key: " + key + " Value: " + value)

                }
            }

            startActivity(verPush)
        }
    }

    override fun onResume() {
        super.onResume()
        updateIconPush()
        // The receiver is created once and reused, so the same object is registered here and
        // unregistered in onPause.
        if (pushReceiver == null) {
            pushReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    updateIconPush()
                }
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(
                pushReceiver!!, IntentFilter("TO_PUSH_NOTIFICATION"))
        // Clears and reloads the submenu on each resume, so server menu changes show up after
        // returning to this screen.
        if (optionMenu != null) {
            optionMenu!!.clear()
            setMenu()
        }

    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver!!)
    }

    /**
     * The unread count is read on the calling thread, and only the view changes are posted with
     * runOnUiThread. A count of 0 hides the badge; any other count shows it as a number.
     */
    private fun updateIconPush() {
        val txtCount = pushIconView?.findViewById<TextView>(R.id.txtCount)
        val notificacaoSQLite = NotificacaoSQLite(this)
        val naoLidos = notificacaoSQLite.countNaoLidos()
        runOnUiThread {
            if (naoLidos == 0) {
                txtCount?.visibility = View.GONE
            } else {
                txtCount?.visibility = View.VISIBLE
                txtCount?.text = naoLidos.toString()

            }
        }
    }

    /**
     * commitAllowingStateLoss lets the replacement run even after the activity state has been
     * saved, at the cost of that change possibly not being restored.
     */
    private fun changeFragment(view: Fragment, tag: String) {
        tagFragment = tag
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.mainContainer, view, tag)
                .commitAllowingStateLoss()
    }

    /**
     * Rebuilds the submenu first, then writes the URL before creating the fragment, which reads
     * it. Returning true marks the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (optionMenu != null) {
            optionMenu!!.clear()
            setMenu()
        }

        when (item.itemId) {
            R.id.nav_corridas_virtuais -> {
                ConstantesService.instance.urlWebviewFragment = ConstantesService.instance.corridasVirtuais

                changeFragment(WebViewFragment(), "Corridas Virtuais")
            }
            R.id.nav_treinamento -> {
                ConstantesService.instance.urlWebviewFragment = ConstantesService.instance.treinamento

                changeFragment(WebViewFragment(), "Treinamento")
            }
            else -> {
                ConstantesService.instance.urlWebviewFragment = ConstantesService.instance.geral

                changeFragment(WebViewFragment(), "")
            }
        }
        return true
    }

    /**
     * The notifications item uses a custom action view, which does not report taps through the
     * menu itself, so its click is routed to onOptionsItemSelected by hand.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.popup_menu, menu)
        val itemPush = menu.getItem(1)
        optionMenu = itemPush.subMenu
        val itemPushs = menu.findItem(R.id.pushs)
        pushIconView = itemPushs.actionView
        pushIconView?.setOnClickListener { onOptionsItemSelected(itemPushs) }
        updateIconPush()
        setMenu()
        return true
    }

    // Telas do próprio app, ao lado dos menus do servidor
    private fun setMenusApp() {
        optionMenu!!.add(0, 1111, 0, ConstantesService.Telas.Calculadoras.nome)
        optionMenu!!.add(0, 1112, 0, ConstantesService.Telas.LocaisTreino.nome)
        optionMenu!!.add(0, 1113, 0, ConstantesService.Telas.Fotos.nome)
        optionMenu!!.add(0, 1114, 0, "Patrocinadores")
        optionMenu!!.add(0, 1116, 0, ConstantesService.Telas.Feedback.nome)
        optionMenu!!.add(0, 1117, 0, ConstantesService.Telas.Avisos.nome)
        optionMenu!!.add(0, 1119, 0, ConstantesService.Telas.Cronometro.nome)
        optionMenu!!.add(0, 1120, 0, ConstantesService.Telas.MeusTreino.nome)
        optionMenu!!.add(0, 1121, 0, ConstantesService.Telas.FeedbackTreino.nome)
    }

    /**
     * Loads the menus asynchronously. Entries are added in the callback, so the submenu stays
     * empty until MenuService answers. Either callback ends with the app entries and Logout, and
     * Logout sits in group 1 so it stays apart from group 0.
     */
    private fun setMenu() {
        if (optionMenu != null) {
            println("IronDebug - Menu Loading")
            MenuService.instance.getMenus(this, object : MenuService.Callback {
                override fun onResponse() {
                    if (MenuService.instance.menus.size > 0) {
                        // HOME is added only when the server returned menus, and it reloads the
                        // general page through id 1118.
                        optionMenu!!.add(0, 1118, 0, "HOME")

                        // Some menu ids are hidden; id 30 opens the "Quem Somos" item
                        MenuService.instance.menus.forEachIndexed { i, menu ->
                            if (menu.id != "34" && menu.id != "7" && menu.id != "29" && menu.id != "31") {
                                if (menu.id == "30") {
                                    optionMenu!!.add(0, 1115, 0, menu.nome)
                                } else if (menu.id != "32" && menu.id != "33") {
                                    // Server entries use their list index as item id. For example,
                                    // menus[2] gets id 2, and the else branch of
                                    // onOptionsItemSelected uses that id to look up menus[2]
                                    // again.
                                    optionMenu!!.add(0, i, 0, menu.nome)
                                }

                            }
                        }
                    }
                    setMenusApp()
                    optionMenu!!.add(1, 1110, 0, "Logout")
                }

                // On failure only the app entries and Logout are shown, without HOME or server
                // menus.
                override fun onError() {
                    //TODO - TRATAR ERROS

                    setMenusApp()
                    optionMenu!!.add(1, 1110, 0, "Logout")
                }
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // android.R.id.home é o menu de voltar ao lado do botão hambúrguer
        when (item.itemId) {
            android.R.id.home -> {

                this.onBackPressed()
                return true

            }
            R.id.menu -> {
                return true
            }
            R.id.pushs -> {
                val intent = Intent(this, NotificacoesActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                return true

            }
            1110 -> {
                logoff()
                return true

            }
            1111 -> {
                showFragmentActivity(ConstantesService.Telas.Calculadoras)
                return true

            }
            1112 -> {
                showFragmentActivity(ConstantesService.Telas.LocaisTreino)
                return true

            }
            1113 -> {
                showFragmentActivity(ConstantesService.Telas.Fotos)
                return true

            }
            1114 -> {
                // 1114 and 1115 open the same address, with different titles.
                ConstantesService.instance.showWebView(this, "http://www.assessoria-corrida.example/", "Patrocinadores")
                return true

            }
            1115 -> {
                ConstantesService.instance.showWebView(this, "http://www.assessoria-corrida.example/", "Quem Somos")
                return true

            }
            1116 -> {
                showFragmentActivity(ConstantesService.Telas.Feedback)
                return true

            }
            1117 -> {
                showFragmentActivity(ConstantesService.Telas.Avisos)
                return true

            }
            1119 -> {
                showFragmentActivity(ConstantesService.Telas.Cronometro)
                return true

            }
            1120 -> {
                showFragmentActivity(ConstantesService.Telas.MeusTreino)
                return true

            }
            1121 -> {
                showFragmentActivity(ConstantesService.Telas.FeedbackTreino)
                return true

            }

            1118 -> {
                ConstantesService.instance.urlWebviewFragment = ConstantesService.instance.geral

                changeFragment(WebViewFragment(), "")
                return true

            }
            else -> {
                // Any id not matched above is taken as an index into MenuService.instance.menus,
                // which works for the ids setMenu gave to server entries. With no menus loaded,
                // the item is left to the default handling.
                if (MenuService.instance.menus.size > 0) {
                    val menu = MenuService.instance.menus[item.itemId]
                    ConstantesService.instance.showWebView(this, menu.url, menu.nome)
                    return true
                }

                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Clears the stored users and the in-memory user before showing the login screen. finish()
     * then removes this activity.
     */
    private fun logoff() {
        UsuarioSQLite(this).deleteAll()
        ConstantesService.instance.usuario = Usuario()
        val intent = Intent(this, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Only the screen's name is passed to MainFragmentActivity, in the "nome_tela" extra.
     */
    private fun showFragmentActivity(tela: ConstantesService.Telas) {
        val intent = Intent(this, MainFragmentActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("nome_tela", tela.nome)
        startActivity(intent)

    }
}
