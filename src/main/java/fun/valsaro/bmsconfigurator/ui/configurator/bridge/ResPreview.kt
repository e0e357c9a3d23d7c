package `fun`.valsaro.bmsconfigurator.ui.configurator.bridge

import androidx.compose.ui.tooling.preview.Preview

/**
 * Preview of a configurator on a plain background.
 */
@Preview(showBackground = true)
annotation class ResPreview
