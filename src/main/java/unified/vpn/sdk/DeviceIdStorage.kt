/*
 * Reads and writes the device id under one fixed key, giving "" when none is stored.
 */
package unified.vpn.sdk

class DeviceIdStorage(private val storage: KeyValueStorage) {
    fun load(): String = storage.getString(KEY_DEVICE_ID, "")

    fun store(deviceId: String) {
        storage.edit().putString(KEY_DEVICE_ID, deviceId).apply()
    }

    companion object {
        private const val KEY_DEVICE_ID = "pref_hydrasdk_device_id"
    }
}
