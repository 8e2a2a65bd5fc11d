package unnamed

/** Answers the page with a JSON text. */
interface gqr {
    fun call(json: String)
}
