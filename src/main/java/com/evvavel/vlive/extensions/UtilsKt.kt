/*
 * Helpers that read a kittinunf Result's success value and ignore failures.
 */
package com.evvavel.vlive.extensions

import com.github.kittinunf.result.Result

fun <V, E : Exception> Result<V, E>.getOrNull(): V? {
    return if (this is Result.Success) {
        this.value
    } else {
        null
    }
}

/**
 * f runs only on Success; Failure is silently dropped.
 */
fun <V> Result<V, *>.onSuccess(f: (V) -> Unit) {
    when (this) {
        is Result.Success -> f(this.value)
        is Result.Failure -> {}
    }
}
