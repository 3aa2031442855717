/*
 * Provides the up button's arrow icon. vectorResource draws a transparent placeholder until the
 * asset has loaded, so the 24dp slot is held but blank until then.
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
 * Back-arrow icon for the up button. The string is its content description, and the 24dp size
 * matches the other address bar icons.
 */
@Composable
fun BackIcon() {
    Icon(
        vectorResource(MR.assets.arrow_left),
        stringResource(MR.strings.back),
        Modifier.size(24.dp),
    )
}
