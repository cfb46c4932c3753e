/*
 * Stores and reads Usuario records in the usuarios table of the shared database opened by
 * SQLiteHelper. Lookup, update and delete key on id_usuario, copied from Usuario.id, not on the
 * table's own autoincrement id column. add and update build the same ContentValues: the registered
 * flag is stored as 1 or 0, and the push token as an empty string when the user has none. Each
 * call opens the database, does one operation and closes it again.
 */
package br.com.cylazo.database

import android.content.ContentValues
import android.content.Context

import br.com.cylazo.models.Usuario

class UsuarioSQLite(context: Context) : SQLiteHelper(context) {

    companion object {
        /**
         * The first column, id, is internal to the table and is left out of columns. This shifts
         * cursor indices by one between find and findLast.
         */
        const val queryCreate = "CREATE TABLE IF NOT EXISTS usuarios (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_usuario INTEGER, nm_email TEXT, nm_senha TEXT, nm_usuario TEXT, nm_emp TEXT, nm_url_logo TEXT, nm_key TEXT, id_emp INTEGER, nm_token TEXT, fl_registrado INTEGER,nm_token_gympass TEXT )"

        private const val table = "usuarios"

        private const val colIdUser = "id_usuario"
        private const val colNmEmail = "nm_email"
        private const val colNmSenha = "nm_senha"
        private const val colNmUsuario = "nm_usuario"
        private const val colNmEmp = "nm_emp"
        private const val colNmUrlLogo = "nm_url_logo"
        private const val colNmKey = "nm_key"
        private const val colIdEmp = "id_emp"
        private const val colNmToken = "nm_token"
        private const val colFlRegistrado = "fl_registrado"
        private const val colNmTokenGympass = "nm_token_gympass"


        /**
         * Projection used by find; each value's cursor index is its position here, so adding or
         * moving a column changes the reads in find.
         */
        private val columns = arrayOf(
            colIdUser,
            colNmEmail,
            colNmSenha,
            colNmUsuario,
            colNmEmp,
            colNmUrlLogo,
            colNmKey,
            colIdEmp,
            colNmToken,
            colFlRegistrado,
            colNmTokenGympass
        )
    }

    /**
     * Inserts a row and returns the new internal row id, or -1 when insert fails. Nothing here
     * stops a second row with the same id_usuario.
     */
    fun add(usuario: Usuario): Long {
        val db = this.writableDatabase


        val values = ContentValues()
        values.put(colIdUser, usuario.id)
        values.put(colNmEmail, usuario.email)
        values.put(colNmSenha, usuario.senha)
        values.put(colNmUsuario, usuario.nome)
        values.put(colNmEmp, usuario.nome_emp)
        values.put(colNmUrlLogo, usuario.logo)
        values.put(colNmKey, usuario.key)
        values.put(colIdEmp, usuario.emp)
        values.put(colFlRegistrado, if(usuario.registrado) 1 else 0)
        values.put(colNmTokenGympass, usuario.token_gympass)

        // When hasToken is false the token column gets an empty string rather than null.
        if (usuario.hasToken()) {
            values.put(colNmToken, usuario.token_push)
        } else {
            values.put(colNmToken, "")
        }


        val lastId = db.insert(table, null, values)
        db.close()

        return lastId
    }

    /**
     * Looks up the row whose id_usuario equals id and returns null when none matches. If several
     * rows share that id_usuario, the first row the cursor returns is used.
     */
    fun find(id: Int): Usuario? {
        val db = this.readableDatabase
        val query = db.query(
            table,
            columns,
            "$colIdUser = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            null
        )

        if (query.count > 0) {
            val usuario = Usuario()
            query.moveToFirst()

            // indices follow the order of the columns array
            usuario.id = query.getString(0)
            usuario.email = query.getString(1)
            usuario.senha = query.getString(2)
            usuario.nome = query.getString(3)
            usuario.nome_emp = query.getString(4)
            usuario.logo = query.getString(5)
            usuario.key = query.getString(6)
            usuario.emp = query.getString(7)
            // Index 9 is fl_registrado, stored as 1 or 0 by add and update; any other value reads
            // as false.
            usuario.registrado = query.getInt(9) == 1
            usuario.token_gympass = query.getString(10)


            query.close()
            db.close()
            return usuario
        }
        query.close()
        db.close()
        return null
    }


    /**
     * Rewrites every stored column, id_usuario included, in all rows whose id_usuario equals
     * usuario.id. It returns how many rows changed, so 0 means no stored row had that id.
     */
    fun update(usuario: Usuario): Int {
        val db = this.writableDatabase


        val values = ContentValues()
        values.put(colIdUser, usuario.id)
        values.put(colNmEmail, usuario.email)
        values.put(colNmSenha, usuario.senha)
        values.put(colNmUsuario, usuario.nome)
        values.put(colNmEmp, usuario.nome_emp)
        values.put(colNmUrlLogo, usuario.logo)
        values.put(colNmKey, usuario.key)
        values.put(colIdEmp, usuario.emp)
        values.put(colFlRegistrado, if(usuario.registrado) 1 else 0)
        values.put(colNmTokenGympass, usuario.token_gympass)
        if (usuario.hasToken()) {
            values.put(colNmToken, usuario.token_push)
        } else {
            values.put(colNmToken, "")
        }



        val update = db.update(table, values, "$colIdUser = ?", arrayOf(usuario.id))

        db.close()

        return update
    }


    fun delete(usuario: Usuario) {
        val db = this.writableDatabase

        // Deletes every row sharing this id_usuario, so duplicates are removed together.
        db.delete(table, "$colIdUser = ?", arrayOf(usuario.id))
        db.close()
    }


    fun deleteAll() {
        val db = this.writableDatabase
        db.execSQL("DELETE FROM $table")
        db.close()
    }

    /**
     * Returns the most recently inserted row, the one with the highest internal id, or null when
     * the table is empty.
     */
    fun findLast(): Usuario? {
        val db = this.readableDatabase
        val query = db.rawQuery("SELECT * FROM $table ORDER BY id DESC LIMIT 1", null)


        if (query.count > 0) {
            val usuario = Usuario()
            query.moveToFirst()

            // SELECT * starts with the internal id column
            usuario.id = query.getString(1)
            usuario.email = query.getString(2)
            usuario.senha = query.getString(3)
            usuario.nome = query.getString(4)
            usuario.nome_emp = query.getString(5)
            usuario.logo = query.getString(6)
            usuario.key = query.getString(7)
            usuario.emp = query.getString(8)
            // Here fl_registrado is index 10 because SELECT * puts the internal id at index 0; for
            // example, index 9 in find becomes 10 here.
            usuario.registrado = query.getInt(10) == 1
            usuario.token_gympass = query.getString(11)

            query.close()
            db.close()
            return usuario
        }
        query.close()
        db.close()
        return null
    }
}
