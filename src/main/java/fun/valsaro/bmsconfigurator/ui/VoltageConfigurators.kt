package `fun`.valsaro.bmsconfigurator.ui

import `fun`.valsaro.bmsconfigurator.domain.Configurator

/**
 * 电压配置组
 *
 * @property uv_threshold 欠压阈值
 * @property uv_delay 欠压延时
 * @property uv_recovery 欠压恢复值
 * @property ov_threshold 过压阈值
 * @property ov_delay 过压延时
 * @property ov_recovery 过压恢复值
 */
data class VoltageConfigurators(

    val uv_threshold: Configurator,
    val uv_delay: Configurator,
    val uv_recovery: Configurator,
    val ov_threshold: Configurator,
    val ov_delay: Configurator,
    val ov_recovery: Configurator
)
