package unnamed

/** Response callback of ApiClient: the answer is parsed into T, read from the implementing class's type argument. */
interface HttpCallback<T> {
    fun onSuccess(data: T)
}
