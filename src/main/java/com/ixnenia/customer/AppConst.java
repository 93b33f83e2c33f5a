/*
 * Holds the customer app's server endpoint URLs and key strings. Each endpoint is the base from
 * getServerUrl(), a group TITLE and an action path, joined by concatenation and computed once when
 * its class is initialized. Top-level fields are built when AppConst initializes, and each nested
 * Request* group is built separately the first time it is used. A later change in what
 * KDLHttpConst.getServerUrl() returns is not picked up by strings that were already built. The key
 * constants at the end are plain literals.
 */
package com.ixnenia.customer;

import com.ixnenia.framework.model.KDLHttpConst;

/**
 * Extending KDLHttpConst lets inherited constants, and the errno codes re-exposed below, be
 * reached through the name AppConst.
 */
public class AppConst extends KDLHttpConst {
	
	/**
	 * Built during AppConst's own static initialization, so the base must already be final by
	 * then; the path is appended directly, so a base B gives B + "Alipay/pay.html".
	 */
	public static String ALIPAY_NOTI_URL = getServerUrl() + "Alipay/pay.html";
	
	// 网络连接超时设置
	public static final int HTTP_OUT_TIME_SHORT = 5000;
	/**
	 * Middle of three ascending tiers: 5000 < 10000 < 30000, twice SHORT and one third of LONG.
	 */
	public static final int HTTP_OUT_TIME = 10000;
	public static final int HTTP_OUT_TIME_LONG = 30000;
	
	// 邀请码链接
	public static final String CODE_PREFIX = "ixnenia://invite-code/";
	
	/**
	 * The nested Request* classes call getServerUrl() unqualified, so they resolve to this method;
	 * it simply delegates to the parent's static method.
	 */
	public static String getServerUrl() {
		return KDLHttpConst.getServerUrl();
	}
	
	/**
	 * No separator is inserted between the base and TITLE, so the base must end with "/". With
	 * base B, ACTION_LOGIN becomes B + "Login/login".
	 */
	public static class RequestLogin {
		private static final String TITLE = "Login";
		
		public static String ACTION_REQUEST_SMS = getServerUrl() + TITLE + "/requestSms";
		public static String ACTION_LOGIN = getServerUrl() + TITLE + "/login";
		public static String ACTION_REGISTER = getServerUrl() + TITLE + "/register";
		public static String ACTION_PASSWORD = getServerUrl() + TITLE + "/password";
		public static String ACTION_REGISTER_CARRIER = getServerUrl() + TITLE + "/registerCarrier";
	}
	
	public static class RequestUser {
		private static final String TITLE = "User";
		
		public static String ACTION_REG_DEVICE_TOKEN = getServerUrl() + TITLE + "/regDeviceToken";
		public static String ACTION_REPORT_LOCATION = getServerUrl() + TITLE + "/reportLocation";
	}
	
	/**
	 * Field names repeat across groups with different results: ACTION_GET_LIST here is B +
	 * "Order/getList", while RequestNotification.ACTION_GET_LIST is B + "Notification/getList".
	 * Qualify each use with its group class.
	 */
	public static class RequestOrder {
		private static final String TITLE = "Order";
		
