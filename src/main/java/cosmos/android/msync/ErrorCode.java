package cosmos.android.msync;

/**
 * Int error codes grouped by subsystem. Each is a compile-time constant that callers inline, so
 * changing a value needs every user recompiled. All values are below 0x8000, so a cast to short
 * keeps them positive and unchanged.
 */
public class ErrorCode {
    /**
     * Zero appears only here. Every other code is nonzero, so a nonzero result always means an
     * error.
     */
    public static final int errNone = 0;

    /************************************************************
     * Generic error codes
     *************************************************************/
    public static final int memErrInvalidParam = 0x0103;

    /************************************************************
     * System Manager error codes
     *************************************************************/
    public static final int sysErrDelayWakened = 0x050b;
    /**
     * System Manager and Notification Manager codes both use high byte 0x05. The high byte alone
     * therefore does not tell these two groups apart.
     */
    public static final int sysErrNotInitialized = 0x051e;
    public static final int sysErrNotAsleep = 0x051f;
    public static final int sysErrNotAsleepN = 0x0520;

    /************************************************************
     * System Notification Manager error codes
     *************************************************************/
    public static final int sysNotifyErrEntryNotFound = 0x0510;
    /**
     * Notification codes fill 0x0510 to 0x051d, between sysErrDelayWakened 0x050b and
     * sysErrNotInitialized 0x051e. A new code in either group has to avoid the other's values.
     */
    public static final int sysNotifyErrDuplicateEntry = 0x0511;
    public static final int sysNotifyErrBroadcastBusy = 0x0513;
    public static final int sysNotifyErrBroadcastCancelled = 0x0514;
    public static final int sysNotifyErrQueueFull = 0x051b;
    public static final int sysNotifyErrQueueEmpty = 0x051c;
    public static final int sysNotifyErrNoStackSpace = 0x051d;

    /************************************************************
     * DLK error codes
     *************************************************************/
    public static final int dlkErrParam = 0x0e01;
    /**
     * Low bytes skip 0x06, so the DLK codes are not contiguous. Don't derive one code from another
     * by offset.
     */
    public static final int dlkErrMemory = 0x0e02;
    public static final int dlkErrNoSession = 0x0e03;
    public static final int dlkErrSizeErr = 0x0e04;
    public static final int dlkErrLostConnection = 0x0e05;
    public static final int dlkErrUserCan = 0x0e07;
    public static final int dlkErrIncompatibleProducts = 0x0e08;
    public static final int dlkErrNPOD = 0x0e09;

    /************************************************************
     * Audio Manager error codes
     *************************************************************/
    public static final int audioErrUnimplemented = 0x7500;
    /**
     * Audio low bytes start at 0x00, not 0x01 as in most other groups.
     */
    public static final int audioErrBadParam = 0x7501;
    public static final int audioErrInvalidData = 0x7502;
    public static final int audioErrUnsupportedFormat = 0x7503;

    /************************************************************
     * System Attention Manager error codes
     *************************************************************/
    public static final int attnErrMemory = 0x2E01;

    /************************************************************
     * Alarm manager error codes
     *************************************************************/
    public static final int almErrMemory = 0x0901;  // memory error in Alarm Manager
    /**
     * Alarm codes use high byte 0x09, next to the Sound codes at 0x08.
     */
    public static final int almErrFull = 0x0902;  // maximum number of alarms reached

    /************************************************************
     * Exchange Manager error codes
     *************************************************************/
    public static final int exgErrStackInit = 0x1502;
    /**
     * Values run from 0x1502 to 0x1512 with no 0x1503. A range check over this group would include
     * that unused value.
     */
    public static final int exgErrNoReceiver = 0x1504;
    public static final int exgErrNoKnownTarget = 0x1505;
    public static final int exgErrTargetMissing = 0x1506;
    public static final int exgErrNotAllowed = 0x1507;
    public static final int exgErrBadData = 0x1508;
    public static final int exgErrAppError = 0x1509;
    public static final int exgErrUnknown = 0x150a;
    public static final int exgErrDeviceFull = 0x150b;
    public static final int exgErrDisconnected = 0x150c;
    public static final int exgErrNotFound = 0x150d;
    public static final int exgErrBadParam = 0x150e;
    public static final int exgErrNotSupported = 0x150f;
    public static final int exgErrDeviceBusy = 0x1510;
    public static final int exgErrBadLibrary = 0x1511;
    public static final int exgErrNotEnoughPower = 0x1512;

