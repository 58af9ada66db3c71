package app.util.helper;

import com.amulyakhare.textdrawable.TextDrawable;

/**
 * Creates the app helper, which starts the builders of the initials avatars.
 */
public class AppHelperFactory {

    public static AppHelper create() {
        return new AppHelper();
    }

    public static class AppHelper {

        /**
         * Starts the configuration (size) of an initials avatar; endConfig() then builds it.
         */
        public TextDrawable.IConfigBuilder beginConfig() {
            return TextDrawable.builder().beginConfig();
        }
    }
}