		public static String ACTION_GET_LIST = getServerUrl() + TITLE + "/getList";
		public static String ACTION_GET_STATUS = getServerUrl() + TITLE + "/getStatus";
		public static String ACTION_SEND_ORDER = getServerUrl() + TITLE + "/sendOrder";
		public static String ACTION_SUBMIT_OFFER = getServerUrl() + TITLE + "/submitOffer";
		public static String ACTION_RESEND = getServerUrl() + TITLE + "/resend";
		public static String ACTION_CANCEL_ORDER = getServerUrl() + TITLE + "/cancelOrder";
		public static String ACTION_SCORE = getServerUrl() + TITLE + "/score";
		public static String ACTION_TAKE = getServerUrl() + TITLE + "/take";
		public static String ACTION_PAY = getServerUrl() + TITLE + "/pay";
		public static String ACTION_OFFLINE_PAY = getServerUrl() + TITLE + "/offlinePay";
		public static String ACTION_GET_DISCOUNT = getServerUrl() + TITLE + "/getDiscount";
		public static String ACTION_SET_WAYBILL = getServerUrl() + TITLE + "/setWaybill";
		public static String ACTION_NOTI_RECEIVER = getServerUrl() + TITLE + "/notifyReceiver";
		public static String ACTION_GET_PRICES = getServerUrl() + TITLE + "/getPrices";
		public static String ACTION_SUBMIT_OFFER2 = getServerUrl() + TITLE + "/submitOffer2";
		public static String ACTION_SUBMIT_ARRIVE = getServerUrl() + TITLE + "/arrive";
		public static String ACTION_LIKE = getServerUrl() + TITLE + "/like";
		public static String ACTION_GET_COMPANY = getServerUrl() + TITLE + "/getCompany";
	}
	
	public static class RequestBws {
		private static final String TITLE = "Bws";
		
		public static String ACTION_GET_BWS_INFO = getServerUrl() + TITLE + "/getBwsInfo";
		public static String ACTION_GET_CARRIER_INFO = getServerUrl() + TITLE + "/getCarrierInfo";
		public static String ACTION_START_WORK = getServerUrl() + TITLE + "/startWork";
		public static String ACTION_END_WORK = getServerUrl() + TITLE + "/endWork";
		/**
		 * Same field name as RequestOrder.ACTION_SEND_ORDER, but it resolves to the different path
		 * B + "Bws/sendOrder".
		 */
		public static String ACTION_SEND_ORDER = getServerUrl() + TITLE + "/sendOrder";
	}
	
	public static class RequestTerms {
		/**
		 * TITLE is the singular "Term", so pages in this group resolve under B + "Term/".
		 */
		private static final String TITLE = "Term";
		
		/** A page for a WebView, named like Term/CouponDescription.html. */
		public static String ACTION_BWS_TERMS_URL = getServerUrl() + TITLE + "/BwsTerms.html";
	}
	
	public static class RequestTest {
		private static final String TITLE = "Test";
		
		public static String ACTION_ACCEPT = getServerUrl() + TITLE + "/accept";
		public static String ACTION_OFFER = getServerUrl() + TITLE + "/offer";
	}
	
	public static class RequestResource {
		private static final String TITLE = "Resource";
		
		public static String ACTION_UPLOAD_IMG = getServerUrl() + TITLE + "/uploadImg";
		public static String ACTION_DELETE_IMG = getServerUrl() + TITLE + "/deleteImg";
		public static String ACTION_GET_IMG_URL = getServerUrl() + TITLE + "/getImgUrl";
	}
	
	public static class RequestLocation {
		private static final String TITLE = "Location";
		
		public static String ACTION_EXPRESS_INFO = getServerUrl() + TITLE + "/expressInfo";
		public static String ACTION_ADDRESS = getServerUrl() + TITLE + "/address";
	}
	
	public static class RequestNotification {
		private static final String TITLE = "Notification";
		
		public static String ACTION_GET_LIST = getServerUrl() + TITLE + "/getList";
		public static String ACTION_HAS_UNREAD = getServerUrl() + TITLE + "/hasUnread";
	}
	
	public static class RequestAdvert {
		private static final String TITLE = "Advert";
		
		public static String ACTION_GET_ON_PAY = getServerUrl() + TITLE + "/getOnPay";
		public static String ACTION_GET_ON_HOME = getServerUrl() + TITLE + "/getOnHome";
	}
	
	/**
	 * This empty subclass exposes the parent's error codes as AppConst.errno.
	 */
	public static class errno extends KDLHttpConst.errno {
		
	}
	
