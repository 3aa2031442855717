/*
 * Resolves a storage path through the wrapped Firebase storage into the app's own storage
 * reference type.
 */
package dev.galletra.common.util

import com.google.firebase.storage.FirebaseStorage
import dev.galletra.common.data.PlatformStorageReference

class PlatformFirebaseStorage(private val storage: FirebaseStorage) {
    fun getReference(ref: String): PlatformStorageReference = PlatformStorageReference(storage.getReference(ref))
}
