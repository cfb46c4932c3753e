/*
 * Stores and reads Notificacao records in the notificacoes table of the shared SQLite database
 * that SQLiteHelper opens. Each method takes the writable or readable database from the helper and
 * runs one insert, query, update or delete. It then closes the cursor and the database before
 * returning, so no connection is held between calls. Rows map onto Notificacao by cursor position:
 * id, title, message, date and read flag, with the flag stored as 1 or 0. SQLiteHelper runs the
 * create statement here when the database is first created or rebuilt.
 */
package br.com.cylazo.database

import android.content.ContentValues
import android.content.Context

import br.com.cylazo.models.Notificacao

class NotificacaoSQLite(context: Context) : SQLiteHelper(context) {
    companion object {
        /**
         * SQLiteHelper runs this on create and on rebuild. Its column order is the order that list
         * and findLast rely on when they read SELECT * results by index.
         */
        const val queryCreate = "CREATE TABLE IF NOT EXISTS notificacoes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, nm_titulo TEXT, nm_mensagem TEXT, dt_mensagem TEXT, fl_lido INTEGER )"
        const val queryDrop = "DROP TABLE IF EXISTS notificacoes "


        const val queryAlter1 = "ALTER TABLE notificacoes ADD COLUMN id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL "
        const val queryAlter2 = "ALTER TABLE notificacoes ADD COLUMN dt_mensagem TEXT"
        const val queryAlter3 = "ALTER TABLE notificacoes ADD COLUMN fl_lido INTEGER"

        private const val table = "notificacoes"

        private const val colId = "id"
        private const val colNmTitulo = "nm_titulo"
        private const val colNmMensagem = "nm_mensagem"
        private const val colData = "dt_mensagem"
        private const val colLido = "fl_lido"

        /**
         * Projection used by find; its order fixes the cursor indices 0 to 4 read there.
         */
        private val columns = arrayOf(colId, colNmTitulo, colNmMensagem, colData, colLido)
    }

    /**
     * Inserts a new row and returns the row id that SQLite assigns through AUTOINCREMENT, or -1
     * when insert cannot write the row. The id field of the argument is not written.
     */
    fun add(notificacao: Notificacao): Long {
        val db = this.writableDatabase


        val values = ContentValues()
        values.put(colNmTitulo, notificacao.titulo)
        values.put(colNmMensagem, notificacao.mensagem)
        values.put(colData, notificacao.data)
        // The boolean is stored as an integer, 1 for read and 0 for unread, which is the value
        // countNaoLidos filters on.
        if(notificacao.lido){
            values.put(colLido, 1)
        }else{
            values.put(colLido, 0)
        }

        val lastId = db.insert(table, null, values)
        db.close()

        return lastId
    }

    /**
     * Looks up one row by primary key and returns null when no row matches; the id goes in as a
     * bound argument, not spliced into the SQL.
     */
    fun find(id: Int): Notificacao? {
        val db = this.readableDatabase

        val query = db.query(
            table,
            columns,
            "$colId = ?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            null
        )

        if (query.count > 0) {
            val notificacao = Notificacao()
            query.moveToFirst()

            notificacao.id = query.getInt(0)
            notificacao.titulo = query.getString(1)
            notificacao.mensagem = query.getString(2)
            notificacao.data = query.getString(3)
            // Any stored value other than 1, including 0, reads back as unread.
            notificacao.lido = query.getInt(4) == 1

            query.close()
            db.close()
            return notificacao
        }

        query.close()
        db.close()
        return null
    }

    /**
     * Writes only title and message to the row whose id matches, and returns the number of rows
     * changed, 0 when the id is absent.
     */
    fun update(notificacao: Notificacao): Int {
        val db = this.writableDatabase

        val values = ContentValues()
        values.put(colNmTitulo, notificacao.titulo)
        values.put(colNmMensagem, notificacao.mensagem)

        val update = db.update(table, values, "$colId = ?", arrayOf(notificacao.id.toString()))
        db.close()

        return update
    }

    /**
     * Sets fl_lido to 1 for one row; it returns nothing, so a missing id passes silently.
     */
    fun setLido(id: Int){
        val db = this.writableDatabase

        val values = ContentValues()
        values.put(colLido, 1)

        db.update(table, values, "$colId = ?", arrayOf(id.toString()))
        db.close()
    }

    fun delete(notificacao: Notificacao) {
        val db = this.writableDatabase
        db.delete(table, "$colId = ?", arrayOf(notificacao.id.toString()))
        db.close()
    }

    fun deleteAll() {
        val db = this.writableDatabase
        // Removes every row but keeps the table. SQLite keeps the AUTOINCREMENT counter, so new
        // ids continue past the deleted ones.
        db.execSQL("DELETE FROM $table")
        db.close()
    }

    /**
     * Returns the row with the highest id, which under AUTOINCREMENT is the latest insert, or null
     * on an empty table. Only id, title and message are filled in.
     */
    fun findLast(): Notificacao? {
        val db = this.readableDatabase

        val query = db.rawQuery("SELECT * FROM $table ORDER BY id DESC LIMIT 1", null)

        if (query.count > 0) {
            val notificacao = Notificacao()
            query.moveToFirst()

            notificacao.id = query.getInt(0)
            notificacao.titulo = query.getString(1)
            notificacao.mensagem = query.getString(2)

            query.close()
            db.close()
            return notificacao
        }

        query.close()
        db.close()
        return null
    }

    /**
     * Returns all rows newest first; an empty table gives an empty list, never null.
     */
    fun list(): ArrayList<Notificacao> {
        val notificacoes = ArrayList<Notificacao>()
        val db = this.readableDatabase
        val query = db.rawQuery("SELECT * FROM $table ORDER BY id DESC", null)

        if (query.count > 0 && query.moveToFirst()) {
            do {
                val notificacao = Notificacao()
                notificacao.id = query.getInt(0)
                notificacao.titulo = query.getString(1)
                notificacao.mensagem = query.getString(2)
                notificacao.data = query.getString(3)

                notificacao.lido = query.getInt(4) == 1


                notificacoes.add(notificacao)
            } while (query.moveToNext())
        }

        query.close()
        db.close()
        return notificacoes
    }

    /**
     * Counts rows whose fl_lido is exactly 0, so rows holding NULL there are not counted; 0 is
     * returned when the cursor yields no row.
     */
    fun countNaoLidos(): Int {
        val db = readableDatabase
        val query = db.rawQuery("SELECT count(*) FROM $table WHERE fl_lido = 0", null)

        if (query.count > 0 && query.moveToFirst()) {
            val naoLidos = query.getInt(0)
            query.close()
            db.close()
            return naoLidos
        }
        query.close()
        db.close()
        return 0
    }

}
