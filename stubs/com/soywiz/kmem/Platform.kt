// Stand-in for kmem's Platform (the registry serves no kmem with this package): tells whether the
// runtime is Android, that is whether Android's framework classes are loaded, as under Robolectric.
package com.soywiz.kmem

object Platform {
    val runtime = Runtime(isAndroid = runCatching { Class.forName("android.os.Build") }.isSuccess)

    class Runtime(val isAndroid: Boolean)
}
