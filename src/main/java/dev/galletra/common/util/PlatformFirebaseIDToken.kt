/*
 * Exposes a token's claims as a fresh HashMap copy on every read.
 */
package dev.galletra.common.util

import com.google.firebase.auth.GetTokenResult

class PlatformFirebaseIDToken(private val tokenResult: GetTokenResult) {
    val claims: HashMap<String, Any>
        get() = HashMap(tokenResult.claims)
}
