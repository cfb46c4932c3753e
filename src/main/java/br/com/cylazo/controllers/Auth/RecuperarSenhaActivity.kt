/*
 * Lets the user ask the server for a password recovery by e-mail. Tapping the button reads the
 * e-mail field and, if it is not empty, builds a URL through ConstantesService and sends it with
 * ApiService.requestString. A successful reply is shown in an info dialog, and a failure is shown
 * as a long notice. The action bar's up arrow closes the screen.
 */
package br.com.cylazo.controllers.Auth

import android.app.AlertDialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import br.com.cylazo.R
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.Notify
import kotlinx.android.synthetic.main.activity_recuperar_senha.*

class RecuperarSenhaActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recuperar_senha)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val emp = ConstantesService.getInstance().emp
        // The logo appears in the action bar only when emp equals "102"; for any other value the
        // bar shows just the up arrow and the title.
        if (emp.contentEquals("102")) {
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setLogo(R.drawable.ic_logo)
            supportActionBar?.setDisplayUseLogoEnabled(true)
        }
        supportActionBar?.title = "Recuperar Senha"

        // enviar is a property, so it is already built when the object is constructed, before
        // onCreate runs.
        recuperarSenhaButton.setOnClickListener(enviar)
    }

    private val enviar: View.OnClickListener = View.OnClickListener {
        val email = recuperarSenhaEmail.text.toString()

        // Only an exactly empty field is rejected; blanks or a malformed address are sent to the
        // server as typed.
        if(email == ""){
            Notify.showLong(this, "Preencha seu endereço de e-mail")
            return@OnClickListener
        }

        val url = ConstantesService.getInstance().getRecuperarSenhaUrl(recuperarSenhaEmail.text.toString())
        ApiService.instance.requestString(this, url, object: ApiService.stringCallBack {
            override fun success(response: String) {
                // A dialog needs a live window, so if the activity is finishing when the reply
                // arrives, the message is dropped.
                if(!isFinishing){
                    AlertDialog.Builder(this@RecuperarSenhaActivity).setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("Info")
                            .setMessage(response.substring(1))
                            .setPositiveButton("Fechar", null)
                            .show()
                }
            }
            override fun error(error: String) {
                Notify.showLong(this@RecuperarSenhaActivity, error)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes this activity, returning to the screen below it.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
