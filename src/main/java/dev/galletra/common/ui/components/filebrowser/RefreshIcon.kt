/*
 * Provides the refresh icon. It is loaded through vectorResource, which draws a transparent
 * painter in the 24dp slot until the asset has loaded.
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
 * Refresh icon. The string is its content description, and the 24dp size matches the other address
 * bar icons.
 */
@Composable
fun RefreshIcon() {
    Icon(
        vectorResource(MR.assets.refresh),
        stringResource(MR.strings.refresh),
        Modifier.size(24.dp),
    )
}
