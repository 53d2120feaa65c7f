package unified.vpn.sdk

import java.util.concurrent.ConcurrentHashMap

/**
 * Each live carrier's Config and CarrierBackend, by carrier id.
 */
class CarrierDepsHolder {
    /**
     * Concurrent maps, so carriers may be added and read from different threads.
     */
    val configs: MutableMap<String, Config> = ConcurrentHashMap()
    val backends: MutableMap<String, CarrierBackend> = ConcurrentHashMap()
}
