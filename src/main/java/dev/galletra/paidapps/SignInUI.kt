/*
 * Shows a "not signed in" notice with one sign-in button below it, stacked and centred
 * horizontally in a column. The caller supplies the click handler, and any sizing or padding
 * through the modifier.
 */
package dev.galletra.paidapps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.galletra.common.util.stringResource
import dev.galletra.paidapps.common.MR

@Composable
fun SignInUI(
    modifier: Modifier = Modifier,
    onSignInClicked: () -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = stringResource(MR.strings.not_signed_in))
        // The fixed 8 dp gap sets both width and height, but inside a Column only its height
        // separates the text from the button.
        Spacer(modifier = Modifier.size(8.dp))
        Button(
            onClick = onSignInClicked,
        ) {
            Text(text = stringResource(MR.strings.sign_in))
        }
    }
}
