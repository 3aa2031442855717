/*
 * Wraps a Firebase callable so that call suspends until the task finishes, rather than returning
 * the task.
 */
package dev.galletra.common.util

import kotlinx.coroutines.tasks.await

class HttpsCallableReference(private val ref: com.google.firebase.functions.HttpsCallableReference) {
    suspend fun call(data: Any?): HttpsCallableResult {
        return HttpsCallableResult(ref.call(data).await())
    }
}
