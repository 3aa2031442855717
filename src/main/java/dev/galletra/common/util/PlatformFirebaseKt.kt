@file:JvmName("PlatformFirebaseKt")

package dev.galletra.common.util

/**
 * A single shared entry point that holds no state; every getter resolves again.
 */
val platformFirebase = PlatformFirebase()
