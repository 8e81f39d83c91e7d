/*
 * Holds a parsed list of transaction records; the list starts null.
 */
package cn.sy233.sdk.usercenter.model;

import java.util.List;

public class TransactionRecordParse {
    public List<TransactionRecordModel> itemList;
}
