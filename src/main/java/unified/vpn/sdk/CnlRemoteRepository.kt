package unified.vpn.sdk

import com.google.gson.Gson

/**
 * Trusted-network lists from the remote config; the library only builds it.
 */
class CnlRemoteRepository(
    gson: Gson,
    resourceReader: ResourceReader,
    remoteSdkConfigSource: RemoteSdkConfigSource
) : CnlRepository
