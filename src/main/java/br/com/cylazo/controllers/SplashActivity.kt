/*
 * Shows the splash layout and sets the company values in ConstantesService. After 2.5 seconds it
 * hands over to LoginActivity, forwarding every extra it was launched with.
 */
package br.com.cylazo.controllers

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import br.com.cylazo.R
import br.com.cylazo.services.ConstantesService

import controllers.auth.LoginActivity

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val screen = Intent(this, LoginActivity::class.java)

        val extras = intent.extras

        if (extras != null) {
            // Each extra is forwarded as its toString() text, so a numeric id arrives downstream
            // as a String, and VerNotificaoActivity parses it back.
            for (key: String in extras.keySet()) {
                val value = extras.get(key)
                screen.putExtra(key, value.toString())
                Log.d("intent-extra-splash", "Key: $key Value: $value")
            }
        }

        ConstantesService.instance.emp = getString(R.string.id_emp_treino_online)
        ConstantesService.instance.key = getString(R.string.key_emp_treino_online)
        // Built after emp is set, because it embeds that value.
        ConstantesService.instance.paginaCadastro = "${ConstantesService.instance.apiRootWebView}/cadastro.php?tecnicoto=1&emp=${ConstantesService.instance.emp}"

        // finish() removes the splash from the back stack, so pressing Back from login does not
        // return here.
        Handler().postDelayed({
            startActivity(screen)
            finish()
        }, 2500)
    }
}
