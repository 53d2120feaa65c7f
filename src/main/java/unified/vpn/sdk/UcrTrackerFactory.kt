/*
 * Builds UcrTrackers that share one daemon service; the name defaults to "default".
 */
package unified.vpn.sdk

class UcrTrackerFactory(private val remoteDaemonService: RemoteDaemonService) {
    fun create(name: String = "default"): UcrTracker = UcrTracker(name, remoteDaemonService)
}
