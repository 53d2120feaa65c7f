package unified.vpn.sdk

import com.google.gson.Gson

/**
 * Gives the VPN service its credentials; the library only builds it.
 */
class SwitchableCredentialsSource(
    gson: Gson,
    storage: KeyValueStorage,
    configSource: UnifiedSdkConfigSource,
    reader: SwitcherParametersReader,
    sourceFactory: SwitchableSourceFactory,
    picker: CredsSourcePicker,
    serializer: VpnCredentialsSerializer
)
