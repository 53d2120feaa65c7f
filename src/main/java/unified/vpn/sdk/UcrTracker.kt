package unified.vpn.sdk

/**
 * A named event tracker; the library only builds it.
 */
class UcrTracker(name: String, remoteDaemonService: RemoteDaemonService)
