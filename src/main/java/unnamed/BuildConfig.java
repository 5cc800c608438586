package unnamed;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "ir.midanix.app.netcsetra";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 66;
	public static final String VERSION_NAME = "2.2.6";
}
