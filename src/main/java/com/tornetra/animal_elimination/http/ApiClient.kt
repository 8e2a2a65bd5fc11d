package com.tornetra.animal_elimination.http

import unnamed.HttpCallback

/** Front to the app's HTTP client (samuel) for callbacks given as HttpCallback. */
object ApiClient {
    const val POST = "POST"

    fun <T> request(method: String, path: String, body: Any, callback: HttpCallback<T>) {
        samuel.request<T>(method, path, body, samuel.typeArgument(callback.javaClass.genericInterfaces[0]), { callback.onSuccess(it) }, null)
    }
}
