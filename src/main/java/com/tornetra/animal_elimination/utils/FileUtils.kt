/*
 * Names where the share image lives and turns a file path into a content uri through the app's
 * FileProvider.
 */
package com.tornetra.animal_elimination.utils

import android.net.Uri
import androidx.core.content.FileProvider
import com.tornetra.animal_elimination.AppContext
import java.io.File

object FileUtils {
    /** Path of the share image, under files/share/ (shared through the app's FileProvider). */
    fun shareImagePath(): String = File(AppContext.instance.filesDir, "share/share_img.png").absolutePath

    /** A content uri of the file, from the FileProvider "<package>.fileprovider". */
    fun getUri(path: String): Uri = AppContext.instance.let {
        // getUriForFile throws IllegalArgumentException if the path lies outside every root the
        // provider declares.
        FileProvider.getUriForFile(it, it.packageName + ".fileprovider", File(path))
    }
}
