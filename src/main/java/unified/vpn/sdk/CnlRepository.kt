package unified.vpn.sdk

/**
 * A source of trusted-network lists.
 */
interface CnlRepository
