/* Stand-in for the carrier (China Mobile) one-tap sign-in SDK (a vendor jar no registry serves): the members this app calls. */
package com.cmic.sso.sdk;

import android.view.View;

import com.cmic.sso.sdk.auth.BackPressedListener;
import com.cmic.sso.sdk.auth.LoginClickListener;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** The look of the one-tap sign-in page: every setting as given, by setter name, and its listeners. */
public class AuthThemeConfig {
    private final Map<String, String> settings;
    private final BackPressedListener backPressedListener;
    private final LoginClickListener loginClickListener;

    private AuthThemeConfig(Builder builder) {
        settings = new LinkedHashMap<>(builder.settings);
        backPressedListener = builder.backPressedListener;
        loginClickListener = builder.loginClickListener;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public BackPressedListener getBackPressedListener() {
        return backPressedListener;
    }

    public LoginClickListener getLoginClickListener() {
        return loginClickListener;
    }

    public static class Builder {
        private final Map<String, String> settings = new LinkedHashMap<>();
        private BackPressedListener backPressedListener;
        private LoginClickListener loginClickListener;

        /**
         * Each setter only records its arguments as one text value, such as "[1, true]", under the
         * setter's name, and a later call to the same setter replaces the earlier one; unlike the
         * SDK's builder, nothing here styles or lays out a sign-in page.
         */
        private Builder set(String name, Object... values) {
            settings.put(name, Arrays.toString(values));
            return this;
        }

        public Builder setStatusBar(int color, boolean lightColor) {
            return set("setStatusBar", color, lightColor);
        }

        public Builder setClauseLayoutResID(int id) {
            return set("setClauseLayoutResID", id);
        }

        public Builder setNavTextSize(int size) {
            return set("setNavTextSize", size);
        }

        public Builder setNavTextColor(int color) {
            return set("setNavTextColor", color);
        }

        public Builder setNumberSize(int size) {
            return set("setNumberSize", size);
        }

        public Builder setNumberColor(int color) {
            return set("setNumberColor", color);
        }

        public Builder setNumberOffsetX(int x) {
            return set("setNumberOffsetX", x);
        }

        public Builder setNumFieldOffsetY(int y) {
            return set("setNumFieldOffsetY", y);
        }

        public Builder setNumFieldOffsetY_B(int y) {
            return set("setNumFieldOffsetY_B", y);
        }

        public Builder setLogBtnText(String text, int color, int size) {
            return set("setLogBtnText", text, color, size);
        }

        public Builder setLogBtnImgPath(String path) {
            return set("setLogBtnImgPath", path);
        }

        public Builder setLogBtn(int width, int height) {
            return set("setLogBtn", width, height);
        }

        public Builder setLogBtnMargin(int left, int right) {
            return set("setLogBtnMargin", left, right);
        }

        public Builder setLogBtnOffsetY(int y) {
            return set("setLogBtnOffsetY", y);
        }

        public Builder setLogBtnOffsetY_B(int y) {
            return set("setLogBtnOffsetY_B", y);
        }

        public Builder setCheckedImgPath(String path) {
            return set("setCheckedImgPath", path);
        }

        public Builder setCheckBoxImgPath(String checked, String unchecked, int width, int height) {
            return set("setCheckBoxImgPath", checked, unchecked, width, height);
        }

        public Builder setPrivacyState(boolean checked) {
            return set("setPrivacyState", checked);
        }

        public Builder setPrivacyAlignment(String privacy, String clauseName, String clauseUrl, String clauseName2, String clauseUrl2) {
            return set("setPrivacyAlignment", privacy, clauseName, clauseUrl, clauseName2, clauseUrl2);
        }

        public Builder setPrivacyText(int size, int baseColor, int clauseColor, boolean center) {
            return set("setPrivacyText", size, baseColor, clauseColor, center);
        }

        public Builder setClauseColor(int baseColor, int clauseColor) {
            return set("setClauseColor", baseColor, clauseColor);
        }

        public Builder setPrivacyMargin(int left, int right) {
            return set("setPrivacyMargin", left, right);
        }

        public Builder setPrivacyOffsetY(int y) {
            return set("setPrivacyOffsetY", y);
        }

        public Builder setPrivacyOffsetY_B(int y) {
            return set("setPrivacyOffsetY_B", y);
        }

        public Builder setAuthPageActIn(String enter, String exit) {
            return set("setAuthPageActIn", enter, exit);
        }

        public Builder setAuthPageActOut(String enter, String exit) {
            return set("setAuthPageActOut", enter, exit);
        }

        public Builder setAuthPageWindowMode(int width, int height) {
            return set("setAuthPageWindowMode", width, height);
        }

        public Builder setAuthPageWindowOffset(int x, int y) {
            return set("setAuthPageWindowOffset", x, y);
        }

        public Builder setWindowBottom(int bottom) {
            return set("setWindowBottom", bottom);
        }

        public Builder setThemeId(int id) {
            return set("setThemeId", id);
        }

        public Builder setAuthContentView(View view) {
            return set("setAuthContentView", view);
        }

        public Builder setAuthLayoutResID(int id) {
            return set("setAuthLayoutResID", id);
        }

        public Builder setBackPressedListener(BackPressedListener listener) {
            backPressedListener = listener;
            return this;
        }

        public Builder setLogBtnClickListener(LoginClickListener listener) {
            loginClickListener = listener;
            return this;
        }

        public AuthThemeConfig build() {
            return new AuthThemeConfig(this);
        }
    }
}
