/*
 * Sends Firebase Analytics events for device connections and register updates. Each event is
 * tagged with the platform and the app version. The version is read once, at construction, from
 * the package manager.
 */
package `fun`.valsaro.bmsconfigurator.data.analyst

import android.content.Context

import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.analytics.logEvent

class Analyst(context: Context) {
    private val analytics = Firebase.analytics
    private var appVer: String = "unk"

    init {
        // A null manager or null package info leaves appVer at "unk".
        val pInfo = context.packageManager?.getPackageInfo(context.packageName, 0)
        appVer = pInfo?.versionName ?: "unk"
    }

    fun deviceConnected(name: String, model: String) {
        analytics.logEvent(CONNECTED) {
            param(PARAM_DEV, DEV)
            param(PARAM_APPVER, appVer)
            param(PARAM_NAME, name)
            param(PARAM_MODEL, model)
            // Only the connect event carries a timestamp, in epoch milliseconds from the device
            // clock.
            param(PARAM_TIMESTAMP, System.currentTimeMillis())
        }
    }

    /**
     * Logs one reg_update event, with reg and value as integer params and analystEvent as the
     * comment.
     */
    fun regUpdated(reg: Int, value: Int, analystEvent: String) {
        analytics.logEvent(UPDATED) {
            param(PARAM_DEV, DEV)
            param(PARAM_APPVER, appVer)
            param(PARAM_REG, reg)
            param(PARAM_VALUE, value)
            param(PARAM_COMMENT, analystEvent)
        }
    }

    /**
     * Event names and parameter keys. Changing one changes what the reports receive.
     */
    private companion object {
        const val DEV = "android"
        const val PARAM_DEV = "platform"
        const val PARAM_APPVER = "app"
        const val PARAM_NAME = "name"
        const val PARAM_MODEL = "model"
        const val PARAM_TIMESTAMP = "timestamp"
        const val PARAM_REG = "reg"
        const val PARAM_VALUE = "value"
        const val PARAM_COMMENT = "comment"
        const val CONNECTED = "connected"
        const val UPDATED = "reg_update"
    }
}
