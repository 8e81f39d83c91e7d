/*
 * Describes one login attempt: its type constant, its user name or third-party identity, and a
 * password held only in encrypted Base64 form. The password field and its accessors are marked to
 * stay out of fastjson output and input. Two models are equal when uName and openId match,
 * whatever their type.
 */
package cn.sy233.sdk.usercenter.model;

import android.text.TextUtils;

import cn.sy233.Base64;
import cn.sy233.TripleDesCipher;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class LoginModel implements Serializable {

    public static final int USER_type = 2;
    public static final int PHONE_TYPE = 1;
    public static final int QQ_type = 3;
    public static final int GUEST_TYPE = 4;
    public static final int ONE_KEY_LOGIN = 5;

    /**
     * 登录类型
     */
    public int loginType;
    public String uName = "";
    @JSONField(serialize = false, deserialize = false)
    private String pwd = "";
    public String openId = "";
    public String usericon = "";
    public String nickname = "";
    public String jgToken = "";
    public boolean isAutoLogin = true;

    public LoginModel() {
        // A new model counts as a phone login until loginType is changed.
        this.loginType = PHONE_TYPE;
    }

    @JSONField(serialize = false, deserialize = false)
    public String getPwd() {
        // An empty stored value or any decryption failure yields "", never null.
        if (TextUtils.isEmpty(pwd))
            return "";
        try {
            return new String(TripleDesCipher.decrypt(Base64.decode(pwd), Base64.decode("")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @JSONField(serialize = false, deserialize = false)
    public void setPwd(String src, boolean isEncrypted) {
        // When isEncrypted is true, src is stored as given, so it must already be encrypted
        // Base64. Otherwise any encryption failure, including a null src, leaves pwd as "".
        if (isEncrypted) pwd = src;
        else
            try {
                pwd = Base64.encode(TripleDesCipher.encrypt(src.getBytes(), Base64.decode("")));
            } catch (Exception e) {
                e.printStackTrace();
                pwd = "";
            }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoginModel that = (LoginModel) o;

        if (!uName.equals(that.uName)) return false;
        return openId.equals(that.openId);
    }

    @Override
    public int hashCode() {
        int result = uName.hashCode();
        result = 31 * result + openId.hashCode();
        return result;
    }
}
