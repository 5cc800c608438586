/*
 * Compile-time constants kept in one place: one preferences name, two distinct int ids and three
 * more String values for callers to share.
 */
package unnamed;

public class FirebaseConstants {

	public static final String SHARED_PREF = "ah_firebase";
	public static final int NOTIFICATION_ID = 100;
	public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

	public static final String TOPIC_GLOBAL = "global";

	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	public static final String PUSH_NOTIFICATION = "pushNotification";

}
