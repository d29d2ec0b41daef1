/*
 * Holds the appearance and placement settings for a login authorization page, its dialog form and
 * its H5 protocol page. Every field is public and has a matching void setter that stores its
 * argument unchanged, so assigning a field directly and calling its setter have the same effect.
 * No getters, defaults, validation or cross-field checks are coded. An unset int reads 0, an unset
 * boolean false, and unset Strings and the ScaleType null, and those are exactly the values a
 * reader of this object sees for anything not configured.
 */
package com.alverio.sso.sdk;

import android.widget.ImageView;

/**
 * Plain mutable holder with only the implicit no-argument constructor, so a new instance starts
 * with every field at its Java default until the caller fills it in.
 */
public class AuthUiThemeConfig {

    /** 协议栏距离屏幕左右两边的间距 */
    public int privacyMargin;
    /** 协议栏部分文字大小 */
    public int privacyTextSize;
    /** 协议栏水平偏移（原点为屏幕左上角） */
    public int privacyOffsetX;
    /** 协议栏垂直偏移（原点为屏幕上方正中央） */
    public int privacyOffsetY;
    /** 协议栏垂直偏移（原点为屏幕下方正中央） */
    public int privacyOffsetY_B;
    /** 协议栏状态 */
    public boolean privacyState;
    /** 是否隐藏协议复选框 */
    public boolean checkboxHidden;
    /** dialog 是否显示在屏幕底部 */
    public boolean dialogBottom;
    /** 协议栏文字对齐 */
    public int protocolGravity;
    /** 协议栏在屏幕中的位置 */
    public int protocolLayoutGravity;
    /** 应用隐私条款协议名称(点击跳转该条款详情链接) */
    public String appPrivacyOne;
    /** 应用隐私条款 2 名称(点击跳转该条款详情链接) */
    public String appPrivacyTwo;
    /** 应用条款前描述语 */
    public String privacyBefore;
    /** 应用条款结束语 */
    public String privacyEnd;
    /** 应用条款 2 名称颜色 */
    public int appPrivacyColor;
    /** 应用条款颜色 */
    public int lightColor;
    /**
     * Set through setVendorPrivacyPrefix; like vendorPrivacySuffix below, it is a String left null
     * until assigned, and the two are stored independently.
     */
    public String vendorPrivacyPrefix;
    public String vendorPrivacySuffix;
    /* ——————————————————————————numberField 手机号码输入框———————————————————————————————————————*/

    /** 手机号码输入框在屏幕中的位置 */
    public int numberLayoutGravity;
    /** 手机号码字体色 */
    public int numberColor;
    /** 手机号码字体大小 */
    public int numberSize;
    /** 手机号码显示框水平偏移原点为屏幕水平中央左偏 margin */
    public int numberFieldOffsetX;
    /** 手机号码显示框垂直偏移(原点为屏幕上方正中央) */
    public int numFieldOffsetY;
    /** 手机号码显示框垂直偏移(原点为屏幕下方正中央) */
    public int numFieldOffsetY_B;
    /* ——————————————————————————logBtn 登录按钮——————————————————————————————————————————————————*/

    /** 登录按钮在屏幕中的位置 */
    public int logBtnLayoutGravity;
    /** 登录按钮文字色 */
    public int logBtnTextColor;
    /** 登录按钮文字大小 */
    public int logBtnTextSize;
    /** 登录按钮背景资源路径 */
    public String logBtnBackgroundPath;
    /** 登录按钮左右边距 */
    public int logBtnMarginLeftAndRight;
    /** 登录按钮水平偏移 (原点为屏幕左上角) */
    public int logBtnOffsetX;
    /** 登录按钮垂直偏移 (原点为屏幕上方正中央) */
    public int logBtnOffsetY;
    /** 登录按钮垂直偏移 (原点为屏幕下方正中央) */
    public int logBtnOffsetY_B;
    /** 登录按钮长度自动设置属性(配置 LayoutParams 属性值) */
    public int logBtnWidth;
    /** 登录按钮高度(配置 LayoutParams 属性值) */
    public int logBtnHeight;
    /** 登录按钮文字内容 */
    public String logBtnText;
    /** 添加授权加载过程提示的Toast的隐藏 */
    public boolean logBtnToastHidden;

