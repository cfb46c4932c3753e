/*
 * Holds a menu entry's id, display name and url, all strings.
 */
package br.com.cylazo.models

class Menu(

    var id: String = "",
    var nome: String = "",
    var url: String = ""

)
