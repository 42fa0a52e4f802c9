package helper;

import android.content.Context;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

/**
 * The browser identity (User-Agent) the web capture screen presents: phone, PC or tablet. The
 * choice is kept in shared preferences; phone is the default.
 */
public class UserAgent {

    public static final String AGENT_PHONE = "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";
    public static final String AGENT_PC = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
    public static final String AGENT_TABLET = "Mozilla/5.0 (iPad; CPU OS 16_6 like Mac OS X) AppleWebKit/605.1.15 "
            + "(KHTML, like Gecko) Version/16.6 Mobile/15E148 Safari/604.1";

    /** Appended to the option that is in use now. */
    private static final String CURRENT_MARK = "（当前）";

    /**
     * Stored choices are read back under these names; renaming either one loses the saved choice.
     */
    private static final String PREFS = "ddp_user_agent";
    private static final String KEY_AGENT = "USER_AGENT";

    private UserAgent() {
    }

    /** @return the identity in use: the last one saved, or the phone one */
    public static String getCurrentAgent() {
        // A missing key gives the phone identity. A saved value is returned as it is, even if it
        // matches none of the three constants.
        return MApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_AGENT, AGENT_PHONE);
    }

    /**
     * apply() writes to disk in the background; getCurrentAgent sees the new value at once.
     */
    public static void saveAgent(String agent) {
        MApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_AGENT, agent).apply();
    }

    /**
     * @return the names of the identities in the order phone, PC, tablet, the one in use marked
     * "（当前）"
     */
    public static String[] getAgentOptions() {
        Context context = MApplication.getInstance();
        // agents and options must stay in the same order, because an option is marked by its
        // position.
        String[] agents = {AGENT_PHONE, AGENT_PC, AGENT_TABLET};
        String[] options = {
                context.getString(R.string.ua_phone),
                context.getString(R.string.ua_pc),
                context.getString(R.string.ua_tablet)
        };
        String current = getCurrentAgent();
        for (int i = 0; i < agents.length; i++) {
            // The match is exact, so a saved identity equal to none of the three leaves every
            // option unmarked.
            if (agents[i].equals(current)) {
                options[i] = options[i] + CURRENT_MARK;
            }
        }
        return options;
    }
}
