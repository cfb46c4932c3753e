/*
 * Runs when Firebase issues a new instance ID token and, if a user is logged in, resends the login
 * request carrying that token. On an "ok" status the reply's fields update the user, who then
 * replaces the stored SQLite rows and is set back on ConstantesService; errors are ignored.
 */
package br.com.cylazo.services

import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Usuario
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import org.json.JSONObject

class MyFirebaseInstaceIDService  : FirebaseInstanceIdService () {
    private val TAG = "firebase"

    override fun onTokenRefresh() {
        val refreshedToken = FirebaseInstanceId.getInstance().token

        if(refreshedToken != null){
            println("IronDebug - Token refreshed");

            sendToken(refreshedToken);
        }
    }

    private fun sendToken(token: String){

        if(ConstantesService.instance.isLogged()){
            val usuario : Usuario = ConstantesService.instance.usuario
            usuario.token_push = token
            val url = ConstantesService.instance.getLoginUrl(usuario)

            ApiService.instance.requestJson(this, url, object : ApiService.jsonCallBack {
                override fun success(response: JSONObject) {

                    // The match ignores case, so "OK" also counts; any other status leaves the
                    // database unchanged.
                    if(response.getString("status").equals("ok", true)){
                        usuario.id = response.getInt("id").toString()
                        usuario.nome = response.getString("nome")
                        usuario.emp = response.getString("emp")
                        usuario.key = response.getString("key")
                        usuario.logo = response.getString("logo_emp")
                        var usuarioSQL = UsuarioSQLite(this@MyFirebaseInstaceIDService)
                        // deleteAll runs first so the table is replaced rather than appended to.
                        usuarioSQL.deleteAll()
                        usuarioSQL.add(usuario)
                        ConstantesService.instance.usuario = usuario
                    }

                }

                override fun error(error: String) {

                }

            })
        }

    }

}
