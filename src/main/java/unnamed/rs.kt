package unnamed

import android.util.Log

/** Debug log. */
class rs {
    companion object guangzhou {
        fun guangzhou(msg: String, tag: String = "rs") {
            Log.d(tag, msg)
        }
    }
}
