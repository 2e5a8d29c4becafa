/*
 * Keeps the app's settings in one private SharedPreferences file, read and written through static
 * methods that all share the prefs field the constructor fills. Readers fall back to a default
 * when a key was never written: "" for strings, true for the refresh hint and false for the update
 * flag. Writers go through apply, so the in-memory values change at once and the file is written
 * in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in SharedPreferences: the signed-in user, the current mesh account, the last
 * network, the refresh hint, the version check, the language and the seven colour-slot lists.
 * The constructor, run from the Application, must come before any other call.
 */
public class AppPrefs {

    private static final String PREFS_NAME = "smart_mesh_prefs";

    /**
     * These key strings name the stored values; changing one leaves data written under the old key
     * unread.
     */
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_USER_COUNTRY_CODE = "user_country_code";
    private static final String KEY_USER_COUNTRY_NAME = "user_country_name";
    private static final String KEY_USER_NICKNAME = "user_nickname";
    private static final String KEY_MESH_ACCOUNT = "mesh_account";
    private static final String KEY_LAST_NET_ID = "last_net_id";
    private static final String KEY_REFRESH_DATA = "refresh_data";
    private static final String KEY_NEED_UPDATE = "need_update";
    private static final String KEY_LAST_VERSION = "last_version";
    private static final String KEY_LANGUAGE = "language";
    /**
     * Slots one and four each keep two lists, suffixed W and C; the others keep one.
     */
    private static final String KEY_COLOR_ONE_W = "color_lump_one_w";
    private static final String KEY_COLOR_ONE_C = "color_lump_one_c";
    private static final String KEY_COLOR_TWO = "color_lump_two";
    private static final String KEY_COLOR_THREE = "color_lump_three";
    private static final String KEY_COLOR_FOUR_W = "color_lump_four_w";
    private static final String KEY_COLOR_FOUR_C = "color_lump_four_c";
    private static final String KEY_COLOR_FIVE = "color_lump_five";

    /**
     * Static, and replaced by each constructor call; before the first call it is null, and any
     * method here then throws NullPointerException.
     */
    private static SharedPreferences prefs;

    public AppPrefs(Context context) {
        // getSharedPreferences with the same name and mode returns the same shared instance within
        // a process, so a repeated constructor call keeps the values.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One editor and one apply per value; batches such as saveUserInfo build their own editor
     * instead, so their fields land together.
     */
    private static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * The signed-in user, in MeshConfig's fields: meshName the account, localName the password,
     * factoryName the country code, password the country name and factoryPassword the nickname.
     * Nothing stored gives empty strings.
     */
    public static MeshConfig loadUserInfo() {
        MeshConfig config = new MeshConfig();
        // Absent keys read as "", so each of the five fields is a string even for a fresh install.
        config.meshName = prefs.getString(KEY_USER_NAME, "");
        config.localName = prefs.getString(KEY_USER_PASSWORD, "");
        config.factoryName = prefs.getString(KEY_USER_COUNTRY_CODE, "");
        config.password = prefs.getString(KEY_USER_COUNTRY_NAME, "");
        config.factoryPassword = prefs.getString(KEY_USER_NICKNAME, "");
        return config;
    }

    public static void saveUserInfo(MeshConfig config) {
        // All five fields go into one editor and one apply, so readers see the new user whole
        // rather than field by field.
        prefs.edit()
                .putString(KEY_USER_NAME, config.meshName)
                .putString(KEY_USER_PASSWORD, config.localName)
                .putString(KEY_USER_COUNTRY_CODE, config.factoryName)
                .putString(KEY_USER_COUNTRY_NAME, config.password)
                .putString(KEY_USER_NICKNAME, config.factoryPassword)
                .apply();
    }

    public static void saveUserAccount(String account) {
        // Writes only the account key, leaving password, country and nickname as they were.
        putString(KEY_USER_NAME, account);
    }

    public static void saveUserPassword(String password) {
        putString(KEY_USER_PASSWORD, password);
    }

    /**
     * Net id of the mesh the user works in.
     */
    public static String loadMeshAccount() {
        // Gives "" until saveMeshAccount has run.
        return prefs.getString(KEY_MESH_ACCOUNT, "");
    }

    public static void saveMeshAccount(String netId) {
        putString(KEY_MESH_ACCOUNT, netId);
    }

    /**
     * Net id current when the main page closed.
     */
    public static String getLastNetId() {
        return prefs.getString(KEY_LAST_NET_ID, "");
    }

    public static void saveLastNetId(String netId) {
        putString(KEY_LAST_NET_ID, netId);
    }

    /**
     * Whether the pull-to-refresh hint still shows; true until the first refresh.
     */
    public static boolean isRefreshData() {
        // Defaults to true, so a fresh install shows the hint until saveRefreshData(false).
        return prefs.getBoolean(KEY_REFRESH_DATA, true);
    }

    public static void saveRefreshData(boolean show) {
        putBoolean(KEY_REFRESH_DATA, show);
    }

    /**
     * Whether the last version check found a newer version.
     */
    public static boolean isNeedUpdate() {
        // Defaults to false when no check has stored a result.
        return prefs.getBoolean(KEY_NEED_UPDATE, false);
    }

    public static void saveNeedUpdate(boolean needUpdate) {
        putBoolean(KEY_NEED_UPDATE, needUpdate);
    }

    /**
     * The newest version already offered to the user; "" when none was.
     */
    public static String getLastVersion() {
        return prefs.getString(KEY_LAST_VERSION, "");
    }

    public static void setLastVersion(String version) {
        putString(KEY_LAST_VERSION, version);
    }

    /**
     * Stored under the language key; this class only writes it.
     */
    public static void setLanguage(String language) {
        putString(KEY_LANGUAGE, language);
    }

    /**
     * Each colour slot is kept as one string that this class stores and returns without parsing;
     * "" means nothing was saved.
     */
    public static String loadColorLumpOneW() {
        return prefs.getString(KEY_COLOR_ONE_W, "");
    }

    public static void saveColorLumpOneW(String colors) {
        putString(KEY_COLOR_ONE_W, colors);
    }

    public static String loadColorLumpOneC() {
        return prefs.getString(KEY_COLOR_ONE_C, "");
    }

    public static void saveColorLumpOneC(String colors) {
        putString(KEY_COLOR_ONE_C, colors);
    }

    public static String loadColorLumpTwo() {
        return prefs.getString(KEY_COLOR_TWO, "");
    }

    public static void saveColorLumpTwo(String colors) {
        putString(KEY_COLOR_TWO, colors);
    }

    public static String loadColorLumpThree() {
        return prefs.getString(KEY_COLOR_THREE, "");
    }

    public static void saveColorLumpThree(String colors) {
        putString(KEY_COLOR_THREE, colors);
    }

    public static String loadColorLumpFourW() {
        return prefs.getString(KEY_COLOR_FOUR_W, "");
    }

    public static void saveColorLumpFourW(String colors) {
        putString(KEY_COLOR_FOUR_W, colors);
    }

    public static String loadColorLumpFourC() {
        return prefs.getString(KEY_COLOR_FOUR_C, "");
    }

    public static void saveColorLumpFourC(String colors) {
        putString(KEY_COLOR_FOUR_C, colors);
    }

    public static String loadColorLumpFive() {
        return prefs.getString(KEY_COLOR_FIVE, "");
    }

    public static void saveColorLumpFive(String colors) {
        putString(KEY_COLOR_FIVE, colors);
    }
}
