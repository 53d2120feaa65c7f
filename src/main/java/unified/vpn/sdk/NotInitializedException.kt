/*
 * Unchecked exception that only passes its message to RuntimeException.
 */
package unified.vpn.sdk

class NotInitializedException(message: String) : RuntimeException(message)
