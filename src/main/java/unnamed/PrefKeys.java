package unnamed;

/**
 * SharedPreferences file and key under which the chosen language code is kept (AppUtils.getIntPref).
 */
public class PrefKeys {
    public static final String localDataKey = "settings";
    public static final String localTypeKey = "language";
}
