// Stand-in for the coaching service's API server, which cannot be had here: a small HTTP server
// of our own, on loopback, answering every request the app sends through ApiService and
// DownloadImageTask. Its answers are computed from dados.json beside this file (athletes, menus,
// modalities, routes, terrains, places, events with their photos, coach messages) and from the
// request; it keeps the push tokens and the training feedback it receives.
package servidor

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ServidorApi(porta: Int = 0, private val pasta: File = File("stubs/servidor")) {

    private val dados = JSONObject(File(pasta, "dados.json").readText())
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0)

    /** Token de push recebido no login, por id de atleta */
    val tokens: MutableMap<Int, String> = Collections.synchronizedMap(HashMap())

    /** Cada feedback de treino aceito, com os parâmetros recebidos */
    val feedbacks: MutableList<Map<String, String>> = Collections.synchronizedList(ArrayList())

    /** Enquanto um teste a segura, as respostas da API esperam */
    val segurar = ReentrantLock()

    val endereco get() = "http://127.0.0.1:${http.address.port}"
    val apiRoot get() = "$endereco/api"
    val webRoot get() = "$endereco/web"

    init {
        http.createContext("/api/") { troca -> responder(troca) }
        http.createContext("/fotos/") { troca -> enviarFoto(troca) }
    }

    fun iniciar() = apply { http.start() }

    fun parar() = http.stop(0)

    private fun responder(troca: HttpExchange) {
        segurar.withLock { }
        val p = parametros(troca.requestURI.rawQuery)
        val rota = troca.requestURI.path.removePrefix("/api/")
        try {
            when (rota) {
                "login.php" -> json(troca, login(p))
                "gympass.php" -> json(troca, JSONObject().put("status", false)
                        .put("msg", "Token Gympass não validado: o acesso pelo Gympass não está liberado."))
                "recuperar-senha.php" -> texto(troca, recuperarSenha(p))
                "feedback.php" -> texto(troca, feedback(p))
                "avisos.php" -> json(troca, lista("avisos", "aviso", avisosDoAtleta(p)))
                "evento-fotos.php" -> json(troca, fotosDoEvento(p))
                "menus.php" -> json(troca, menus(p))
                "modalidades.php" -> json(troca, lista("modalidades", "modalidade", daEmpresa(p, "modalidades")))
                "percursos.php" -> json(troca, lista("percursos", "percurso", daEmpresa(p, "percursos")))
                "terrenos.php" -> json(troca, lista("terrenos", "terreno", daEmpresa(p, "terrenos")))
                "locais-treino.php" -> json(troca, lista("locais", "local", daEmpresa(p, "locais")))
                "eventos.php" -> json(troca, lista("eventos", "evento", daEmpresa(p, "eventos")))
                else -> enviar(troca, 404, "text/plain", "não encontrado")
            }
        } catch (e: AcessoNegado) {
            enviar(troca, 403, "text/plain", "acesso negado")
        }
    }

    private class AcessoNegado : Exception()

    private fun parametros(query: String?): Map<String, String> =
        (query ?: "").split("&").filter { it.contains("=") }.associate {
            val (nome, valor) = it.split("=", limit = 2)
            URLDecoder.decode(nome, "utf-8") to URLDecoder.decode(valor, "utf-8")
        }

    private fun objetos(nome: String): List<JSONObject> {
        val array = dados.getJSONArray(nome)
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    private fun empresa(p: Map<String, String>) =
        objetos("empresas").firstOrNull { it.getString("emp") == p["emp"] && it.getString("key") == p["key"] }

    /** O atleta dono de usuario, emp e key do pedido */
    private fun atleta(p: Map<String, String>) = objetos("atletas").firstOrNull {
        it.getInt("id").toString() == p["usuario"] && it.getString("emp") == p["emp"] && it.getString("key") == p["key"]
    }

    /** Os itens da lista, menos os que são de outra empresa */
    private fun daEmpresa(p: Map<String, String>, nome: String): List<JSONObject> {
        empresa(p) ?: throw AcessoNegado()
        return objetos(nome).filter { !it.has("emp") || it.getString("emp") == p["emp"] }
    }

    private fun lista(nome: String, item: String, objetos: List<JSONObject>) =
        JSONObject().put(nome, JSONArray(objetos.map { JSONObject().put(item, it) }))

    private fun login(p: Map<String, String>): JSONObject {
        val empresa = empresa(p) ?: return JSONObject().put("status", "empresa")
        val cpf = (p["login"] ?: "").filter { it.isDigit() }
        val atleta = objetos("atletas").firstOrNull {
            it.getString("cpf") == cpf && it.getString("senha") == p["senha"] && it.getString("emp") == empresa.getString("emp")
        } ?: return JSONObject().put("status", "erro")

        val token = p["token"] ?: ""
        if (token.isNotEmpty()) tokens[atleta.getInt("id")] = token

        return JSONObject().put("status", "ok")
                .put("id", atleta.getInt("id"))
                .put("nome", atleta.getString("nome"))
                .put("emp", atleta.getString("emp"))
                .put("key", atleta.getString("key"))
                .put("logo_emp", "$endereco/fotos/${empresa.getString("logo")}")
                .put("gympass", atleta.getInt("gympass"))
    }

    /** O app descarta o primeiro caractere da resposta */
    private fun recuperarSenha(p: Map<String, String>): String {
        empresa(p) ?: throw AcessoNegado()
        val atleta = objetos("atletas").firstOrNull { it.getString("email").equals(p["email"]?.trim(), true) }
        return if (atleta != null) "1Enviamos as instruções para criar uma nova senha para ${atleta.getString("email")}."
        else "0E-mail não encontrado."
    }

    private fun feedback(p: Map<String, String>): String {
        atleta(p) ?: return "falha"
        feedbacks.add(p)
        return "ok"
    }

    private fun avisosDoAtleta(p: Map<String, String>): List<JSONObject> {
        val atleta = atleta(p) ?: throw AcessoNegado()
        return objetos("avisos").filter { it.getInt("usuario") == atleta.getInt("id") }
    }

    private fun fotosDoEvento(p: Map<String, String>): JSONObject {
        val evento = daEmpresa(p, "eventos").firstOrNull { it.getString("cd_evento") == p["evento"] }
        val fotos = evento?.getJSONArray("fotos") ?: JSONArray()
        return lista("fotos", "foto", (0 until fotos.length()).map {
            JSONObject().put("ds_img", "$endereco/fotos/${fotos.getString(it)}")
        })
    }

    private fun menus(p: Map<String, String>): JSONObject {
        return lista("menus", "menu", daEmpresa(p, "menus").map {
            JSONObject().put("cd_menu", it.getString("cd_menu")).put("titulo", it.getString("titulo"))
                    .put("pagina", "$webRoot/${it.getString("pagina")}?emp=${p["emp"]}")
        })
    }

    private fun enviarFoto(troca: HttpExchange) {
        val arquivo = File(File(pasta, "fotos"), troca.requestURI.path.substringAfterLast('/'))
        if (arquivo.isFile) enviar(troca, 200, "image/png", arquivo.readBytes())
        else enviar(troca, 404, "text/plain", "não encontrado")
    }

    private fun json(troca: HttpExchange, json: JSONObject) = enviar(troca, 200, "application/json; charset=utf-8", json.toString())

    private fun texto(troca: HttpExchange, texto: String) = enviar(troca, 200, "text/plain; charset=utf-8", texto)

    private fun enviar(troca: HttpExchange, status: Int, tipo: String, corpo: String) = enviar(troca, status, tipo, corpo.toByteArray())

    private fun enviar(troca: HttpExchange, status: Int, tipo: String, corpo: ByteArray) {
        troca.responseHeaders.add("Content-Type", tipo)
        troca.sendResponseHeaders(status, corpo.size.toLong())
        troca.responseBody.use { it.write(corpo) }
    }
}
