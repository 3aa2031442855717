/*
 * Wraps a Firebase user with its uid, nullable email and a suspending ID-token fetch.
 */
package dev.galletra.common.util

import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.tasks.await

class PlatformFirebaseAuthUser(private val user: FirebaseUser) {
    /**
     * Passing true forces a server refresh rather than returning the cached token.
     */
    suspend fun getIdToken(refresh: Boolean): PlatformFirebaseIDToken = PlatformFirebaseIDToken(user.getIdToken(refresh).await())

    val uid: String
        get() = user.uid

    val email: String?
        get() = user.email
}
