/*
 * Keeps app-wide UI state in one singleton backed by Compose snapshot state, so composables that
 * read any field recompose when it changes. Screens share sign-in status, the current path, the
 * listed entries and a metadata cache through it.
 */
package dev.galletra.common.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import dev.galletra.common.data.PlatformMetadata
import dev.galletra.common.data.PlatformStorageReference
import dev.galletra.common.ui.data.StorageReferenceItem

object Model {
    /**
     * The type is nullable and starts at null, so "not yet known" stays separate from false.
     */
    var isSignedIn: Boolean? by mutableStateOf(null)
    var isAdmin by mutableStateOf(false)
    var currentDownloadReference: PlatformStorageReference? by mutableStateOf(null)
    var isInstalling by mutableStateOf(false)
    /**
     * This starts at 0L until a value is assigned.
     */
    var lastUpdateTime by mutableStateOf(0L)
    var currentPath by mutableStateOf<StorageReferenceItem?>(null)
    var showingRoleGranter by mutableStateOf(false)

    /**
     * This is a snapshot list, so adding, removing or replacing entries updates any UI reading it
     * without a new list being assigned.
     */
    val listItems: SnapshotStateList<StorageReferenceItem> = mutableStateListOf<StorageReferenceItem>()
    /**
     * Lookups of a key that is not stored return null, so readers must handle a missing entry.
     */
    val cachedMetadata: SnapshotStateMap<String, PlatformMetadata> = mutableStateMapOf<String, PlatformMetadata>()
}
