/*
 * Holds one account's phone number, uid and token, plus the table and column names used to store
 * them.
 */
package com.ixnenia.framework.model;

public class Account {
    private String mPhoneNum;
    private int mUid;
    private String mToken;

    public Account (String phoneNum, int uid, String token){
        mPhoneNum = phoneNum;
        mUid = uid;
        mToken = token;
    }

    public String getPhoneNum() { return mPhoneNum; }
    public int getUid() {return mUid;}
    public String getToken() {return mToken;}

    /**
     * The name fields are static but not final, so any code can reassign them.
     */
    public static class Database {
        public static String TableName = "accounts";

        public static String phoneNumName = "phone";
        public static String uidName = "uid";
        public static String tokenName = "token";
    }
}
