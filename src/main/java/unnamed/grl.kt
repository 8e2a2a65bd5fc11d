package unnamed

/** Response observer of the HTTP client: the answer is parsed into T, read from the subclass's type argument. */
abstract class grl<T> {
    abstract fun onSuccess(data: T)
}
