/*
 * Shared entry point to wrappers around the default Firebase auth, storage and functions
 * instances.
 */
package dev.galletra.common.util

import com.google.firebase.auth.ktx.auth
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage

class PlatformFirebase {
    /**
     * Every read of these properties builds a new wrapper.
     */
    val auth: PlatformFirebaseAuth
        get() = PlatformFirebaseAuth(Firebase.auth)

    val storage: PlatformFirebaseStorage
        get() = PlatformFirebaseStorage(Firebase.storage)

    val functions: PlatformFirebaseFunctions
        get() = PlatformFirebaseFunctions(Firebase.functions)
}

val platformFirebase = PlatformFirebase()
