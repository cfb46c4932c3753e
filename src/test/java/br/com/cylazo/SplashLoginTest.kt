/*
 * Starts SplashActivity with a "title" extra and an Int "id" extra. It checks that emp and key in
 * ConstantesService are set at once and that no activity starts right away. After the delay it
 * checks that LoginActivity opens with both extras, the id now read as a String, and that the
 * splash finishes itself.
 */
package br.com.cylazo

import android.content.Intent
import controllers.SplashActivity
import controllers.auth.LoginActivity
import br.com.cylazo.services.ConstantesService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashLoginTest {

    @Test
    fun splashAbreOLoginComOsExtras() {
        val intent = Intent().putExtra("title", "Aviso").putExtra("id", 7)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

        assertEquals("1507", ConstantesService.instance.emp)
        assertEquals("c1507", ConstantesService.instance.key)
        assertEquals(null, shadowOf(splash).nextStartedActivity)

        // idleFor runs every main-looper task due within 2500 ms, so the splash's delay must be at
        // most that for the login intent to be found here.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        val login = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("Aviso", login.getStringExtra("title"))
        assertEquals("7", login.getStringExtra("id"))
        assertEquals(true, splash.isFinishing)
    }
}
