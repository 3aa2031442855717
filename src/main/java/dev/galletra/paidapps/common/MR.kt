/*
 * Gathers typed handles to the app's localized strings, Roboto font variants and SVG assets, so
 * shared code such as the stringResource calls in the sign-in screen can refer to them without
 * using Android resource IDs directly. Strings and fonts wrap entries of the platform R class,
 * while assets are located by file name. The containers for plurals, images, files and colors
 * declare no entries.
 */
package dev.galletra.paidapps.common

import dev.icerock.moko.resources.AssetResource
import dev.icerock.moko.resources.ColorResource
import dev.icerock.moko.resources.FileResource
import dev.icerock.moko.resources.FontResource
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.PluralsResource
import dev.icerock.moko.resources.ResourceContainer
import dev.icerock.moko.resources.StringResource

object MR {
    /**
     * Each entry wraps the matching R.string ID. Renaming a property here breaks every caller that
     * references it, while renaming the underlying Android resource breaks this line at build
     * time.
     */
    object strings : ResourceContainer<StringResource> {
        val app_name: StringResource = StringResource(R.string.app_name)
        val not_signed_in: StringResource = StringResource(R.string.not_signed_in)
        val sign_in: StringResource = StringResource(R.string.sign_in)
        val sign_out: StringResource = StringResource(R.string.sign_out)
        val no_authorized_apps: StringResource = StringResource(R.string.no_authorized_apps)
        val google: StringResource = StringResource(R.string.google)
        val email: StringResource = StringResource(R.string.email)
        val submit: StringResource = StringResource(R.string.submit)
        val check_email: StringResource = StringResource(R.string.check_email)
        val back: StringResource = StringResource(R.string.back)
        val add: StringResource = StringResource(R.string.add)
        val uid: StringResource = StringResource(R.string.uid)
        val role: StringResource = StringResource(R.string.role)
        val apply: StringResource = StringResource(R.string.apply)
        val refresh: StringResource = StringResource(R.string.refresh)
        val roles: StringResource = StringResource(R.string.roles)
        val install: StringResource = StringResource(R.string.install)
        val download: StringResource = StringResource(R.string.download)
        val ok: StringResource = StringResource(R.string.ok)
        val dismiss: StringResource = StringResource(R.string.dismiss)
    }

    object plurals : ResourceContainer<PluralsResource>

    object images : ResourceContainer<ImageResource>

    object fonts : ResourceContainer<FontResource> {
        /**
         * Twelve weights and styles of Roboto, each pointing at a separate font file under R.font.
         * They are nested one level deeper than the strings, so callers write
         * MR.fonts.Roboto.bold.
         */
        object Roboto {
            val black: FontResource = FontResource(R.font.roboto_black)
            val blackItalic: FontResource = FontResource(R.font.roboto_blackitalic)
            val bold: FontResource = FontResource(R.font.roboto_bold)
            val boldItalic: FontResource = FontResource(R.font.roboto_bolditalic)
            val italic: FontResource = FontResource(R.font.roboto_italic)
            val light: FontResource = FontResource(R.font.roboto_light)
            val lightItalic: FontResource = FontResource(R.font.roboto_lightitalic)
            val medium: FontResource = FontResource(R.font.roboto_medium)
            val mediumItalic: FontResource = FontResource(R.font.roboto_mediumitalic)
            val regular: FontResource = FontResource(R.font.roboto_regular)
            val thin: FontResource = FontResource(R.font.roboto_thin)
            val thinItalic: FontResource = FontResource(R.font.roboto_thinitalic)
        }
    }

    object files : ResourceContainer<FileResource>

    object colors : ResourceContainer<ColorResource>

    /**
     * Unlike the entries above, these are addressed by file name instead of an R ID, so the
     * compiler does not check that each SVG exists. The name must match the asset file exactly,
     * including hyphens.
     */
    object assets : ResourceContainer<AssetResource> {
        val chevron_up: AssetResource = AssetResource("chevron-up.svg")
        val download: AssetResource = AssetResource("download.svg")
        val install: AssetResource = AssetResource("install.svg")
        val refresh: AssetResource = AssetResource("refresh.svg")
        val arrow_left: AssetResource = AssetResource("arrow-left.svg")
        val exit_run: AssetResource = AssetResource("exit-run.svg")
    }
}
