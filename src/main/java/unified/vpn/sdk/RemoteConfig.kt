/*
 * Declares a class with no fields, methods or constructor parameters.
 */
package unified.vpn.sdk

class RemoteConfig
