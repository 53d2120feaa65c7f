package unified.vpn.sdk

/**
 * Orders URLs by their recorded failures, fewest first; equal ones keep their given order.
 */
class RoundRobinUrlRotator(private val prefs: ReportUrlPrefs) {
    /**
     * For example, failures a:2, b:0, c:1 give the order b, c, a.
     */
    fun rotate(urls: List<String>): List<String> = urls.sortedBy(::usage)

    fun failure(url: String, e: VpnException) {
        // Read, then write: two concurrent failures can be counted as one.
        prefs.setFailures(url, usage(url) + 1)
    }

    fun success(url: String) {
        prefs.setFailures(url, 0)
    }

    fun usage(url: String): Long = prefs.failures(url)
}
