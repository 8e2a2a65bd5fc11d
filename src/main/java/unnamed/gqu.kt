package unnamed

/** An app event on the EventBus: [what] (0 the device id is known, 1 the game has loaded) and its data. */
class gqu @JvmOverloads constructor(private val what: Int, val data: Any? = null) {
    fun samuel() = what
}
