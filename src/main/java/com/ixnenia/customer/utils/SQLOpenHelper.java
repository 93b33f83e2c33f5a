/*
 * Keeps the customer app's local SQLite store: one account row, order histories for normal and bws
 * sends, and saved contacts of both kinds, with each data row tagged by the uid of its owning
 * account. A single instance comes from getInstance, and every read and write method other than
 * onCreate and onUpgrade is synchronized on it, so calls from different threads run one at a time.
 * Each such method opens the database, runs one query or write, and closes the database and cursor
 * in a finally block. Exceptions are caught and printed rather than thrown, so callers see -1,
 * null, an empty array or a partly filled result instead. Owner-filtered reads look up the current
 * account first and return null without touching the database when there is none, while histories
 * and contacts are flattened into columns on write and rebuilt into MyHistory, MyContact and
 * BwsContact objects on read.
 */
package com.ixnenia.customer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixnenia.customer.module.address.bwsAddress.BwsContact;
import com.ixnenia.customer.module.address.object.District;
import com.ixnenia.customer.module.address.object.MyContact;
import com.ixnenia.customer.module.home.object.Courier;
import com.ixnenia.customer.module.order.MostEffSubmittingActivity;
import com.ixnenia.customer.module.order.object.CancelObj;
import com.ixnenia.customer.module.order.object.Goods;
import com.ixnenia.customer.module.order.object.MyHistory;
import com.ixnenia.customer.module.order.object.OrderBasic;
import com.ixnenia.customer.module.order.object.OrderLocation;
import com.ixnenia.customer.module.order.object.Pay;
import com.ixnenia.customer.module.order.object.Receiver;
import com.ixnenia.customer.module.order.object.Sender;
import com.ixnenia.framework.KDLSQLHelper;
import com.ixnenia.framework.model.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class SQLOpenHelper extends KDLSQLHelper {

    /**
     * Per-instance tag taken from the runtime class's simple name, so log lines from a subclass
     * carry the subclass name.
     */
    final String TAG = getClass().getSimpleName();

    /**
     * Lazily created shared instance; it is assigned only inside getInstance and then kept in this
     * static field.
     */
    private static SQLOpenHelper mSQLOpenHelper;

    private static final String DATABASE_NAME = "kuaidilai.db";

    /**
     * Schema version handed to the superclass; an existing file with a lower stored version goes
     * through onUpgrade, whose switch has branches for old versions 1 to 4.
     */
    private static final int VERSION = 5;

    /**
     * Primary key column name shared by all five tables; it is declared INTEGER PRIMARY KEY
     * AUTOINCREMENT, so SQLite does not hand out the id of a deleted row again.
     */
    public static final String ID = "mId";

    /**
     * Uid written into contact and bws contact rows when no account exists at insert time. The
     * owner-filtered reads compare against the current account's uid, so these rows come back only
     * to an account whose uid equals this number.
     */
    public static final int ANONYMOUS_ID = 1234567;

    public static final String TABLE_ACCOUNT = "accounts";

    public static final String TABLE_HISTORY = "histories";

    public static final String TABLE_CONTACT = "contacts";

    /**
     * Within this class the bwsHistories table is only read, by the comment and goods-name set
     * queries when the send type is bwsSend.
     */
    public static final String TABLE_BWS_HISTORY = "bwsHistories";

    private static final String TABLE_BWS_CONTACT = "bwsContacts";

    private static final String ACCOUNT_PHONE = "phone";

    /**
     * This name is reused as the owner column in every table, not only in accounts; the owner
     * filters compare it with the current account's uid.
     */
    private static final String ACCOUNT_UID = "uid";

    private static final String ACCOUNT_TOKEN = "token";

    private static final String CONTACT_NAME = "mName";

    private static final String CONTACT_PHONE = "mPhone";

    private static final String CONTACT_DISTRICT = "mDistrict";

    private static final String CONTACT_ADDRESS = "mAddress";

    private static final String CONTACT_TYPE = "mType";

    private static final String CONTACT_LOC_LNG = "mLng";

    private static final String CONTACT_LOC_LAT = "mLat";

    /**
     * The history column names from here on are used by both history tables, apart from the
     * differences noted at the bws history schema.
     */
    private static final String HISTORY_ORDER_ID = "orderId";

    private static final String HISTORY_STATUS = "status";

    private static final String HISTORY_TYPE = "type";

    private static final String HISTORY_CATEGORY = "category";

    private static final String HISTORY_M_TIME = "mTime";

    private static final String HISTORY_C_TIME = "cTime";

    private static final String HISTORY_FORMAT_TIME = "formatTime";

    private static final String HISTORY_IMG_ID = "mImgId";

    private static final String HISTORY_IMG_URL = "mImgUrl";

    /**
     * Only one lng/lat pair is stored per order; on read it fills the order location and also the
     * coordinates of both sender and receiver.
     */
    private static final String HISTORY_LOC_LNG = "lng";

    private static final String HISTORY_LOC_LAT = "lat";

    private static final String HISTORY_SENDER_NAME = "senName";

    private static final String HISTORY_SENDER_MOBILE = "senMobile";

    private static final String HISTORY_SENDER_ADDRESS = "senAddress";

    private static final String HISTORY_RECEIVER_NAME = "recName";

    private static final String HISTORY_RECEIVER_MOBILE = "recMobile";

    private static final String HISTORY_RECEIVER_ADDRESS = "recAddress";

    private static final String HISTORY_GOODS_NAME = "goodsName";

    private static final String HISTORY_GOODS_WEIGHT = "goodsWeight";

    private static final String HISTORY_GOODS_VALUE = "goodsValue";

    private static final String HISTORY_COMMENTS = "comments";

    private static final String HISTORY_COURIER_ID = "couId";

    private static final String HISTORY_COURIER_NAME = "couName";

    private static final String HISTORY_COURIER_MOBILE = "couMobile";

    private static final String HISTORY_COURIER_COMPANY_ID = "couCompanyId";

    private static final String HISTORY_COURIER_COMPANY_NAME = "couCompanyName";

    private static final String HISTORY_COURIER_LOGO = "couLogo";

    private static final String HISTORY_COURIER_SCORE = "couScore";

    private static final String HISTORY_PAY_TYPE = "payType";

    private static final String HISTORY_PAY_MONEY = "payMoney";

    private static final String HISTORY_PAY_ACTIVITY = "payActivity";

    private static final String HISTORY_CANCEL_TYPE = "reasonType";

    private static final String HISTORY_CANCEL_REASON = "cancelReason";

    private static final String HISTORY_CANCEL_COMMENT = "cancelComment";

    /**
     * Holds the JSON text produced by getZHS().getJsonZHS() and is handed back to MyHistory as
     * that raw string on read.
     */
    private static final String HISTORY_ZHS = "mZHS";

    /**
     * These DDL strings run from onCreate and from some onUpgrade branches; IF NOT EXISTS makes a
     * repeated run leave an existing table and its rows untouched.
     */
    private static final String CREATE_ACCOUNT_STR = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ACCOUNT
            + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ACCOUNT_PHONE + " TEXT, "
            + ACCOUNT_UID + " INTEGER, "
            + ACCOUNT_TOKEN + " TEXT);";

    /**
     * No column carries NOT NULL or UNIQUE, so several rows may share an orderId;
     * inserUpdatetHistory does its own orderId lookup before it inserts.
     */
    private static final String CREATE_HISTORY_STR = "CREATE TABLE  IF NOT EXISTS "
            + TABLE_HISTORY
            + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ACCOUNT_UID + " INTEGER, "
            + HISTORY_ORDER_ID + " INTEGER, "
            + HISTORY_STATUS + " INTEGER, "
            + HISTORY_TYPE + " INTEGER, "
            + HISTORY_CATEGORY + " INTEGER, "
            + HISTORY_FORMAT_TIME + " TEXT, "
            + HISTORY_M_TIME + " TEXT, "
            + HISTORY_ZHS + " TEXT, "
            + HISTORY_LOC_LNG + " DECIMAL, "
            + HISTORY_LOC_LAT + " DECIMAL, "
            + HISTORY_SENDER_NAME + " TEXT, "
            + HISTORY_SENDER_MOBILE + " TEXT, "
            + HISTORY_SENDER_ADDRESS + " TEXT, "
            + HISTORY_RECEIVER_NAME + " TEXT, "
            + HISTORY_RECEIVER_MOBILE + " TEXT, "
            + HISTORY_RECEIVER_ADDRESS + " TEXT, "
            + HISTORY_GOODS_NAME + " TEXT, "
            + HISTORY_GOODS_WEIGHT + " DECIMAL, "
            + HISTORY_COMMENTS + " TEXT, "
            + HISTORY_COURIER_ID + " INTEGER, "
            + HISTORY_COURIER_NAME + " TEXT, "
            + HISTORY_COURIER_MOBILE + " TEXT, "
            + HISTORY_COURIER_COMPANY_ID + " INTEGER, "
            + HISTORY_COURIER_COMPANY_NAME + " TEXT, "
            + HISTORY_PAY_TYPE + " INTEGER, "
            + HISTORY_PAY_MONEY + " DECIMAL, "
            + HISTORY_PAY_ACTIVITY + " TEXT, "
            + HISTORY_CANCEL_TYPE + " INTEGER, "
            + HISTORY_CANCEL_REASON + " TEXT, "
            + HISTORY_CANCEL_COMMENT + " TEXT, "
            + HISTORY_IMG_ID + " INTEGER, "
            + HISTORY_IMG_URL + " TEXT, "
            + HISTORY_COURIER_LOGO + " TEXT, "
            + HISTORY_COURIER_SCORE + " DECIMAL, "
            + HISTORY_C_TIME + " TEXT);";

    /**
     * Same layout as histories, minus the courier id, name, mobile, company id, company name and
     * logo columns, plus goodsValue. The set queries use only uid, comments, goodsName and cTime,
     * which both history tables share.
     */
    private static final String CREATE_BWS_HISTORY_STR = "CREATE TABLE  IF NOT EXISTS "
            + TABLE_BWS_HISTORY
            + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ACCOUNT_UID + " INTEGER, "
            + HISTORY_ORDER_ID + " INTEGER, "
            + HISTORY_STATUS + " INTEGER, "
            + HISTORY_TYPE + " INTEGER, "
            + HISTORY_CATEGORY + " INTEGER, "
            + HISTORY_FORMAT_TIME + " TEXT, "
            + HISTORY_M_TIME + " TEXT, "
            + HISTORY_ZHS + " TEXT, "
            + HISTORY_LOC_LNG + " DECIMAL, "
            + HISTORY_LOC_LAT + " DECIMAL, "
            + HISTORY_SENDER_NAME + " TEXT, "
            + HISTORY_SENDER_MOBILE + " TEXT, "
            + HISTORY_SENDER_ADDRESS + " TEXT, "
            + HISTORY_RECEIVER_NAME + " TEXT, "
            + HISTORY_RECEIVER_MOBILE + " TEXT, "
            + HISTORY_RECEIVER_ADDRESS + " TEXT, "
            + HISTORY_GOODS_NAME + " TEXT, "
            + HISTORY_GOODS_WEIGHT + " DECIMAL, "
            + HISTORY_GOODS_VALUE + " DECIMAL, "
            + HISTORY_COMMENTS + " TEXT, "
            + HISTORY_PAY_TYPE + " INTEGER, "
            + HISTORY_PAY_MONEY + " DECIMAL, "
            + HISTORY_PAY_ACTIVITY + " TEXT, "
            + HISTORY_CANCEL_TYPE + " INTEGER, "
            + HISTORY_CANCEL_REASON + " TEXT, "
            + HISTORY_CANCEL_COMMENT + " TEXT, "
            + HISTORY_IMG_ID + " INTEGER, "
            + HISTORY_IMG_URL + " TEXT, "
            + HISTORY_COURIER_SCORE + " DECIMAL, "
            + HISTORY_C_TIME + " TEXT);";
    /**
     * Contact rows keep the district as JSON text plus a type integer, neither of which the bws
     * contact table has; the schema allows duplicate contacts.
     */
    private static final String CREATE_CONTACT_STR = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CONTACT
            + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ACCOUNT_UID + " INTEGER, "
            + CONTACT_NAME + " TEXT, "
            + CONTACT_PHONE + " TEXT, "
            + CONTACT_DISTRICT + " TEXT, "
            + CONTACT_TYPE + " INTEGER, "
            + CONTACT_ADDRESS + " TEXT, "
            + CONTACT_LOC_LNG + " DECIMAL, "
            + CONTACT_LOC_LAT + " DECIMAL);";
    /**
     * Stores only name, phone, address and coordinates beside the owner uid, matching the
     * six-argument BwsContact constructor the readers call.
     */
    private static final String CREATE_BWS_CONTACT_STR = "CREATE TABLE IF NOT EXISTS "
            + TABLE_BWS_CONTACT
            + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ACCOUNT_UID + " INTEGER, "
            + CONTACT_NAME + " TEXT, "
            + CONTACT_PHONE + " TEXT, "
            + CONTACT_ADDRESS + " TEXT, "
            + CONTACT_LOC_LNG + " DECIMAL, "
            + CONTACT_LOC_LAT + " DECIMAL);";

    /**
     * Constructing the helper does not open the file; the database is created or upgraded on the
     * first getWritableDatabase or getReadableDatabase call.
     */
    public SQLOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        Log.i(TAG, "SQLOpenHelper: " + VERSION);
    }

    /**
     * Returns the shared instance, creating it with the first caller's context, and ignores
     * contexts passed on later calls. Because the method is static synchronized it locks on the
     * class, so threads racing on the first call still receive the same object.
     */
    public synchronized static SQLOpenHelper getInstance(Context ctx) {
        if (mSQLOpenHelper == null) {
            mSQLOpenHelper = new SQLOpenHelper(ctx);
        }
        return mSQLOpenHelper;
    }

    /**
     * Creates all five tables in a fixed order and logs each statement. onUpgrade also ends here,
     * so any table still missing after an upgrade gets created; nothing is caught, so a failing
     * statement reaches the caller.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ACCOUNT_STR);
        Log.i(TAG, CREATE_ACCOUNT_STR);
        db.execSQL(CREATE_HISTORY_STR);
        Log.i(TAG, CREATE_HISTORY_STR);
        db.execSQL(CREATE_BWS_HISTORY_STR);
        Log.i(TAG, CREATE_BWS_HISTORY_STR);
        db.execSQL(CREATE_CONTACT_STR);
        Log.i(TAG, CREATE_CONTACT_STR);
        db.execSQL(CREATE_BWS_CONTACT_STR);
        Log.i(TAG, CREATE_BWS_CONTACT_STR);
    }

    /**
     * Runs only the branch for the exact old version, since every case ends in break. For example,
     * an upgrade from 3 to 5 adds mLng and mLat to contacts and creates both bws tables, while one
     * from 4 to 5 creates only bwsContacts. onCreate then runs in every case, creating whichever
     * of the five tables is absent but never adding columns to a table that already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade");

        // When oldVersion is not below newVersion no branch runs, but the onCreate call at the end
        // still does.
        if (oldVersion < newVersion) {
            switch (oldVersion) {
                case 1:
                    // For old version 1 the account, history and contact tables are dropped
                    // together with their rows; the closing onCreate call rebuilds them with the
                    // current columns.
                    try {
                        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
                        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
                        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT);

                        db.execSQL("ALTER TABLE " + TABLE_HISTORY + " ADD COLUMN " + HISTORY_C_TIME
                                + " TEXT");
                        db.execSQL("ALTER TABLE " + TABLE_CONTACT + " ADD COLUMN " + CONTACT_LOC_LNG
                                + " DECIMAL");
                        db.execSQL("ALTER TABLE " + TABLE_CONTACT + " ADD COLUMN " + CONTACT_LOC_LAT
                                + " DECIMAL");

                        db.execSQL(CREATE_BWS_HISTORY_STR);
                        db.execSQL(CREATE_BWS_CONTACT_STR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        // Adds cTime to histories and both coordinate columns to contacts in
                        // place, so existing rows are kept and read these new columns as NULL.
                        db.execSQL("ALTER TABLE " + TABLE_HISTORY + " ADD COLUMN " + HISTORY_C_TIME
                                + " TEXT");
                        db.execSQL("ALTER TABLE " + TABLE_CONTACT + " ADD COLUMN " + CONTACT_LOC_LNG
                                + " DECIMAL");
                        db.execSQL("ALTER TABLE " + TABLE_CONTACT + " ADD COLUMN " + CONTACT_LOC_LAT
                                + " DECIMAL");

                        db.execSQL(CREATE_BWS_HISTORY_STR);
                        db.execSQL(CREATE_BWS_CONTACT_STR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        // Version 3 already has cTime, so only the contact coordinates are added
                        // before both bws tables are created.
                        db.execSQL("ALTER TABLE " + TABLE_CONTACT + " ADD COLUMN " + CONTACT_LOC_LNG
                                + " DECIMAL");
                        db.execSQL("ALTER TABLE " + TABLE_CONTACT + " ADD COLUMN " + CONTACT_LOC_LAT
                                + " DECIMAL");

                        db.execSQL(CREATE_BWS_HISTORY_STR);
                        db.execSQL(CREATE_BWS_CONTACT_STR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        // Only bwsContacts is created here; bwsHistories is left to the onCreate
                        // call that follows.
                        db.execSQL(CREATE_BWS_CONTACT_STR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        // Runs after every branch; IF NOT EXISTS keeps it from touching tables that the branch
        // left in place.
        onCreate(db);
    }

    /**
     * Replaces whatever account rows exist with the given one, so the table holds at most one row
     * after a successful call. The delete and the insert are separate statements with no
     * transaction, so if the insert side fails, for example on a null account, the table stays
     * empty and -1 is returned.
     */
    public synchronized long deleteInsertAccount(Account account) {
        Log.i(TAG, "deleteInsertAccount account");
        SQLiteDatabase db = null;
        long insertRow = -1;
        try {
            db = getWritableDatabase();

            // A null where clause deletes every row in the table.
            db.delete(TABLE_ACCOUNT, null, null);
            ContentValues values = new ContentValues();
            values.put(ACCOUNT_PHONE, account.getPhoneNum());
            values.put(ACCOUNT_UID, account.getUid());
            values.put(ACCOUNT_TOKEN, account.getToken());
            // Passing ID as the null-column hack only matters for an empty values set; insert
            // returns the new row id, or -1 when the row is not written.
            insertRow = db.insert(TABLE_ACCOUNT, ID, values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        Log.i(TAG, "insertRow:" + insertRow);
        return insertRow;
    }

    /**
     * The lookup matches uid, name, phone, address and type, so only the current account's rows
     * count. When a match exists, its mId is returned and nothing is written, so
     * a changed district or changed coordinates are not stored. Without an account nothing is read
     * or written and -1 is returned.
     */
    public synchronized long insertUpdateContact(MyContact theContact) {
        Log.i(TAG, "insertUpdateContact");
        SQLiteDatabase db = null;
        Cursor c = null;
        long insertRow = -1;
        Account account = getAccount();
        if (account != null) {
            try {
                db = getWritableDatabase();

                // Every field is bound through ? placeholders and compared as text, which is why
                // the uid and the type are turned into strings with String.valueOf.
                String where = ACCOUNT_UID + " =? AND " + CONTACT_NAME + " =? AND " + CONTACT_PHONE
                        + " =? AND " + CONTACT_ADDRESS + " =? AND " + CONTACT_TYPE + " =?";
                String[] whereValue = new String[]{String.valueOf(account.getUid()), theContact.getName(),
                        theContact.getPhone(), theContact.getAddress(),
                        String.valueOf(theContact.getType())};

                c = db.query(TABLE_CONTACT, null, where, whereValue, null, null,
                        null);
                // moveToFirst is false on an empty cursor, which sends an unmatched contact to the
                // insert branch.
                if (c != null && c.moveToFirst()) {
                    Log.i(TAG, "Contact existed");
                    // The existing row's id is read as an int and widened to the long return
                    // value, the same kind of value the insert branch returns.
                    insertRow = c.getInt(c.getColumnIndex(ID));
                } else {
                    Log.i(TAG, "insert Contact");
                    ContentValues values = new ContentValues();
                    values.put(ACCOUNT_UID, account.getUid());
                    values.put(CONTACT_NAME, theContact.getName());
                    values.put(CONTACT_PHONE, theContact.getPhone());
                    District district = theContact.getDistrict();
                    // The district is optional: without one the column is left out of the insert
                    // and stored as NULL, which the readers turn back into a null District.
                    if (district != null) {
                        values.put(CONTACT_DISTRICT, district.getDistrictObj().toString());
                    }
                    values.put(CONTACT_ADDRESS, theContact.getAddress());
                    values.put(CONTACT_TYPE, theContact.getType());
                    values.put(CONTACT_LOC_LNG, theContact.getLng());
                    values.put(CONTACT_LOC_LAT, theContact.getLat());

                    insertRow = db.insert(TABLE_CONTACT, ID, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb(db);
                closeCursor(c);
            }
            Log.i(TAG, "insertRow:" + insertRow);
        } else {
            Log.w(TAG, "insertUpdateContact with null account");
        }
        return insertRow;
    }

    /**
     * Always inserts a new row, even when an identical contact is already stored, unlike
     * insertUpdateContact. Without an account the row is owned by ANONYMOUS_ID instead of being
     * skipped; the result is the new row id or -1.
     */
    public synchronized long insertContact(MyContact contact) {
        Log.i(TAG, "insertContact");
        SQLiteDatabase db = null;
        long insertRow = -1;
        Account account = getAccount();
        try {
            db = getWritableDatabase();

            ContentValues values = new ContentValues();
            if (account != null) {
                values.put(ACCOUNT_UID, account.getUid());
            } else {
                values.put(ACCOUNT_UID, ANONYMOUS_ID);
            }
            values.put(CONTACT_NAME, contact.getName());
            values.put(CONTACT_PHONE, contact.getPhone());
            District district = contact.getDistrict();
            if (district != null) {
                values.put(CONTACT_DISTRICT, district.getDistrictObj().toString());
            }
            values.put(CONTACT_ADDRESS, contact.getAddress());
            values.put(CONTACT_TYPE, contact.getType());
            values.put(CONTACT_LOC_LNG, contact.getLng());
            values.put(CONTACT_LOC_LAT, contact.getLat());

            insertRow = db.insert(TABLE_CONTACT, ID, values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        Log.i(TAG, "insertRow:" + insertRow);
        return insertRow;
    }

    /**
     * Overwrites the contact fields of the row with this mId and returns the number of rows
     * changed: 1 for an existing id, 0 for an unknown one, -1 after an exception. The owner uid is
     * in neither the where clause nor the values, so the row keeps its owner.
     */
    public synchronized long updateContactById(MyContact theContact, int id) {
        Log.i(TAG, "updateContactById");
        SQLiteDatabase db = null;
        long insertRow = -1;
        try {
            db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(CONTACT_NAME, theContact.getName());
            values.put(CONTACT_PHONE, theContact.getPhone());
            District district = theContact.getDistrict();
            // With no district the column is missing from values, so the stored district stays as
            // it was rather than being cleared.
            if (district != null) {
                values.put(CONTACT_DISTRICT, district.getDistrictObj().toString());
            }
            values.put(CONTACT_ADDRESS, theContact.getAddress());
            values.put(CONTACT_TYPE, theContact.getType());
            values.put(CONTACT_LOC_LNG, theContact.getLng());
            values.put(CONTACT_LOC_LAT, theContact.getLat());

            insertRow = db.update(TABLE_CONTACT, values, ID + "=" + id, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        Log.i(TAG, "update row:" + insertRow);
        return insertRow;
    }

    /**
     * Looks the row up by mId alone, with no owner filter, and returns null when the id is absent
     * or the read fails. Since mId is the primary key, at most one row matches and the DESC order
     * has nothing to sort.
     */
    public synchronized MyContact getContactById(int id) {
        Log.i(TAG, "getContactById");
        SQLiteDatabase db = null;
        Cursor c = null;
        MyContact contact = null;
        try {
            db = getReadableDatabase();

            c = db.query(TABLE_CONTACT, null, ID + " = " + id, null, null, null,
                    ID + " DESC");
            if (c != null && c.moveToFirst()) {
                District district = null;
                try {
                    String district_str = c.getString(c
                            .getColumnIndex(CONTACT_DISTRICT));
                    if (district_str != null) {
                        district = new District(new JSONObject(district_str));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // getDouble reads a NULL coordinate as 0.0, so a contact saved without coordinates
                // comes back at 0, 0.
                contact = new MyContact(c.getInt(c.getColumnIndex(ID)),
                        c.getString(c.getColumnIndex(CONTACT_NAME)),
                        c.getString(c.getColumnIndex(CONTACT_PHONE)), district,
                        c.getString(c.getColumnIndex(CONTACT_ADDRESS)),
                        c.getInt(c.getColumnIndex(CONTACT_TYPE)),
                        c.getDouble(c.getColumnIndex(CONTACT_LOC_LNG)),
                        c.getDouble(c.getColumnIndex(CONTACT_LOC_LAT)));
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
            closeCursor(c);
        }
        return contact;
    }

    /**
     * Passes an empty suffix, so only the owner filter applies.
     */
    public synchronized MyContact[] getContacts() {
        return getContactsByWhere("");
    }

    /**
     * Example: type 2 for account uid 42 produces the selection uid = 42 AND mType = 2.
     */
    public synchronized MyContact[] getContacts(int type) {
        String where = " AND " + CONTACT_TYPE + " = " + type;
        return getContactsByWhere(where);
    }

    /**
     * Appends the where string directly after the owner condition, so it must be empty or start
     * with AND. Returns contacts with the newest mId first, an empty array when nothing matches or
     * the query fails, and null only when there is no account.
     */
    private synchronized MyContact[] getContactsByWhere(String where) {
        Log.i(TAG, "getContacts");
        Account account = getAccount();
        if (account != null) {
            // Starting from an empty array means a miss or a caught exception still returns a
            // non-null result.
            MyContact[] contacts = new MyContact[0];
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = getReadableDatabase();

                c = db.query(TABLE_CONTACT, null, ACCOUNT_UID + " = "
                        + account.getUid() + where, null, null, null, ID + " DESC");
                if (c != null) {
                    int totalSize = c.getCount();
                    if (totalSize > 0 && c.moveToFirst()) {
                        // The array is sized from getCount before the walk; each pass reads the
                        // current row and then advances, so index i holds the i-th row in
                        // descending mId order.
                        contacts = new MyContact[totalSize];
                        Log.i(TAG, "totalSize:" + totalSize);
                        for (int i = 0; i < totalSize; i++) {
                            Log.i(TAG, "size:" + totalSize +" contacts length:" + contacts.length);
                            Log.i(TAG, "i:" + i);
                            District district = null;
                            try {
                                String district_str = c.getString(c
                                        .getColumnIndex(CONTACT_DISTRICT));
                                if (district_str != null) {
                                    district = new District(new JSONObject(district_str));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MyContact contact = new MyContact(c.getInt(c.getColumnIndex(ID)),
                                    c.getString(c.getColumnIndex(CONTACT_NAME)),
                                    c.getString(c.getColumnIndex(CONTACT_PHONE)), district,
                                    c.getString(c.getColumnIndex(CONTACT_ADDRESS)),
                                    c.getInt(c.getColumnIndex(CONTACT_TYPE)),
                                    c.getDouble(c.getColumnIndex(CONTACT_LOC_LNG)),
                                    c.getDouble(c.getColumnIndex(CONTACT_LOC_LAT)));
                            contacts[i] = contact;
                            c.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb(db);
                closeCursor(c);
            }
            return contacts;
        } else {
            Log.w(TAG, "getContacts with null account");
        }
        return null;
    }

    /**
     * Saves a history keyed by orderId: it builds the column values from the MyHistory and its
     * parts, then updates every row with that orderId, or inserts one if none exists. The return
     * value is the number of rows updated on the update path (for example 1) but the new row id on
     * the insert path (for example 57 for a fresh row with mId 57). It is -1 when there is no
     * account or an exception occurs.
     */
    public synchronized long inserUpdatetHistory(MyHistory history) {
        Log.i(TAG, "inserUpdatetHistory");
        SQLiteDatabase db = null;
        Cursor c = null;
        long insertRow = -1;
        Account account = getAccount();
        if (account != null) {
            try {
                ContentValues values = new ContentValues();
                values.put(ACCOUNT_UID, account.getUid());
                values.put(HISTORY_ORDER_ID, history.getOrderId());
                values.put(HISTORY_STATUS, history.getStatus());
                values.put(HISTORY_TYPE, history.getType());
                values.put(HISTORY_CATEGORY, history.getCategory());
                values.put(HISTORY_FORMAT_TIME, history.getFormatMTime());
                values.put(HISTORY_C_TIME, history.getCTime());
                values.put(HISTORY_M_TIME, history.getMTime());
                // getZHS must return non-null: a null here throws inside the try, nothing is
                // written, and -1 is returned.
                values.put(HISTORY_ZHS, history.getZHS().getJsonZHS().toString());

                // Null parts are simply left out of values. On insert their columns are NULL; on
                // update they keep what an earlier save stored, so a save without courier or pay
                // data does not erase them.
                OrderBasic orderBasic = history.getOrderBasic();
                if (orderBasic != null) {
                    OrderLocation orderLocation = orderBasic.getOrderLocation();
                    if (orderLocation != null) {
                        values.put(HISTORY_LOC_LNG, orderLocation.getLng());
                        values.put(HISTORY_LOC_LAT, orderLocation.getLat());
                    }
                    Sender sender = orderBasic.getSender();
                    if (sender != null) {
                        values.put(HISTORY_SENDER_NAME, sender.getName());
                        values.put(HISTORY_SENDER_MOBILE, sender.getPhone());
                        values.put(HISTORY_SENDER_ADDRESS, sender.getAddress());
                    }
                    Receiver receiver = orderBasic.getReceiver();
                    if (receiver != null) {
                        values.put(HISTORY_RECEIVER_NAME, receiver.getName());
                        values.put(HISTORY_RECEIVER_MOBILE, receiver.getPhone());
                        values.put(HISTORY_RECEIVER_ADDRESS, receiver.getAddress());
                    }
                    Goods goods = orderBasic.getGoods();
                    if (goods != null) {
                        values.put(HISTORY_GOODS_NAME, goods.getName());
                        values.put(HISTORY_GOODS_WEIGHT, goods.getWeight());
                    }
                    values.put(HISTORY_COMMENTS, orderBasic.getComment());
                    values.put(HISTORY_IMG_ID, orderBasic.getImgId());
                    values.put(HISTORY_IMG_URL, orderBasic.getImgUrl());
                }
                Courier courier = history.getCourier();
                if (courier != null) {
                    values.put(HISTORY_COURIER_ID, courier.getId());
                    values.put(HISTORY_COURIER_NAME, courier.getName());
                    values.put(HISTORY_COURIER_MOBILE, courier.getPhone());
                    values.put(HISTORY_COURIER_COMPANY_ID, courier.getCompanyId());
                    values.put(HISTORY_COURIER_COMPANY_NAME, courier.getCompanyName());
                    values.put(HISTORY_COURIER_LOGO, courier.getLogo());
                    values.put(HISTORY_COURIER_SCORE, courier.getScore());
                }
                Pay pay = history.getPay();
                if (pay != null) {
                    values.put(HISTORY_PAY_TYPE, pay.getType());
                    values.put(HISTORY_PAY_MONEY, pay.getMoney());
                    values.put(HISTORY_PAY_ACTIVITY, pay.getActivity());
                }
                CancelObj cancelObj = history.getCancelObj();
                if (cancelObj != null) {
                    values.put(HISTORY_CANCEL_TYPE, cancelObj.getReasonType());
                    values.put(HISTORY_CANCEL_REASON, cancelObj.getReason());
                    values.put(HISTORY_CANCEL_COMMENT, cancelObj.getComment());
                }

                // The existence check matches orderId alone, not the owner uid, and fetches only
                // two columns because only the presence of a row matters.
                db = getWritableDatabase();

                String[] columns = new String[]{HISTORY_ORDER_ID,
                        HISTORY_TYPE};
                c = db.query(TABLE_HISTORY, columns, HISTORY_ORDER_ID
                        + " = " + history.getOrderId(), null, null, null, null);
                if (c != null && c.moveToFirst()) {
                    Log.i(TAG, "insertHistory update");
                    // The update's where clause is also orderId only, so every stored row with
                    // this orderId is overwritten, including its uid.
                    String where = HISTORY_ORDER_ID + " = " + history.getOrderId();
                    insertRow = db.update(TABLE_HISTORY, values, where, null);
                } else {
                    Log.i(TAG, "insertHistory insert");
                    insertRow = db.insert(TABLE_HISTORY, ID, values);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb(db);
                closeCursor(c);
            }
            Log.i(TAG, "insertRow:" + insertRow);
        } else {
            Log.w(TAG, "inserUpdatetHistory with null account");
        }
        return insertRow;
    }

    /**
     * Changes only the status and category of rows with this orderId, for any owner, and returns
     * how many rows changed; 0 means the order is not stored locally, and -1 means an exception
     * occurred.
     */
    public synchronized long updateOrderStatusCategryByOrderId(int orderId, int status, int category) {
        Log.i(TAG, "updateHistoryByOrderId");
        SQLiteDatabase db = null;
        long insertRow = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(HISTORY_STATUS, status);
            values.put(HISTORY_CATEGORY, category);

            db = getWritableDatabase();

            insertRow = db.update(TABLE_HISTORY, values, HISTORY_ORDER_ID + " = " + orderId, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        Log.i(TAG, "updateRow:" + insertRow);
        return insertRow;
    }

    /**
     * Rebuilds every history of the current account, newest mTime first; mTime is a TEXT column,
     * so the order follows string comparison. Unlike the contact readers, this returns null rather
     * than an empty array when the account has no histories. Each row yields a full object graph
     * even where columns are NULL, with strings read as null and numbers as 0.
     */
    public synchronized MyHistory[] getHistories() {
        Log.i(TAG, "getHistories");
        Account account = getAccount();
        if (account != null) {
            MyHistory[] histories = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = getReadableDatabase();

                c = db.query(TABLE_HISTORY, null, ACCOUNT_UID + " = "
                        + account.getUid(), null, null, null, HISTORY_M_TIME + " DESC");
                if (c != null) {
                    int totalSize = c.getCount();
                    if (totalSize > 0 && c.moveToFirst()) {
                        histories = new MyHistory[totalSize];
                        for (int i = 0; i < totalSize; i++) {
                            // The single stored lng/lat pair is read as float here and as double
                            // for both sender and receiver, so all three carry the same point.
                            // Sender and Receiver get null as their third argument because no
                            // district is stored for them.
                            OrderLocation orderLocation = new OrderLocation(
                                    c.getFloat(c.getColumnIndex(HISTORY_LOC_LNG)),
                                    c.getFloat(c.getColumnIndex(HISTORY_LOC_LAT)));
                            Sender sender = new Sender(
                                    c.getString(c.getColumnIndex(HISTORY_SENDER_NAME)),
                                    c.getString(c.getColumnIndex(HISTORY_SENDER_MOBILE)),
                                    null,
                                    c.getString(c.getColumnIndex(HISTORY_SENDER_ADDRESS)),
                                    c.getDouble(c.getColumnIndex(HISTORY_LOC_LNG)),
                                    c.getDouble(c.getColumnIndex(HISTORY_LOC_LAT)));
                            Receiver receiver = new Receiver(
                                    c.getString(c.getColumnIndex(HISTORY_RECEIVER_NAME)),
                                    c.getString(c.getColumnIndex(HISTORY_RECEIVER_MOBILE)),
                                    null,
                                    c.getString(c.getColumnIndex(HISTORY_RECEIVER_ADDRESS)),
                                    c.getDouble(c.getColumnIndex(HISTORY_LOC_LNG)),
                                    c.getDouble(c.getColumnIndex(HISTORY_LOC_LAT)));
                            Goods goods = new Goods(
                                    c.getString(c.getColumnIndex(HISTORY_GOODS_NAME)),
                                    c.getFloat(c.getColumnIndex(HISTORY_GOODS_WEIGHT)));
                            OrderBasic orderBasic = new OrderBasic(
                                    orderLocation,
                                    sender,
                                    receiver,
                                    goods,
                                    c.getString(c.getColumnIndex(HISTORY_COMMENTS)),
                                    c.getInt(c.getColumnIndex(HISTORY_IMG_ID)),
                                    c.getString(c.getColumnIndex(HISTORY_IMG_URL)));
                            Courier courier = new Courier(
                                    c.getInt(c.getColumnIndex(HISTORY_COURIER_ID)),
                                    c.getString(c.getColumnIndex(HISTORY_COURIER_NAME)),
                                    c.getString(c.getColumnIndex(HISTORY_COURIER_MOBILE)),
                                    c.getInt(c.getColumnIndex(HISTORY_COURIER_COMPANY_ID)),
                                    c.getString(c.getColumnIndex(HISTORY_COURIER_COMPANY_NAME)),
                                    c.getString(c.getColumnIndex(HISTORY_COURIER_LOGO)),
                                    c.getFloat(c.getColumnIndex(HISTORY_COURIER_SCORE))
                            );
                            Pay pay = new Pay(
                                    c.getInt(c.getColumnIndex(HISTORY_PAY_TYPE)),
                                    c.getFloat(c.getColumnIndex(HISTORY_PAY_MONEY)),
                                    c.getString(c.getColumnIndex(HISTORY_PAY_ACTIVITY)));
                            // CancelObj takes the comment, the reason and the reason type in that
                            // order, the reverse of the order in which the columns are declared.
                            CancelObj cancelObj = new CancelObj(
                                    c.getString(c.getColumnIndex(HISTORY_CANCEL_COMMENT)),
                                    c.getString(c.getColumnIndex(HISTORY_CANCEL_REASON)),
                                    c.getInt(c.getColumnIndex(HISTORY_CANCEL_TYPE)));
                            // cTime is passed before formatTime and mTime, and ZHS goes in as the
                            // raw JSON text that inserUpdatetHistory wrote.
                            MyHistory history = new MyHistory(
                                    c.getInt(c.getColumnIndex(HISTORY_ORDER_ID)),
                                    c.getInt(c.getColumnIndex(HISTORY_STATUS)),
                                    c.getInt(c.getColumnIndex(HISTORY_TYPE)),
                                    c.getInt(c.getColumnIndex(HISTORY_CATEGORY)),
                                    c.getString(c.getColumnIndex(HISTORY_C_TIME)),
                                    c.getString(c.getColumnIndex(HISTORY_FORMAT_TIME)),
                                    c.getString(c.getColumnIndex(HISTORY_M_TIME)),
                                    c.getString(c.getColumnIndex(HISTORY_ZHS)),
                                    orderBasic,
                                    courier,
                                    pay,
                                    cancelObj);
                            histories[i] = history;
                            c.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb(db);
                closeCursor(c);
            }
            return histories;
        } else {
            Log.w(TAG, "getHistories with null account");
        }
        return null;
    }

    /**
     * Deletes by mId alone, without checking the owner. It returns the number of rows removed: 0
     * for an unknown id and -1 on failure.
     */
    public synchronized int deleteContactById(int id) {
        Log.i(TAG, "deleteContactById");
        SQLiteDatabase db = null;
        int deleteRow = -1;
        try {
            db = getWritableDatabase();

            deleteRow = db.delete(TABLE_CONTACT, ID + " = " + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        Log.i(TAG, "deleteContactById deleteRow:" + deleteRow);
        return deleteRow;
    }

    /**
     * Uses the same row-to-object mapping as getHistories, with the category added to the owner
     * filter. For example, category 2 for uid 42 selects category = 2 AND uid = 42. It returns
     * null both when there is no account and when no rows match.
     */
    public synchronized MyHistory[] getHistoriesByCategory(int category) {
        Log.i(TAG, "getHistoriesByCategory");
        Account account = getAccount();
        if (account != null) {
            MyHistory[] histories = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = getReadableDatabase();

                c = db.query(TABLE_HISTORY, null, HISTORY_CATEGORY + " = "
                        + category + " AND " + ACCOUNT_UID + " = "
                        + account.getUid(), null, null, null, HISTORY_M_TIME + " DESC");
                if (c != null) {
                    int totalSize = c.getCount();
                    if (totalSize > 0 && c.moveToFirst()) {
                        histories = new MyHistory[totalSize];
                        for (int i = 0; i < totalSize; i++) {
                            // The order location's coordinates pass through getFloat, which keeps
                            // about seven significant digits, while sender and receiver get the
                            // full double values.
                            OrderLocation orderLocation = new OrderLocation(
                                    c.getFloat(c.getColumnIndex(HISTORY_LOC_LNG)),
                                    c.getFloat(c.getColumnIndex(HISTORY_LOC_LAT)));
                            Sender sender = new Sender(
                                    c.getString(c.getColumnIndex(HISTORY_SENDER_NAME)),
                                    c.getString(c.getColumnIndex(HISTORY_SENDER_MOBILE)),
                                    null,
                                    c.getString(c.getColumnIndex(HISTORY_SENDER_ADDRESS)),
                                    c.getDouble(c.getColumnIndex(HISTORY_LOC_LNG)),
                                    c.getDouble(c.getColumnIndex(HISTORY_LOC_LAT)));
                            Receiver receiver = new Receiver(
                                    c.getString(c.getColumnIndex(HISTORY_RECEIVER_NAME)),
                                    c.getString(c.getColumnIndex(HISTORY_RECEIVER_MOBILE)),
                                    null,
                                    c.getString(c.getColumnIndex(HISTORY_RECEIVER_ADDRESS)),
                                    c.getDouble(c.getColumnIndex(HISTORY_LOC_LNG)),
                                    c.getDouble(c.getColumnIndex(HISTORY_LOC_LAT)));
                            Goods goods = new Goods(
                                    c.getString(c.getColumnIndex(HISTORY_GOODS_NAME)),
                                    c.getFloat(c.getColumnIndex(HISTORY_GOODS_WEIGHT)));
                            OrderBasic orderBasic = new OrderBasic(
                                    orderLocation,
                                    sender,
                                    receiver,
                                    goods,
                                    c.getString(c.getColumnIndex(HISTORY_COMMENTS)),
                                    c.getInt(c.getColumnIndex(HISTORY_IMG_ID)),
                                    c.getString(c.getColumnIndex(HISTORY_IMG_URL)));
                            Courier courier = new Courier(
                                    c.getInt(c.getColumnIndex(HISTORY_COURIER_ID)),
                                    c.getString(c.getColumnIndex(HISTORY_COURIER_NAME)),
                                    c.getString(c.getColumnIndex(HISTORY_COURIER_MOBILE)),
                                    c.getInt(c.getColumnIndex(HISTORY_COURIER_COMPANY_ID)),
                                    c.getString(c.getColumnIndex(HISTORY_COURIER_COMPANY_NAME)),
                                    c.getString(c.getColumnIndex(HISTORY_COURIER_LOGO)),
                                    c.getFloat(c.getColumnIndex(HISTORY_COURIER_SCORE)));
                            Pay pay = new Pay(
                                    c.getInt(c.getColumnIndex(HISTORY_PAY_TYPE)),
                                    c.getFloat(c.getColumnIndex(HISTORY_PAY_MONEY)),
                                    c.getString(c.getColumnIndex(HISTORY_PAY_ACTIVITY)));
                            CancelObj cancelObj = new CancelObj(
                                    c.getString(c.getColumnIndex(HISTORY_CANCEL_COMMENT)),
                                    c.getString(c.getColumnIndex(HISTORY_CANCEL_REASON)),
                                    c.getInt(c.getColumnIndex(HISTORY_CANCEL_TYPE)));
                            MyHistory history = new MyHistory(
                                    c.getInt(c.getColumnIndex(HISTORY_ORDER_ID)),
                                    c.getInt(c.getColumnIndex(HISTORY_STATUS)),
                                    c.getInt(c.getColumnIndex(HISTORY_TYPE)),
                                    c.getInt(c.getColumnIndex(HISTORY_CATEGORY)),
                                    c.getString(c.getColumnIndex(HISTORY_C_TIME)),
                                    c.getString(c.getColumnIndex(HISTORY_FORMAT_TIME)),
                                    c.getString(c.getColumnIndex(HISTORY_M_TIME)),
                                    c.getString(c.getColumnIndex(HISTORY_ZHS)),
                                    orderBasic,
                                    courier,
                                    pay,
                                    cancelObj);
                            histories[i] = history;
                            c.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb(db);
                closeCursor(c);
            }
            return histories;
        } else {
            Log.w(TAG, "getHistoriesByCategory with null account");
        }
        return null;
    }

    /**
     * The query selects comments and groups by them. The result holds one entry per distinct
     * comment, NULL and empty comments included, and the groups are ordered by cTime
     * descending.
     */
    public synchronized String[] getCommentSetByTime() {
        Log.i(TAG, "getCommentSetByTime");
        Account account = getAccount();
        if (account != null) {
            String[] commentSetByTime = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = getReadableDatabase();

                c = db.query(TABLE_HISTORY
                        , new String[]{HISTORY_COMMENTS}
                        , ACCOUNT_UID + " = " + account.getUid()
                        , null
                        , HISTORY_COMMENTS
                        , null, HISTORY_C_TIME + " DESC");
                if (c != null) {
                    int totalSize = c.getCount();
                    // The array length comes from the grouped cursor's count, so it equals the
                    // number of distinct comments; an account with no histories gets null.
                    if (totalSize > 0 && c.moveToFirst()) {
                        commentSetByTime = new String[totalSize];
                        for (int i = 0; i < totalSize; i++) {
                            commentSetByTime[i] = c.getString(c.getColumnIndex(HISTORY_COMMENTS));
                            c.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb(db);
                closeCursor(c);
            }
            return commentSetByTime;
        } else {
            Log.w(TAG, "getCommentSetByTime with null account");
        }
        return null;
    }

    /**
     * Works like getCommentSetByTime, but picks the table from sendType and drops NULL and empty
     * comment groups. A null sendType throws at equals and is caught, giving null, and null is
     * also returned when no group survives the filter.
     */
    public synchronized String[] getNotEmptyCommentSetByTime(MostEffSubmittingActivity.FromType sendType) {
        Log.i(TAG, "getCommentSetByTime");
        Account account = getAccount();
        if (account != null) {
            String[] commentSetByTime = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = getReadableDatabase();

                // normalSend reads histories and bwsSend reads bwsHistories; both tables have the
                // uid, comments and cTime columns this query uses.
                String tableName = "";
                if (sendType.equals(MostEffSubmittingActivity.FromType.normalSend)) {
                    tableName = TABLE_HISTORY;
                } else if (sendType.equals(MostEffSubmittingActivity.FromType.bwsSend)) {
                    tableName = TABLE_BWS_HISTORY;
                }

                c = db.query(tableName
                        , new String[]{HISTORY_COMMENTS}
                        , ACCOUNT_UID + " = " + account.getUid()
                        , null
                        , HISTORY_COMMENTS
                        , HISTORY_COMMENTS + " IS NOT NULL AND " + HISTORY_COMMENTS + " != \"\""
                        , HISTORY_C_TIME + " DESC");
                if (c != null) {
                    int totalSize = c.getCount();
                    if (totalSize > 0 && c.moveToFirst()) {
                        commentSetByTime = new String[totalSize];
                        for (int i = 0; i < totalSize; i++) {
                            commentSetByTime[i] = c.getString(c.getColumnIndex(HISTORY_COMMENTS));
                            c.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb(db);
                closeCursor(c);
            }
            return commentSetByTime;
        } else {
            Log.w(TAG, "getCommentSetByTime with null account");
        }
        return null;
    }

    /**
     * Returns one entry per distinct goods name of the current account, from the table chosen by
     * sendType and ordered by cTime descending like the comment sets. There is no HAVING clause,
     * so a NULL goods name shows up as a null element; null is returned without an account or
     * without rows.
     */
    public synchronized String[] getGoodsNameSetByTime(MostEffSubmittingActivity.FromType sendType) {
        Log.i(TAG, "getGoodsNameSetByTime");
        Account account = getAccount();
        if (account != null) {
            String[] goodsNameSetByTime = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = getReadableDatabase();

                String tableName = "";
                if (sendType.equals(MostEffSubmittingActivity.FromType.normalSend)) {
                    tableName = TABLE_HISTORY;
                } else if (sendType.equals(MostEffSubmittingActivity.FromType.bwsSend)) {
                    tableName = TABLE_BWS_HISTORY;
                }

                c = db.query(tableName
                        , new String[]{HISTORY_GOODS_NAME}
                        , ACCOUNT_UID + " = " + account.getUid()
                        , null
                        , HISTORY_GOODS_NAME
                        , null
                        , HISTORY_C_TIME + " DESC");
                if (c != null) {
                    int totalSize = c.getCount();
                    if (totalSize > 0 && c.moveToFirst()) {
                        goodsNameSetByTime = new String[totalSize];
                        for (int i = 0; i < totalSize; i++) {
                            goodsNameSetByTime[i] = c.getString(c.getColumnIndex(HISTORY_GOODS_NAME));
                            c.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb(db);
                closeCursor(c);
            }
            return goodsNameSetByTime;
        } else {
            Log.w(TAG, "getGoodsNameSetByTime with null account");
        }
        return null;
    }

    /**
     * Returns the history stored for this orderId regardless of owner, or null. If several rows
     * share the orderId, the first row after sorting by mTime descending is used.
     */
    public synchronized MyHistory getHistoryByOrderId(int orderId) {
        Log.i(TAG, "getHistoryByOrderId");
        SQLiteDatabase db = null;
        Cursor c = null;
        MyHistory history = null;
        try {
            db = getReadableDatabase();

            c = db.query(TABLE_HISTORY, null, HISTORY_ORDER_ID + " = " + orderId,
                    null, null, null, HISTORY_M_TIME + " DESC");
            if (c != null && c.moveToFirst()) {
                OrderLocation orderLocation = new OrderLocation(
                        c.getFloat(c.getColumnIndex(HISTORY_LOC_LNG)),
                        c.getFloat(c.getColumnIndex(HISTORY_LOC_LAT)));
                Log.i(TAG, "orderLocation null:" + orderLocation);
                Sender sender = new Sender(
                        c.getString(c.getColumnIndex(HISTORY_SENDER_NAME)),
                        c.getString(c.getColumnIndex(HISTORY_SENDER_MOBILE)),
                        null,
                        c.getString(c.getColumnIndex(HISTORY_SENDER_ADDRESS)),
                        c.getDouble(c.getColumnIndex(HISTORY_LOC_LNG)),
                        c.getDouble(c.getColumnIndex(HISTORY_LOC_LAT)));
                Log.i(TAG, "sender null:" + sender);
                Receiver receiver = new Receiver(
                        c.getString(c.getColumnIndex(HISTORY_RECEIVER_NAME)),
                        c.getString(c.getColumnIndex(HISTORY_RECEIVER_MOBILE)),
                        null,
                        c.getString(c.getColumnIndex(HISTORY_RECEIVER_ADDRESS)),
                        c.getDouble(c.getColumnIndex(HISTORY_LOC_LNG)),
                        c.getDouble(c.getColumnIndex(HISTORY_LOC_LAT)));
                Log.i(TAG, "receiver null:" + receiver);
                Goods goods = new Goods(
                        c.getString(c.getColumnIndex(HISTORY_GOODS_NAME)),
                        c.getFloat(c.getColumnIndex(HISTORY_GOODS_WEIGHT)));
                Log.i(TAG, "goods null:" + goods);
                OrderBasic orderBasic = new OrderBasic(
                        orderLocation,
                        sender,
                        receiver,
                        goods,
                        c.getString(c.getColumnIndex(HISTORY_COMMENTS)),
                        c.getInt(c.getColumnIndex(HISTORY_IMG_ID)),
                        c.getString(c.getColumnIndex(HISTORY_IMG_URL)));
                Log.i(TAG, "orderBasic null:" + orderBasic);
                Courier courier = new Courier(
                        c.getInt(c.getColumnIndex(HISTORY_COURIER_ID)),
                        c.getString(c.getColumnIndex(HISTORY_COURIER_NAME)),
                        c.getString(c.getColumnIndex(HISTORY_COURIER_MOBILE)),
                        c.getInt(c.getColumnIndex(HISTORY_COURIER_COMPANY_ID)),
                        c.getString(c.getColumnIndex(HISTORY_COURIER_COMPANY_NAME)),
                        c.getString(c.getColumnIndex(HISTORY_COURIER_LOGO)),
                        c.getFloat(c.getColumnIndex(HISTORY_COURIER_SCORE))
                );
                Log.i(TAG, "courier null:" + courier);
                Pay pay = new Pay(
                        c.getInt(c.getColumnIndex(HISTORY_PAY_TYPE)),
                        c.getFloat(c.getColumnIndex(HISTORY_PAY_MONEY)),
                        c.getString(c.getColumnIndex(HISTORY_PAY_ACTIVITY)));
                Log.i(TAG, "pay:" + pay);
                CancelObj cancelObj = new CancelObj(
                        c.getString(c.getColumnIndex(HISTORY_CANCEL_COMMENT)),
                        c.getString(c.getColumnIndex(HISTORY_CANCEL_REASON)),
                        c.getInt(c.getColumnIndex(HISTORY_CANCEL_TYPE)));
                history = new MyHistory(
                        c.getInt(c.getColumnIndex(HISTORY_ORDER_ID)),
                        c.getInt(c.getColumnIndex(HISTORY_STATUS)),
                        c.getInt(c.getColumnIndex(HISTORY_TYPE)),
                        c.getInt(c.getColumnIndex(HISTORY_CATEGORY)),
                        c.getString(c.getColumnIndex(HISTORY_C_TIME)),
                        c.getString(c.getColumnIndex(HISTORY_FORMAT_TIME)),
                        c.getString(c.getColumnIndex(HISTORY_M_TIME)),
                        c.getString(c.getColumnIndex(HISTORY_ZHS)),
                        orderBasic,
                        courier,
                        pay,
                        cancelObj);
                Log.i(TAG, "history:" + history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
            closeCursor(c);
        }
        return history;
    }

    /**
     * Removes every history row with this orderId, for any owner.
     */
    public synchronized int deleteHistoryByOrderId(int orderId) {
        return deleteHistory(HISTORY_ORDER_ID, orderId);
    }

    /**
     * Removes all histories in this category, for any owner.
     */
    public synchronized int deleteHistoryByCategoryId(int categoryId) {
        return deleteHistory(HISTORY_CATEGORY, categoryId);
    }

    /**
     * The key is a column name concatenated into the where clause, so only the column constants
     * are meant to be passed here. For example, deleteHistory(HISTORY_CATEGORY, 3) deletes where
     * category = 3 and returns the number of rows removed, or -1 on failure.
     */
    private synchronized int deleteHistory(String key, int value) {
        Log.i(TAG, "getHistory");
        SQLiteDatabase db = null;
        int deleteRow = -1;
        try {
            db = getWritableDatabase();

            deleteRow = db.delete(TABLE_HISTORY, key + " = " + value, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        Log.i(TAG, "deleteHistory deleteRow:" + deleteRow);
        return deleteRow;
    }

    /**
     * BwsContact
     */

    public synchronized long insertBwsContact(BwsContact contact) {
        // Always adds a new bws contact row with no duplicate check, and with no account the owner
        // becomes ANONYMOUS_ID. It returns the new row id or -1.
        Log.i(TAG, "insertBwsContact");
        SQLiteDatabase db = null;
        long insertRowId = -1;
        Account account = getAccount();
        try {
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            if (account != null) {
                values.put(ACCOUNT_UID, account.getUid());
            } else {
                values.put(ACCOUNT_UID, ANONYMOUS_ID);
            }
            values.put(CONTACT_NAME, contact.getName());
            values.put(CONTACT_PHONE, contact.getPhone());
            values.put(CONTACT_ADDRESS, contact.getAddress());
            values.put(CONTACT_LOC_LNG, contact.getLng());
            values.put(CONTACT_LOC_LAT, contact.getLat());

            insertRowId = db.insert(TABLE_BWS_CONTACT, ID, values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        Log.i(TAG, "insertRowId:" + insertRowId);
        return insertRowId;
    }

    /**
     * Overwrites the name, phone, address and coordinates of the bws contact with this mId and
     * leaves its owner uid as it is. It returns the rows changed: 0 for an unknown id and -1 on
     * failure.
     */
    public synchronized long updateBwsContactById(BwsContact theContact, int id) {
        Log.i(TAG, "updateBwsContactById");
        SQLiteDatabase db = null;
        long updateRows = -1;
        try {
            db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(CONTACT_NAME, theContact.getName());
            values.put(CONTACT_PHONE, theContact.getPhone());
            values.put(CONTACT_ADDRESS, theContact.getAddress());
            values.put(CONTACT_LOC_LNG, theContact.getLng());
            values.put(CONTACT_LOC_LAT, theContact.getLat());

            updateRows = db.update(TABLE_BWS_CONTACT, values, ID + "=" + id, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        Log.i(TAG, "updateRows:" + updateRows);
        return updateRows;
    }

    /**
     * Reads by mId with no owner check and returns null when the row is absent or the read fails;
     * NULL coordinates read back as 0.0.
     */
    public synchronized BwsContact getBwsContactById(int id) {
        Log.i(TAG, "getBwsContactById");
        SQLiteDatabase db = null;
        Cursor c = null;
        BwsContact contact = null;
        try {
            db = getReadableDatabase();
            c = db.query(TABLE_BWS_CONTACT, null, ID + " = " + id, null, null, null, ID + " DESC");
            if (c != null && c.moveToFirst()) {
                contact = new BwsContact(c.getInt(c.getColumnIndex(ID)),
                        c.getString(c.getColumnIndex(CONTACT_NAME)),
                        c.getString(c.getColumnIndex(CONTACT_PHONE)),
                        c.getString(c.getColumnIndex(CONTACT_ADDRESS)),
                        c.getDouble(c.getColumnIndex(CONTACT_LOC_LNG)),
                        c.getDouble(c.getColumnIndex(CONTACT_LOC_LAT)));
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
            closeCursor(c);
        }
        return contact;
    }

    /**
     * Removes by mId for any owner and returns the number of rows removed, or -1 on failure.
     */
    public synchronized int deleteBwsContactById(int id) {
        Log.i(TAG, "deleteBwsContactById");
        SQLiteDatabase db = null;
        int deleteRow = -1;
        try {
            db = getWritableDatabase();
            String where = ID + " = " + id;
            deleteRow = db.delete(TABLE_BWS_CONTACT, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        Log.i(TAG, "deleteBwsContactById deleteRow:" + deleteRow);
        return deleteRow;
    }

    /**
     * An empty suffix returns every bws contact of the current account, newest mId first.
     */
    public synchronized BwsContact[] getAllBwsContacts() {
        return getBwsContactsByWhere("");
    }

    /**
     * Finds bws contacts of the current account whose name, phone and address all equal the
     * inputs. For example, a value it's becomes the literal 'it''s' inside the selection.
     */
    public synchronized BwsContact[] getBwsContactsByInputInfo(String name, String phone, String address) {
        // values are quoted and escaped as SQL literals before going into the where clause
        String where = " AND " + CONTACT_NAME + " = " + (name == null ? "NULL" : DatabaseUtils.sqlEscapeString(name))
                + " AND " + CONTACT_PHONE + " = " + (phone == null ? "NULL" : DatabaseUtils.sqlEscapeString(phone))
                + " AND " + CONTACT_ADDRESS + " = " + (address == null ? "NULL" : DatabaseUtils.sqlEscapeString(address));
        return getBwsContactsByWhere(where);
    }

    /**
     * Has the same shape as getContactsByWhere: the owner filter plus the suffix, mId descending,
     * an empty array on no match or failure, and null without an account.
     */
    private synchronized BwsContact[] getBwsContactsByWhere(String where) {
        Log.i(TAG, "getBwsContactsByWhere");

        Account account = getAccount();
        if (account != null) {
            BwsContact[] contacts = new BwsContact[0];
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = getReadableDatabase();

                c = db.query(TABLE_BWS_CONTACT, null, ACCOUNT_UID + " = "
                        + account.getUid() + where, null, null, null, ID + " DESC");
                if (c != null) {
                    int totalSize = c.getCount();
                    if (totalSize > 0 && c.moveToFirst()) {
                        contacts = new BwsContact[totalSize];
                        Log.i(TAG, "totalSize:" + totalSize);
                        for (int i = 0; i < totalSize; i++) {
                            Log.i(TAG, "size:" + totalSize +" contacts length:" + contacts.length);
                            Log.i(TAG, "i:" + i);
                            BwsContact contact = new BwsContact(c.getInt(c.getColumnIndex(ID)),
                                    c.getString(c.getColumnIndex(CONTACT_NAME)),
                                    c.getString(c.getColumnIndex(CONTACT_PHONE)),
                                    c.getString(c.getColumnIndex(CONTACT_ADDRESS)),
                                    c.getDouble(c.getColumnIndex(CONTACT_LOC_LNG)),
                                    c.getDouble(c.getColumnIndex(CONTACT_LOC_LAT)));
                            contacts[i] = contact;
                            c.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDb(db);
                closeCursor(c);
            }
            return contacts;
        } else {
            Log.w(TAG, "getBwsContactsByWhere with null account");
        }
        return null;
    }

    /**
     * Empties the account, history and contact tables but leaves both bws tables. Each delete
     * overwrites deleteRows, so the result is the count of the last delete that finished, or 0 if
     * opening the database fails.
     */
    @Deprecated
    public synchronized int clearDatabase() {
        Log.i(TAG, "clearDatabase");
        SQLiteDatabase db = null;
        int deleteRows = 0;
        try {
            db = getWritableDatabase();
            deleteRows = db.delete(TABLE_ACCOUNT, null, null);
            Log.i(TAG, "delete account Rows:" + deleteRows);
            deleteRows = db.delete(TABLE_HISTORY, null, null);
            Log.i(TAG, "delete history Rows:" + deleteRows);
            deleteRows = db.delete(TABLE_CONTACT, null, null);
            Log.i(TAG, "delete contact Rows:" + deleteRows);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return deleteRows;
    }

    /**
     * Drops the account, history and contact tables with their rows and recreates them through
     * onCreate. onCreate also runs the bws statements, which leave those tables and their rows
     * alone when they already exist.
     */
    @Deprecated
    public synchronized void dropTable() {
        Log.i(TAG, "dropTable");
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.onCreate(db);
        closeDb(db);
    }

}
