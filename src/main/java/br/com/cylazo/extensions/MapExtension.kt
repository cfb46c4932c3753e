/*
 * Copies each map entry into a new Bundle via putString, key for key.
 */
package br.com.cylazo.extensions

import android.os.Bundle

fun Map<String, String>.toBundle(): Bundle {
    return Bundle().apply {
        this@toBundle.forEach { param -> this.putString(param.key, param.value) }
    }
}
