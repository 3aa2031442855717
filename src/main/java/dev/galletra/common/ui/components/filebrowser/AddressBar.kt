/*
 * Draws the file browser's top row: an up button, then the current folder path filling the free
 * width, then either a spinner or a refresh button. Everything it shows is read from the shared
 * Model, and its only write is to Model.lastUpdateTime.
 */
package dev.galletra.common.ui.components.filebrowser

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.galletra.common.ui.Model

@Composable
fun AddressBar(
    parentLoading: Boolean,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Hidden at the root folder, the same rule as MainContent's Back callback.
        AnimatedVisibility(
            visible = Model.currentPath?.ref?.path != "/Apps",
        ) {
            NavigateUpButton()
        }

        // A null current path shows an empty label, and the row stays in place.
        Text(
            text = Model.currentPath?.ref?.path ?: "",
            modifier = Modifier.weight(1f),
        )

        // The spinner and the refresh button are never shown together, because both depend on
        // parentLoading. The spinner animates in and out, while the button just appears.
        AnimatedVisibility(
            visible = parentLoading,
        ) {
            LoadingSpinner()
        }

        if (!parentLoading) {
            // A new update time makes AppUI drop the cached metadata and ListUI list the folder again.
            IconButton(
                onClick = { Model.lastUpdateTime = System.currentTimeMillis() },
            ) {
                RefreshIcon()
            }
        }
    }
}
