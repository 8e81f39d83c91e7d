/*
 * Unread counters for the user center; hasUnRead is true when the notice flag is set or the five
 * counts sum above zero.
 */
package cn.sy233.sdk.usercenter.model;

public class UnReadMsgModel {
    public boolean noreadNotice=false;
    public int noreadInform=0;
    public int noreadTry=0;
    public int notReadactivity=0;
    public int notReceiveCoupon=0;
    public int notReceiveGift;
    public boolean hasUnRead(){
        return noreadNotice || noreadInform+noreadTry+notReadactivity+notReceiveCoupon+notReceiveGift>0;
    }
}
