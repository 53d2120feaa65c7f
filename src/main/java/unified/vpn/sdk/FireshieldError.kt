/*
 * A fireshield error, held as a numeric code.
 */
package unified.vpn.sdk

data class FireshieldError(val error: Int)
