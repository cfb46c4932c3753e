/*
 * Fetches the menu list from the API into the shared menus list and reports the outcome through
 * Callback. The list is cleared before the request and again on success, so it is empty while a
 * request is pending and after an error.
 */
package br.com.cylazo.services

import android.content.Context
import br.com.cylazo.models.Menu
import org.json.JSONObject

class MenuService {

    private object Holder { val INSTANCE = MenuService() }

    companion object {
        val instance: MenuService by lazy { Holder.INSTANCE }
    }

    var menus : ArrayList<Menu> = ArrayList()

    fun getMenus(context: Context, callback: MenuService.Callback){

        if(menus.size > 0)
            menus.clear()

        val url = ConstantesService.instance.menuUrl

        ApiService.instance.requestJson(context, url, object : ApiService.jsonCallBack {
            override fun success(response: JSONObject) {

                menus.clear()

                var menusJSON = response.getJSONArray("menus")

                if(menusJSON.length() > 0){

                    for (i in 0..(menusJSON.length()-1)) {

                        // Each array entry wraps its fields in a "menu" object; a missing key
                        // makes getJSONArray or getString throw before onResponse is reached.
                        val jo = menusJSON.getJSONObject(i).getJSONObject("menu")

                        val id : String = jo.getString("cd_menu")
                        val titulo : String = jo.getString("titulo")
                        val pagina : String = jo.getString("pagina")

                        val menu : Menu = Menu(id, titulo, pagina)

                        menus.add(menu)

                    }

                }

                callback.onResponse()

            }

            override fun error(error: String) {
                callback.onError()
            }

        })
    }

    interface Callback {
        fun onResponse()
        fun onError()
    }
}
