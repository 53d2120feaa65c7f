package unified.vpn.sdk

/**
 * A VpnCallback that is handed only the calls whose payload is of its type.
 */
abstract class TypedVpnCallback<T>(val type: Class<T>) : VpnCallback<T>
