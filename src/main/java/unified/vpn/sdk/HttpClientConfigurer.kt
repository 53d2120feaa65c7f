package unified.vpn.sdk

import okhttp3.OkHttpClient

/**
 * Lets the app adjust the HTTP client before it is built.
 */
interface HttpClientConfigurer {
    fun configure(builder: OkHttpClient.Builder)

    companion object {
        @JvmField
        val EMPTY = object : HttpClientConfigurer {
            override fun configure(builder: OkHttpClient.Builder) {}
        }
    }
}
