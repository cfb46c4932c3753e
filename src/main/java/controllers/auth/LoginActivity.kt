/*
 * Runs the login screen: it checks the two input fields, sends the credentials and the Firebase
 * push token through ApiService, and on an "ok" reply copies the account data into the shared
 * usuario object. When the reply marks the account as gympass, a second request must validate a
 * gympass token before the user is saved. Saving writes usuario to SQLite and the
 * ConstantesService singleton, and entering forwards this activity's intent extras to
 * MainActivity. Because the last saved user is reloaded at creation, onResume can log in again
 * without input.
 */
package controllers.auth

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import br.com.cylazo.controllers.Auth.RecuperarSenhaActivity
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.NotificationService
import br.com.cylazo.utils.MaskEditUtil

import club.decastilho.R

import com.google.firebase.iid.FirebaseInstanceId

import controllers.MainActivity

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

class LoginActivity : AppCompatActivity()
{
    /**
     * Single Usuario mutated across the whole flow; the input fields, both server replies and the
     * gympass dialog all write into it before saveUser stores it.
     */
    private lateinit var usuario : Usuario

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // abrirCadastrar reads this value from the singleton, so it must be set before that button
        // can be pressed.
        ConstantesService.getInstance().paginaCadastro = "https://www.training-signup.example/novo/interface/pre-cadastro.php?emp=1507"

        /* ActionBar Custom */
        val actionBar = supportActionBar
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setLogo(R.drawable.ic_logo)
        actionBar?.setDisplayUseLogoEnabled(true)
        actionBar?.setTitle(" ")

        NotificationService.createChannel(this)
        // Reset on every creation; only saveUser sets it back to true.
        ConstantesService.getInstance().logged = false
        // If nothing was stored, a new Usuario is used, and its email and senha then decide
        // whether onResume logs in automatically.
        usuario = UsuarioSQLite(this).findLast() ?: Usuario()

        /* Mask Email cpf */
        login_input_email.addTextChangedListener(MaskEditUtil.mask(
            login_input_email,
            MaskEditUtil.FORMAT_CPF
        ))

