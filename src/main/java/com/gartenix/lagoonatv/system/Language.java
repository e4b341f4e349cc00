/*
 * Chooses the app's display language from a fixed set of IDs and looks up localized strings in
 * that language. An instance keeps the chosen ID and, when it has a context, a Resources object
 * built from a copied configuration with the matching locale. getString works through a lazily
 * created shared instance and falls back to the context's own strings. The static setLanguage
 * instead changes the process default locale and the context's configuration, and saves the ID in
 * UserDefaults under "Language_ID", which getCurrentLanguage reads back. The two paths share no
 * state: setLanguage never rebuilds the shared instance's Resources.
 */
package com.gartenix.lagoonatv.system;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.gartenix.lagoonatv.data.UserDefaults;

import java.util.Locale;

public class Language {

    public static final int Language_AutoSelect                 = 0x00;
    public static final int Language_ChineseTraditional         = 0x0404;
    public static final int Language_ChineseSimplified          = 0x0804;
    public static final int Language_English                    = 0x0409;
    public static final int Language_Khmer                      = 0x0453;

    private int     mLanguageID;
    private Context mContext;
    private Resources mResources;

    public int  languageID()                    { return  mLanguageID;  }
    /**
     * Only the four concrete language IDs are accepted; AutoSelect or any other value returns
     * without changing the ID or the Resources. The Resources override is built only when a
     * context exists and its resources, assets and metrics are all non-null; otherwise the ID
     * still changes but string lookups keep their previous source.
     */
    public void setLanguageID(int languageID)   {

        if ((languageID == Language.Language_ChineseTraditional)
                || (languageID == Language.Language_English)
                || (languageID == Language.Language_Khmer)
                || (languageID == Language.Language_ChineseSimplified)    ) {

            mLanguageID  = languageID;
            if (mContext != null) {

                Resources resources  = mContext.getResources();
                if (resources != null) {

                    AssetManager assetManager = resources.getAssets();
                    if (assetManager != null) {

                        DisplayMetrics metrics  = resources.getDisplayMetrics();
                        if (metrics != null) {

                            // Copying the configuration keeps the locale change inside mResources
                            // instead of altering the context's own configuration.
                            Configuration config    = new Configuration(resources.getConfiguration());

                            switch (mLanguageID) {
                                case Language_AutoSelect:
                                        break;
                                case Language_ChineseTraditional:
                                        config.locale = Locale.TAIWAN;
                                        break;
                                case Language_Khmer:
                                    config.locale = Locale.forLanguageTag("km-KH");
                                    break;
                                case Language_English:
                                    config.locale = Locale.US;
                                    break;
                                case Language_ChineseSimplified:
                                    config.locale = Locale.CHINA;
                                    break;
                                default:
                                        break;
                            }

                            // From here on, getStringA reads every string from this
                            // locale-specific Resources instead of the context.
                            mResources  = new Resources(assetManager, metrics, config);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts in AutoSelect with no Resources override, so strings come from the passed context
     * until setLanguageID is called with an accepted ID.
     */
    public Language(Context Ctx) {
        mContext        = null;
        mResources      = null;
        mLanguageID     = Language.Language_AutoSelect;

        if (Ctx != null) {
            mContext = Ctx;
        }
    }


    /**
     * Looks up resID in the override Resources when one exists, else in Ctx; with neither, it
     * returns an empty string. The do/while(false) lets each branch leave early with break.
     */
    private String getStringA(Context Ctx, int resID)         {

        String retValue = "";

        do {

            if (mResources != null) {
                retValue = mResources.getString(resID);
                break;
            }

            if (Ctx != null) {
                retValue = Ctx.getString(resID);
                break;
            }
        } while (false);
        return retValue;
    }

    private static Language sLanguage = null;

    /**
     * Creates the shared instance on the first call only; contexts passed later are ignored, so
     * the instance keeps the first context it got.
     */
    public static Language getInstance(Context Ctx) {
        if (sLanguage == null) {
            sLanguage = new Language(Ctx);
        }
        return sLanguage;
    }


    /**
     * Uses the same lazily created instance as getInstance, then resolves through getStringA with
     * the caller's context as the fallback.
     */
    public static String getString(Context Ctx, int resID)   {
        String retValue       = "";

        if (sLanguage == null) {

            sLanguage = new Language(Ctx);
            if (sLanguage == null) {
                return retValue;
            }
        }

        retValue = sLanguage.getStringA(Ctx, resID);
        return retValue;
    }

    /**
     * Returns the ID saved by setLanguage, or AutoSelect when Ctx is null or no ID is stored
     * (choosing AutoSelect deletes the key).
     */
    public static int  getCurrentLanguage(Context Ctx) {

        int retValue = Language.Language_AutoSelect;

        do {

            if (Ctx == null) {
                break;
            }

            Integer  languageID             = UserDefaults.getInteger(Ctx, "Language_ID");

            if (languageID == null) {
                break;
            }

            retValue    = languageID;

        } while (false);

        return  retValue;

    }

    /**
     * Returns true only when a context, its resources and its configuration are all available;
     * only then is the choice saved and the configuration applied.
     */
    public static boolean setLanguage(Context Ctx, int languageID) {
        boolean retValue = false;
        Resources resources = null;
        Configuration configuration = null;

        do {

            if (Ctx == null) {
                break;
            }

            resources = Ctx.getResources();
            if (resources == null) {
                break;
            }

            configuration = resources.getConfiguration();
            if (configuration == null) {
                break;
            }

            Locale locale;
            switch (languageID) {
                // AutoSelect takes the first locale of the system configuration, not of the app's
                // current one.
                case Language.Language_AutoSelect:            locale = Resources.getSystem().getConfiguration().getLocales().get(0);               break;
                case Language.Language_ChineseTraditional:    locale = new Locale(Locale.TRADITIONAL_CHINESE.getLanguage(), Locale.TAIWAN.getCountry());   break;
                case Language.Language_ChineseSimplified:     locale = new Locale(Locale.SIMPLIFIED_CHINESE.getLanguage(), Locale.CHINA.getCountry());   break;
                case Language.Language_Khmer:                 locale = Locale.forLanguageTag("km-KH"); break;

                // English and any unrecognised ID both become en-US. For example, setLanguage(ctx,
                // 99) returns true and saves 99, which getCurrentLanguage later returns unchanged.
                default:                                     locale = new Locale(Locale.ENGLISH.getLanguage(), Locale.US.getCountry());   break;
            }

            if (locale == null) {
                break;
            }

            // This changes the JVM-wide default locale, which affects locale-dependent formatting
            // across the whole process, not just this context.
            Locale.setDefault(locale);
            configuration.setLocale(locale);
            retValue   = true;

            if (retValue) {
                // Deleting the key instead of storing 0 makes getCurrentLanguage fall back to
                // AutoSelect.
                if (languageID == Language.Language_AutoSelect) {
                    UserDefaults.deleteKey(Ctx, "Language_ID");
                }
                else {
                    UserDefaults.setInteger(Ctx, "Language_ID", languageID);
                }
            }
        } while (false);

        if (retValue) {
            // Applied after the loop; configuration is the object from getConfiguration, edited in
            // place above, and it is pushed back with the current display metrics.
            resources.updateConfiguration(configuration, Ctx.getResources().getDisplayMetrics());
        }

        return retValue;
    }

}
