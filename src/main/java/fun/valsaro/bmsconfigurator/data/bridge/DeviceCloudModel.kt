/*
 * Firestore document shape for a device; null defaults allow deserialization through toObject.
 */
package `fun`.valsaro.bmsconfigurator.data.bridge

data class DeviceCloudModel (
    val id: String? = null,
    val key: String? = null,
    val version: String? = null,
    val timestamp: Long? = null,
    val addedBy: String? = null,
)
