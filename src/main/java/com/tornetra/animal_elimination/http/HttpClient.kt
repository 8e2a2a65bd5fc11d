package com.tornetra.animal_elimination.http

import com.google.gson.Gson
import com.tornetra.animal_elimination.common.ServerUrls
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL

/**
 * The app's HTTP client: sends the body as JSON (a String or JSONObject as is, a bean through Gson; beans carry
 * the request header as phead) to the server host + path on an IO thread and answers on the main thread.
 */
class HttpClient {
    companion object {
        private val gson = Gson()

        fun <T> post(path: String, body: Any, callback: HttpCallback<T>, error: Consumer<Throwable>? = null) =
            request("POST", path, body, callback, error)

        /** Answers [callback] with the answer parsed into its type argument. */
        fun <T> request(method: String, path: String, body: Any, callback: HttpCallback<T>, error: Consumer<Throwable>?) {
            request<T>(method, path, body, typeArgument(callback.javaClass.genericInterfaces[0]), { callback.onSuccess(it) }, error)
        }

        fun postForJson(path: String, body: Any, success: Consumer<JSONObject>, error: Consumer<Throwable>) {
            call("POST", path, body).map { JSONObject(it) }.subscribe(success, error)
        }

        /** Sends and ignores the answer. */
        fun postAndForget(path: String, body: Any) {
            call("POST", path, body).subscribe({}, {})
        }

        internal fun typeArgument(type: Type): Type = (type as ParameterizedType).actualTypeArguments[0]

        internal fun <T> request(method: String, path: String, body: Any, type: Type, success: (T) -> Unit, error: Consumer<Throwable>?) {
            call(method, path, body).map { gson.fromJson<T>(it, type) }.subscribe({ success(it) }, { error?.accept(it) })
        }

        private fun call(method: String, path: String, body: Any): Observable<String> = Observable.fromCallable {
            val json = if (body is String || body is JSONObject) body.toString() else gson.toJson(body)
            val conn = URL(ServerUrls.host() + path).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = method
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                if (method == "POST") {
                    conn.doOutput = true
                    conn.outputStream.use { it.write(json.toByteArray()) }
                }
                if (conn.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${conn.responseCode} for $path")
                conn.inputStream.use { String(it.readBytes()) }
            } finally {
                conn.disconnect()
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
