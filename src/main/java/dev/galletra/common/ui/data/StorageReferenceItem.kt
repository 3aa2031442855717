package dev.galletra.common.ui.data

import dev.galletra.common.data.PlatformStorageReference

sealed class StorageReferenceItem(
    val ref: PlatformStorageReference,
) {
    class FolderReference(ref: PlatformStorageReference) : StorageReferenceItem(ref)
    class FileReference(ref: PlatformStorageReference) : StorageReferenceItem(ref)

    // Items are equal when they are the same kind (by class name) and wrap an equal reference.
    override fun equals(other: Any?): Boolean {
        return (other?.let { it::class.simpleName == this::class.simpleName} == true &&
                (other as? StorageReferenceItem)?.ref == ref)
    }

    /**
     * Hashing only ref is consistent with equals, since equal items have equal refs. A folder and
     * file with equal refs share a hash but stay unequal.
     */
    override fun hashCode(): Int {
        return ref.hashCode()
    }
}
