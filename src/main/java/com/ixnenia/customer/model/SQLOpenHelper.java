/*
 * Keeps a local SQLite store of one account, that account's saved contacts and its order
 * histories, and maps rows to and from the model objects. One shared instance comes from
 * getInstance. Each read and write method is synchronized on the instance, opens the database,
 * runs one query or write, then closes it. Several contact and history methods first call
 * getAccount and use its uid to tag new rows or filter reads; with no account they log a warning
 * and return -1 or null. Most methods catch and print their exceptions, so callers see a failure
 * only as -1, null or an empty result, and any call to onUpgrade drops and rebuilds all three
 * tables.
 */
package com.ixnenia.customer.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixnenia.framework.KDLSQLHelper;
import com.ixnenia.framework.model.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class SQLOpenHelper extends KDLSQLHelper {

	/**
	 * Primary key column name shared by all three tables. Each insert also passes it as the
	 * null-column argument, and the by-id where clauses match on it.
	 */
	public static final String ID = "mId";
	// Table Name
	public static final String TABLE_ACCOUNT = "accounts";
	/**
	 * The CREATE strings below spell the table names literally rather than using these constants.
	 * Renaming a table means changing both, or onUpgrade and dropTable will drop a different table
	 * from the one onCreate builds.
	 */
	public static final String TABLE_CONTACT = "contacts";
	public static final String TABLE_HISTORY = "histories";
	//database Name
	private static final String DATABASE_NAME = "kuaidilai.db";
	/**
	 * An instance field built from the runtime class, so a subclass would log under its own simple
	 * name.
	 */
	final String TAG = getClass().getSimpleName();
	// Database Version
	private static final int VERSION = 2;
	// DB Instance
	private static SQLOpenHelper mSQLOpenHelper;
	// Table Columns
    private static final String ACCOUNT_UID = "uid";
    /**
     * The value "uid" used for ACCOUNT_UID is also written literally as the uid column of contacts
     * and histories and in their where clauses, so these names must stay in step.
     */
    private static final String ACCOUNT_PHONE = "phone";
    private static final String ACCOUNT_TOKEN = "token";
    /**
     * Contact columns. mDistrict holds the district as JSON text and mType is an integer that
     * getContacts(int) filters on.
     */
    private static final String CONTACT_PHONE = "mPhone";
    private static final String CONTACT_DISTRICT = "mDistrict";
    private static final String CONTACT_ADDRESS = "mAddress";
    private static final String CONTACT_NAME = "mName";
    private static final String CONTACT_TYPE = "mType";
    
    /**
     * One history column per field flattened out of the nested history objects. The three history
     * read methods rebuild those objects from these columns in the same order.
     */
    private static final String HISTORY_ORDER_ID = "orderId";
    private static final String HISTORY_TYPE = "type";
    private static final String HISTORY_COMMENTS = "comments";
    private static final String HISTORY_STATUS = "status";
    /**
     * Coordinates are declared DECIMAL but are read back with getFloat, so they come back at float
     * precision.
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
    private static final String HISTORY_M_TIME = "mTime"; 
    private static final String HISTORY_FORMAT_TIME = "formatTime"; 
    private static final String HISTORY_ZHS = "mZHS"; 
    private static final String HISTORY_COURIER_ID = "couId";  
    private static final String HISTORY_COURIER_NAME= "couName";
    private static final String HISTORY_COURIER_MOBILE = "couMobile";  
    private static final String HISTORY_PAY_TYPE = "payType";  
    private static final String HISTORY_PAY_MONEY = "payMoney";
    private static final String HISTORY_PAY_ACTIVITY = "payActivity"; 
    private static final String HISTORY_COURIER_LOGO = "couLogo";
    private static final String HISTORY_COURIER_SCORE = "couScore";
    private static final String HISTORY_CATEGORY = "category";
    private static final String HISTORY_COURIER_COMPANY_ID = "couCompanyId";  
    private static final String HISTORY_COURIER_COMPANY_NAME= "couCompanyName";
    private static final String HISTORY_IMG_ID = "mImgId";
    private static final String HISTORY_IMG_URL = "mImgUrl";
    private static final String HISTORY_CANCEL_TYPE = "reasonType";
    private static final String HISTORY_CANCEL_REASON = "cancelReason";
    private static final String HISTORY_CANCEL_COMMENT = "cancelComment";
    
	// Create table sql 
    private static final String CREATE_ACCOUNT_STR = "CREATE TABLE IF NOT EXISTS accounts(" + ID
	            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ACCOUNT_PHONE + " TEXT, " + ACCOUNT_UID + " INTEGER, " 
	            + ACCOUNT_TOKEN + " TEXT);";
	
    /**
     * Flattened order history, one row per order. orderId has no unique constraint, so uniqueness
     * depends on inserUpdatetHistory updating an existing row instead of inserting when the order
     * id is already present.
     */
    private static final String CREATE_HISTORY_STR = "CREATE TABLE  IF NOT EXISTS histories("+ ID 
            + " INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, "+ HISTORY_ORDER_ID + " INTEGER, "
            + HISTORY_STATUS +" INTEGER, "+ HISTORY_TYPE + " INTEGER, "
            + HISTORY_CATEGORY +" INTEGER, " + HISTORY_FORMAT_TIME +" TEXT, "
            + HISTORY_M_TIME +" TEXT, " + HISTORY_ZHS +" TEXT, "
            + HISTORY_LOC_LNG +" DECIMAL, "+ HISTORY_LOC_LAT + " DECIMAL, "
            + HISTORY_SENDER_NAME + " TEXT, " + HISTORY_SENDER_MOBILE + " TEXT, "+ HISTORY_SENDER_ADDRESS + " TEXT, "
            + HISTORY_RECEIVER_NAME + " TEXT, " + HISTORY_RECEIVER_MOBILE + " TEXT, "+ HISTORY_RECEIVER_ADDRESS + " TEXT, "
            + HISTORY_GOODS_NAME + " TEXT, " + HISTORY_GOODS_WEIGHT + " DECIMAL, " +HISTORY_COMMENTS+ " TEXT, "
            + HISTORY_COURIER_ID + " INTEGER, " + HISTORY_COURIER_NAME+ " TEXT, " + HISTORY_COURIER_MOBILE + " TEXT, "
            + HISTORY_COURIER_COMPANY_ID + " INTEGER, " + HISTORY_COURIER_COMPANY_NAME + " TEXT, "
            + HISTORY_PAY_TYPE + " INTEGER, " + HISTORY_PAY_MONEY + " DECIMAL, " + HISTORY_PAY_ACTIVITY+ " TEXT, "
            + HISTORY_CANCEL_TYPE + " INTEGER, " + HISTORY_CANCEL_REASON + " TEXT, " + HISTORY_CANCEL_COMMENT + " TEXT, "
            + HISTORY_IMG_ID + " INTEGER, " + HISTORY_IMG_URL + " TEXT, "
            + HISTORY_COURIER_LOGO +" TEXT, " + HISTORY_COURIER_SCORE +" DECIMAL"
            + ");";
    
    /**
     * Saved contacts per uid. No column is unique apart from mId, so insertContact can store the
     * same contact twice.
     */
    private static final String CREATE_CONTACT_STR = "CREATE TABLE IF NOT EXISTS contacts(" + ID
              + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "uid INTEGER, "
              + CONTACT_NAME + " TEXT, " + CONTACT_PHONE + " TEXT, "
              + CONTACT_DISTRICT + " TEXT, " + CONTACT_TYPE + " INTEGER, "
              + CONTACT_ADDRESS + " TEXT);" ;

  /*returns the database instance*/  
  public static synchronized SQLOpenHelper getInstance(Context context) {
    // The check runs under the class lock, so at most one instance is created through this path.
    // The Context from the first call is kept, and contexts passed later are ignored.
    if (mSQLOpenHelper == null) {
    	mSQLOpenHelper = new SQLOpenHelper(context);
    }
    return mSQLOpenHelper;
  }

  /**
   * The constructor is public, so code can create a separate instance. Such an instance does not
   * share the per-instance lock that the synchronized data methods rely on.
   */
  public SQLOpenHelper(Context ctx) {
    super(ctx, DATABASE_NAME, null, VERSION);
	Log.i(TAG, "SQLOpenHelper");
  }



  /**
   * Runs the three CREATE statements in turn. Because each uses IF NOT EXISTS, a repeat call from
   * onUpgrade or dropTable leaves any table that still exists untouched.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
	  db.execSQL(CREATE_ACCOUNT_STR);
	  Log.i(TAG, CREATE_ACCOUNT_STR);
      db.execSQL(CREATE_HISTORY_STR);
      Log.i(TAG, CREATE_HISTORY_STR);
      db.execSQL(CREATE_CONTACT_STR);
      Log.i(TAG, CREATE_CONTACT_STR);
  }

  /**
   * oldV and newV are never read, so every call wipes all data. For example, a move from version 1
   * to VERSION 2 loses every stored account, contact and history before the empty tables are
   * rebuilt.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
	  Log.i(TAG, "onUpgrade");
      // A failing DROP is only printed. onCreate still runs afterwards, and any table that failed
      // to drop is kept as it was because of IF NOT EXISTS.
      try {
    	  db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);  //DROP table   
          db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
          db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT);
          } catch (Exception e) {
          	e.printStackTrace();
          }
      
      onCreate(db);  //Create table again
      
  }
  
  /**
   * Replaces whatever account is stored with the given one. Returns the new row id, or -1 if
   * anything throws.
   */
  public synchronized long deleteInsertAccount(Account items) {
      long insertRow = -1;
      SQLiteDatabase db = null;
      Log.i(TAG, "deleteInsertAccount account");
      try {
          db = this.getWritableDatabase();
          // The delete and insert are not wrapped in a transaction. If the insert then fails, the
          // account table is left empty and -1 is returned.
          db.delete(TABLE_ACCOUNT, null, null);  //truncate the table
          ContentValues cv = new ContentValues();
          cv.put(ACCOUNT_PHONE, items.getPhoneNum());
          cv.put(ACCOUNT_UID, items.getUid());
          cv.put(ACCOUNT_TOKEN, items.getToken());         
          // The uid, phone and token are always put, so ContentValues is never empty here and the
          // null-column argument never takes effect.
          insertRow = db.insert(TABLE_ACCOUNT, SQLOpenHelper.ID, cv);
      } catch (Exception e) {
      		e.printStackTrace();
      } finally{
          closeDb(db);
      }
      Log.i(TAG, "insertRow:" + insertRow);
      return insertRow;
  }
  

  
  /**
   * Inserts the contact unless an identical one exists for the current account. Returns the new
   * row id only when a row was inserted, and -1 for a duplicate, for no account, or on any
   * exception.
   */
  public synchronized long insertUpdateContact(MyContact items) {
      long insertRow = -1;
      SQLiteDatabase db = null;
      Cursor cursor = null;
      Log.i(TAG, "insertUpdateContact");
      // The account is fetched before the database is opened; its uid scopes both the duplicate
      // lookup and the inserted row.
      Account acount = getAccount();
      if(acount == null){
          Log.w(TAG, "insertUpdateContact with null account");
          return insertRow;
      }
      try {
          db = this.getWritableDatabase();
          // A duplicate is matched on uid, name, phone, address and type. The district is
          // not compared, so the same contact in another district counts as existing. A null
          // name, phone or address cannot be bound as a query argument; the exception is caught
          // and -1 is returned.
          cursor = db.query(TABLE_CONTACT, null, "uid =? AND " + CONTACT_NAME+" =? AND "+ CONTACT_PHONE+" =? AND " + CONTACT_ADDRESS+" =? AND "
                  + CONTACT_TYPE+" =?",  new String[]{String.valueOf(acount.getUid()), items.getName(), items.getPhone(), items.getAddress(), String.valueOf(items.getType()) }, null, null, null);
          // The values are built before the cursor is checked but are used only on the insert
          // branch.
          ContentValues cv = new ContentValues();
          cv.put("uid", acount.getUid());
          cv.put(CONTACT_NAME, items.getName());
          cv.put(CONTACT_PHONE, items.getPhone());
          District district = items.getDistrict();
          // The district is stored as the text of its JSON object. Without a district the column
          // is left NULL, and the read methods then return a null district.
          if(district != null){
              cv.put(CONTACT_DISTRICT, items.getDistrict().getDistrictObj().toString());
          }
          cv.put(CONTACT_ADDRESS, items.getAddress());
          cv.put(CONTACT_TYPE, items.getType());
          // Any matching row skips the write entirely, so an existing contact is neither changed
          // nor touched.
          if(cursor != null && cursor.moveToFirst()){
              Log.i(TAG, "Contact existed");
              
          } else {
              Log.i(TAG, "insert Contact");
              insertRow = db.insert(TABLE_CONTACT, SQLOpenHelper.ID, cv);
          }
      } catch (Exception e) {
      		e.printStackTrace();
      } finally{
          closeDb(db);
          closeCursor(cursor);
      }
      Log.i(TAG, "insertRow:" + insertRow);
      return insertRow;
  }
  /**
   * Always inserts, with no duplicate check. Calling it twice with the same contact gives two rows
   * that differ only in mId. Returns the new row id, or -1 with no account or on error.
   */
  public synchronized long insertContact(MyContact items) {
      long insertRow = -1;
      SQLiteDatabase db = null;
      Log.i(TAG, "insertContact");
      Account acount = getAccount();
      if(acount == null){
          Log.w(TAG, "insertContact with null account");
          return insertRow;
      }
      try {
          db = this.getWritableDatabase();
          ContentValues cv = new ContentValues();
          cv.put("uid", acount.getUid());
          cv.put(CONTACT_NAME, items.getName());
          cv.put(CONTACT_PHONE, items.getPhone());
          District district = items.getDistrict();
          if(district != null){
              cv.put(CONTACT_DISTRICT, items.getDistrict().getDistrictObj().toString());
          }
          cv.put(CONTACT_ADDRESS, items.getAddress());
          cv.put(CONTACT_TYPE, items.getType());
          insertRow = db.insert(TABLE_CONTACT, SQLOpenHelper.ID, cv);
      } catch (Exception e) {
      		e.printStackTrace();
      } finally{
          closeDb(db);
      }
      Log.i(TAG, "insertRow:" + insertRow);
      return insertRow;
  }
  
  /**
   * Rewrites the fields of the contact whose mId equals contactId, without checking its uid or
   * changing it. Returns the number of rows changed: 1 on a match, 0 when no row has that id, and
   * -1 on an exception.
   */
  public synchronized long updateContactById(MyContact contact, int contactId) {
      long updateRow = -1;
      SQLiteDatabase db = null;
      Log.i(TAG, "updateContactById");
      try {
          db = this.getWritableDatabase();
          ContentValues cv = new ContentValues();
          cv.put(CONTACT_NAME, contact.getName());
          cv.put(CONTACT_PHONE, contact.getPhone());
          District district = contact.getDistrict();
          // When the contact has no district, the column is left out of the update, so the
          // district already stored is kept rather than cleared.
          if(district != null){
              cv.put(CONTACT_DISTRICT, contact.getDistrict().getDistrictObj().toString());
          }
          cv.put(CONTACT_ADDRESS, contact.getAddress());
          cv.put(CONTACT_TYPE, contact.getType());
          // The id is an int joined straight into the where clause, for example "mId=12", so no
          // selection arguments are needed.
          updateRow = db.update(TABLE_CONTACT, cv, SQLOpenHelper.ID+ "=" + contactId, null);
      } catch (Exception e) {
      		e.printStackTrace();
      } finally{
          closeDb(db);
      }
      Log.i(TAG, "update row:" + updateRow);
      return updateRow;
  }
  
  /**
   * Looks up one contact by mId across every account, with no uid filter. Since mId is the primary
   * key at most one row matches. Returns null when none does or when the lookup throws.
   */
  public synchronized MyContact getContactById(int contactId) {
      SQLiteDatabase db = null;
      Cursor cursor = null;
      MyContact contact = null;
      Log.i(TAG, "getContactById");
      try {
          db = this.getReadableDatabase();
          cursor = db.query(TABLE_CONTACT, null, SQLOpenHelper.ID + " = " + contactId, null, null, null, SQLOpenHelper.ID + " DESC");
          if (cursor != null && cursor.moveToFirst()) {
              District district = null;
              // Only JSONException is caught here, so malformed district text leaves district null
              // and the contact is still returned. Any other exception reaches the outer catch,
              // and the method then returns null.
              try {
                      String districtStr = cursor.getString(cursor.getColumnIndex(CONTACT_DISTRICT));
                      if(districtStr != null){
                          district = new District(new JSONObject(districtStr));
                      }
              } catch (JSONException e1) {
                  e1.printStackTrace();
              }      
              contact =  new MyContact(cursor.getInt(cursor.getColumnIndex(SQLOpenHelper.ID)), 
                                       cursor.getString(cursor.getColumnIndex(CONTACT_NAME)),
                                       cursor.getString(cursor.getColumnIndex(CONTACT_PHONE)),
                                       district,
                                       cursor.getString(cursor.getColumnIndex(CONTACT_ADDRESS)),
                                       cursor.getInt(cursor.getColumnIndex(CONTACT_TYPE)));
                 
              cursor.moveToNext();
          } 
      } catch (Exception e) {
          e.printStackTrace();
      } finally{
          closeDb(db);
          closeCursor(cursor);
      }
      return contact;    
  }
  
  /**
   * Passing an empty string leaves only the uid condition, so this returns every contact of the
   * current account, highest mId first.
   */
  public synchronized MyContact[] getContacts() {
      return getContactsByWhere("");
  }
  
  public synchronized MyContact[] getContacts(int type) {
      // Builds the extra condition that is appended to the uid filter. For uid 5 and type 2 the
      // full where clause becomes "uid = 5 AND mType = 2".
      String whereClause = " AND " + CONTACT_TYPE + " = " + type;
      return getContactsByWhere(whereClause);
  }
  
  /**
   * The where argument is appended directly after "uid = <uid>", so it must be empty or start with
   * " AND ". Returns null when there is no account, and a zero-length array when nothing matches
   * or the query throws before the array is sized.
   */
  private synchronized MyContact[] getContactsByWhere(String where) {
      SQLiteDatabase db = null;
      Cursor cursor = null;
      MyContact contacts[] = new MyContact[0];
      Log.i(TAG, "getContacts");
      Account account = getAccount();
      if(account == null){
          Log.w(TAG, "getContacts with null account");
          return null;
      }
      try {
          db = this.getReadableDatabase();
          // Ordering by mId descending lists the most recently inserted contacts first, because
          // AUTOINCREMENT ids only grow.
          cursor = db.query(TABLE_CONTACT, null, "uid = "+ account.getUid() + where, null, null, null, SQLOpenHelper.ID + " DESC");
          if (cursor != null) {
              int size = cursor.getCount();
              // The array is sized from getCount before the loop. If an exception stops the loop
              // partway, the array is still returned, with null in the slots not yet filled.
              if (size > 0 && cursor.moveToFirst()) {
                  contacts = new MyContact[size];
                  Log.i(TAG, "totalSize:" + size);
                  for(int i=0; i < size; i++) {
                      Log.i(TAG, "size:"+size+" contacts length:"+ contacts.length);
                      Log.i(TAG, "i:"+i);
                      District district = null;
                      try {
                              // Same district parsing as getContactById. Bad JSON leaves this
                              // entry's district null while the loop goes on to the next row.
                              String districtStr = cursor.getString(cursor.getColumnIndex(CONTACT_DISTRICT));
                              if(districtStr != null){
                                  district = new District(new JSONObject(districtStr));
                              }
                      } catch (JSONException e1) {
                          e1.printStackTrace();
                      }
                      contacts[i] =  new MyContact(cursor.getInt(cursor.getColumnIndex(SQLOpenHelper.ID)), 
                                                 cursor.getString(cursor.getColumnIndex(CONTACT_NAME)),
                                                 cursor.getString(cursor.getColumnIndex(CONTACT_PHONE)),
                                                 district,
                                                 cursor.getString(cursor.getColumnIndex(CONTACT_ADDRESS)),
                                                 cursor.getInt(cursor.getColumnIndex(CONTACT_TYPE)));
                   
                      // The loop is bounded by size rather than by the result of moveToNext, so
                      // each row is read exactly once.
                      cursor.moveToNext();
                  }
              }
          }
          
      } catch (Exception e) {
          e.printStackTrace();
      } finally{
          closeDb(db);
          closeCursor(cursor);
      }
      return contacts;
  }

  /**
   * Upsert keyed on the order id. If a history row for items' order id exists, it is overwritten;
   * otherwise a new row is inserted under the current account's uid. Returns the row count on
   * update, the new row id on insert, and -1 on failure or with no account.
   */
  public synchronized long inserUpdatetHistory(MyHistory items) {
      long insertRow = -1;
      SQLiteDatabase db = null;
      Cursor cursor = null;
      Log.i(TAG, "inserUpdatetHistory");
      Account acount = getAccount();
      if(acount == null){
          Log.w(TAG, "inserUpdatetHistory with null account");
          return insertRow;
      }
      try {
          // All values are gathered before the database is opened. If building them throws, for
          // example because getZHS returns null, the exception is caught with db still null and -1
          // is returned.
          ContentValues cv = new ContentValues();
          cv.put("uid", acount.getUid());
          cv.put(HISTORY_ORDER_ID, items.getOrderId());
          cv.put(HISTORY_STATUS, items.getStatus());
          cv.put(HISTORY_TYPE, items.getType());
          cv.put(HISTORY_CATEGORY, items.getCategory());
          cv.put(HISTORY_FORMAT_TIME, items.getFormatMTime());
          cv.put(HISTORY_M_TIME, items.getMTime());
          // Stored as the text form of the JSON returned by getJsonZHS; the read methods hand that
          // text back unparsed.
          cv.put(HISTORY_ZHS, items.getZHS().getJsonZHS().toString());
          
          OrderBasic orderBasic = items.getOrderBasic();
          // Each nested object that is null simply leaves its columns out. On insert those columns
          // stay NULL; on update they keep whatever was stored before.
          if(orderBasic != null) {              
              OrderLocation orderLocation = orderBasic.getOrderLocation();
              if(orderLocation != null) {
                  cv.put(HISTORY_LOC_LNG, orderLocation.getLng());
                  cv.put(HISTORY_LOC_LAT, orderLocation.getLat());
              }
              
              Sender sender = orderBasic.getSender();
              if(sender != null) {
                  cv.put(HISTORY_SENDER_NAME, sender.getName());
                  cv.put(HISTORY_SENDER_MOBILE, sender.getPhone());
                  cv.put(HISTORY_SENDER_ADDRESS, sender.getAddress());
              }
              
              Receiver receiver = orderBasic.getReceiver();
              if(receiver != null) {
                  cv.put(HISTORY_RECEIVER_NAME, receiver.getName());
                  cv.put(HISTORY_RECEIVER_MOBILE, receiver.getPhone());
                  cv.put(HISTORY_RECEIVER_ADDRESS, receiver.getAddress());
              }
              
              Goods goods = orderBasic.getGoods();
              if(goods != null) {
                  cv.put(HISTORY_GOODS_NAME, goods.getName());
                  cv.put(HISTORY_GOODS_WEIGHT, goods.getWeight());
              }
              cv.put(HISTORY_COMMENTS, orderBasic.getComment());
              cv.put(HISTORY_IMG_ID, orderBasic.getImgId());
              cv.put(HISTORY_IMG_URL, orderBasic.getImgUrl());
          }
              
          
          Courier courier = items.getCourier();
          if(courier != null) {
              cv.put(HISTORY_COURIER_ID, courier.getId());
              cv.put(HISTORY_COURIER_NAME, courier.getName());
              cv.put(HISTORY_COURIER_MOBILE, courier.getPhone());
              cv.put(HISTORY_COURIER_COMPANY_ID, courier.getCompanyId());
              cv.put(HISTORY_COURIER_COMPANY_NAME, courier.getCompanyName());
              cv.put(HISTORY_COURIER_LOGO, courier.getLogo());
              cv.put(HISTORY_COURIER_SCORE, courier.getScore());
          }            
              
          Pay pay = items.getPay();
          if(pay != null) {
              cv.put(HISTORY_PAY_TYPE, pay.getType());
              cv.put(HISTORY_PAY_MONEY, pay.getMoney());
              cv.put(HISTORY_PAY_ACTIVITY, pay.getActivity());
          }
                  
              
          CancelObj cancelObj = items.getCancelObj();
          if(cancelObj != null) {
              cv.put(HISTORY_CANCEL_TYPE, cancelObj.getReasonType());
              cv.put(HISTORY_CANCEL_REASON, cancelObj.getReason());
              cv.put(HISTORY_CANCEL_COMMENT, cancelObj.getComment());
          }

          db = this.getWritableDatabase();
          // Only the order id is matched, not the uid, and the two projected columns serve just to
          // test whether a row exists.
          cursor = db.query(TABLE_HISTORY, new String[]{ HISTORY_ORDER_ID, HISTORY_TYPE }, 
                  HISTORY_ORDER_ID+" = " + items.getOrderId(), null, null, null, null);
          if(cursor != null && cursor.moveToFirst()){
              Log.i(TAG, "insertHistory update");
              // The update also rewrites uid, so a row stored under another account moves to the
              // current one. The result here is a row count, not a row id: updating order 42
              // returns 1, while inserting it might return a new mId such as 7.
              insertRow = db.update(TABLE_HISTORY, cv, HISTORY_ORDER_ID+" = " + items.getOrderId(), null);
          } else {
              Log.i(TAG, "insertHistory insert");
              insertRow = db.insert(TABLE_HISTORY, SQLOpenHelper.ID, cv);
          }
      } catch (Exception e) {
      		e.printStackTrace();
      } finally{
          closeDb(db);
          closeCursor(cursor);
      }
      Log.i(TAG, "insertRow:" + insertRow);
      return insertRow;
  }
  
  /**
   * Sets status and category on every history row whose orderId matches, for any account. Returns
   * the rows changed, 0 if the order is absent, or -1 on an exception.
   */
  public synchronized long updateOrderStatusCategryByOrderId(int orderId, int status, int orderCategoryId) {
      long updateRow = -1;
      SQLiteDatabase db = null;
      Log.i(TAG, "updateHistoryByOrderId");
      try {
          // Only these two columns are in the values, so every other field of the row is kept.
          ContentValues cv = new ContentValues();     
          cv.put(HISTORY_STATUS, status);
          cv.put(HISTORY_CATEGORY, orderCategoryId);
          db = this.getWritableDatabase();       
          updateRow = db.update(TABLE_HISTORY, cv, HISTORY_ORDER_ID+" = " + orderId, null);
      } catch (Exception e) {
      		e.printStackTrace();
      } finally{
          closeDb(db);
      }
      Log.i(TAG, "updateRow:" + updateRow);
      return updateRow;
  }

/** 
 * @Title: getHistories 
 * @Description: Get all the histories of this account
 * @return 
 */
  public synchronized MyHistory[] getHistories() {
      SQLiteDatabase db = null;
      Cursor cursor = null;
      // Stays null both when there is no account and when no row matches, unlike
      // getContactsByWhere, which returns an empty array when there are no matches.
      MyHistory myhistories[] = null;
      Log.i(TAG, "getHistories");
      Account account = getAccount();
      if(account == null){
          Log.w(TAG, "getHistories with null account");
          return myhistories;
      }
      try {
          db = this.getReadableDatabase();
          // mTime is a TEXT column, so it sorts by text comparison. In descending order "9" comes
          // before "10" unless the stored times all have the same width and format.
          cursor = db.query(TABLE_HISTORY, null, "uid = "+ account.getUid(), null, null, null, HISTORY_M_TIME + " DESC");
          if (cursor != null) {
              int size = cursor.getCount();
              if (size > 0 && cursor.moveToFirst()) {
                  myhistories = new MyHistory[size];
                  for(int i=0; i < size; i++) {
                      // Every nested object is built for every row, even for histories stored with
                      // a null sender, courier, pay or cancel object. Readers therefore get
                      // objects, never null references, for these parts.
                      OrderLocation orderLocation = new OrderLocation(cursor.getFloat(cursor.getColumnIndex(HISTORY_LOC_LNG)),
                                                                      cursor.getFloat(cursor.getColumnIndex(HISTORY_LOC_LAT)));
                      // The third Sender and Receiver constructor argument has no column in
                      // histories, so it is always null on read.
                      Sender sender = new Sender(cursor.getString(cursor.getColumnIndex(HISTORY_SENDER_NAME)),
                                                 cursor.getString(cursor.getColumnIndex(HISTORY_SENDER_MOBILE)),
                                                 null,
                                                 cursor.getString(cursor.getColumnIndex(HISTORY_SENDER_ADDRESS)));
                      Receiver receiver = new Receiver(cursor.getString(cursor.getColumnIndex(HISTORY_RECEIVER_NAME)),
                                                       cursor.getString(cursor.getColumnIndex(HISTORY_RECEIVER_MOBILE)),
                                                       null,
                                                       cursor.getString(cursor.getColumnIndex(HISTORY_RECEIVER_ADDRESS)));
                      Goods goods = new Goods(cursor.getString(cursor.getColumnIndex(HISTORY_GOODS_NAME)),
                                              cursor.getFloat(cursor.getColumnIndex(HISTORY_GOODS_WEIGHT)));
                      OrderBasic orderBasic = new OrderBasic(orderLocation,
                                                             sender,
                                                             receiver,
                                                             goods,
                                                             cursor.getString(cursor.getColumnIndex(HISTORY_COMMENTS)),
                                                             cursor.getInt(cursor.getColumnIndex(HISTORY_IMG_ID)),
                                                             cursor.getString(cursor.getColumnIndex(HISTORY_IMG_URL)));
                      Courier courier = new Courier(cursor.getInt(cursor.getColumnIndex(HISTORY_COURIER_ID)),
                                                    cursor.getString(cursor.getColumnIndex(HISTORY_COURIER_NAME)),
                                                    cursor.getString(cursor.getColumnIndex(HISTORY_COURIER_MOBILE)),
                                                    cursor.getInt(cursor.getColumnIndex(HISTORY_COURIER_COMPANY_ID)),
                                                    cursor.getString(cursor.getColumnIndex(HISTORY_COURIER_COMPANY_NAME)),
                                                    cursor.getString(cursor.getColumnIndex(HISTORY_COURIER_LOGO)),
                                                    cursor.getFloat(cursor.getColumnIndex(HISTORY_COURIER_SCORE)));
                      Pay pay = new Pay(cursor.getInt(cursor.getColumnIndex(HISTORY_PAY_TYPE)),
                                        cursor.getFloat(cursor.getColumnIndex(HISTORY_PAY_MONEY)),
                                        cursor.getString(cursor.getColumnIndex(HISTORY_PAY_ACTIVITY)));
                      CancelObj cancelObj = new CancelObj(cursor.getString(cursor.getColumnIndex(HISTORY_CANCEL_COMMENT)),
                                                          cursor.getString(cursor.getColumnIndex(HISTORY_CANCEL_REASON)),
                                                          cursor.getInt(cursor.getColumnIndex(HISTORY_CANCEL_TYPE)));
                      // The constructor arguments follow the write order in inserUpdatetHistory.
                      // mZHS is passed back as the stored JSON text.
                      myhistories[i]=new MyHistory(cursor.getInt(cursor.getColumnIndex(HISTORY_ORDER_ID)),
                                                   cursor.getInt(cursor.getColumnIndex(HISTORY_STATUS)),
                                                   cursor.getInt(cursor.getColumnIndex(HISTORY_TYPE)),
                                                   cursor.getInt(cursor.getColumnIndex(HISTORY_CATEGORY)),
                                                   cursor.getString(cursor.getColumnIndex(HISTORY_FORMAT_TIME)),
                                                   cursor.getString(cursor.getColumnIndex(HISTORY_M_TIME)),
                                                   cursor.getString(cursor.getColumnIndex(HISTORY_ZHS)),
                                                   orderBasic,
                                                   courier,
                                                   pay,
                                                   cancelObj);
                      // Bounded by size as in getContactsByWhere. An exception midway returns the
                      // array with its trailing slots still null.
                      cursor.moveToNext();
                  }
              }
          }
          
      } catch (Exception e) {
          e.printStackTrace();
      } finally{
          closeDb(db);
          closeCursor(cursor);
      }
      return myhistories;
  }
  
  /**
   * Deletes by mId without checking uid. Returns the number of rows removed, 0 if the id is
   * absent, or -1 on an exception.
   */
  public synchronized int deleteContactById(int id){
      String tag = "deleteContactById";
      Log.i(TAG, tag);
      SQLiteDatabase db = null;
      int deleteRow = -1;
      try {
          db = this.getWritableDatabase();
          deleteRow = db.delete(TABLE_CONTACT, SQLOpenHelper.ID + " = " + id, null);
      } catch (Exception e) {
          e.printStackTrace();
      } finally {
          closeDb(db);
      }
      Log.i(TAG, "deleteContactById deleteRow:" + deleteRow);
      return deleteRow;
  }
  
  /**
   * Same row mapping as getHistories, filtered to one category within the current account. Returns
   * null with no account or no matches.
   */
  public synchronized MyHistory[] getHistoriesByCategory(int categoryId) {
      SQLiteDatabase db = null;
      Cursor cursor = null;
      MyHistory myhistories[] = null;
      Log.i(TAG, "getHistoriesByCategory");
      Account account = getAccount();
      if(account == null){
          Log.w(TAG, "getHistoriesByCategory with null account");
          return myhistories;
      }
      try {
          db = this.getReadableDatabase();
          // For category 3 and uid 5 the where clause reads "category = 3 AND uid = 5", newest
          // mTime text first.
          cursor = db.query(TABLE_HISTORY, null,HISTORY_CATEGORY + " = " + categoryId + " AND uid = "+ account.getUid(), null, null, null, HISTORY_M_TIME + " DESC");
          if (cursor != null) {
              int size = cursor.getCount();
              if (size > 0 && cursor.moveToFirst()) {
                  myhistories = new MyHistory[size];
                  for(int i=0; i < size; i++) {
                      OrderLocation orderLocation = new OrderLocation(cursor.getFloat(cursor.getColumnIndex(HISTORY_LOC_LNG)),
                                                                      cursor.getFloat(cursor.getColumnIndex(HISTORY_LOC_LAT)));
                      Sender sender = new Sender(cursor.getString(cursor.getColumnIndex(HISTORY_SENDER_NAME)),
                                                 cursor.getString(cursor.getColumnIndex(HISTORY_SENDER_MOBILE)),
                                                 null,
                                                 cursor.getString(cursor.getColumnIndex(HISTORY_SENDER_ADDRESS)));
                      Receiver receiver = new Receiver(cursor.getString(cursor.getColumnIndex(HISTORY_RECEIVER_NAME)),
                                                       cursor.getString(cursor.getColumnIndex(HISTORY_RECEIVER_MOBILE)),
                                                       null,
                                                       cursor.getString(cursor.getColumnIndex(HISTORY_RECEIVER_ADDRESS)));
                      Goods goods = new Goods(cursor.getString(cursor.getColumnIndex(HISTORY_GOODS_NAME)),
                                              cursor.getFloat(cursor.getColumnIndex(HISTORY_GOODS_WEIGHT)));
                      OrderBasic orderBasic = new OrderBasic(orderLocation,
                                                             sender,
                                                             receiver,
                                                             goods,
                                                             cursor.getString(cursor.getColumnIndex(HISTORY_COMMENTS)),
                                                             cursor.getInt(cursor.getColumnIndex(HISTORY_IMG_ID)),
                                                             cursor.getString(cursor.getColumnIndex(HISTORY_IMG_URL)));
                      Courier courier = new Courier(cursor.getInt(cursor.getColumnIndex(HISTORY_COURIER_ID)),
                                                    cursor.getString(cursor.getColumnIndex(HISTORY_COURIER_NAME)),
                                                    cursor.getString(cursor.getColumnIndex(HISTORY_COURIER_MOBILE)),
                                                    cursor.getInt(cursor.getColumnIndex(HISTORY_COURIER_COMPANY_ID)),
                                                    cursor.getString(cursor.getColumnIndex(HISTORY_COURIER_COMPANY_NAME)),
                                                    cursor.getString(cursor.getColumnIndex(HISTORY_COURIER_LOGO)),
                                                    cursor.getFloat(cursor.getColumnIndex(HISTORY_COURIER_SCORE)));
                      Pay pay = new Pay(cursor.getInt(cursor.getColumnIndex(HISTORY_PAY_TYPE)),
                                        cursor.getFloat(cursor.getColumnIndex(HISTORY_PAY_MONEY)),
                                        cursor.getString(cursor.getColumnIndex(HISTORY_PAY_ACTIVITY)));
                      CancelObj cancelObj = new CancelObj(cursor.getString(cursor.getColumnIndex(HISTORY_CANCEL_COMMENT)),
                                                          cursor.getString(cursor.getColumnIndex(HISTORY_CANCEL_REASON)),
                                                          cursor.getInt(cursor.getColumnIndex(HISTORY_CANCEL_TYPE)));
                      myhistories[i]=new MyHistory(cursor.getInt(cursor.getColumnIndex(HISTORY_ORDER_ID)),
                                                   cursor.getInt(cursor.getColumnIndex(HISTORY_STATUS)),
                                                   cursor.getInt(cursor.getColumnIndex(HISTORY_TYPE)),
                                                   cursor.getInt(cursor.getColumnIndex(HISTORY_CATEGORY)),
                                                   cursor.getString(cursor.getColumnIndex(HISTORY_FORMAT_TIME)),
                                                   cursor.getString(cursor.getColumnIndex(HISTORY_M_TIME)),
                                                   cursor.getString(cursor.getColumnIndex(HISTORY_ZHS)),
                                                   orderBasic,
                                                   courier,
                                                   pay,
                                                   cancelObj);
                   
                      cursor.moveToNext();
                  }
              }
          }
          
      } catch (Exception e) {
          e.printStackTrace();
      } finally{
          closeDb(db);
          closeCursor(cursor);
      }
      return myhistories;
  }
  
  /**
   * Looks up by order id across all accounts. If several rows shared an order id, the one with the
   * greatest mTime text would be returned. Returns null when none match or on error.
   */
  public synchronized MyHistory getHistoryByOrderId(int orderId) {
      SQLiteDatabase db = null;
      Cursor cursor = null;
      MyHistory myhistory = null;
      Log.i(TAG, "getHistoryByOrderId");
      try {
          db = this.getReadableDatabase();
          cursor = db.query(TABLE_HISTORY, null, HISTORY_ORDER_ID + " = " +orderId, null, null, null, HISTORY_M_TIME + " DESC");
          if (cursor != null && cursor.moveToFirst()) {
                  OrderLocation orderLocation = new OrderLocation(cursor.getFloat(cursor.getColumnIndex(HISTORY_LOC_LNG)),
                                                                  cursor.getFloat(cursor.getColumnIndex(HISTORY_LOC_LAT)));
                  // Logs each rebuilt part. The objects are always non-null here, so these lines
                  // show their string forms.
                  Log.i(TAG, "orderLocation null:" + orderLocation);
                  Sender sender = new Sender(cursor.getString(cursor.getColumnIndex(HISTORY_SENDER_NAME)),
                                             cursor.getString(cursor.getColumnIndex(HISTORY_SENDER_MOBILE)),
                                             null,
                                             cursor.getString(cursor.getColumnIndex(HISTORY_SENDER_ADDRESS)));
                  Log.i(TAG, "sender null:" + sender);
                  Receiver receiver = new Receiver(cursor.getString(cursor.getColumnIndex(HISTORY_RECEIVER_NAME)),
                                                   cursor.getString(cursor.getColumnIndex(HISTORY_RECEIVER_MOBILE)),
                                                   null,
                                                   cursor.getString(cursor.getColumnIndex(HISTORY_RECEIVER_ADDRESS)));
                  Log.i(TAG, "receiver null:" + receiver);
                  Goods goods = new Goods(cursor.getString(cursor.getColumnIndex(HISTORY_GOODS_NAME)),
                                          cursor.getFloat(cursor.getColumnIndex(HISTORY_GOODS_WEIGHT)));
                  Log.i(TAG, "goods null:" + goods);
                  OrderBasic orderBasic = new OrderBasic(orderLocation,
                                                         sender,
                                                         receiver,
                                                         goods,
                                                         cursor.getString(cursor.getColumnIndex(HISTORY_COMMENTS)),
                                                         cursor.getInt(cursor.getColumnIndex(HISTORY_IMG_ID)),
                                                         cursor.getString(cursor.getColumnIndex(HISTORY_IMG_URL)));
                  Log.i(TAG, "orderBasic null:" + orderBasic);
                  Courier courier = new Courier(cursor.getInt(cursor.getColumnIndex(HISTORY_COURIER_ID)),
                                                cursor.getString(cursor.getColumnIndex(HISTORY_COURIER_NAME)),
                                                cursor.getString(cursor.getColumnIndex(HISTORY_COURIER_MOBILE)),
                                                cursor.getInt(cursor.getColumnIndex(HISTORY_COURIER_COMPANY_ID)),
                                                cursor.getString(cursor.getColumnIndex(HISTORY_COURIER_COMPANY_NAME)),
                                                cursor.getString(cursor.getColumnIndex(HISTORY_COURIER_LOGO)),
                                                cursor.getFloat(cursor.getColumnIndex(HISTORY_COURIER_SCORE)));
                  Log.i(TAG, "courier null:" + courier);
                  Pay pay = new Pay(cursor.getInt(cursor.getColumnIndex(HISTORY_PAY_TYPE)),
                                    cursor.getFloat(cursor.getColumnIndex(HISTORY_PAY_MONEY)),
                                    cursor.getString(cursor.getColumnIndex(HISTORY_PAY_ACTIVITY)));
                  Log.i(TAG, "pay:" + pay);
                  CancelObj cancelObj = new CancelObj(cursor.getString(cursor.getColumnIndex(HISTORY_CANCEL_COMMENT)),
                                                      cursor.getString(cursor.getColumnIndex(HISTORY_CANCEL_REASON)),
                                                      cursor.getInt(cursor.getColumnIndex(HISTORY_CANCEL_TYPE)));
                  // Built only for the first row, under the same column mapping as the list
                  // readers.
                  myhistory = new MyHistory(cursor.getInt(cursor.getColumnIndex(HISTORY_ORDER_ID)),
                                            cursor.getInt(cursor.getColumnIndex(HISTORY_STATUS)),
                                            cursor.getInt(cursor.getColumnIndex(HISTORY_TYPE)),
                                            cursor.getInt(cursor.getColumnIndex(HISTORY_CATEGORY)),
                                            cursor.getString(cursor.getColumnIndex(HISTORY_FORMAT_TIME)),
                                            cursor.getString(cursor.getColumnIndex(HISTORY_M_TIME)),
                                            cursor.getString(cursor.getColumnIndex(HISTORY_ZHS)),
                                            orderBasic,
                                            courier,
                                            pay,
                                            cancelObj);
                  Log.i(TAG, "history:" + myhistory);
          }
      } catch (Exception e) {
          e.printStackTrace();
      } finally{
          closeDb(db);
          closeCursor(cursor);
      }
      return myhistory;
  }
  
  /**
   * Removes the history rows of one order, whatever account they belong to.
   */
  public synchronized int deleteHistoryByOrderId(int orderId) {
      return deleteHistory(HISTORY_ORDER_ID, orderId);
  }
  
  /**
   * Removes every history row in the category across all accounts, not just the current one.
   */
  public synchronized int deleteHistoryByCategoryId(int categoryId) {
      return deleteHistory(HISTORY_CATEGORY, categoryId);
  }
  
  /**
   * type is used as a column name in the where clause, so only column constants should be passed.
   * The two callers pass HISTORY_ORDER_ID and HISTORY_CATEGORY. Returns rows removed, or -1 on an
   * exception.
   */
  private synchronized int deleteHistory(String type, int id){
      String tag = "getHistory";
      Log.i(TAG, tag);
      SQLiteDatabase db = null;
      int deleteRow = -1;
      try {
          db = this.getWritableDatabase();
          deleteRow = db.delete(TABLE_HISTORY, type + " = " + id, null);
      } catch (Exception e) {
          e.printStackTrace();
      } finally {
          closeDb(db);
      }
      Log.i(TAG, "deleteHistory deleteRow:" + deleteRow);
      return deleteRow;
  }

  
  /**
   * Empties all three tables but keeps the schema. The count is overwritten after each delete, so
   * only the contact count is returned: removing 1 account, 5 histories and 3 contacts returns 3.
   */
  @Deprecated
  public synchronized int clearDatabase(){
    String tag = "clearDatabase";
    Log.i(TAG, tag);
    int deleteRows = 0;
    SQLiteDatabase db = null;
    try {
        db = this.getWritableDatabase();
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
   * Drops all three tables and then recreates them empty through onCreate.
   */
  @Deprecated
  public synchronized void dropTable(){
      Log.i(TAG, "dropTable");
   SQLiteDatabase db = null;
   try {
       db = this.getWritableDatabase();  
       db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);  //DROP table   
       db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
       db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT);
       } catch (Exception e) {
       	e.printStackTrace();
       }
     // These calls sit outside the try block, so the tables are rebuilt even when a DROP failed,
     // and the close does not run in a finally block.
     onCreate(db); 
     closeDb(db);
  }

}
