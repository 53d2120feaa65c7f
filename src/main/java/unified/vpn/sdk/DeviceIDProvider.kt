/*
 * Gives the device id, creating a random UUID and storing it on first use.
 */
package unified.vpn.sdk

import android.content.Context
import java.util.UUID

/**
 * The device id: made once, then kept.
 */
class DeviceIDProvider(
    private val context: Context,
    private val storage: DeviceIdStorage
) {
    /**
     * Serialised, so concurrent first calls on this instance create one id rather than two.
     */
    @Synchronized
    fun provide(): String {
        // Any stored non-blank id is returned unchanged.
        return storage.load().ifBlank {
            UUID.randomUUID().toString().also(storage::store)
        }
    }
}