    /************************************************************
     * VFS error codes
     *************************************************************/
    public static final int vfsErrBufferOverflow = 0x2A01; /*Buffer's too small.*/
    /**
     * VFS skips 0x2A03 and 0x2A0C, so an unused code inside 0x2A01 to 0x2A14 is not one of these.
     */
    public static final int vfsErrFileGeneric = 0x2A02; /*Some unknown or generic err*/
    public static final int vfsErrFileStillOpen = 0x2A04; /*File still open so can't do operation*/
    public static final int vfsErrFilePermissionDenied = 0x2A05; /*File permissions*/
    public static final int vfsErrFileAlreadyExists = 0x2A06; /*Can't create new file with old name. */
    public static final int vfsErrFileEOF = 0x2A07; /*We hit End Of File.*/
    public static final int vfsErrFileNotFound = 0x2A08; /*Can't find a file we've been asked for.*/
    public static final int vfsErrVolumeBadRef = 0x2A09; /*invalid volume reference number*/
    public static final int vfsErrVolumeStillMounted = 0x2A0A; /*Cant complete operation with volume still mounted.*/
    public static final int vfsErrNoFileSystem = 0x2A0B; /*Unable to find a file system*/
    public static final int vfsErrDirNotEmpty = 0x2A0D; /*Dir not empty, so can't delete.*/
    public static final int vfsErrBadName = 0x2A0E; /*Invalid name, can't create files or directories with this name.*/
    public static final int vfsErrVolumeFull = 0x2A0F; /*Not enough space to write. Delete some files and try again.*/
    public static final int vfsErrUnimplemented = 0x2A10; /*Needs to be updated to begin using this feature.*/
    public static final int vfsErrNotADirectory = 0x2A11;
    public static final int vfsErrIsADirectory = 0x2A12;
    public static final int vfsErrDirectoryNotFound = 0x2A13;
    public static final int vfsErrNameShortened = 0x2A14; /*File or dir. name was to long and was shoretened*/


    /************************************************************
     * SerialLink manager error codes
     *************************************************************/
    public static final int slkErrBusy = 0x0411;  // busy receiving or sending data


    /************************************************************
     * Serial Manager error codes
     *************************************************************/
    public static final int serErrBadPort = 0x0302;
    /**
     * Serial Manager uses the 0x03 range, while SerialLink slkErrBusy sits at 0x0411.
     */
    public static final int serErrLineErr = 0x0306;
    public static final int serErrNotSupported = 0x030A;
    public static final int serErrNoDevicesAvail = 0x030B;


    /************************************************************
     *  vga - Vga manager
     *************************************************************/
    public static final int vgaErrBadParam = 0x7201;
    /**
     * Vga codes occupy 0x7201 to 0x7203.
     */
    public static final int vgaErrModeUnsupported = 0x7202;
    public static final int vgaErrScreenLocked = 0x7203;

    /************************************************************
     *  silkErr - Silk library error codes
     *************************************************************/
    public static final int silkErrBadParam = 0x7700;

    /************************************************************
     * Sound Error codes
     *************************************************************/
    public static final int sndErrQEmpty = 0x0806;
    /**
     * Sound low bytes start at 0x06; nothing in 0x0801 to 0x0805 is defined here.
     */
    public static final int sndErrFormat = 0x0807;
    public static final int sndErrBadStream = 0x0808;
    public static final int sndErrInterrupted = 0x0809;

    /************************************************************
     * General Host Library errors
     *************************************************************/
    public static final int hostErrRPCCall = 0x1c0c; // internal RPC Call execution error
    /**
     * Host codes continue from 0x1c0c upward without gaps.
     */
    public static final int hostErrSessionRunning = 0x1c0d; // a nested main event loop is running
    public static final int hostErrSessionNotRunning = 0x1c0e; // There is not a nested main event loop running
    public static final int hostErrNoSignalWaiters = 0x1c0f; // no thread waiting for a session SIGNAL
    public static final int hostErrSessionNotPaused = 0x1c10; // The SocketSession is not currently paused

    /************************************************************
     * INet library error codes
     *************************************************************/
    public static final int inetErrTooManyClients = 0x1401;
    /**
     * INet codes use high byte 0x14, distinct from the Net codes at 0x12.
     */
    public static final int inetErrHandleInvalid = 0x1402;

