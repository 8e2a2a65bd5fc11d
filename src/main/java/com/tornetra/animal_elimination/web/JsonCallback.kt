/*
 * A one-method callback that takes the page's JSON answer as text.
 */
package com.tornetra.animal_elimination.web

/** Answers the page with a JSON text. */
interface JsonCallback {
    fun call(json: String)
}
