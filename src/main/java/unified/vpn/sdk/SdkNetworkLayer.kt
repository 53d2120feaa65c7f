/*
 * Sends one blocking HTTP request per call over a single shared OkHttpClient and returns the
 * status code and body text. The client's sockets come from an inner factory that hands each new
 * socket to VpnRouter.protect. The configurer runs on the builder after that factory is set, so it
 * can still change or replace it.
 */
package unified.vpn.sdk

import android.content.Context
import java.net.InetAddress
import java.net.Socket
import javax.net.SocketFactory
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Plain HTTP calls through okhttp; every socket is first handed to the VpnRouter.
 */
class SdkNetworkLayer(
    private val context: Context,
    configurer: HttpClientConfigurer,
    private val vpnRouter: VpnRouter
) {
    /**
     * Built once per instance, so every call shares the same client.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .socketFactory(RoutedSocketFactory())
        .apply(configurer::configure)
        .build()

    /**
     * GET sends params in the query, POST as a form; throws IOException when the URL can't be
     * reached.
     */
    fun call(method: String, url: String, params: Map<String, String>): GenericHttpResponse {
        // Any method other than exactly "GET", such as POST or PUT, is sent with a form body. A
        // GET with no params has no query.
        val request = if (method == "GET") {
            // A malformed URL makes toHttpUrl throw IllegalArgumentException.
            val httpUrl = url.toHttpUrl().newBuilder()
            params.forEach { (name, value) -> httpUrl.addQueryParameter(name, value) }
            Request.Builder().url(httpUrl.build()).build()
        } else {
            val form = FormBody.Builder()
            params.forEach { (name, value) -> form.add(name, value) }
            Request.Builder().url(url).method(method, form.build()).build()
        }
        // Non-2xx codes are returned rather than thrown. use closes the response after the body is
        // read in full, and a missing body becomes an empty string.
        return client.newCall(request).execute().use {
            GenericHttpResponse(it.code, it.body?.string().orEmpty())
        }
    }

    private inner class RoutedSocketFactory : SocketFactory() {
        /**
         * getDefault gives the platform's plain socket factory, which does the actual socket
         * creation.
         */
        private val delegate = getDefault()

        /**
         * For the no-argument form, whose socket is not yet connected, protect runs before any
         * connect. The forms that take a host connect inside the delegate before protect is
         * called.
         */
        private fun routed(socket: Socket) = socket.also { vpnRouter.protect(it) }

        override fun createSocket(): Socket = routed(delegate.createSocket())
        override fun createSocket(host: String, port: Int): Socket = routed(delegate.createSocket(host, port))
        override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
            routed(delegate.createSocket(host, port, localHost, localPort))
        override fun createSocket(host: InetAddress, port: Int): Socket = routed(delegate.createSocket(host, port))
        override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
            routed(delegate.createSocket(address, port, localAddress, localPort))
    }
}
