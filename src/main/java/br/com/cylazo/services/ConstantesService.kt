package br.com.cylazo.services

import android.content.Context
import android.content.Intent
import br.com.cylazo.controllers.WebViewActivity
import br.com.cylazo.models.Usuario
import java.net.URLEncoder

/**
 * Valores compartilhados pelo app: o usuário logado, a empresa e os endereços da API e das
 * páginas web. Os endereços que dependem do usuário são montados quando lidos, então seguem
 * quem fez o login.
 */
class ConstantesService {

    companion object {
        @JvmField val instance: ConstantesService = ConstantesService()

        fun getInstance(): ConstantesService = instance
    }

    /** Telas que o MainFragmentActivity mostra, pelo nome (também o título da tela) */
    enum class Telas(val nome: String) {
        MeusTreino("Meus Treinos"),
        Avisos("Avisos"),
        Calculadoras("Calculadoras"),
        LocaisTreino("Locais de treino"),
        Cronometro("Cronômetro"),
        Fotos("Fotos"),
        Feedback("Feedback"),
        Treinos("Treinos"),
        FeedbackTreino("Feedback de treino")
    }

    /** Raiz da API e raiz das páginas web: configurações, apontadas para outro servidor pelos testes */
    var apiRoot = "https://api.assessoria-corrida.example"
    var apiRootWebView = "https://app.assessoria-corrida.example"

    @JvmField var usuario = Usuario()
    var logged = false
    var emp = ""
    var key = ""
    var paginaCadastro = ""
    var urlWebviewFragment = ""

    fun getUsuario(): Usuario = usuario

    fun setUsuario(usuario: Usuario) {
        this.usuario = usuario
    }

    fun isLogged(): Boolean = logged

    private fun encode(valor: String) = URLEncoder.encode(valor, "utf-8")

    /** emp e key da empresa deste app */
    private val paramsEmpresa get() = "emp=${encode(emp)}&key=${encode(key)}"

    /** id, emp e key do usuário logado */
    private val paramsUsuario get() = "usuario=${encode(usuario.id)}&emp=${encode(usuario.emp)}&key=${encode(usuario.key)}"

    fun getLoginUrl(usuario: Usuario) = "$apiRoot/login.php?login=${encode(usuario.email)}&senha=${encode(usuario.senha)}" +
            "&$paramsEmpresa&token=${encode(usuario.token_push)}"

    fun getGympassUrl(usuario: Usuario) = "$apiRoot/gympass.php?usuario=${encode(usuario.id)}&emp=${encode(usuario.emp)}" +
            "&key=${encode(usuario.key)}&token=${encode(usuario.token_gympass)}"

    fun getRecuperarSenhaUrl(email: String) = "$apiRoot/recuperar-senha.php?email=${encode(email)}&$paramsEmpresa"

    val menuUrl get() = "$apiRoot/menus.php?$paramsEmpresa"
    val urlListModalidades get() = "$apiRoot/modalidades.php?$paramsEmpresa"
    val urlListPercursos get() = "$apiRoot/percursos.php?$paramsEmpresa"
    val urlListTerrenos get() = "$apiRoot/terrenos.php?$paramsEmpresa"
    val urlLocaisTreino get() = "$apiRoot/locais-treino.php?$paramsEmpresa"
    val eventosUrl get() = "$apiRoot/eventos.php?$paramsEmpresa"

    fun getEventoFotosUrl(codigo: String) = "$apiRoot/evento-fotos.php?evento=${encode(codigo)}&$paramsEmpresa"

    val avisoAtletaUrl get() = "$apiRoot/avisos.php?$paramsUsuario"

    /** FeedbackService.generateURL acrescenta a query */
    val urlFeedback get() = "$apiRoot/feedback.php"

    val geral get() = "$apiRootWebView/index.php?$paramsUsuario"
    val corridasVirtuais get() = "$apiRootWebView/corridas-virtuais.php?$paramsUsuario"
    val treinamento get() = "$apiRootWebView/treinamento.php?$paramsUsuario"
    val feedback get() = "$apiRootWebView/feedback.php?$paramsUsuario"

    fun getTreinoDiaUrlWebView(dia: String, mes: String, ano: String) =
        "$apiRootWebView/treino-dia.php?$paramsUsuario&data=$ano-$mes-$dia"

    /** Abre uma tela do app com o título informado, que carrega a url num WebView */
    fun showWebView(context: Context, url: String, titulo: String) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("titulo", titulo)
        context.startActivity(intent)
    }
}