    /************************************************************
     * Net library error codes
     *************************************************************/
    public static final int netErrOutOfMemory = 0x1207;
    /**
     * Net codes are sparse across 0x1207 to 0x1282. Look up an existing value before adding one,
     * since the gaps are not free by rule.
     */
    public static final int netErrSocketBusy = 0x1209;
    public static final int netErrNoInterfaces = 0x120C;
    public static final int netErrPortInUse = 0x120F;
    public static final int netErrQuietTimeNotElapsed = 0x1210;
    public static final int netErrTimeout = 0x1212;
    public static final int netErrSocketAlreadyConnected = 0x1213;
    public static final int netErrSocketClosedByRemote = 0x1214;
    public static final int netErrPrefNotFound = 0x121A;
    public static final int netErrUserCancel = 0x121F;
    public static final int netErrSocketInputShutdown = 0x1228;
    public static final int netErrWouldBlock = 0x122F;
    public static final int netErrAlreadyInProgress = 0x1230;
    public static final int netErrPPPTimeout = 0x1231;
    public static final int netErrAuthFailure = 0x1233;
    public static final int netErrDNSLabelTooLong = 0x1238;
    public static final int netErrDNSTimeout = 0x123A;
    public static final int netErrDNSNonexistantName = 0x123E;
    public static final int netErrDNSNotInLocalCache = 0x1248;
    public static final int netErrNoDNSServers = 0x1250;
    public static final int netErrNoChannel = 0x1252;
    public static final int netErrDieState = 0x1253;
    public static final int netErrReturnedInMail = 0x1254;
    public static final int netErrReturnedNoTransfer = 0x1255;
    public static final int netErrReturnedIllegal = 0x1256;
    public static final int netErrReturnedCongest = 0x1257;
    public static final int netErrReturnedError = 0x1258;
    public static final int netErrReturnedBusy = 0x1259;
    public static final int netErrGMANState = 0x125A;
    public static final int netErrQuitOnTxFail = 0x125B;
    public static final int netErrFlexListFull = 0x125C;
    public static final int netErrSenderMAN = 0x125D;
    public static final int netErrIllegalType = 0x125E;
    public static final int netErrIllegalState = 0x125F;
    public static final int netErrIllegalFlags = 0x1260;
    public static final int netErrIllegalSendlist = 0x1261;
    public static final int netErrIllegalMPAKLength = 0x1262;
    public static final int netErrIllegalAddressee = 0x1263;
    public static final int netErrIllegalPacketClass = 0x1264;
    public static final int netErrBufferLength = 0x1265;
    public static final int netErrNiCdLowBattery = 0x1266;
    public static final int netErrRFinterfaceFatal = 0x1267;
    public static final int netErrIllegalLogout = 0x1268;
    public static final int netErrAAARadioLoad = 0x1269;
    public static final int netErrNiCdCharging = 0x126B;
    public static final int netErrNotActivated = 0x126D;
    public static final int netErrRadioTemp = 0x126E;
    public static final int netErrNiCdChargeError = 0x126F;
    public static final int netErrNiCdSag = 0x1270;
    public static final int netErrNiCdChargeSuspend = 0x1271;
    public static final int netErrScptPluginCmdFail = 0x1282;

    /************************************************************
     *RMC - Removable Media Management
     *************************************************************/
    public static final int rmcErrParam = 0x7401;
    /**
     * RMC codes occupy 0x7401 to 0x7405, one high byte above MSA.
     */
    public static final int rmcErrNotOpen = 0x7402;
    public static final int rmcErrStillOpen = 0x7403;
    public static final int rmcErrNotAvailable = 0x7404;
    public static final int rmcErrRegister = 0x7405;

