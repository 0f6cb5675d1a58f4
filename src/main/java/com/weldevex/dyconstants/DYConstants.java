/*
 * Holds the string keys, file and folder names, HTTP header names, message values and a host and
 * port used across the SDK as compile-time constants. Because every field is a static final String
 * or int with a literal value, Java inlines these values into any class that reads them, so
 * changing one requires recompiling all classes that use it, not just this one.
 */
package com.weldevex.dyconstants;

/**
 * Final, so no subclass can add to or shadow these constants; the class carries only static
 * fields.
 */
public final class DYConstants {
	public static final String HTTP_ERROR = "error";
	/**
	 * The value contains two spaces between its first two words; it is stored exactly as written,
	 * so any text compared against it must match that spacing.
	 */
	public static final String HTTP_SECTION_NOT_ACTIVE = "Section  is inactive.";
    public static final String HASHEDEXPS_KEY = "hashedExps";
    public final static String TRACK_UNITS_NAMES_KEY = "units";
    public static final String IMP = "imp";
    public static final String IMPS = "imps";
    public static final String RIMPS = "rimps";
    public static final String CLICKS = "clicks";
    public final static String DY_SCRIPT_URLS = "scriptsURL";
    public final static String DY_DATA_URLS = "dataURL";
    public final static String DYUrlsBackupKey = "DYUrlsBackup";
    /**
     * Standard HTTP header name; HTTP treats header names case-insensitively, but this constant
     * keeps the exact spelling shown.
     */
    public final static String LAST_MODOFIED_KEY = "Last-Modified";
    /**
     * Standard HTTP request header name, paired with the response header above for conditional
     * requests.
     */
    public final static String IF_MODIFIED_KEY = "If-Modified-Since";
    public static final String DY_MOBILE_SCRIPT_FILE_KEY = "mobileScript.bin";
    public static final String AUDIENCE = "audience";
    public static final String SECTION_ID = "sectionID";
    public static final String C = "c";
    public static final String EXPS = "exps";
    public static final String AUD_RULES = "audRules";
    public static final String SHARED_AUDIENCE = "shrAuds";
    public static final String CHC = "chc";
    /**
     * Folder names kept apart from the file names defined later; nothing here joins them into
     * paths.
     */
    public static final String DY_FOLDER = "DY";
    public static final String CACHE_FOLDER = "cache";
    public static final String DATA_FOLDER = "data";
    public static final String LOGS_FOLDER = "logs";
    public static final String SCRIPTS_FOLDER = "scripts";
    public static final String BACK_UP_STATE_FILE = "backupState.data";
    public static final String BACKUP_USER_DATA_FILE = "backupUserData.data";
    public static final String BACKUP_STATISTICS_FILE = "backupStatistics.data";
    public static final String BACKUP_SETTINGS_FILE = "backupSettings.data";
    public static final String INIT_ADDR = "/services/customer/init";
    public static final String CONTEXT = "ctx";
    public static final String ENTRY_POINTS = "entryPoints";
    public static final String DYDevModeExpDisconnect = "devModeDisconnected";
    public static final String DYDevModeResponse = "response";
    public static final String DYDevModeDisabled = "disabled";
    public static final String DYDevModeEnabled = "enabled";
    public static final String DYDevModeUpdate = "devModeUpdated";
    public static final String DYDevModeStart = "startDevMode";
    public static final String DYDevModeConnected = "devModeConnected";
    /**
     * Shares the value "action" with EVENTS_ACTION; they are separate constants, so editing one
     * leaves the other unchanged.
     */
    public static final String DYDevModeStatus = "action";
    public static final String DYDevModeStarted = "started";
    public static final String DEV_LOG_FILE_NAME = "devLogFile";
    public static final String LOG_FILE_NAME = "logFile";
    public static final String DYErrorLogReason = "reason";
    public static final String DYErrorLogErrorMsg = "errorMsg";
    public static final String DYErrorLogErrorStatus = "errorStatus";
    /**
     * Shares the value "name" with DYSmartVarialbeNameForReports; each must be changed on its own
     * if the key is renamed.
     */
    public static final String DYErrorLogName = "name";
    public static final String DYErrorLogStack = "stack";
    public static final String DYErrorLogFileExist = "log_supplied";
    public static final String DYErrorLogFileMissing = "log_missing";
    public static final String DYErrorLogFullLog = "fullLog";
    public static final String DEV_MODE_VAR_TO_PREVIEW = "varToPreview";
    public static final String DYPreviewModeNotificationText = "Vendor preview mode";