    /* ——————————————————————————logoView LOGO图标———————————————————————————————————————*/
    /** logo 顶部的偏移量 (原点为屏幕上方正中央) */
    public int logoOffsetY;
    /** logo 顶部的偏移量 (原点为屏幕下方正中央) */
    public int logoOffsetY_B;
    /** LOGO 图片 */
    public String logoImgPath;
    /** LOGO 宽度 (配置 LayoutParams 属性值) */
    public int logoWidth;
    /** LOGO 高度(配置 LayoutParams 属性值) */
    public int logoHeight;
    /** ImageView 的样式 */
    public ImageView.ScaleType logoScaleType;
    /** 隐藏LOGO */
    public boolean logoHidden;
    /* ——————————————————————————sloganView LOGO悬浮语———————————————————————————————————————*/
    /** LOGO悬浮语字体色 */
    public int sloganTextColor;
    /** LOGO悬浮语字体大小 */
    public int sloganTextSize;
    /** LOGO悬浮语垂直偏移(原点为屏幕上方正中央) */
    public int sloganOffsetY;
    /** LOGO悬浮语垂直偏移(原点为屏幕下方正中央) */
    public int sloganOffsetY_B;
    /** LOGO悬浮语内容 */
    public String sloganText;
    /* ——————————————————————————switchAcc 切换登录———————————————————————————————————————*/
    /** 是否隐藏“切换账号”控件，默认显示(只有设置为 true 时才会隐藏) */
    public boolean switchAccHidden;
    /** 切换账号字体大小 */
    public int switchAccTextSize;
    /** 切换操作字体色 */
    public int switchAccTextColor;
    /** 切换登录垂直偏移(原点为屏幕上方正中央) */
    public int switchOffsetY;
    /** 切换登录垂直偏移(原点为屏幕下方正中央) */
    public int switchOffsetY_B;
    /** 切换操作内容 */
    public String switchAccTex;
    /* ——————————————————————————webView 授权页(H5)———————————————————————————————————————*/
    /** 点击某个授权链接时的加载图片 */
    public String loadingImgPath;

    /* ——————————————————————————webNav 授权页(H5)(H5 协议页导航栏)———————————————————————————————————————*/
    /** H5 协议页导航栏标题颜色 | 根据具体需求调整 */
    public int webNavTextColor;
    /**
     * Set through setWebViewStatusBarColor; as with every int here, an explicit 0 and never
     * setting it give the same stored value, so a reader cannot tell them apart.
     */
    public int webViewStatusBarColor;
    /** H5 协议页导航背景色 | 根据具体需求调整 */
    public int webNavColor;
    /** H5 协议页导航栏字体大小 */
    public int webNavTextSize;
    /** H5 协议页导航栏返回键图标 | 根据具体需求调整 */
    public String webNavReturnImgPath;
    /* ——————————————————————————navigation 授权页(导航栏)———————————————————————————————————————*/
    /** 导航栏背景色 | 根据具体需求调整 */
    public int navColor;
    /** 导航栏标题 | 根据具体需求调整 */
    public String navText;
    /** 导航栏字体大小 | 根据具体需求调整 */
    public int navTextSize;
    /** 导航栏标题颜色 | 根据具体需求调整 */
    public int navTextColor;
    /** 导航栏返回键图标 | 根据具体需求调整 */
    public String navReturnImgPath;
    /** 是否隐藏导航栏返回按钮，默认显示(只有设置为 true 时才会隐藏) */
    public boolean navRetrunHidden;
    /** 是否隐藏导航栏，默认显示(只有设置为 true 时才会隐藏) */
    public boolean navHidden;
    /** 状态栏背景色 */
    public int statusBarColor;
    /** UI属性设置 */
    public int statusBarUIFlag;
    /** 是否隐藏状态栏状态栏默认显示(只有设置为 true 时才会隐藏) */
    public boolean statusBarHidden;
    /**
     * Stored through setScreenOrientation with no range check, so any int is kept; left unset it
     * holds 0.
     */
    public int screenOrientation;
    /** 底部导航栏 */
    public int bottomNavColor;
    /* ——————————————————————————pageView 授权页———————————————————————————————————————*/
    public String authPageActIn;
    /**
     * authPageActIn and this field are independent Strings; either may be set without the other,
     * and each stays null until its setter runs.
     */
    public String authPageActOut;
    /** 授权页背景图片地址 */
    public String pageBackgroundPath;
    /* ——————————————————————————dialog Dialog 窗体属性———————————————————————————————————————*/
    /** dialog宽度 | 根据具体需求调整(非全屏情况下生效) */
    public int dialogWidth;
    /** dialog高度 | 根据具体需求调整(非全屏情况下生效) */
    public int dialogHeight;
    /** Dialog 垂直偏移(原点为屏幕上方正中央) */
    public int dialogOffsetY;
    /** Dialog 水平偏移 */
    public int dialogOffsetX;

