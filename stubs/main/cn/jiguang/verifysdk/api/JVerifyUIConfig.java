// Stand-in for the JiGuang verification SDK (cn.jiguang.verifysdk.api, carrier one-key sign-in), which is not served: the auth-page settings OneKeyLoginUtils builds; each setter keeps its value by name, the last call winning.
package cn.jiguang.verifysdk.api;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {
    private final Map<String, Object> settings;
    private final List<View> customViews;
    private final List<JVerifyUIClickCallback> customViewCallbacks;

    private JVerifyUIConfig(Builder builder) {
        settings = new HashMap<>(builder.settings);
        customViews = new ArrayList<>(builder.customViews);
        customViewCallbacks = new ArrayList<>(builder.customViewCallbacks);
    }

    public Object getSetting(String name) {
        return settings.get(name);
    }

    public List<View> getCustomViews() {
        return customViews;
    }

    public List<JVerifyUIClickCallback> getCustomViewCallbacks() {
        return customViewCallbacks;
    }

    public static class Builder {
        private final Map<String, Object> settings = new HashMap<>();
        private final List<View> customViews = new ArrayList<>();
        private final List<JVerifyUIClickCallback> customViewCallbacks = new ArrayList<>();

        public Builder setDialogTheme(int width, int height, int offsetX, int offsetY, boolean isBottom) {
            settings.put("setDialogTheme", new Object[]{width, height, offsetX, offsetY, isBottom});
            return this;
        }

        public Builder setAuthBGImgPath(String value) {
            settings.put("setAuthBGImgPath", value);
            return this;
        }

        public Builder setNavColor(int value) {
            settings.put("setNavColor", value);
            return this;
        }

        public Builder setNavText(String value) {
            settings.put("setNavText", value);
            return this;
        }

        public Builder setNavTextColor(int value) {
            settings.put("setNavTextColor", value);
            return this;
        }

        public Builder setNavReturnImgPath(String value) {
            settings.put("setNavReturnImgPath", value);
            return this;
        }

        public Builder setLogoWidth(int value) {
            settings.put("setLogoWidth", value);
            return this;
        }

        public Builder setLogoHeight(int value) {
            settings.put("setLogoHeight", value);
            return this;
        }

        public Builder setLogoHidden(boolean value) {
            settings.put("setLogoHidden", value);
            return this;
        }

        public Builder setNumberColor(int value) {
            settings.put("setNumberColor", value);
            return this;
        }

        public Builder setNumberSize(Number value) {
            settings.put("setNumberSize", value);
            return this;
        }

        public Builder setLogBtnText(String value) {
            settings.put("setLogBtnText", value);
            return this;
        }

        public Builder setLogBtnTextColor(int value) {
            settings.put("setLogBtnTextColor", value);
            return this;
        }

        public Builder setLogBtnImgPath(String value) {
            settings.put("setLogBtnImgPath", value);
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            settings.put("setAppPrivacyOne", new String[]{name, url});
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            settings.put("setAppPrivacyTwo", new String[]{name, url});
            return this;
        }

        public Builder setPrivacyTextCenterGravity(boolean value) {
            settings.put("setPrivacyTextCenterGravity", value);
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            settings.put("setAppPrivacyColor", new int[]{baseColor, linkColor});
            return this;
        }

        public Builder setUncheckedImgPath(String value) {
            settings.put("setUncheckedImgPath", value);
            return this;
        }

        public Builder setCheckedImgPath(String value) {
            settings.put("setCheckedImgPath", value);
            return this;
        }

        public Builder setSloganTextColor(int value) {
            settings.put("setSloganTextColor", value);
            return this;
        }

        public Builder setLogoImgPath(String value) {
            settings.put("setLogoImgPath", value);
            return this;
        }

        public Builder setLogoOffsetY(int value) {
            settings.put("setLogoOffsetY", value);
            return this;
        }

        public Builder setNumFieldOffsetY(int value) {
            settings.put("setNumFieldOffsetY", value);
            return this;
        }

        public Builder setSloganOffsetY(int value) {
            settings.put("setSloganOffsetY", value);
            return this;
        }

        public Builder setLogBtnOffsetY(int value) {
            settings.put("setLogBtnOffsetY", value);
            return this;
        }

        public Builder setLogBtnHeight(int value) {
            settings.put("setLogBtnHeight", value);
            return this;
        }

        public Builder setLogBtnWidth(int value) {
            settings.put("setLogBtnWidth", value);
            return this;
        }

        public Builder setPrivacyOffsetY(int value) {
            settings.put("setPrivacyOffsetY", value);
            return this;
        }

        public Builder setPrivacyState(boolean value) {
            settings.put("setPrivacyState", value);
            return this;
        }

        public Builder setNavTransparent(boolean value) {
            settings.put("setNavTransparent", value);
            return this;
        }

        /**
         * finishFlag is ignored in this stub, while in the JiGuang SDK it decides whether tapping
         * the custom view closes the auth page; the view and its callback are stored at the same
         * index of their two lists.
         */
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.add(view);
            customViewCallbacks.add(callback);
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