    public static final String USER_DATA = "userData";
    public static final String USER_PROPERTIES = "properties";
    public static final String SIMULATION_MODE_STARTED = "simulationModeStarted";
    public static final String SIMULATION_MODE_STOPPED = "simulationModeStopped";
    public static final String RTA_DATA = "rtaData";
    public static final String GEO_DATA = "geoData";
     public static final String WEATHER_DATA = "weatherData";
    /**
     * Held as a String, not an int, so callers get the text "1" rather than a number.
     */
    public static final String ANDROID_DY_ID = "1";
    public static final String VERSION = "version";

    //evaluators
    public static final String EVALUATORS = "evaluators";
    
    //recommendation
    public static final String SLOTS = "slots";

    //expses
    public static final String EXP_SES = "expSes";

    /**
     * The misspelled names are the real identifiers and must be referenced as spelled.
     */
    public static final String DYSmartVarialbeNameForReports = "name";
    public static final String DYSmartVarialbeValueForReports = "value";
    public static final String DYSmartVarialbeDefaultValueForReports = "defValue";
    public static final String DYSmartVarialbeTimestamp = "timestamp";

    /**
     * Unlike most keys here, this value starts with a capital letter; key lookups are
     * case-sensitive, so the capital must be kept.
     */
    public static final String GENDER = "Gender";
	
	public static final String CUSTOM_EVENT = "customEvent";
	public static final String EVENT_NAME = "eventName";
	public static final String EVENT_PROPS = "eventProps";
	/**
	 * Same value as DYDevModeStatus, defined separately for event data.
	 */
	public static final String EVENTS_ACTION = "action";
	public static final String EVENTS_ARRAY = "events";
	
	public static final String TIME = "time";
	
	public static final String PAGE_VIEWS = "pageViews";
	public static final String PAGE_VIEW_SECTION = "pageViewSection";
	public static final String PAGE_VIEWS_COUNTER = "pageViewsCounter";
	
	public static final String SECRET = "secret";
	
	public static final String SESSION_ID = "sessionID";
	
	public static final String ID = "id";

	public static final String USER_ID = "userID";
	public static final String EXTERNAL_USER_ID = "externalUserID";
	public static final String AGE = "age";
	public static final String EMAIL = "email";
    public static final String UNIQUE_ID = "uniqueID";
	public static final String CREATED_BEFORE = "createdBefore";
	public static final String CUSTOMER_USER_IDENTIFIER = "customerUserIdentifier";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	
	public static final String SETTINGS = "settings";
	
	public static final String sJSUrl = "http://cdn-host.example/Untitled.html";

	public static final String TITLE = "title";
	
	public static final String LOG_FILE_NAME_KEY = "DYFileName";
	public static final String LOG_FILE_ROWS_NUMBER_KEY = "DYLogFileRows";
	public static final String LOG_PREFIX = "DYLogger";
	public static final String LOG_FILE_PATH = "DYApi";
	public static final String LOG_FILENAME_HOLDER = "LatestlogName";
	/**
	 * Both suffixes begin with '#' and end in ".txt"; the second-file suffix is declared before
	 * the first.
	 */
	public static final String DYLogFileSuffix2 = "#2.txt";
	public static final String DYLogFileSuffix1 = "#1.txt";

    /**
     * Host used together with the port below.
     */
    public static final String devModeAddr = "devmode-host.example";
    /**
     * Declared as int; 5408 lies within the valid TCP port range of 0 to 65535.
     */
    public static final int devModePort = 5408;
}
