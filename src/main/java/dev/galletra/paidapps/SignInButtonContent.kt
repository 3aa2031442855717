package dev.galletra.paidapps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import dev.galletra.common.util.stringResource
import dev.galletra.paidapps.common.MR

/**
 * Content of the sign-in button.
 */
internal val signInButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(MR.strings.sign_in),
    )
}
