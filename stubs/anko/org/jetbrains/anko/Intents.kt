// Stand-in for the Anko library, which no registry here serves: only the members this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Starts activity T with an explicit intent that carries each pair as a string extra. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        intent.putExtra(key, value?.toString())
    }
    startActivity(intent)
}

/** Opens the url in whatever handles ACTION_VIEW for it, usually a browser. */
fun Context.browse(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
