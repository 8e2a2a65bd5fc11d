package com.tornetra.animal_elimination.http

/** Response callback of the HTTP client: the answer is parsed into T, read from the implementing class's type argument. */
interface HttpCallback<T> {
    fun onSuccess(data: T)
}
