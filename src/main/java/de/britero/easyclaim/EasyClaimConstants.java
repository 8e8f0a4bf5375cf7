package de.britero.easyclaim;

/** Sammlung aller Konstanten und "Magic Numbers" die überall verwendet werden **/
public class EasyClaimConstants {

	// must be set
	public static final String INSURANCE_NAME = "EXAMPLEINSURANCE";

	public final static int NOTIFICATION_ID = 1;

	/**
	 * 1000*60*60 = 3,600,000 ms, one hour. It is computed in int, which fits, and then widened to
	 * long.
	 */
	public final static long ALARM_INTERVAL = 1000*60*60;

	public static final String RKUE_USERNAME = "example-user";
	public static final String RKUE_PASSWORD = "YOUR_RKUE_PASSWORD";

	public static final String SERVER_URL = "https://backend.example/EasyClaim.WebService/Handlers/RoutingHandler.ashx";
	public static final String UPLOAD_PATH = "?key=UploadData";
	/**
	 * Format string with the transaction id first and then the insurance name. %%22 becomes %22, a
	 * URL-encoded double quote, so name X gives insurancename=%22X%22.
	 */
	public static final String GET_ESTIMATE_PATH = "?key=GetTransactionInfo&id=%s&insurancename=%%22%s%%22";
	public static final String POST_DECISION_PATH = "?key=TransactionDecision";
	public static final String PROPERTY_REG_ID= "registration_id";
	public static final String PROPERTY_APP_VERSION= "appVersion";

	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String DATA_URL = "easyclaim-example://";

	/** Gibt an, ob die App im Offline Modus starten soll, d.h. ohne Backend **/
	public static final boolean OFFLINE_MODE = false;

	/** Gibt an, ob die Kommentare zur Prasentationszwecken angezeigt soll **/
	public static final boolean PRESENTATION_MODE = false;

	public static final boolean CLAIM_RESETTABLE = false;

	public static final String CHOICE_TAG_PDF_APP = "pdf-app";

	public static final String CHOICE_TAG_NEW_SPIN_PHOTO = "new-spin-photo";

	public static final String CHOICE_TAG_RESET_CLAIM = "reset-claim";
	
	/** Der Schutzfaktor, so dass keine übergrossen Bilder vorkommen **/
	public static final int MAX_SIZE_IMAGE = 1280;

	/** Wie wir die Fotos komprimieren **/	
	public static final int COMPRESSION_FACTOR = 70;

	/** Name für eine sp-Einstellung in der wir die Einstellungen speichern **/
	public static final String TEMP_PREF_CLAIM_NUMBER = "temp.claim-number";
	public static final String TEMP_PREF_VIN_NUMBER = "temp.vin-number";
	public static final String TEMP_PREF_EMAIL = "temp.email";
	public static final String TEMP_PREF_MILEAGE = "temp.mileage";
	/**
	 * Key under which ClaimManager stores the whole claim as one JSON string. startNewClaim clears
	 * it along with every other key.
	 */
	public static final String PREF_CLAIM_DATA = "claim-data";

	/** Ob wir zusätzlich die Vin Einstellung erlauben **/
	public static final boolean ENTER_VIN = false;

	/** Ob wir die Bankdaten beim Onboarding eingeben lassen **/
	public static final boolean ENTER_BANK_DATA = false;

	/** Ob alle Fotos Pflicht sind **/
	public static final boolean ALL_PICTURES_MANDATORY = true;

	/** Ob Fotos aus der Galerie gewählt werden dürfen **/
	public static final boolean PHOTOS_FROM_GALLERY = true;

	/** Vibrationsdauer in ms **/
	public static final long VIBRATE_DURATION = 300;
	
	/** Wieviele Aufnahmen wir im Spin Foto machen **/
	public static final int SHOTS_AMOUNT = 50;

	public static final float MIN_SWIPE_DELTA = 0.05f;

	/** Intent action to finish Activity */
	public static final String STATE_FINISH_ACTIVITY = "finishActivity";

	/** Basis für den requestCode bei allen Camera -Aufrufen **/
	public static final int BASE_CAPTURE_REQUEST_CODE = 100;
	/**
	 * Camera codes are 101, 102 and 103. They stay below the gallery range, so result handling can
	 * tell the two apart.
	 */
	public static final int CAPTURE_IMAGE_1_ACTIVITY_REQUEST_CODE = BASE_CAPTURE_REQUEST_CODE + 1;
	public static final int CAPTURE_IMAGE_2_ACTIVITY_REQUEST_CODE = CAPTURE_IMAGE_1_ACTIVITY_REQUEST_CODE + 1;
	public static final int CAPTURE_IMAGE_3_ACTIVITY_REQUEST_CODE = CAPTURE_IMAGE_2_ACTIVITY_REQUEST_CODE + 1;

	/** Basis für den requestCode bei allen Gallery -Aufrufen **/
	public static final int BASE_GALLERY_REQUEST_CODE = 1000;
	/**
	 * Gallery codes are 1001, 1002 and 1003. Keep this base far enough from the camera base that
	 * the ranges never overlap.
	 */
	public static final int GALLERY_IMAGE_1_ACTIVITY_REQUEST_CODE = BASE_GALLERY_REQUEST_CODE + 1;
	public static final int GALLERY_IMAGE_2_ACTIVITY_REQUEST_CODE = GALLERY_IMAGE_1_ACTIVITY_REQUEST_CODE + 1;
	public static final int GALLERY_IMAGE_3_ACTIVITY_REQUEST_CODE = GALLERY_IMAGE_2_ACTIVITY_REQUEST_CODE + 1;
	
	/** Wie lange wir auf Ergebnis bei Schadenschätzung warten **/
	public static final int CHECK_TIME = 60000;

	// TIMEOUT IN MS
	public static final int TIMEOUT=30000;
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final float SCALE_FACTOR_SPINIMAGES=0.25f;
	public static final String IMAGE_SPINPREFIX="SpinImage_";
	public static final String IMAGENAME_PREFIX="Image_0";
	/**
	 * Written once into claimDir. An existing file with this name is reused as the report.
	 */
	public static final String REPORT_FILENAME="report.pdf";
	public static final String ADOBE_READER_PACKAGE="com.adobe.reader";


	//Assign Repair Button Constants
	public static final int ASSIGN_REPAIR_BUTTON_POSITION=2;
	public static final boolean ASSIGN_REPAIR_BUTTON_IS_SECONDARY=true;
	public static final boolean HIDE_CALLBACK_REPAIR_BUTTON=true;

	/**
	 * Damagesum Details Fragment konstants
	 */
	public static final int DAMAGESUM_DETAILS_BUTTON_POSITION=0;
	public static final boolean DAMAGESUM_DETAILS_BUTTON_IS_SECONDARY=false;

    public static final int REVIEW_CLAIM_BUTTON_POSITION=3;
    public static final boolean REVIEW_CLAIM_BUTTON_IS_SECONDARY=true;

    public static final int CASH_PAYOUT_BUTTON_POSITION=1;
    public static final boolean CASH_PAYOUT_BUTTON_IS_SECONDARY=false;

	public static final int BLOCK_CLAIM_NUMBER_CURSOR_UNTIL_POSITION=2;

	public static final String CLAIM_NUMBER_PREFIX="AR";

	public static final String CURRENCY_SYMBOL="€";
}
