package dev.galletra.common.ui.components.filebrowser

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.galletra.common.ui.data.StorageReferenceItem

@Composable
fun FileBrowser(
    onDownload: (StorageReferenceItem) -> Unit,
    onInstall: (StorageReferenceItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts true so both children show loading before ListUI reports otherwise. Only ListUI
    // writes this flag, through onLoadingStateChanged.
    var loading by remember {
        mutableStateOf(true)
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        AddressBar(
            parentLoading = loading,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp),
        )
        Spacer(modifier = Modifier.size(16.dp))
        // ListUI updates the shared flag through onLoadingStateChanged, and the state change
        // recomposes AddressBar with the new parentLoading value.
        ListUI(
            loading = loading,
            onDownload = onDownload,
            onInstall = onInstall,
            onLoadingStateChanged = { loading = it },
            modifier = Modifier
                .fillMaxWidth(),
        )
    }
}