    /************************************************************
     *MSA Errors
     *************************************************************/
    public static final int msaErrParam = 0x7301;
    public static final int msaErrNotOpen = 0x7302;
    public static final int msaErrStillOpen = 0x7303;
    public static final int msaErrMemory = 0x7304;
    public static final int msaErrNoVFSMgr = 0x7305;
    /**
     * Source order is not value order here: this 0x7307 precedes msaErrAlreadyOpen 0x7306.
     */
    public static final int msaErrNotImplemented = 0x7307;
    public static final int msaErrAlreadyOpen = 0x7306;
    public static final int msaErrSecurity = 0x7308;
    public static final int msaErrPBListSet = 0x7309;
    public static final int msaErrNotShuffleMode = 0x730a;
    public static final int msaErrNoAlbum = 0x730b;
    public static final int msaErrNoMedia = 0x730c;
    public static final int msaErrInvalidMedia = 0x730d;
    public static final int msaErrDifferentMode = 0x730e;
    public static final int msaErrEnumerationEmpty = 0x730f;
    public static final int msaErrEnumerationdetail = 0x7310;
    public static final int msaErrNotConnected = 0x7311;
    public static final int msaErrDataReadFail = 0x7312;
    public static final int msaErrNotEnoughSpace = 0x7313;
    public static final int msaErrInvalidFormat = 0x7314;
    public static final int msaErrNotMP3File = 0x7315;

    /************************************************************
     * Connection profile error codes
     *************************************************************/
    public static final int cncErrAddProfileFailed = 0x1F01;
    /**
     * Connection profile codes run 0x1F01 to 0x1F07. The k-prefixed derived codes below take
     * 0x1F08 onward.
     */
    public static final int cncErrProfileListFull = 0x1F02;
    public static final int cncErrGetProfileFailed = 0x1F03;
    public static final int cncErrConDBNotFound = 0x1F04;
    public static final int cncErrGetProfileListFailed = 0x1F05;
    public static final int cncErrProfileReadOnly = 0x1F06;
    public static final int cncErrProfileNotFound = 0x1F07;

    /************************************************************
     * Connection profile error codes (k-prefixed)
     *************************************************************/
    public static final int kCncErrAddProfileFailed = cncErrAddProfileFailed;
    /**
     * These aliases equal their cnc counterparts, so a switch cannot use both names as separate
     * case labels; that is a duplicate-label compile error.
     */
    public static final int kCncErrProfileListFull = cncErrProfileListFull;
    public static final int kCncErrGetProfileFailed = cncErrGetProfileFailed;
    /**
     * The name differs from its target: this equals cncErrConDBNotFound, 0x1F04.
     */
    public static final int kCncErrDBAccessFailed = cncErrConDBNotFound;
    public static final int kCncErrGetProfileListFailed = cncErrGetProfileListFailed;
    public static final int kCncErrProfileReadOnly = cncErrProfileReadOnly;
    public static final int kCncErrProfileNotFound = cncErrProfileNotFound;
    /**
     * Counts up from cncErrProfileNotFound 0x1F07: +1 gives 0x1F08, and +7 below gives 0x1F0E. A
     * new cnc code after 0x1F07 would collide with these.
     */
    public static final int kCncErrProfileParamNotFound = (cncErrProfileNotFound + 1);
    public static final int kCncErrProfileParamReadOnly = (cncErrProfileNotFound + 2);
    public static final int kCncErrProfileParamNameHasChange = (cncErrProfileNotFound + 3);
    public static final int kCncErrProfileGetParamFailed = (cncErrProfileNotFound + 4);
    public static final int kCncErrProfileSetParamFailed = (cncErrProfileNotFound + 5);
    public static final int kCncErrProfileBadParamSize = (cncErrProfileNotFound + 6);
    /**
     * Last derived code, 0x1F0E.
     */
    public static final int kCncErrProfileBadSystemFlagBitnum = (cncErrProfileNotFound + 7);


    /***********************************************************
     * Modem Externals errors.
     ***********************************************************/
    public static final int mdmErrNoTone = 0x1101;  // Dial tone not detected.
    /**
     * Modem codes run contiguously from 0x1101 to 0x110A.
     */
    public static final int mdmErrNoDCD = 0x1102;   // No carrier detected.
    public static final int mdmErrBusy = 0x1103;  // Phone numbers are busy
    public static final int mdmErrUserCan = 0x1104;  // User cancelled.
    public static final int mdmErrCmdError = 0x1105; /* Modem cancellable error. Command cancellable error.*/
    public static final int mdmErrNoModem = 0x1106;  /* Modem uncancellable error. No Modem responded.*/
    public static final int mdmErrMemory = 0x1107; /* Modem cancellable error. Mdm was busy. Couldn't respond to user.*/
    public static final int mdmErrPrefs = 0x1108;   /* Modem uncancellable error. Error in preferences file.*/
    public static final int mdmErrDial = 0x1109; /*Modem uncancellable error. An error occured during dialing*/
    public static final int mdmErrNoPhoneNum = 0x110A;  // Phone number not set up or malformed.

