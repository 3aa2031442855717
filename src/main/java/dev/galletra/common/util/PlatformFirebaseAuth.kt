/*
 * Exposes the current Firebase user, null when signed out, and a suspending sign-out.
 */
package dev.galletra.common.util

import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import kotlinx.coroutines.tasks.await

class PlatformFirebaseAuth(private val auth: FirebaseAuth) {
    val currentUser: PlatformFirebaseAuthUser?
        get() = auth.currentUser?.let { PlatformFirebaseAuthUser(it) }

    /**
     * Signs out through FirebaseUI, not the wrapped auth, using the default app's context.
     */
    suspend fun signOut() {
        AuthUI.getInstance().signOut(Firebase.storage.app.applicationContext).await()
    }
}
