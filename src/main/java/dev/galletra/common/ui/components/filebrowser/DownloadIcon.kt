/*
 * Provides the download icon. The asset is loaded through vectorResource, which shows a
 * transparent placeholder of the same size until the painter arrives.
 */
package dev.galletra.common.ui.components.filebrowser

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.galletra.common.util.stringResource
import dev.galletra.common.util.vectorResource
import dev.galletra.paidapps.common.MR

/**
 * Download icon. The string is the content description read by accessibility services, and the
 * icon is sized at 24dp.
 */
@Composable
fun DownloadIcon() {
    Icon(
        vectorResource(MR.assets.download),
        stringResource(MR.strings.download),
        Modifier.size(24.dp),
    )
}
