/*
 * Serializable transaction record kept in private fields, each read and written through a matching
 * getter and setter with no checks or conversions. Text fields begin as empty strings and numeric
 * fields as zero, so a record that is built but never filled reads as blank rather than null.
 * Setters store exactly what they are given, including null or negative values.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * 交易记录
 */
public class TransactionRecordModel implements Serializable {
    /**
     * Text fields start empty, so their getters return "" rather than null unless a setter is
     * passed null.
     */
    private String txDesc = "";
    private String time = "";
    private String txNumber = "";
    private String gameOrderId = "";
    private String gameName = "";
    private String itemName = "";
    private String itemId = "";
    private String txDiscount = "";
    /**
     * Integer fields default to zero; nothing here limits their range or relates one amount to
     * another.
     */
    private int txTypes;
    private int txPayType;
    private int amount;
    private int txPrice;
    private int mMoney;
    private int vMoney;
    private int pMoney;
    private int yMoney;
    private int pGameMoney;

    public String getTxDesc() {
        return txDesc;
    }

    public void setTxDesc(String txDesc) {
        this.txDesc = txDesc;
    }

    /**
     * The time is kept as a string in whatever form the setter received; nothing here parses or
     * validates it.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTxNumber() {
        return txNumber;
    }

    public void setTxNumber(String txNumber) {
        this.txNumber = txNumber;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * The discount is a string, unlike the integer money fields, so any numeric use must parse it
     * first.
     */
    public String getTxDiscount() {
        return txDiscount;
    }

    public void setTxDiscount(String txDiscount) {
        this.txDiscount = txDiscount;
    }

    public int getTxTypes() {
        return txTypes;
    }

    public void setTxTypes(int txTypes) {
        this.txTypes = txTypes;
    }

    public int getTxPayType() {
        return txPayType;
    }

    public void setTxPayType(int txPayType) {
        this.txPayType = txPayType;
    }

    /**
     * amount and txPrice are independent ints; neither setter checks or recomputes the other.
     */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getTxPrice() {
        return txPrice;
    }

    public void setTxPrice(int txPrice) {
        this.txPrice = txPrice;
    }

    public int getmMoney() {
        return mMoney;
    }

    public void setmMoney(int mMoney) {
        this.mMoney = mMoney;
    }

    public int getvMoney() {
        return vMoney;
    }

    public void setvMoney(int vMoney) {
        this.vMoney = vMoney;
    }

    public int getpMoney() {
        return pMoney;
    }

    public void setpMoney(int pMoney) {
        this.pMoney = pMoney;
    }

    public int getyMoney() {
        return yMoney;
    }

    public void setyMoney(int yMoney) {
        this.yMoney = yMoney;
    }

    public int getpGameMoney() {
        return pGameMoney;
    }

    public void setpGameMoney(int pGameMoney) {
        this.pGameMoney = pGameMoney;
    }
}
