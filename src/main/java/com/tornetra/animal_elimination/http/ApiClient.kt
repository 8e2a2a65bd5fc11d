package com.tornetra.animal_elimination.http

/** Front to the app's HTTP client (HttpClient): a request by method name, answered through an HttpCallback. */
object ApiClient {
    const val POST = "POST"

    fun <T> request(method: String, path: String, body: Any, callback: HttpCallback<T>) {
        HttpClient.request(method, path, body, callback, null)
    }
}
