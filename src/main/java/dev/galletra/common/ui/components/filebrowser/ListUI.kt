/*
 * Lists the folder at Model.currentPath and draws it as a column of cards. A launched effect does
 * the listing off the UI thread. It refreshes the user's token claims, lists the folder, fills
 * Model.cachedMetadata for each file, keeps only the folders the claims allow and replaces
 * Model.listItems, reporting the start and end through onLoadingStateChanged. The loading
 * parameter then chooses between an empty-state message and the list. Clicking a folder card
 * writes Model.currentPath, which restarts the listing, while the buttons on a file card pass the
 * item to onDownload or onInstall.
 */
package dev.galletra.common.ui.components.filebrowser

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.soywiz.klock.PatternDateFormat
import com.soywiz.klock.format
import com.soywiz.kmem.Platform

import dev.galletra.common.ui.Model
import dev.galletra.common.ui.data.StorageReferenceItem
import dev.galletra.common.util.platformFirebase
import dev.galletra.common.util.stringResource
import dev.galletra.paidapps.common.MR

import io.ktor.client.utils.clientDispatcher

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Dates show as an abbreviated month, a two-digit day and a four-digit year.
 */
val format = PatternDateFormat("MMM dd, yyyy")

/**
 * The opt-in is needed because Material 3 marks the clickable Card overload, used for each row, as
 * experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ListUI(
    loading: Boolean,
    onDownload: (item: StorageReferenceItem) -> Unit,
    onInstall: (item: StorageReferenceItem) -> Unit,
    onLoadingStateChanged: (loading: Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The effect restarts whenever the current path or the last update time changes, and Compose
    // cancels the previous run, so an older listing cannot overwrite a newer one.
    LaunchedEffect(
        Model.currentPath,
        Model.lastUpdateTime
    ) {
        // Loading is reported before the token refresh and the listing start, so the caller shows
        // progress for the whole run, including both network calls.
        onLoadingStateChanged(true)

        try {
            // The listing runs on a ktor client dispatcher with 5 threads named "ListItems", off
            // the UI thread.
            withContext(context = Dispatchers.clientDispatcher(5, "ListItems")) {
                // Forcing a token refresh makes the claims reflect the user's current
                // entitlements. With no signed-in user the claims map is empty, so every folder is
                // filtered out below.
                val claims = platformFirebase.auth.currentUser?.getIdToken(true)?.claims ?: emptyMap()
                // listAll returns the direct files as items and the subfolders as prefixes in one
                // result. It is null here only when there is no current path.
                val list = Model.currentPath?.ref?.listAll()

                // With no current path there is nothing to list, so the items are cleared and
                // loading ends.
                if (list == null) {
                    Model.listItems.clear()
                    onLoadingStateChanged(false)
                    return@withContext
                }

                // Files need no claim to be shown. Metadata is fetched once per path and then
                // reused from the shared cache, so a file's date only changes after its cache
                // entry is removed.
                val files = list.items.map { ref ->
                    StorageReferenceItem.FileReference(ref).also { item ->
                        if (!Model.cachedMetadata.containsKey(item.ref.path)) {
                            // Each uncached file costs one metadata request, and the requests run
                            // one after another inside the map, so every new file makes the
                            // listing slower.
                            Model.cachedMetadata[item.ref.path] = item.ref.metadata()
                        }
                    }
                }

                // Example: with claims holding only beta and prefixes beta and games, only beta is
                // kept. Adding patreon-member to the claims keeps both.
                val folders = list.prefixes
                    .filter {
                        // A folder is shown if a claim has the folder's name, or if either of the
                        // two blanket claims is present.
                        claims.containsKey(it.name) || claims.containsKey("all-possible-apps") || claims.containsKey("patreon-member")
                    }
                    .map {
                        StorageReferenceItem.FolderReference(it)
                    }

                // Files come before folders in the displayed order.
                val finalList = files + folders

                // The list is cleared and refilled rather than merged, so items left over from the
                // previous path are dropped.
                Model.listItems.clear()
                Model.listItems.addAll(finalList)

                // Loading ends only after the new list is in place, so the empty-state check never
                // runs against items that are only partly filled.
                onLoadingStateChanged(false)
            }
        } catch (e: Throwable) {
            // A cancelled run just stops; the run that replaced it owns the loading flag.
            if (e is CancellationException) throw e
            // Any other failure, such as a failed token or listing request, is printed and ends
            // loading. Model.listItems keeps what the last successful run put there.
            e.printStackTrace()
            onLoadingStateChanged(false)
        }
    }

    // The "no authorized apps" message appears only after loading finishes with an empty list.
    // While loading, the other branch is shown with its content hidden.
    Crossfade(
        targetState = !loading && Model.listItems.isEmpty(),
        modifier = modifier,
    ) {
        // true shows the empty-state message and false shows the list. Crossfade fades between
        // them whenever the condition flips, for example when a reload ends with nothing to show.
        when (it) {
            true -> {
                Box(
                    modifier = Modifier.fillMaxWidth().fillMaxHeight(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = stringResource(MR.strings.no_authorized_apps))
                }
            }

            false -> {
                // The list fades out for every reload and fades back in when loading ends, so rows
                // from the previous folder stay hidden while the next one is listed.
                AnimatedVisibility(
                    visible = !loading,
                    modifier = Modifier
                        .fillMaxWidth(),
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Rows are read by index from the shared list and keyed by storage path.
                        // After a refill, Compose therefore matches each row to the same file or
                        // folder rather than to its position.
                        items(
                            count = Model.listItems.size,
                            key = { Model.listItems[it].ref.path },
                        ) { index ->
                            val item = Model.listItems[index]
                            // Anything that is not a file reference is handled as a folder: it is
                            // centred, drawn in normal weight, has no buttons and opens on click.
                            val isFile = item is StorageReferenceItem.FileReference
                            // A click on a file card does nothing; files act only through their
                            // buttons.
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth(),
                                onClick = {
                                    if (!isFile) {
                                        // Setting the current path to a folder restarts the
                                        // listing effect above for that folder.
                                        Model.currentPath = item
                                    }
                                },
                            ) {
                                // The 48dp minimum applies to the whole row including its 16dp
                                // padding, which keeps single-line rows a usable touch target.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .heightIn(min = 48.dp)
                                        .padding(16.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // A folder gets spacers with equal weight on both sides, which
                                    // centres its name. A file has only the trailing spacer, so
                                    // its name stays left-aligned with the buttons on the right.
                                    if (!isFile) {
                                        Spacer(modifier = Modifier
                                            .weight(1f))
                                    }

                                    Column(
                                        horizontalAlignment = Alignment.Start,
                                    ) {
                                        Text(
                                            text = item.ref.name,
                                            fontWeight = if (isFile) FontWeight.Bold else FontWeight.Normal,
                                        )

                                        // Only files get a second line with a date; folders show
                                        // just their name.
                                        if (isFile) {
                                            // The date appears only once metadata for this path is
                                            // cached. Until then an empty line is shown.
                                            Text(
                                                text = Model.cachedMetadata[item.ref.path]?.let { format.format(it.creationTimeMillis) }
                                                    ?: "")
                                        }
                                    }

                                    Spacer(modifier = Modifier
                                        .weight(1f))

                                    // Both actions pass the whole item, so the callbacks fetch the
                                    // file themselves through its storage reference.
                                    if (item is StorageReferenceItem.FileReference) {
                                        IconButton(
                                            onClick = {
                                                onDownload(item)
                                            }
                                        ) {
                                            // This button draws the built-in Save icon rather than
                                            // the asset-based download icon, with the download
                                            // string as its content description.
                                            Icon(
                                                imageVector = Icons.Default.Save,
                                                contentDescription = stringResource(MR.strings.download)
                                            )
                                        }

                                        // The install action is offered only on Android.
                                        if (Platform.runtime.isAndroid) {
                                            IconButton(
                                                onClick = {
                                                    onInstall(item)
                                                }
                                            ) {
                                                // The built-in Add icon stands for install and is
                                                // described by the install string.
                                                Icon(
                                                    imageVector = Icons.Default.Add,
                                                    contentDescription = stringResource(MR.strings.install)
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