    /* ——————————————————————————privacyCheckBox 自定义协议框样式———————————————————————————————————————*/
    /** 选中图片路径 */
    public String checkedImgPath;
    /** 未选中图片路径 */
    public String uncheckedImgPath;

    /**
     * Takes any int, negatives included; nothing here clamps the margin.
     */
    public void setPrivacyMargin(int privacyMargin) {
        this.privacyMargin = privacyMargin;
    }

    /**
     * The parameter privatyTextSize is what lands in privacyTextSize; like each setter here it
     * returns void, so calls are made one per statement rather than chained.
     */
    public void setPrivacyTextSize(int privatyTextSize) {
        this.privacyTextSize = privatyTextSize;
    }

    public void setPrivacyOffsetX(int privacyOffsetX) {
        this.privacyOffsetX = privacyOffsetX;
    }

    public void setPrivacyOffsetY(int privacyOffsetY) {
        this.privacyOffsetY = privacyOffsetY;
    }

    /**
     * Writes only the bottom-origin offset; privacyOffsetY is left as it was, so a config can hold
     * both offsets at once.
     */
    public void setPrivacyOffsetY_B(int privacyOffsetY_B) {
        this.privacyOffsetY_B = privacyOffsetY_B;
    }

    /**
     * Without this call privacyState stays false.
     */
    public void setPrivacyState(boolean privacyState) {
        this.privacyState = privacyState;
    }

    /**
     * Left uncalled, checkboxHidden is false, so the hidden flag is off by default.
     */
    public void setCheckboxHidden(boolean checkboxHidden) {
        this.checkboxHidden = checkboxHidden;
    }

    public void setDialogBottom(boolean dialogBottom) {
        this.dialogBottom = dialogBottom;
    }

    /**
     * Left unset the gravity is 0, which is Android's Gravity.NO_GRAVITY if the value is handed to
     * a gravity setter.
     */
    public void setProtocolGravity(int protocolGravity) {
        this.protocolGravity = protocolGravity;
    }

    /**
     * Separate from protocolGravity; setting one leaves the other untouched.
     */
    public void setProtocolLayoutGravity(int protocolLayoutGravity) {
        this.protocolLayoutGravity = protocolLayoutGravity;
    }

    /**
     * Stores the reference; an unset name stays null rather than an empty String.
     */
    public void setAppPrivacyOne(String appPrivacyOne) {
        this.appPrivacyOne = appPrivacyOne;
    }
    public void setAppPrivacyTwo(String appPrivacyTwo) {
        this.appPrivacyTwo = appPrivacyTwo;
    }
    public void setPrivacyBefore(String privacyBefore) {
        this.privacyBefore = privacyBefore;
    }
    public void setPrivacyEnd(String privacyEnd) {
        this.privacyEnd = privacyEnd;
    }
    /**
     * Only appPrivacyColor is written; lightColor has its own setter and stays 0 unless set.
     */
    public void setAppPrivacyColor(int appPrivacyColor) {
        this.appPrivacyColor = appPrivacyColor;
    }
    public void setVendorPrivacyPrefix(String vendorPrivacyPrefix) {
        this.vendorPrivacyPrefix = vendorPrivacyPrefix;
    }
    public void setVendorPrivacySuffix(String vendorPrivacySuffix) {
        this.vendorPrivacySuffix = vendorPrivacySuffix;
    }
    public void setLightColor(int lightColor) {
        this.lightColor = lightColor;
    }

    /**
     * Same int-gravity rule as the protocol bar: 0 when unset.
     */
    public void setNumberLayoutGravity(int numberLayoutGravity) {
        this.numberLayoutGravity = numberLayoutGravity;
    }
    public void setNumberColor(int numberColor) {
        this.numberColor = numberColor;
    }

    public void setNumberSize(int numberSize) {
        this.numberSize = numberSize;
    }

    /**
     * The number field has one horizontal offset but both a top-origin and a bottom-origin
     * vertical one, each with its own setter.
     */
    public void setNumberFieldOffsetX(int numberFieldOffsetX) {
        this.numberFieldOffsetX = numberFieldOffsetX;
    }

    public void setNumFieldOffsetY(int numFieldOffsetY) {
        this.numFieldOffsetY = numFieldOffsetY;
    }

    public void setNumFieldOffsetY_B(int numFieldOffsetY_B) {
        this.numFieldOffsetY_B = numFieldOffsetY_B;
    }