        // Both fields must be non-blank; each failure shows a toast and returns before any request
        // is made.
        login_btn_entrar.setOnClickListener {
            if(login_input_email.text.isNullOrBlank()){
                Toast.makeText(this@LoginActivity, "Informe o seu Login", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if(login_input_senha.text.isNullOrBlank()){
                Toast.makeText(this@LoginActivity, "Informe a sua Senha", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // These copies stay in usuario even if the login fails, so coming back to the activity
            // makes onResume retry with the same values.
            usuario.email = login_input_email.text.toString()
            usuario.senha = login_input_senha.text.toString()
            login()

        }
        loginCadastrarButton.setOnClickListener(abrirCadastrar)
        loginRecuperarSenhaButton.setOnClickListener(abrirRecuperarSenha)

    }

    override fun onResume() {
        super.onResume()

        // onResume also runs right after onCreate, so a stored user with both email and senha set
        // is logged in at launch with no tap.
        if(usuario.email.isNotEmpty() && usuario.senha.isNotEmpty()){
            login_input_email.setText(usuario.email)
            login_input_senha.setText(usuario.senha)
            login()
        }
    }

    private fun login()
    {
        // The button stays disabled while a request is pending; each failure path and the gympass
        // Cancelar button turn it back on.
        login_btn_entrar.isEnabled = false
        login_progress_bar.visibility = View.VISIBLE

        //Firebase
        usuario.token_push = FirebaseInstanceId.getInstance().token ?: ""
        if(usuario.token_push.isNotEmpty()){
            println("IronDebug - TOKEN: "+usuario.token_push)
        }

        val url = ConstantesService.getInstance().getLoginUrl(usuario)
        val callback = object : ApiService.jsonCallBack
        {
            override fun success(response: JSONObject)
            {
                val status = response.getString("status")
                // The comparison ignores case, so "OK" also counts as success; any other status is
                // reported as invalid email or password.
                if(status.equals("ok", true)){
                    usuario.id = response.getInt("id").toString()
                    usuario.nome = response.getString("nome")
                    usuario.emp = response.getString("emp")
                    usuario.key = response.getString("key")
                    usuario.logo = response.getString("logo_emp")
                    // Only the integer 1 enables gympass; 0 or any other number goes straight to
                    // saveUser and enterApp.
                    usuario.hasGympass = response.getInt("gympass") == 1

                    login_progress_bar.visibility = View.INVISIBLE
                    if(usuario.hasGympass){
                        showAlertGym()
                    }else{
                        saveUser()
                        enterApp()
                    }
                }else{
                    login_progress_bar.visibility = View.INVISIBLE
                    login_btn_entrar.isEnabled = true
                    Toast.makeText(this@LoginActivity, "Email/Senha inválidos", Toast.LENGTH_LONG).show()
                }
            }

            override fun error(error: String)
            {
                login_btn_entrar.isEnabled = true
                login_progress_bar.visibility = View.INVISIBLE
                Toast.makeText(this@LoginActivity, error, Toast.LENGTH_LONG).show()
            }
        }
        ApiService.instance.requestJson(this, url, callback)
    }

    fun showAlertGym()
    {
        // A token already in usuario, for example one reloaded from SQLite, skips the prompt and
        // is sent for validation at once.
        if(usuario.token_gympass.isEmpty())
        {
            AlertDialog.Builder(this).apply {
                setTitle("Gympass")
                setMessage("Informe o seu Token de acesso")

                setView(R.layout.alert_gympass)

                setPositiveButton("Enviar") { dialog,_ ->
                    val token = (dialog as AlertDialog).findViewById<EditText>(R.id.login_token)
                    if(token != null && token.text.toString().isNotEmpty()){
                        usuario.token_gympass = token.text.toString()
                        sendTokenGympass()
                    }else{
                        Toast.makeText(this@LoginActivity, "Token obrigatório", Toast.LENGTH_SHORT).show()
                        // An empty entry reopens the same prompt, so the user leaves it only by
                        // sending a token or by cancelling.
                        showAlertGym()
                    }
                }
                setNegativeButton("Cancelar") { _,_ ->
                    login_btn_entrar.isEnabled = true
                }
            }.show()
        }else{
            sendTokenGympass()
        }

    }

    /**
     * Second request, made only for gympass accounts; the user is saved only when its boolean
     * status is true.
     */
    private fun sendTokenGympass()
    {
        Toast.makeText(this, "Validando gympass", Toast.LENGTH_SHORT).show()
        login_progress_bar.visibility = View.VISIBLE

        val url = ConstantesService.getInstance().getGympassUrl(usuario)
        val callback = object : ApiService.jsonCallBack
        {
            override fun success(response: JSONObject)
            {
                login_progress_bar.visibility = View.INVISIBLE
                if(response.getBoolean("status")){
                    saveUser()
                    enterApp()
                }else{
                    login_btn_entrar.isEnabled = true
                    // Clearing the rejected token makes the next showAlertGym ask for a new one
                    // instead of resending the same token.
                    usuario.token_gympass = ""
                    AlertDialog.Builder(this@LoginActivity).apply {
                        setIcon(android.R.drawable.ic_dialog_alert)
                        setTitle("Informação")
                        setMessage(response.getString("msg"))
                        // Closing the server message reopens the token prompt.
                        setPositiveButton("Fechar") { _,_ ->
                            showAlertGym()
                        }
                    }.show()
                }
            }

            // A network failure keeps the token and only shows a warning; pressing Entrar again
            // repeats the whole login.
            override fun error(error: String)
            {
                login_btn_entrar.isEnabled = true
                login_progress_bar.visibility = View.INVISIBLE

                AlertDialog.Builder(this@LoginActivity).apply {
                    setIcon(android.R.drawable.ic_dialog_alert)
                    setTitle("Aviso")
                    setMessage("Não foi possível completar a requisição de validar o Gympass, tente novamente em instantes.")
                    setNegativeButton("Fechar", null)
                }.show()
            }
        }
        ApiService.instance.requestJson(this, url, callback)
    }

    fun saveUser()
    {
        val sqlite = UsuarioSQLite(this)
        // The table is cleared before adding, so findLast on the next launch returns this user.
        sqlite.deleteAll()
        sqlite.add(usuario)

        ConstantesService.getInstance().usuario = usuario
        ConstantesService.getInstance().logged = true
    }

    fun enterApp()
    {
        val intent = Intent(this@LoginActivity, MainActivity::class.java)

        /* Repassa os extras recebidos */
         val bundle = this.getIntent().extras
            // Each extra is passed on as its toString() text, so an Int extra 5 reaches
            // MainActivity as "5" and a null value as "null".
            bundle?.keySet()?.forEach { key ->
               val value = this.getIntent().extras?.get(key);
               intent.putExtra(key.toString(), value.toString());
               Log.d("intent-extra-login", "Key: $key Value: $value");
           }

        startActivity(intent)
        // Finishing removes the login screen, so Back from MainActivity does not return here.
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        // getItem(1) must have a submenu; the three added IDs are the ones matched in
        // onOptionsItemSelected.
        menuInflater.inflate(R.menu.popup_menu, menu)

        //Esconder o primeiro item
        menu.getItem(0).isVisible = false

        //Item Quem Somos no submenu
        menu.getItem(1).subMenu.add(0, 1112, 0, "Quem Somos")
        menu.getItem(1).subMenu.add(0, 1110, 0, ConstantesService.Telas.LocaisTreino.nome)
        menu.getItem(1).subMenu.add(0, 1111, 0, "Patrocinadores")

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // Only IDs 1110 to 1112 are handled here; every other item goes to the superclass.
        if (item.itemId == 1110)
        {
            openLocaisTreino()
            return true
        }
        else if (item.itemId == 1111)
        {
            ConstantesService.getInstance().showWebView(this, "http://www.club-site.example/", "Patrocinadores")
            return true
        }
        else if(item.itemId == 1112)
        {
            ConstantesService.getInstance().showWebView(this, "http://www.club-site.example/", "Quem Somos")
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private val abrirCadastrar = View.OnClickListener {
        // Opens the registration page stored in onCreate.
        ConstantesService.getInstance().showWebView(this, ConstantesService.getInstance().paginaCadastro, "Cadastre-se")
    }

    private val abrirRecuperarSenha = View.OnClickListener {
        val intent = Intent(this, RecuperarSenhaActivity::class.java)
        // CLEAR_TOP reuses an existing password recovery screen in the task and closes any
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun openLocaisTreino()
    {
        var intent = Intent(this, MainFragmentActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The "nome_tela" extra carries the same name used for the submenu label.
        intent.putExtra("nome_tela", ConstantesService.Telas.LocaisTreino.nome)
        startActivity(intent)
    }

}
