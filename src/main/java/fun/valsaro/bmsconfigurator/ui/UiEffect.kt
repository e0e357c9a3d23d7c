/*
 * Sealed set of UI effects, so a when over it can be exhaustive.
 */
package `fun`.valsaro.bmsconfigurator.ui

sealed interface UiEffect {
    /**
     * Plain class, so two toasts with equal text are not equal.
     */
    class Toast(val text: String): UiEffect
    data class ActivationPrompt(val show: Boolean): UiEffect
    data object Loaded: UiEffect
    data object Exit: UiEffect
}