    /**
     * Independent of numberLayoutGravity and protocolLayoutGravity; each element keeps its own
     * gravity.
     */
    public void setLogBtnLayoutGravity(int logBtnLayoutGravity) {
        this.logBtnLayoutGravity = logBtnLayoutGravity;
    }

    public void setLogBtnTextColor(int logBtnTextColor) {
        this.logBtnTextColor = logBtnTextColor;
    }

    public void setLogBtnTextSize(int logBtnTextSize) {
        this.logBtnTextSize = logBtnTextSize;
    }

    /**
     * Keeps the path String as passed; no lookup or existence check happens here.
     */
    public void setLogBtnBackgroundPath(String logBtnBackgroundPath) {
        this.logBtnBackgroundPath = logBtnBackgroundPath;
    }

    public void setLogBtnMarginLeftAndRight(int logBtnMarginLeftAndRight) {
        this.logBtnMarginLeftAndRight = logBtnMarginLeftAndRight;
    }

    public void setLogBtnOffsetX(int logBtnOffsetX) {
        this.logBtnOffsetX = logBtnOffsetX;
    }

    public void setLogBtnOffsetY(int logBtnOffsetY) {
        this.logBtnOffsetY = logBtnOffsetY;
    }

    public void setLogBtnOffsetY_B(int logBtnOffsetY_B) {
        this.logBtnOffsetY_B = logBtnOffsetY_B;
    }

    /**
     * Values meant for LayoutParams include Android's negative constants MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2); they are stored like any pixel size, and 0 is the unset default.
     */
    public void setLogBtnWidth(int logBtnWidth) {
        this.logBtnWidth = logBtnWidth;
    }

    /**
     * Same LayoutParams rule as setLogBtnWidth; width and height are set separately.
     */
    public void setLogBtnHeight(int logBtnHeight) {
        this.logBtnHeight = logBtnHeight;
    }

    public void setLogBtnText(String logBtnText) {
        this.logBtnText = logBtnText;
    }

    /**
     * Without this call logBtnToastHidden is false.
     */
    public void setLogBtnToastHidden(boolean logBtnToastHidden) {
        this.logBtnToastHidden = logBtnToastHidden;
    }

    public void setLogoOffsetY(int logoOffsetY) {
        this.logoOffsetY = logoOffsetY;
    }

    public void setLogoOffsetY_B(int logoOffsetY_B) {
        this.logoOffsetY_B = logoOffsetY_B;
    }

    /**
     * Stores only the path; logoWidth, logoHeight and logoScaleType are set by their own calls.
     */
    public void setLogoImgPath(String logoImgPath) {
        this.logoImgPath = logoImgPath;
    }


    /**
     * A LayoutParams value, so -1 and -2 are kept as the platform constants rather than rejected.
     */
    public void setLogoWidth(int logoWidth) {
        this.logoWidth = logoWidth;
    }

    public void setLogoHeight(int logoHeight) {
        this.logoHeight = logoHeight;
    }

    /**
     * The one field of a non-primitive, non-String type; the enum reference is stored as is and is
     * null when never set.
     */
    public void setLogoScaleType(ImageView.ScaleType logoScaleType) {
        this.logoScaleType = logoScaleType;
    }

    /**
     * Left uncalled, logoHidden is false.
     */
    public void setLogoHidden(boolean logoHidden) {
        this.logoHidden = logoHidden;
    }


    public void setSloganTextColor(int sloganTextColor) {
        this.sloganTextColor = sloganTextColor;
    }

    public void setSloganTextSize(int sloganTextSize) {
        this.sloganTextSize = sloganTextSize;
    }

    /**
     * Top-origin slogan offset; sloganOffsetY_B is kept separately.
     */
    public void setSloganOffsetY(int sloganOffsetY) {
        this.sloganOffsetY = sloganOffsetY;
    }

    public void setSloganOffsetY_B(int sloganOffsetY_B) {
        this.sloganOffsetY_B = sloganOffsetY_B;
    }

    /**
     * Stores the text reference; unset slogan text is null.
     */
    public void setSloganText(String sloganText) {
        this.sloganText = sloganText;
    }

    public void setSwitchAccHidden(boolean switchAccHidden) {
        this.switchAccHidden = switchAccHidden;
    }

    public void setSwitchAccTextSize(int switchAccTextSize) {
        this.switchAccTextSize = switchAccTextSize;
    }

    public void setSwitchAccTextColor(int switchAccTextColor) {
        this.switchAccTextColor = switchAccTextColor;
    }

    /**
     * Writes switchOffsetY only; the bottom-origin switchOffsetY_B needs its own call.
     */
    public void setSwitchOffsetY(int switchOffsetY) {
        this.switchOffsetY = switchOffsetY;
    }

