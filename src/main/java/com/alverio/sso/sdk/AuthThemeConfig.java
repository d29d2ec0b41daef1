/*
 * Carries the sign-in page's settings as plain fields, each read back unchanged by its getter: two
 * listeners, a content view, many ints for sizes, colours, offsets, margins and the window, three
 * flags, and strings for texts, image paths, clause names and links, and page animations. No field
 * is set or checked here, so a reader sees Java's default of 0, false or null unless the field is
 * assigned elsewhere. The one exception is layoutResID, which starts at -1.
 */
package com.alverio.sso.sdk;

import android.view.View;

import com.alverio.sso.sdk.auth.BackPressedListener;
import com.alverio.sso.sdk.auth.LoginClickListener;

/**
 * How the carrier's one-tap sign-in page looks, independent of the carrier SDK: AuthHelper2 hands
 * it on. Zero sizes and colours leave the SDK's own; layoutResID -1 uses contentView (none: the SDK's page).
 */
public class AuthThemeConfig {
    /**
     * Null unless set, so a reader must test for null before calling back on the back key or the
     * sign-in button.
     */
    private BackPressedListener backPressedListener;
    private LoginClickListener loginClickListener;
    /**
     * Null by default, so with layoutResID also at -1, a fresh instance asks for neither a custom
     * view nor a custom layout.
     */
    private View contentView;
    private int statusBarColor;
    /**
     * Starts at 0, a value no Android resource ID takes, unlike layoutResID, whose unset value is
     * -1.
     */
    private int clauseLayoutResID;
    private int navTextSize;
    private int navTextColor;
    private int numberSize;
    private int numberColor;
    /**
     * Offsets and margins are ints with no range checks here, so a negative value passes through
     * to the reader unchanged.
     */
    private int numberOffsetX;
    private int numFieldOffsetY;
    private int numFieldOffsetY_B;
    private int logBtnTextColor;
    private int logBtnTextSize;
    private int logBtnWidth;
    private int logBtnHeight;
    private int logBtnMarginLeft;
    private int logBtnMarginRight;
    private int logBtnOffsetY;
    private int logBtnOffsetY_B;
    private int checkedImgWidth;
    private int checkedImgHeight;
    private int privacyTextSize;
    private int clauseBaseColor;
    private int clauseColor;
    private int privacyMarginLeft;
    private int privacyMarginRight;
    private int privacyOffsetY;
    private int privacyOffsetY_B;
    /**
     * The window fields also start at 0, and nothing here ties width, height, x, y and bottom
     * together, so checking that they agree is left to the reader.
     */
    private int windowWidth;
    private int windowHeight;
    private int windowX;
    private int windowY;
    private int windowBottom;
    private int themeId;
    /**
     * The only initialised field: -1 cannot be a real resource ID, so it marks "unset" distinctly
     * from the 0 the other ints start at.
     */
    private int layoutResID = -1;
    /**
     * All three flags start false, so a reader that never sees them set takes the false branch.
     */
    private boolean lightColor;
    private boolean privacyState;
    private boolean privacyTextGravityCenter;
    /**
     * Strings start null, not empty, so a reader must tell null from empty text or paths before
     * using them.
     */
    private String logBtnText;
    private String logBtnBackgroundPath;
    private String checkedImgPath;
    private String uncheckedImgPath;
    private String privacy;
    /**
     * Clause names and URLs come as two pairs, clauseName with clauseUrl and clauseName2 with
     * clauseUrl2. Nothing links a name to its URL beyond the getters, so setting one without the
     * other leaves half a pair.
     */
    private String clauseName;
    private String clauseUrl;
    private String clauseName2;
    private String clauseUrl2;
    /**
     * These four strings are kept as text, not resource IDs, so looking them up and checking them
     * rests with whoever uses them.
     */
    private String authPageActIn;
    private String authPageActOut;
    private String activityIn;
    private String activityOut;

    public BackPressedListener getBackPressedListener() {
        return backPressedListener;
    }

    public LoginClickListener getLoginClickListener() {
        return loginClickListener;
    }

    public View getContentView() {
        return contentView;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getClauseLayoutResID() {
        return clauseLayoutResID;
    }

    public int getNavTextSize() {
        return navTextSize;
    }

    public int getNavTextColor() {
        return navTextColor;
    }

    public int getNumberSize() {
        return numberSize;
    }

    public int getNumberColor() {
        return numberColor;
    }

    public int getNumberOffsetX() {
        return numberOffsetX;
    }

    public int getNumFieldOffsetY() {
        return numFieldOffsetY;
    }

    public int getNumFieldOffsetY_B() {
        return numFieldOffsetY_B;
    }

    public int getLogBtnTextColor() {
        return logBtnTextColor;
    }

    public int getLogBtnTextSize() {
        return logBtnTextSize;
    }

    public int getLogBtnWidth() {
        return logBtnWidth;
    }

    public int getLogBtnHeight() {
        return logBtnHeight;
    }

    public int getLogBtnMarginLeft() {
        return logBtnMarginLeft;
    }

    public int getLogBtnMarginRight() {
        return logBtnMarginRight;
    }

    public int getLogBtnOffsetY() {
        return logBtnOffsetY;
    }

    public int getLogBtnOffsetY_B() {
        return logBtnOffsetY_B;
    }

    public int getCheckedImgWidth() {
        return checkedImgWidth;
    }

    public int getCheckedImgHeight() {
        return checkedImgHeight;
    }

    public int getPrivacyTextSize() {
        return privacyTextSize;
    }

    public int getClauseBaseColor() {
        return clauseBaseColor;
    }

    public int getClauseColor() {
        return clauseColor;
    }

    public int getPrivacyMarginLeft() {
        return privacyMarginLeft;
    }

    public int getPrivacyMarginRight() {
        return privacyMarginRight;
    }

    public int getPrivacyOffsetY() {
        return privacyOffsetY;
    }

    public int getPrivacyOffsetY_B() {
        return privacyOffsetY_B;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    public int getWindowX() {
        return windowX;
    }

    public int getWindowY() {
        return windowY;
    }

    public int getWindowBottom() {
        return windowBottom;
    }

    public int getThemeId() {
        return themeId;
    }

    public int getLayoutResID() {
        return layoutResID;
    }

    public boolean isLightColor() {
        return lightColor;
    }

    public boolean isPrivacyState() {
        return privacyState;
    }

    public boolean isPrivacyTextGravityCenter() {
        return privacyTextGravityCenter;
    }

    public String getLogBtnText() {
        return logBtnText;
    }

    public String getLogBtnBackgroundPath() {
        return logBtnBackgroundPath;
    }

    public String getCheckedImgPath() {
        return checkedImgPath;
    }

    public String getUncheckedImgPath() {
        return uncheckedImgPath;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getClauseName() {
        return clauseName;
    }

    public String getClauseUrl() {
        return clauseUrl;
    }

    public String getClauseName2() {
        return clauseName2;
    }

    public String getClauseUrl2() {
        return clauseUrl2;
    }

    public String getAuthPageActIn() {
        return authPageActIn;
    }

    public String getAuthPageActOut() {
        return authPageActOut;
    }

    public String getActivityIn() {
        return activityIn;
    }

    public String getActivityOut() {
        return activityOut;
    }
}
