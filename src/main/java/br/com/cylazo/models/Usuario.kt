/*
 * A mutable user record whose string fields default to empty and whose flags default to false.
 */
package br.com.cylazo.models

class Usuario {
    var registrado : Boolean = false
    var id : String = ""
    var nome : String = ""
    var email : String = ""
    var senha : String = ""
    var nome_emp : String = ""
    var hasGympass : Boolean = false
    var key : String = ""
    var emp : String = ""
    var token_push : String = ""
    var logo: String = ""
    var token_gympass: String = ""

    /**
     * A push token made only of whitespace counts as absent.
     */
    fun hasToken() : Boolean {
        return this.token_push.isNotBlank()
    }

}
