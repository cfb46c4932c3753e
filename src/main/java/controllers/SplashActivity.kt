/*
 * Splash screen that fills the company id, the key and the sign-up page address in
 * ConstantesService from string resources. It then opens LoginActivity after a 2.5-second delay,
 * passing along every extra it was launched with.
 */
package controllers

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import br.com.cylazo.services.ConstantesService

import club.decastilho.R

import controllers.auth.LoginActivity

class SplashActivity : AppCompatActivity() {
    /**
     * Created on the main thread, so the delayed start runs on the main thread.
     */
    private val espera = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        ConstantesService.instance.emp = getString(R.string.id_emp_treino_online)
        ConstantesService.instance.key = getString(R.string.key_emp_treino_online)
        // The sign-up address depends on emp, so it is built after emp is set.
        ConstantesService.instance.paginaCadastro = (ConstantesService.instance.apiRootWebView +
                        "/cadastro.php?tecnicoto=1&emp=" +ConstantesService.instance.emp)


        val screen = Intent(this, LoginActivity::class.java)

        val extras = intent.extras
        extras?.let {
            // Copies each launch extra as a string, so data from a tapped notification reaches the
            // login screen.
            for (key in it.keySet()) {
                val value = intent.extras?.get(key)
                screen.putExtra(key, value.toString())

                Log.d("intent-extra-splash", "Key: " + key + " Value: " + value)

            }
        }

        // Starts the login screen after 2500 ms and finishes this one, so back does not return to
        // the splash.
        espera.postDelayed( {
            startActivity(screen)
            finish()

        }, 2500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving during the delay opens nothing.
        espera.removeCallbacksAndMessages(null)
    }
}