    public void setSwitchOffsetY_B(int switchOffsetY_B) {
        this.switchOffsetY_B = switchOffsetY_B;
    }

    /**
     * Writes switchAccTex; the String is null until this runs.
     */
    public void setSwitchAccTex(String switchAccTex) {
        this.switchAccTex = switchAccTex;
    }

    /**
     * Stores the path as given; no image is loaded here.
     */
    public void setLoadingImgPath(String loadingImgPath) {
        this.loadingImgPath = loadingImgPath;
    }

    public void setWebNavTextColor(int webNavTextColor) {
        this.webNavTextColor = webNavTextColor;
    }

    public void setWebViewStatusBarColor(int webViewStatusBarColor) {
        this.webViewStatusBarColor = webViewStatusBarColor;
    }

    public void setWebNavColor(int webNavColor) {
        this.webNavColor = webNavColor;
    }

    public void setWebNavTextSize(int webNavTextSize) {
        this.webNavTextSize = webNavTextSize;
    }

    /**
     * Return icon path for the H5 nav bar, separate from navReturnImgPath, which serves the page's
     * own nav bar; each has its own setter.
     */
    public void setWebNavReturnImgPath(String webNavReturnImgPath) {
        this.webNavReturnImgPath = webNavReturnImgPath;
    }

    public void setNavColor(int navColor) {
        this.navColor = navColor;
    }

    public void setNavText(String navText) {
        this.navText = navText;
    }

    public void setNavTextSize(int navTextSize) {
        this.navTextSize = navTextSize;
    }

    public void setNavTextColor(int navTextColor) {
        this.navTextColor = navTextColor;
    }

    public void setNavReturnImgPath(String navReturnImgPath) {
        this.navReturnImgPath = navReturnImgPath;
    }

    /**
     * Writes navRetrunHidden, distinct from navHidden; either flag can be true while the other
     * stays false.
     */
    public void setNavRetrunHidden(boolean navRetrunHidden) {
        this.navRetrunHidden = navRetrunHidden;
    }

    public void setNavHidden(boolean navHidden) {
        this.navHidden = navHidden;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    /**
     * Replaces the whole int rather than OR-ing into the current value, so callers combine flags
     * first; for example, passing A | B after an earlier A keeps A | B, while passing B alone
     * drops A.
     */
    public void setStatusBarUIFlag(int statusBarUIFlag) {
        this.statusBarUIFlag = statusBarUIFlag;
    }

    public void setStatusBarHidden(boolean statusBarHidden) {
        this.statusBarHidden = statusBarHidden;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * bottomNavColor is separate from navColor and statusBarColor; each color is set by its own
     * call.
     */
    public void setBottomNavColor(int bottomNavColor) {
        this.bottomNavColor = bottomNavColor;
    }


    /**
     * Stores the String only; nothing here resolves or checks it.
     */
    public void setAuthPageActIn(String authPageActIn) {
        this.authPageActIn = authPageActIn;
    }

    public void setAuthPageActOut(String authPageActOut) {
        this.authPageActOut = authPageActOut;
    }

    /**
     * Keeps the background path as passed; null when unset.
     */
    public void setPageBackgroundPath(String pageBackgroundPath) {
        this.pageBackgroundPath = pageBackgroundPath;
    }

    /**
     * Stored regardless of dialogBottom or any other field; no cross-check with dialogHeight
     * happens.
     */
    public void setDialogWidth(int dialogWidth) {
        this.dialogWidth = dialogWidth;
    }

    public void setDialogHeight(int dialogHeight) {
        this.dialogHeight = dialogHeight;
    }

    /**
     * Top-origin vertical dialog offset; unlike other elements, the dialog has no bottom-origin Y
     * field.
     */
    public void setDialogOffsetY(int dialogOffsetY) {
        this.dialogOffsetY = dialogOffsetY;
    }

    /**
     * Any int, negatives included, is stored unchanged.
     */
    public void setDialogOffsetX(int dialogOffsetX) {
        this.dialogOffsetX = dialogOffsetX;
    }

    /**
     * checkedImgPath and uncheckedImgPath are set by separate calls, so one may be set while the
     * other stays null.
     */
    public void setCheckedImgPath(String checkedImgPath) {
        this.checkedImgPath = checkedImgPath;
    }

    /**
     * Last of the setters; the class has no build or validate step, so the object is complete once
     * the caller stops setting fields.
     */
    public void setUncheckedImgPath(String uncheckedImgPath) {
        this.uncheckedImgPath = uncheckedImgPath;
    }


}
