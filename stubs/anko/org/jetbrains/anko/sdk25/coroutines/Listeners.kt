// Stand-in for the Anko library, which no registry here serves: only the members this app calls.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

/** Runs the handler on each click of the view. */
fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
