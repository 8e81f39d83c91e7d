/*
 * Holds one user's login result as public fields filled by a single constructor, exposed through
 * getters and printed field by field in toString. The empty-string defaults on most fields are
 * always overwritten by the constructor, so passing null leaves the field null rather than empty;
 * birthday and the primitive fields have no explicit default.
 */
package cn.sy233.sdk.sdkcallback;

public class UserInfo {
    public String uid = "";
    public String usericon = "";
    public String nickName = "";
    public String token = "";
    public String pi = "";
    public String other = "";
    public String birthday;
    public boolean isAuth;
    public boolean resumeGame;
    public int age;

    /**
     * Parameter order differs from field order: isAuth comes before birthday, and other comes
     * before age. Positional callers must follow this signature, not the field list.
     */
    public UserInfo(String uid, String usericon, String nickName, String token, String pi, boolean isAuth, String birthday, boolean resumeGame, String other, int age) {
        this.uid = uid;
        this.usericon = usericon;
        this.nickName = nickName;
        this.token = token;
        this.pi = pi;
        this.isAuth = isAuth;
        this.birthday = birthday;
        this.resumeGame = resumeGame;
        this.other = other;
        this.age = age;
    }

    public String getUid() {
        return uid;
    }

    public String getUsericon() {
        return usericon;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }

    public boolean isAuth() {
        return isAuth;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean isResumeGame() {
        return resumeGame;
    }

    public String getOther() {
        return other;
    }

    public int getAge() {
        return age;
    }

    public String getPi() {
        return pi;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", usericon='" + usericon + '\'' +
                ", nickName='" + nickName + '\'' +
                ", token='" + token + '\'' +
                ", pi='" + pi + '\'' +
                ", isAuth=" + isAuth +
                ", birthday='" + birthday + '\'' +
                ", resumeGame=" + resumeGame +
                ", other='" + other + '\'' +
                ", age=" + age +
                '}';
    }
}