	/**
	 * Exact, case-sensitive literals. ORDER_ID is all lower case ("orderid") while ORDER_ID_NOTI
	 * is "orderidNoti", and MY_SCORE is "myscore". REASON_TYPE is "reason_type", with an
	 * underscore unlike its camelCase neighbours. Look these up by value when matching data.
	 */
	public static final String CONTENT = "content";
	public static final String SMS_CODE = "smsCode";
	public static final String PASSWORD = "password";
	public static final String TYPE = "type";
	public static final String UID = "uid";
	public static final String TOKEN = "token";
	public static final String SECRET = "secret";
	public static final String DEVICE_TOKEN = "deviceToken";
	public static final String DEVICE_TYPE = "deviceType";
	public static final String GOODS = "goods";
	public static final String START = "start";
	public static final String END = "end";
	public static final String SENDER = "sender";
	public static final String RECEIVER = "receiver";
	public static final String ORDER_ID = "orderid";
	public static final String OFFER = "offer";
	public static final String NEW = "new";
	public static final String DETAIL = "detail";
	public static final String STATUS = "status";
	public static final String ELAPSE = "elapse";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String TIME = "time";
	public static final String PID = "pid";
	public static final String STAR = "star";
	public static final String MONEY = "money";
	public static final String CID = "cid";
	public static final String INFO = "info";
	public static final String DEST_AREA_ID = "destAreaId";
	public static final String PHONE_NUM = "phoneNum";
	public static final String LOCATION = "location";
	public static final String RECEIVER_ID = "receiverId";
	public static final String VALUE = "value";
	public static final String STREET = "street";
	public static final String DESC = "desc";
	public static final String CATEGORY = "category";
	public static final String COMPANY = "company";
	public static final String CONTACT_TYPE = "contactType";
	public static final String CONTACT_ID = "contactId";
	public static final String NAME = "name";
	public static final String WEIGHT = "weight";
	public static final String PHONE = "phone";
	public static final String ADDRESS = "address";
	public static final String DISTRICT = "district";
	public static final String PROVINCE = "province";
	public static final String CITY = "city";
	public static final String COUNTY = "county";
	public static final String SENDER_ID = "senderId";
	public static final String PRICE = "price";
	public static final String DESCRIPTION = "description";
	public static final String SCORE = "score";
	public static final String DISCOUNT = "discount";
	public static final String MY_SCORE = "myscore";
	public static final String ORDER_ID_NOTI = "orderidNoti";
	public static final String BASIC = "basic";
	public static final String FIRST_PRICE = "firstPrice";
	public static final String SECOND_PRICE = "secondPrice";
	public static final String COMPANY_ID = "companyId";
	public static final String COMPANY_NAME = "companyName";
	public static final String LOGO = "logo";
	public static final String ERROR_NO = "errno";
	public static final String ERROR_MSG = "errmsg";
	public static final String DATA = "data";
	public static final String COMMENT = "comment";
	public static final String REASON = "reason";
	public static final String OPENING_TIME = "openingTime";
	public static final String LIST = "list";
	public static final String IMG_URL = "imgUrl";
	public static final String ACTIVITY = "activity";
	public static final String WAYBILL = "waybill";
	public static final String TOTAL_ORDER = "totalOrder";
	public static final String VERSION = "version";
	public static final String HAS_UNREAD = "hasUnread";
	public static final String NOTIFY_NUM = "notifyNum";
	public static final String ID = "id";
	public static final String FORMAT_C_TIME = "formatCtime";
	public static final String FORMAT_M_TIME = "formatMtime";
	public static final String PAY = "pay";
	public static final String TIME_OUT = "timeout";
	public static final String DISTANCE = "distance";
	/**
	 * The value "noPswd" does not follow the constant's name, so search by the literal when
	 * tracing where it is read.
	 */
	public static final String PSW_MISSING = "noPswd";
	public static final String HTML = "html";
	public static final String ZHS = "zhs";
	public static final String COURIER = "courier";
	public static final String CANCEL = "cancel";
	public static final String M_TIME = "mtime";
	public static final String INVITE_CODE = "inviteCode";
	public static final String IMG_ID = "imgId";
	public static final String REASON_TYPE = "reason_type";
}
