/*
 * Wraps a Firebase StorageReference so callers get its name, path and parent and can list children
 * or fetch metadata as suspending calls. Each result is wrapped again in this package's types.
 */
package dev.galletra.common.data

import com.google.firebase.storage.StorageReference
import kotlinx.coroutines.tasks.await

class PlatformStorageReference(
    val ref: StorageReference
) {
    val name: String
        get() = ref.name
    val path: String
        get() = ref.path
    /**
     * This is null when the reference is already the storage root, which has no parent.
     */
    val parent: PlatformStorageReference?
        get() = ref.parent?.let { PlatformStorageReference(it) }

    suspend fun listAll(): PlatformListAllResult {
        // await() suspends until the Firebase task completes and throws if the task fails, so a
        // failed listing reaches the caller as an exception.
        val result = ref.listAll().await()

        return PlatformListAllResult(
            items = result.items.map { PlatformStorageReference(it) },
            prefixes = result.prefixes.map { PlatformStorageReference(it) }
        )
    }

    suspend fun metadata(): PlatformMetadata {
        // This makes one metadata request per call and does no caching of its own.
        return PlatformMetadata(ref.metadata.await())
    }
}
