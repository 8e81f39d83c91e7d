/*
 * Holds the signed-in account: identity, bound phone, name and QQ, balances, age, sub-accounts and
 * the LoginModel used to sign in. The selected sub-account is not a field. saveSubAccount writes
 * its id to CacheManager under currentSubId and getCurrentSubAccount reads it back, so both depend
 * on that cache. Two UserInfo objects are equal when uName matches, even if uid or token differ.
 */
package cn.sy233.sdk.usercenter.model;

import android.text.TextUtils;

import cn.sy233.CacheManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {
    public String uName = "";
    public String uid = "";
    public String token = "";
    public String phone = "";
    public String inroduce = "";
    public String nicknameQQ = "";
    public String openIdQQ = "";
    public String outUserId = "";
    public int balance;
    public int pGameMoney = 0;
    public boolean isPayPwd;
    public boolean isAuth;
    public boolean isLoginPwd;
    public String disDec = "";
    public int disVal;
    public String usericon = "";
    public int pVal = 100;
    public int totalcoupon;
    public int age;
    public boolean isAuthModal;
    public int platformMoney;
    public String nickname = "";
    public long lastLoginTime;
    public boolean isReflash = false;
    public boolean resumeGame;
    public String pi = "";
    public List<SubAccount> son;
    public String birthday = "";
    public String other = "";
    public LoginModel loginModel;
    public boolean bGuest15Days;

    /**
     * Pinned so serialized copies stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 25454545454L;

    public void unBindQQ() {
        // Clearing both makes isBindQQ false and leaves isGuest depending on uName and phone
        // alone.
        nicknameQQ = "";
        openIdQQ = "";
    }

    /**
     * 是否绑定手机
     */
    public boolean isBindPhone() {
        // TextUtils.isEmpty treats null and "" alike, so either counts as unbound in these checks.
        return !TextUtils.isEmpty(phone);
    }

    /**
     * 是否绑定用户名
     */
    public boolean isBindUser() {
        return !TextUtils.isEmpty(uName);
    }

    /**
     * 是否绑定QQ
     */
    public boolean isBindQQ() {
        return !TextUtils.isEmpty(openIdQQ);
    }

    /**
     * 设置余额
     */
    public void setMoney(UserBalance userBalance) {
        // A null balance leaves every field unchanged; vMoney goes to balance and pMoney to
        // platformMoney.
        if (userBalance != null) {
            this.balance = userBalance.vMoney;
            this.platformMoney = userBalance.pMoney;
            this.isPayPwd = userBalance.isPayPwd;
            this.disDec = userBalance.disDec;
            this.disVal = userBalance.disVal;
            this.pGameMoney = userBalance.pGameMoney;
            this.totalcoupon = userBalance.totalcoupon;
        }
    }

    /**
     * 获取登录方式
     */
    public int getLoginType() {
        // loginModel must be set first, since it is read without a null check.
        return loginModel.loginType;
    }

    public boolean isGuest() {
        // True only when uName, phone and openIdQQ are all null or empty.
        return (TextUtils.isEmpty(uName) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(openIdQQ));
    }

    public void saveSubAccount(SubAccount subAccount) {
        // The id is cached before the lookup, so getCurrentSubAccount searches for the incoming
        // id. Example: saving id "7" when son holds an available "7" copies the stored nickname
        // onto the incoming object and the new token onto the stored entry, without adding
        // anything. If "7" is absent, or its status is neither 1 nor 2, the incoming object is
        // appended.
        CacheManager.peekInstance().put("currentSubId", subAccount.id);
        if (son == null)
            son = new ArrayList<>();
        SubAccount currentSubAccount = getCurrentSubAccount();
        if (currentSubAccount != null) {
            subAccount.nickname = currentSubAccount.nickname;
            currentSubAccount.id = subAccount.id;
            currentSubAccount.token = subAccount.token;
        } else {
            son.add(subAccount);
        }
    }

    public SubAccount getCurrentSubAccount() {
        if (son == null)
            return null;
        // Returns the first entry whose id equals the cached id and whose status is 1 or 2.
        String id = CacheManager.peekInstance().getOrDefault("currentSubId", "");
        for (SubAccount account : son) {
            if (account.id.equals(id) && account.isAvailable())
                return account;
        }
        return null;
    }

    public boolean isChldren() {
        // The default age of 0 also counts as under 18.
        return age < 18;
    }

    /**
     * equals and hashCode use id only, so entries with the same id are equal whatever their role
     * data or status.
     */
    public static class SubAccount implements Serializable {

        private static final long serialVersionUID = 5555555555L;
        public boolean isDefault = false;
        public boolean isAddButton = false;
        public String id = "";
        public String nickname = "";
        public String token = "";
        public String roleId = "";
        public String roleName = "";
        public String roleLevel = "";
        public String rolePower = "";
        public String zoneId = "";
        public String zoneName = "";
        public int status;

        public void setRoleData(String roleId, String roleName, String roleLevel, String rolePower, String zoneId, String zoneName) {
            this.roleId = roleId;
            this.roleName = roleName;
            this.roleLevel = roleLevel;
            this.zoneId = zoneId;
            this.zoneName = zoneName;
            this.rolePower = rolePower;
        }

        /**
         * 是否可用
         */
        public boolean isAvailable() {
            // Statuses 1 and 2 mark a usable entry; getCurrentSubAccount skips every other status.
            return status == 1 || status == 2;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SubAccount that = (SubAccount) o;

            return id != null ? id.equals(that.id) : that.id == null;
        }

        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserInfo userInfo = (UserInfo) o;

        // Only uName is compared, matching hashCode, so users with the same name collide in sets
        // and maps.
        return uName != null ? uName.equals(userInfo.uName) : userInfo.uName == null;
    }

    @Override
    public int hashCode() {
        return uName != null ? uName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "uName='" + uName + '\'' +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", phone='" + phone + '\'' +
                ", inroduce='" + inroduce + '\'' +
                ", nicknameQQ='" + nicknameQQ +
                openIdQQ +
                isLoginPwd +
                ", balance=" + balance +
                ", platformMoney=" + platformMoney +
                ", pGameMoney=" + pGameMoney +
                isPayPwd +
                disDec + '\'' +
                ", usericon='" + usericon +
                disVal +
                ", pVal=" + pVal +
                ", nickname='" + nickname + '\'' +
                ", isReflash=" + isReflash +
                son +
                ", loginModel=" + loginModel +
                '}';
    }
}
