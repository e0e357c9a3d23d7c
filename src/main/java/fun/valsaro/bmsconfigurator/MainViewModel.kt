/*
 * Drives a session: it scans through the BLE link, builds a device model for the chosen scooter
 * and reads it in stages. It moves one stage forward on each Finished report, which the link sends
 * when its queue empties. Every link report arrives through the collector started in init.
 * DataReceived frames update the device's registers, and onFinished turns those registers into
 * Search, Main or Bridge state. A battery ends in a one-second refresh loop; a bridge passes an
 * activation check first. Each configurator write is followed by a re-read.
 */
package `fun`.valsaro.bmsconfigurator

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import `fun`.valsaro.bmsconfigurator.data.BLELink
import `fun`.valsaro.bmsconfigurator.data.ConnectionState
import `fun`.valsaro.bmsconfigurator.data.DataRequester
import `fun`.valsaro.bmsconfigurator.data.analyst.Analyst
import `fun`.valsaro.bmsconfigurator.data.bridge.DeviceStorage
import `fun`.valsaro.bmsconfigurator.data.bridge.UserModel
import `fun`.valsaro.bmsconfigurator.data.bridge.UserPrivilegeModel
import `fun`.valsaro.bmsconfigurator.data.protocol.BleDevice
import `fun`.valsaro.bmsconfigurator.data.protocol.BleProtocol
import `fun`.valsaro.bmsconfigurator.data.protocol.ES
import `fun`.valsaro.bmsconfigurator.data.protocol.F
import `fun`.valsaro.bmsconfigurator.data.protocol.F2
import `fun`.valsaro.bmsconfigurator.data.protocol.F65
import `fun`.valsaro.bmsconfigurator.data.protocol.G2
import `fun`.valsaro.bmsconfigurator.data.protocol.G30
import `fun`.valsaro.bmsconfigurator.data.protocol.GT
import `fun`.valsaro.bmsconfigurator.data.protocol.M365
import `fun`.valsaro.bmsconfigurator.data.protocol.Storage
import `fun`.valsaro.bmsconfigurator.data.protocol.Xiaomi
import `fun`.valsaro.bmsconfigurator.data.protocol.Z10
import `fun`.valsaro.bmsconfigurator.data.protocol.getModeConfigurators
import `fun`.valsaro.bmsconfigurator.data.protocol.getBalancingConfigurators
import `fun`.valsaro.bmsconfigurator.data.protocol.getBridgeParamsConfigurators
import `fun`.valsaro.bmsconfigurator.data.protocol.getCurrentConfigurators
import `fun`.valsaro.bmsconfigurator.data.protocol.getGeneralConfigurators
import `fun`.valsaro.bmsconfigurator.data.protocol.getSocConfigurators
import `fun`.valsaro.bmsconfigurator.data.protocol.getTempConfigurators
import `fun`.valsaro.bmsconfigurator.data.protocol.getVoltageConfigurators
import `fun`.valsaro.bmsconfigurator.domain.DeviceType
import `fun`.valsaro.bmsconfigurator.domain.ResourceProvider
import `fun`.valsaro.bmsconfigurator.ui.BatteryInfo
import `fun`.valsaro.bmsconfigurator.ui.BatteryState
import `fun`.valsaro.bmsconfigurator.ui.BridgeConfigurators
import `fun`.valsaro.bmsconfigurator.ui.DeviceFound
import `fun`.valsaro.bmsconfigurator.ui.DeviceInfo
import `fun`.valsaro.bmsconfigurator.ui.UiEffect
import `fun`.valsaro.bmsconfigurator.ui.UiEvent
import `fun`.valsaro.bmsconfigurator.ui.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Scans, connects and reads a scooter stage by stage (ReadState), one stage each time the link's
 * queue runs dry, and turns what the device holds into the screen's state.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow<UiState>(UiState.Search.initial())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    private val _uiEffect = MutableStateFlow<UiEffect>(UiEffect.Loaded)
    val uiEffect: StateFlow<UiEffect> = _uiEffect.asStateFlow()

    private val link = BLELink(application)
    private val analyst = Analyst(application)
    private val deviceStorage = DeviceStorage(application)
    private val appVersion = application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: ""
    private val prot: BleProtocol = Xiaomi()

    /**
     * Latest search state, kept while another screen shows so that toSearch can restore it with a
     * fresh device list.
     */
    private var search = UiState.Search.initial()
    private var user: UserModel? = null
    private var device = BleDevice()
    private var requester: DataRequester? = null
    private var readState = ReadState.INITIAL
    private var deviceInfo = DeviceInfo.initial()
    /**
     * Set when a frame from a battery address arrives; readHeader clears it before each header
     * read so onFinished can tell whether a battery answered.
     */
    private var batteryAnswered = false
    /**
     * int holds the readings built with external false and ext those built with external true;
     * both are carried across refreshes and reset on connect.
     */
    private var int = BatteryInfo.initial()
    private var ext = BatteryInfo.initial()
    private var refresh: Job? = null

    /**
     * These are the addresses that configurator writes go to; with no ebms address, the external
     * target falls back to the bms one.
     */
    val bmsTarget: Int get() = device.bms
    val ebmsTarget: Int get() = device.ebms ?: device.bms
    val escTarget: Int get() = device.esc

    init {
        // This is the only reader of link reports, so they are handled in the order the link sends
        // them.
        viewModelScope.launch { link.state.collect { onLinkState(it) } }
    }

    fun permissionsGranted(locationEnabled: Boolean = false) {
        setSearch(search.copy(permissionsGranted = true, locationEnabled = locationEnabled))
        scan()
    }

    fun locationEnabled() = setSearch(search.copy(locationEnabled = true))

    fun onUserUpdate(user: UserModel) {
        this.user = user
        _uiState.update { if (it is UiState.Bridge) it.copy(user = user.privilege) else it }
    }

    fun onEvent(event: UiEvent) {
        when (event) {
            is UiEvent.onConnect -> connect(event.device)
            is UiEvent.onDisconnect -> {
                link.disconnect()
                toSearch()
            }
            is UiEvent.onExit -> _uiEffect.value = UiEffect.Exit
            is UiEvent.onConfiguratorChanged -> {
                val value = event.value
                // The value goes out as two little-endian bytes under command 0xa2 at the
                // register. For example, 4200 (0x1068) is sent as 0x68, 0x10, and -5 as 0xfb,
                // 0xff, its low 16 bits.
                link.enqueue(prot.command(event.target, 0xa2, event.reg, listOf((value and 0xff).toUByte(), (value shr 8 and 0xff).toUByte())))
                analyst.regUpdated(event.reg, value, event.analystEvent ?: "")
                // The area just written is read again: the bridge parameters for the esc, or the
                // battery configuration otherwise. The screen then shows the value the device
                // holds rather than the one asked for.
                if (event.target == device.esc) requester?.getBridgeParams() else requester?.getConfigs()
            }
            is UiEvent.onCommand -> link.enqueue(prot.command(event.target, event.command, event.arg, event.payload))
        }
    }

    override fun onCleared() {
        link.stopScan()
        link.disconnect()
    }

    /**
     * The stored search state is always updated, but the screen only while it shows search, so
     * scan results arriving during a session don't replace it.
     */
    private fun setSearch(state: UiState.Search) {
        search = state
        if (_uiState.value is UiState.Search) _uiState.value = state
    }

    private fun scan() = link.startScan { devices -> setSearch(search.copy(devices = devices)) }

    private fun connect(found: DeviceFound) {
        link.stopScan()
        val type = ResourceProvider.getTypeById(found.type)
        device = when (type) {
            DeviceType.G30 -> G30()
            DeviceType.M365 -> M365()
            DeviceType.ES -> ES()
            DeviceType.Z10 -> Z10()
            DeviceType.F -> F()
            DeviceType.F2 -> F2()
            DeviceType.F65 -> F65()
            DeviceType.GT -> GT()
            DeviceType.G2 -> G2()
            else -> BleDevice()
        }
        deviceInfo = DeviceInfo(found.name, ResourceProvider.getModelByType(type), type)
        // Readings and stage are reset, and a new requester marks this session; checkActivation
        // compares against it to drop an answer that belongs to an earlier session.
        int = BatteryInfo.initial()
        ext = BatteryInfo.initial()
        readState = ReadState.INITIAL
        requester = DataRequester(link, prot, device)
        link.connect(found.mac, prot)
    }

    private fun toSearch() {
        // Cancels the refresh loop and drops the requester, so onLinkState ignores every later
        // report until the next connect.
        refresh?.cancel()
        requester = null
        readState = ReadState.INITIAL
        _uiEffect.value = UiEffect.Loaded
        search = search.copy(devices = emptyList())
        _uiState.value = search
        scan()
    }

    private fun onLinkState(state: ConnectionState) {
        // With no requester there is no session, so the report is ignored.
        val requester = requester ?: return
        when (state) {
            is ConnectionState.Connected -> {
                readState = ReadState.HEADER
                readHeader(requester)
            }
            is ConnectionState.Disconnected -> toSearch()
            is ConnectionState.DataReceived -> {
                val command = prot.unwrap(state.data) ?: return
                if (command.address == device.bms || command.address == device.bms + 3) batteryAnswered = true
                // A non-null result from updateRegs is shown as a toast in two hex digits, e.g. 3
                // as "Command 0x03 done".
                device.updateRegs(command)?.let { _uiEffect.value = UiEffect.Toast("Command 0x%02x done".format(it)) }
            }
            is ConnectionState.Finished -> onFinished(requester)
            else -> {}
        }
    }

    private fun readHeader(requester: DataRequester) {
        batteryAnswered = false
        requester.getHeader()
    }

    /**
     * Each Finished means the last batch of frames was answered or timed out, and the current
     * stage decides what comes next. For a battery the order is header, info, cells, configs; for
     * a bridge it is header, bridge activation, bridge params.
     */
    private fun onFinished(requester: DataRequester) {
        when (readState) {
            ReadState.HEADER -> when {
                device.bridgeVersion != 0 -> {
                    analyst.deviceConnected(deviceInfo.name, deviceInfo.model)
                    readState = ReadState.BRIDGEACTIVATION
                    _uiState.value = UiState.Bridge(deviceInfo, loading = true, user = user?.privilege ?: UserPrivilegeModel())
                    requester.getBridgeActivation()
                }
                // no battery frame came back: the scooter is asleep until its button is pressed
                !batteryAnswered -> {
                    _uiState.value = UiState.Main(deviceInfo, buttonPrompt = true, appVersion = appVersion)
                    // The header is read again on each Finished, so the prompt stays until a
                    // battery frame arrives and the next pass moves on to INFO.
                    readHeader(requester)
                }
                else -> {
                    analyst.deviceConnected(deviceInfo.name, deviceInfo.model)
                    readState = ReadState.INFO
                    _uiState.value = UiState.Main(deviceInfo, appVersion = appVersion)
                    requester.getInfo()
                }
            }
            ReadState.INFO -> {
                readState = ReadState.CELLS
                requester.getCells()
            }
            ReadState.CELLS -> {
                readState = ReadState.CONFIGS
                // The stage becomes CONFIGS first. When no battery is configurable, showBattery
                // then sets FINISHED at once, so a Finished after any frames getConfigs queued is
                // handled as a refresh.
                requester.getConfigs()
                // nothing to read when no battery has the custom firmware
                if (!device.isConfigurable() && !device.isEConfigurable()) showBattery(requester)
            }
            ReadState.CONFIGS -> showBattery(requester)
            ReadState.BRIDGEACTIVATION -> viewModelScope.launch { checkActivation(requester) }
            ReadState.BRIDGEPARAMS -> showBridge()
            // FINISHED is the steady state: later batches, from the refresh loop or a re-read
            // after a write, redraw the screen from the device.
            ReadState.FINISHED -> if (device.bridgeVersion != 0) showBridge() else showBattery(requester)
            else -> {}
        }
    }

    private fun showBattery(requester: DataRequester) {
        // Only the first display after the stage reads uses the full info; each later refresh
        // updates header values only.
        val full = readState != ReadState.FINISHED
        readState = ReadState.FINISHED
        int = batteryInfo(int, false, full)
        if (device.extBatteryInstalled()) ext = batteryInfo(ext, true, full)
        _uiState.value = UiState.Main(
            deviceInfo,
            batteryState(int, device.config),
            if (device.extBatteryInstalled()) batteryState(ext, device.econfig) else null,
            loading = false,
            buttonPrompt = false,
            appVersion = appVersion
        )
        // Cancelling first keeps a single pending refresh, even when writes cause extra Finished
        // reports. The refresh's own Finished returns here, so the battery is re-read about every
        // second plus the read time.
        refresh?.cancel()
        refresh = viewModelScope.launch {
            delay(REFRESH_MS)
            requester.getUpdatable()
        }
    }

    private fun batteryInfo(info: BatteryInfo, external: Boolean, full: Boolean): BatteryInfo {
        // Readings are layered: header or full info first, then cells, then merged additional
        // info, each step building on the previous result.
        val read = if (full) device.updateInfo(info, external) else device.updateHeader(info, external)
        return device.mergeAdditionalInfo(device.updateCells(read, external), external)
    }

    private fun batteryState(info: BatteryInfo, config: Storage?) = BatteryState(
        info,
        config?.getGeneralConfigurators(),
        config?.getVoltageConfigurators(),
        config?.getCurrentConfigurators(),
        config?.getTempConfigurators(),
        config?.getSocConfigurators(),
        config?.getBalancingConfigurators()
    )

    private suspend fun checkActivation(requester: DataRequester) {
        // The uuid comes from the configuration already read. With no uuid, the bridge is neither
        // known nor activatable, so the prompt is shown.
        val uuid = device.config?.getUUID()
        val user = user
        val known = uuid != null && deviceStorage.getRecord(uuid) != null
        // Activation needs an unknown bridge, a uuid and a user whose privilege allows it; the
        // record stores the bridge version and the user's name.
        val activates = !known && uuid != null && user != null && user.privilege.canActivateBridge
        if (activates) deviceStorage.addRecord(uuid!!, device.bridgeVersion.toString(), user!!.name)
        // the user may have left while the cloud answered
        if (this.requester !== requester) return
        // A known bridge goes straight on and a fresh activation shows a toast first; otherwise
        // the prompt is shown and reading stops at this stage.
        when {
            known -> {}
            activates -> _uiEffect.value = UiEffect.Toast("Bridge activated")
            else -> {
                _uiEffect.value = UiEffect.ActivationPrompt(true)
                return
            }
        }
        readState = ReadState.BRIDGEPARAMS
        requester.getBridgeParams()
    }

    private fun showBridge() {
        val config = device.config ?: return
        readState = ReadState.PARSEBRIDGEPARAMS
        // Modes take six registers each, starting at 0, 6, 12 and 18; parameters start at 24 and
        // are chosen with the bridge version.
        val configurators = BridgeConfigurators(
            walk = config.getModeConfigurators(0),
            eco = config.getModeConfigurators(6),
            sport = config.getModeConfigurators(12),
            race = config.getModeConfigurators(18),
            params = config.getBridgeParamsConfigurators(24, device.bridgeVersion)
        )
        readState = ReadState.FINISHED
        _uiState.update { if (it is UiState.Bridge) it.copy(configurators = configurators, loading = false) else it }
    }

    private companion object {
        const val REFRESH_MS = 1000L
    }
}
