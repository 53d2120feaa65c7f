/*
 * HTTP status code and body text of a response.
 */
package unified.vpn.sdk

data class GenericHttpResponse(val httpCode: Int, val body: String)