    /*************************************************************
     * Error codes of the ExpCard Error Class
     *************************************************************/
    public static final int expErrUnsupportedOperation = 0x2901;/* Function is not implemented*/
    /**
     * ExpCard codes run contiguously from 0x2901 to 0x290e.
     */
    public static final int expErrNotEnoughPower = 0x2902;/* Insufficient power to power-up the card */
    public static final int expErrCardNotPresent = 0x2903;/* No card in slot */
    public static final int expErrInvalidSlotRefNum = 0x2904;/* Invalid slotRefNum*/
    public static final int expErrSlotDeallocated = 0x2905;/* The slot has been closed*/
    public static final int expErrCardNoSectorReadWrite = 0x2906;/* Sector has not been locked with expCardSectorReadWrite */
    public static final int expErrCardReadOnly = 0x2907;/* Sector is Read Only */
    public static final int expErrCardBadSector = 0x2908;/* Invalid sector id */
    public static final int expErrCardProtectedSector = 0x2909;/* Sector part of a protected area */
    public static final int expErrNotOpen = 0x290a;/* ExpLib is not open*/
    public static final int expErrStillOpen = 0x290b;/* ExpLib is still open*/
    public static final int expErrUnimplemented = 0x290c;/* The operation is unimplemented*/
    public static final int expErrEnumerationEmpty = 0x290d;/* expCardInfoType struct is uninitialized*/
    public static final int expErrIncompatibleAPIVer = 0x290e;/* API version too old to use facility*/


    /*************************************************************
     * Error codes of the IO Error Class
     *************************************************************/
    public static final int fileErrInvalidParam = 0x1602;/* A parameter is not valid */
    /**
     * Declared after fileErrInvalidParam but lower in value. 0x160b is not used in this group.
     */
    public static final int fileErrMemError = 0x1601;/* An out of memory error occurred.*/
    public static final int fileErrCorruptFile = 0x1603;
    public static final int fileErrNotFound = 0x1604;
    public static final int fileErrTypeCreatorMismatch = 0x1605;
    public static final int fileErrReplaceError = 0x1606;
    public static final int fileErrCreateError = 0x1607;
    public static final int fileErrOpenError = 0x1608;
    public static final int fileErrInUse = 0x1609;
    public static final int fileErrReadOnly = 0x160a;
    public static final int fileErrCloseError = 0x160c;
    public static final int fileErrOutOfBounds = 0x160d;
    public static final int fileErrPermissionDenied = 0x160e;
    public static final int fileErrIOError = 0x160f;
    public static final int fileErrEOF = 0x1610;
    public static final int fileErrNotStream = 0x1611;

    /*************************************************************
     * GSM error codes
     *************************************************************/
    public static final int gsmErrFirmwareBootNotInprogress = 0x408E;
    /**
     * GSM codes start at 0x408E rather than at a low byte of 0x01.
     */
    public static final int gsmErrFirmwareBootInprogress = 0x408F;
    public static final int gsmErrMMFailed = 0x4090;
    public static final int gsmErrLowerLayer = 0x4091;
    public static final int gsmErrCPError = 0x4092;
    public static final int gsmErrCommandInProgress = 0x4093;
    public static final int gsmErrSATNotSupported = 0x4094;
    public static final int gsmErrSATNoInd = 0x4095;
    public static final int gsmErrNeedResetModule = 0x4096;

    /*************************************************************
     * Error codes of the HS Error Class
     *************************************************************/
    public static final int hsErrVoiceCallActive = 0x7003;

