/*
 * Loads, replaces and clears one carrier's trusted-network list.
 */
package unified.vpn.sdk

interface Cnl {
    fun getCarrier(): String
    fun loadList(callback: Callback<List<CnlConfig>>)
    fun updateList(configs: List<CnlConfig>, completableCallback: CompletableCallback)
    fun clear(completableCallback: CompletableCallback)
}
