/*
 * Picks the top-level screen from the shared nullable sign-in state, crossfading between a spinner
 * while it is null, the caller's sign-in content when false and the main browser when true. Two
 * effects keep shared model state in step: after sign-in with no path set, the start folder
 * becomes the storage "Apps" reference, and each new last-update time empties the metadata cache.
 */
package dev.galletra.common.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import dev.galletra.common.ui.Model
import dev.galletra.common.ui.data.StorageReferenceItem
import dev.galletra.common.util.platformFirebase

@Composable
fun AppUI(
    onDownload: (StorageReferenceItem) -> Unit,
    onInstall: (StorageReferenceItem) -> Unit,
    signInUi: @Composable (Modifier) -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on the sign-in state, so it reruns on each change; a path that is already set is kept
    // rather than reset to the root.
    LaunchedEffect(Model.isSignedIn) {
        if (Model.isSignedIn == true) {
            if (Model.currentPath == null) {
                Model.currentPath = StorageReferenceItem.FolderReference(
                    platformFirebase.storage.getReference("Apps")
                )
            }
        }
    }

    LaunchedEffect(Model.lastUpdateTime) {
        // This also runs on first composition, so the cache starts empty.
        Model.cachedMetadata.clear()
    }

    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        val density = LocalDensity.current
        // Constraints are in pixels, so 1080 px at density 2.625 becomes about 411 dp, which is
        // passed to MainUI as its window width.
        val widthDp = with(density) {
            constraints.maxWidth.toDp()
        }

        Crossfade(
            targetState = Model.isSignedIn,
            modifier = Modifier.fillMaxSize()
        ) {
            when (it) {
                true -> MainUI(
                    windowWidth = widthDp,
                    onDownload = onDownload,
                    onInstall = onInstall,
                    modifier = Modifier.fillMaxSize(),
                )
                false -> signInUi(Modifier.fillMaxWidth())
                // Sign-in state not known yet.
                else -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }
            }
        }
    }
}
