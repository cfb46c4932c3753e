/*
 * Holds a notice's title and message text, both starting empty.
 */
package br.com.cylazo.models

class Aviso {

    var titulo = ""
    var mensagem = ""

}