    /*************************************************************
     * Error codes of the Telephony Library Error Class
     *************************************************************/
    public static final int telErrUnknown = 0x2F02; /* Unknown error */
    /**
     * Telephony codes are listed out of value order: this 0x2F01 follows 0x2F02, and 0x2F0A to
     * 0x2F0D appear near the end. Check every value before picking a new one.
     */
    public static final int telErrMsgAllocation = 0x2F01; /* Message allocation failed */
    public static final int telErrMemAllocation = 0x2F03; /* Default memory allocation failed */
    public static final int telErrResultTimeOut = 0x2F04; /* When the time-out expired and result not received */
    public static final int telErrResultUserCancel = 0x2F05; /* When a user cancels an operation waiting for the result */
    public static final int telErrResultBusyResource = 0x2F06; /* When a requested resource (for instance, an extra thread) is busy and can not satisfy the request */
    public static final int telErrInvalidAppId = 0x2F07; /* Invalide application identifier, for the one not registered to the libabry or not presenting into global applications array */
    public static final int telErrSecurity = 0x2F09; /* When an application invokes privileged operation without the special permission extended to the application */
    public static final int telErrTooManyApps = 0x2F08; /* Returned in case where more than allowed number of the applications tried to use Telephony services */
    public static final int telErrCommandFailed = 0x2F0E; /* AT command sent failed */
    public static final int telErrNoSIMInserted = 0x2F11; /* SIM card is not inserted */
    public static final int telErrPhoneCodeRequired = 0x2F10; /* Phone Lock is enabled */
    public static final int telErrSpcLineIsBusy = 0x2F0F; /* SPC service call: line is busy */
    public static final int telErrSIMFailure = 0x2F14;
    public static final int telErrSIMBusy = 0x2F15;
    public static final int telErrPINRequired = 0x2F12;
    public static final int telErrPUKRequired = 0x2F13;
    public static final int telErrSIMWrong = 0x2F16;
    public static final int telErrPassword = 0x2F17; /* Password is wrong */
    public static final int telErrPIN2Required = 0x2F18; /* PIN2 is required */
    public static final int telErrPUK2Required = 0x2F19; /* PUK2 is required */
    public static final int telErrPhoneMemAllocation = 0x2F1A; /* Phone memory allocation */
    public static final int telErrInvalidIndex = 0x2F1B; /* Invalid input index */
    public static final int telErrEntryNotFound = 0x2F1C; /* Phonebook entry not found */
    public static final int telErrPhoneMemFailure = 0x2F1D; /* Phone memory failure */
    public static final int telErrInvalidString = 0x2F1E; /* Invalid input string */
    public static final int telErrInvalidDial = 0x2F1F; /* Invalid dial attempt */
    public static final int telErrNoNetwork = 0x2F20; /* Not Registered on Network */
    public static final int telErrNetworkTimeOut = 0x2F21; /* Network time-out */
    public static final int telErrInvalidParameter = 0x2F22; /* Invalid parameter */
    public static final int telErrValidityPeriod = 0x2F23; /* Wrong validity period */
    public static final int telErrCodingScheme = 0x2F24;
    public static final int telErrPhoneNumber = 0x2F25;
    public static final int telErrValueStale = 0x2F26;
    public static final int telErrTTaskNotRunning = 0x2F27;
    public static final int telErrPhoneToSIMPINRequired = 0x2F28;
    public static final int telErrSpecificDrvNotFound = 0x2F29;
    public static final int telErrGenericDrvNotFound = 0x2F2A;
    public static final int telErrNoSpecificDrv = 0x2F2B;
    /**
     * Fills the gap at 0x2F0A, between telErrSecurity 0x2F09 and telErrPhoneCodeRequired's
     * neighbours above.
     */
    public static final int telErrBufferSize = 0x2F0A;
    public static final int telErrPhoneComm = 0x2F0C; /* Phone communication error */
    public static final int telErrPhoneReply = 0x2F0D; /* Improper phone reply */
    public static final int telErrFeatureNotSupported = 0x2F0B; /* Feature not supported */
    public static final int telErrSpcLineIsReleased = 0x2F2C; /* SPC service call: line is released */
    public static final int telErrSpcCallError = 0x2F2D; /* SPC service call: error */
    public static final int telErrNotInstalled = 0x2F2E; /* Call Control Manager is not installed */
    public static final int telErrVersion = 0x2F2F; /* Version is not supported */
    public static final int telErrSettings = 0x2F30; /* invalid settings */
    /**
     * Declared before 0x2F32. 0x2F31 is the only unused value from 0x2F01 to 0x2F35.
     */
    public static final int telErrProfileConflict = 0x2F33;
    public static final int telErrLimitedCompatibility = 0x2F32;
    public static final int telErrLibStillInUse = 0x2F34;
    /**
     * Highest telephony value, 0x2F35.
     */
    public static final int telErrTTaskNotFound = 0x2F35; /* TTask thread reference was not found in array of the TTaskss currently running */


    /*************************************************************
     * SMS error codes
     *************************************************************/
    public static final int kSmsErrMaxSizeExceeded = 0x2801;
}
