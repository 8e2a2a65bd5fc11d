/*
 * Shows the placeholder at once, then opens and decodes the image on one of three shared
 * background threads and hands the bitmap to the main thread. The view's tag holds the last url
 * asked for, and a late result meant for a reused view is dropped by checking it.
 */
package com.tornetra.animal_elimination.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.io.FileInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/** Loads an image from the assets (file:///android_asset/...), a local file or http(s) off the main thread. */
object ImageLoader {
    private const val ASSET = "file:///android_asset/"
    private val workers = Executors.newFixedThreadPool(3)
    private val main = Handler(Looper.getMainLooper())

    fun load(context: Context, url: String, view: ImageView, placeholder: Int) {
        if (placeholder != 0) view.setImageResource(placeholder)
        view.tag = url
        val app = context.applicationContext
        workers.execute {
            // Any failure to open or decode leaves null, so the view keeps its placeholder.
            val bitmap = try { open(app, url).use { BitmapFactory.decodeStream(it) } } catch (e: Exception) { null }
            // A recycled view may have been given another url meanwhile.
            main.post { if (bitmap != null && view.tag == url) view.setImageBitmap(bitmap) }
        }
    }

    private fun open(context: Context, url: String): InputStream = when {
        url.startsWith(ASSET) -> context.assets.open(url.removePrefix(ASSET))
        url.startsWith("http://") || url.startsWith("https://") -> (URL(url).openConnection() as HttpURLConnection).inputStream
        else -> FileInputStream(url.removePrefix("file://"))
    }
}
