/*
 * Looks up a callable cloud function by name and returns it in the app's suspending call wrapper.
 */
package dev.galletra.common.util

import com.google.firebase.functions.FirebaseFunctions

class PlatformFirebaseFunctions(private val functions: FirebaseFunctions) {
    fun getHttpsCallable(endpoint: String): HttpsCallableReference =
        HttpsCallableReference(functions.getHttpsCallable(endpoint))
}
