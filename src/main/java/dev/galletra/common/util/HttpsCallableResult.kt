/*
 * Exposes only the payload of a Firebase callable result, read through on each access.
 */
package dev.galletra.common.util

class HttpsCallableResult(private val result: com.google.firebase.functions.HttpsCallableResult) {
    val data: Any?
        get() = result.data
}
