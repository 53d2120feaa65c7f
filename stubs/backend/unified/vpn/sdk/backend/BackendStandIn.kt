package unified.vpn.sdk.backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stand-in for the partner backend, a sign-in and account service that can't be had here: an HTTP
 * server on loopback at the given port (0 takes a free one), answering the paths that PartnerApi
 * calls. Tokens are issued on login; any other token is refused with 401 NOT_AUTHORIZED. Like any
 * billing stand-in it answers unpaid (402 PURCHASE_NOT_PAID) unless a test calls acceptPurchases.
 */
class BackendStandIn(port: Int = 0) : AutoCloseable {

    private class Account(val id: String, val name: String) {
        var trafficUsed = 0L
        val purchases = ConcurrentHashMap<Int, String>()
    }

    private class Answer(val code: Int, val body: Any)

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val accounts = ConcurrentHashMap<String, Account>()
    private val tokens = ConcurrentHashMap<String, Account>()
    private val nextId = AtomicInteger()

    /** Remote config sections by name, as JSON texts. */
    val sections = ConcurrentHashMap<String, String>()

    /** Location names by connection type. */
    val locations = ConcurrentHashMap<String, List<String>>()

    @Volatile
    var trafficLimit = 1_000_000L

    @Volatile
    private var purchasesAccepted = false

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it, route(it)) } }
        server.start()
    }

    fun acceptPurchases(accept: Boolean) {
        purchasesAccepted = accept
    }

    fun useTraffic(userId: String, bytes: Long) {
        accounts.getValue(userId).trafficUsed += bytes
    }

    override fun close() = server.stop(0)

    private fun route(exchange: HttpExchange): Answer {
        val params = params(exchange)
        val path = exchange.requestURI.path
        if (path == "/user/login") {
            val id = params["auth_method"] + ":" + params["auth_token"]
            val account = accounts.getOrPut(id) { Account(id, params["auth_token"].orEmpty()) }
            val token = "token-" + nextId.incrementAndGet()
            tokens[token] = account
            return Answer(200, mapOf("access_token" to token, "user" to user(account)))
        }
        val token = params["access_token"].orEmpty()
        val account = tokens[token] ?: return Answer(401, result("NOT_AUTHORIZED"))
        return when (path) {
            "/user/logout" -> Answer(200, result("OK")).also { tokens.remove(token) }
            "/user/current" -> Answer(200, user(account))
            "/user/remainingTraffic" -> Answer(
                200,
                mapOf(
                    "traffic_limit" to trafficLimit,
                    "traffic_used" to account.trafficUsed,
                    "traffic_remaining" to trafficLimit - account.trafficUsed
                )
            )
            "/user/locations" -> Answer(200, mapOf("locations" to locations[params["type"]].orEmpty()))
            "/user/purchase" -> purchase(account, params)
            "/user/purchase/delete" -> {
                val removed = params["purchase_id"]?.toIntOrNull()?.let(account.purchases::remove)
                if (removed != null) Answer(200, result("OK")) else Answer(404, result("PURCHASE_NOT_FOUND"))
            }
            "/user/config" -> Answer(
                200,
                mapOf("sections" to params["sections"].orEmpty().split(",").mapNotNull { name ->
                    sections[name]?.let { name to it }
                }.toMap())
            )
            else -> Answer(404, result("NOT_FOUND"))
        }
    }

    private fun purchase(account: Account, params: Map<String, String>): Answer {
        if (!purchasesAccepted) {
            return Answer(402, result("PURCHASE_NOT_PAID"))
        }
        val id = nextId.incrementAndGet()
        account.purchases[id] = params["type"] + ":" + params["purchase"]
        return Answer(200, mapOf("result" to "OK", "purchase_id" to id))
    }

    private fun user(account: Account) = mapOf("id" to account.id, "name" to account.name)

    private fun result(result: String) = mapOf("result" to result)

    private fun params(exchange: HttpExchange): Map<String, String> {
        val query = exchange.requestURI.rawQuery.orEmpty()
        val form = exchange.requestBody.bufferedReader().readText()
        return (query.split("&") + form.split("&"))
            .filter { it.contains("=") }
            .associate {
                val (name, value) = it.split("=", limit = 2)
                URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
    }

    private fun answer(exchange: HttpExchange, answer: Answer) {
        val body = gson.toJson(answer.body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(answer.code, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
