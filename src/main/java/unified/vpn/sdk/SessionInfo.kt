/*
 * An immutable snapshot built in steps. A caller chains with-calls on a Builder, each returning
 * that same builder, and build copies every field once into a new SessionInfo. Later builder
 * changes do not reach an instance that is already built. Referenced objects such as credentials
 * are shared, not copied.
 */
package unified.vpn.sdk

/**
 * What getStatus reports of the VPN session.
 */
class SessionInfo private constructor(builder: Builder) {
    val state: VpnState = builder.state
    val status: ConnectionStatus? = builder.status
    val connectedServerInfo: ConnectedServerInfo? = builder.connectedServerInfo
    val sessionConfig: SessionConfig? = builder.sessionConfig
    val config: String = builder.config
    val clientInfo: ClientInfo? = builder.clientInfo
    val carrier: String = builder.carrier
    val transport: String = builder.transport
    val credentials: PartnerApiCredentials? = builder.credentials
    val reason: String = builder.reason
    val transportConfig: String = builder.transportConfig

    /**
     * Fields left unset keep their defaults: state UNKNOWN, the nullable parts null and the
     * strings empty. Calling build with nothing set gives an UNKNOWN session with nothing else
     * filled in.
     */
    class Builder {
        /**
         * These are internal, so code in this module can read and set them without going through
         * the with-methods.
         */
        internal var state = VpnState.UNKNOWN
        internal var status: ConnectionStatus? = null
        internal var connectedServerInfo: ConnectedServerInfo? = null
        internal var sessionConfig: SessionConfig? = null
        internal var config = ""
        internal var clientInfo: ClientInfo? = null
        internal var carrier = ""
        internal var transport = ""
        internal var credentials: PartnerApiCredentials? = null
        internal var reason = ""
        internal var transportConfig = ""

        fun withState(state: VpnState) = apply { this.state = state }
        /**
         * Only non-null values are accepted, so a status cannot be cleared once it is set.
         */
        fun withStatus(status: ConnectionStatus) = apply { this.status = status }
        fun withConnectedServerInfo(info: ConnectedServerInfo) = apply { connectedServerInfo = info }
        fun withSessionConfig(sessionConfig: SessionConfig) = apply { this.sessionConfig = sessionConfig }
        fun withConfig(config: String) = apply { this.config = config }
        fun withClientInfo(clientInfo: ClientInfo) = apply { this.clientInfo = clientInfo }
        fun withCarrier(carrier: String) = apply { this.carrier = carrier }
        fun withTransport(transport: String) = apply { this.transport = transport }
        /**
         * This is the only setter that takes null, so it can clear credentials set earlier.
         */
        fun withCredentials(credentials: PartnerApiCredentials?) = apply { this.credentials = credentials }
        fun withReason(reason: String) = apply { this.reason = reason }
        fun withTransportConfig(transportConfig: String) = apply { this.transportConfig = transportConfig }
        /**
         * Can be called more than once; each call makes a new instance from the builder's current
         * values.
         */
        fun build() = SessionInfo(this)
    }
}
