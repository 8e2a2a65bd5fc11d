package unnamed

/** A download task event on the EventBus: [what] (1 download an app) and the task. */
class gsa(private val what: Int, private val task: Any?) {
    fun samuel() = what
    fun samantha() = task
}
