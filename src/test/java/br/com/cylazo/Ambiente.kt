package br.com.cylazo

import android.os.Looper
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.FeedbackService
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import servidor.ServidorApi
import java.lang.reflect.Field

/** O servidor de stubs/ e o estado do app que fica de um teste para o outro */
object Ambiente {
    val servidor: ServidorApi by lazy { ServidorApi().iniciar() }

    /** Aponta o app para o servidor desta máquina, com a empresa do app e ninguém logado */
    fun preparar() {
        val constantes = ConstantesService.instance
        constantes.apiRoot = servidor.apiRoot
        constantes.apiRootWebView = servidor.webRoot
        constantes.emp = "1507"
        constantes.key = "c1507"
        constantes.usuario = Usuario()
        constantes.logged = false
    }

    /** A atleta 1001 logada, como LoginActivity.saveUser deixa */
    fun logar(): Usuario {
        preparar()
        val usuario = Usuario()
        usuario.id = "1001"
        usuario.nome = "Ana Souza"
        usuario.email = "123.456.789-00"
        usuario.senha = "1234"
        usuario.emp = "1507"
        usuario.key = "k1001"
        ConstantesService.instance.usuario = usuario
        ConstantesService.instance.logged = true
        return usuario
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Sai da tela com o servidor segurando as respostas, que então chegam à tela já fechada */
    fun sairAntesDaResposta(sair: () -> Unit, respondido: () -> Boolean) {
        servidor.segurar.lock()
        try { sair() } finally { servidor.segurar.unlock() }
        esperar(respondido)
    }

    /** Uma das listas que o FeedbackService guarda do servidor; posta em null, a tela a pede de novo */
    fun lista(nome: String): Field = FeedbackService::class.java.getDeclaredField(nome).apply { isAccessible = true }

    /** Roda o looper principal até a condição valer (as respostas do Volley chegam por ele) */
    fun esperar(condicao: () -> Boolean) {
        val limite = System.currentTimeMillis() + 10_000
        idle()
        while (!condicao() && System.currentTimeMillis() < limite) {
            Thread.sleep(20)
            idle()
        }
        assertTrue("a condição não se cumpriu em 10 s", condicao())
    }
}
