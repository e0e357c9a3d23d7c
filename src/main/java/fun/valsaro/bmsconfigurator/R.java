package fun.valsaro.bmsconfigurator;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int alert = 0x7f060001;
    public static int bridge_overlay = 0x7f060002;
    public static int es2 = 0x7f060016;
    public static int f = 0x7f060017;
    public static int f65 = 0x7f060018;
    public static int g2 = 0x7f060019;
    public static int g30 = 0x7f06001a;
    public static int gt2 = 0x7f06001d;
    public static int ic_chevron = 0x7f060024;
    public static int ic_launcher_background = 0x7f060025;
    public static int ic_launcher_foreground = 0x7f060026;
    public static int m365 = 0x7f06002a;
    public static int p100 = 0x7f060038;
    public static int pro = 0x7f060039;
    public static int s2 = 0x7f06003a;
    public static int t15 = 0x7f06003b;
    public static int z10 = 0x7f06003c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0a0000;
    public static int ic_launcher_foreground = 0x7f0a0001;
    public static int ic_launcher_round = 0x7f0a0002;
  }

  public static final class plurals {
    private plurals() {}

    public static int svDevices = 0x7f0b0000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0d0003;
    public static int bcvAbsoluteCurrent = 0x7f0d0004;
    public static int bcvBlinkRear = 0x7f0d0005;
    public static int bcvBoostMotorMultiplier = 0x7f0d0006;
    public static int bcvBootIn2WD = 0x7f0d0007;
    public static int bcvDelta = 0x7f0d0008;
    public static int bcvGM = 0x7f0d0009;
    public static int bcvGMRevert = 0x7f0d000a;
    public static int bcvHardBrakeCurrent = 0x7f0d000b;
    public static int bcvHardRegenCurrent = 0x7f0d000c;
    public static int bcvLightBrakeCurrent = 0x7f0d000d;
    public static int bcvLightRegenCurrent = 0x7f0d000e;
    public static int bcvParkingCurrent = 0x7f0d000f;
    public static int bcvSections = 0x7f0d0010;
    public static int bcvSingeMotorMultiplier = 0x7f0d0011;
    public static int bcvSoftwareVersion = 0x7f0d0012;
    public static int bcvStartVoltage = 0x7f0d0013;
    public static int bcvSteadyCurrent = 0x7f0d0014;
    public static int bridgeSettings = 0x7f0d0019;
    public static int bvCapacity = 0x7f0d001a;
    public static int bvCharge = 0x7f0d001b;
    public static int bvVoltage = 0x7f0d001c;
    public static int ccvChargeCurrent = 0x7f0d0024;
    public static int ccvChargeDelay = 0x7f0d0025;
    public static int ccvDelay = 0x7f0d0026;
    public static int ccvShortCircuit = 0x7f0d0027;
    public static int ccvShortRecover = 0x7f0d0028;
    public static int cvCell = 0x7f0d003f;
    public static int cvCells = 0x7f0d0040;
    public static int cvDelta = 0x7f0d0041;
    public static int default_web_client_id = 0x7f0d0063;
    public static int deviceCantBeActivated = 0x7f0d0064;
    public static int dv100a = 0x7f0d0067;
    public static int dv200a = 0x7f0d0068;
    public static int dvAfeTemp = 0x7f0d0069;
    public static int dvBack = 0x7f0d006a;
    public static int dvBalancing = 0x7f0d006b;
    public static int dvCapacity = 0x7f0d006c;
    public static int dvCellsDetected = 0x7f0d006d;
    public static int dvChargeEstimation = 0x7f0d006e;
    public static int dvChargeTemp = 0x7f0d006f;
    public static int dvChargerVoltage = 0x7f0d0070;
    public static int dvCharges = 0x7f0d0071;
    public static int dvCurrent = 0x7f0d0072;
    public static int dvCurrents = 0x7f0d0073;
    public static int dvCycles = 0x7f0d0074;
    public static int dvDischargeTemp = 0x7f0d0075;
    public static int dvEfuse = 0x7f0d0076;
    public static int dvGeneral = 0x7f0d0077;
    public static int dvNo = 0x7f0d0078;
    public static int dvPowerVoltage = 0x7f0d0079;
    public static int dvSerial = 0x7f0d007a;
    public static int dvTemp1 = 0x7f0d007b;
    public static int dvTemp2 = 0x7f0d007c;
    public static int dvTemp3 = 0x7f0d007d;
    public static int dvTemp4 = 0x7f0d007e;
    public static int dvTemperatures = 0x7f0d007f;
    public static int dvVersion = 0x7f0d0080;
    public static int dvVoltage = 0x7f0d0081;
    public static int dvVoltages = 0x7f0d0082;
    public static int dvYes = 0x7f0d0083;
    public static int firebase_database_url = 0x7f0d0088;
    public static int gcm_defaultSenderId = 0x7f0d0089;
    public static int gcvBrakingVoltage = 0x7f0d008a;
    public static int gcvCapacity = 0x7f0d008b;
    public static int google_api_key = 0x7f0d008c;
    public static int google_app_id = 0x7f0d008d;
    public static int google_crash_reporting_api_key = 0x7f0d008e;
    public static int google_storage_bucket = 0x7f0d008f;
    public static int modeEco = 0x7f0d0093;
    public static int modeRace = 0x7f0d0094;
    public static int modeSport = 0x7f0d0095;
    public static int modeWalk = 0x7f0d0096;
    public static int project_id = 0x7f0d009b;
    public static int rmvBatteryCurrent = 0x7f0d009e;
    public static int rmvFrontModeCurrent = 0x7f0d009f;
    public static int rmvKmPerCharge = 0x7f0d00a0;
    public static int rmvMaxPower = 0x7f0d00a1;
    public static int rmvMaxSpeed = 0x7f0d00a2;
    public static int rmvPhaseCurrent = 0x7f0d00a3;
    public static int rmvRearModeCurrent = 0x7f0d00a4;
    public static int scvAverageImpedance = 0x7f0d00a5;
    public static int scvCurve = 0x7f0d00a6;
    public static int serviceFunctions = 0x7f0d00a9;
    public static int svConnect = 0x7f0d00ad;
    public static int svFound = 0x7f0d00ae;
    public static int svLocationPrompt = 0x7f0d00af;
    public static int tapPowerButton = 0x7f0d00b2;
    public static int tcvMaxChargeTemp = 0x7f0d00b3;
    public static int tcvMaxDischargeTemp = 0x7f0d00b4;
    public static int tcvMinChargeTemp = 0x7f0d00b5;
    public static int tcvMinDischargeTemp = 0x7f0d00b6;
    public static int unitA = 0x7f0d00c6;
    public static int unitC = 0x7f0d00c7;
    public static int unitKm = 0x7f0d00c8;
    public static int unitKmh = 0x7f0d00c9;
    public static int unitMa = 0x7f0d00ca;
    public static int unitMah = 0x7f0d00cb;
    public static int unitMohm = 0x7f0d00cc;
    public static int unitMs = 0x7f0d00cd;
    public static int unitMv = 0x7f0d00ce;
    public static int unitS = 0x7f0d00cf;
    public static int unitUs = 0x7f0d00d0;
    public static int unitV = 0x7f0d00d1;
    public static int unitW = 0x7f0d00d2;
    public static int vcvChargeDelay = 0x7f0d00d3;
    public static int vcvChargeRecovery = 0x7f0d00d4;
    public static int vcvChargeVoltage = 0x7f0d00d5;
    public static int vcvDischargeDelay = 0x7f0d00d6;
    public static int vcvDischargeRecovery = 0x7f0d00d7;
    public static int vcvDischargeVoltage = 0x7f0d00d8;
  }

  public static final class style {
    private style() {}

    public static int Theme_PowerNine = 0x7f0e0009;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f100000;
    public static int data_extraction_rules = 0x7f100001;
  }
}
