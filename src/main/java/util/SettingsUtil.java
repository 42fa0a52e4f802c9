package util;

import com.lcw.daodaopic.MApplication;

import top.tordedor.foundation.utils.SPUtil;

/** Settings the app remembers between runs: which tab layout the main screen uses. */
public class SettingsUtil {

    /**
     * These values are stored as they are, so renumbering them changes what earlier stored
     * settings mean.
     */
    public static final int TAB_MODE_WITHOUT_IMAGE = 0;
    public static final int TAB_MODE_WITH_IMAGE = 1;

    /**
     * Renaming this key loses the mode stored by earlier runs.
     */
    private static final String KEY_TAB_MODE = "SETTINGS_TAB_MODE";

    /** Stores TAB_MODE_WITH_IMAGE or TAB_MODE_WITHOUT_IMAGE. */
    public static void setTabMode(int mode) {
        SPUtil.put(MApplication.getInstance(), KEY_TAB_MODE, mode);
    }
}
