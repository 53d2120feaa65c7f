/*
 * Backend environment a client targets.
 */
package unified.vpn.sdk

enum class Env { PROD, STAGE }
