/*
 * Holds the app's shared string constants: the shared preferences file name and the keys stored in
 * it, web page URLs, service paths without a host, and intent extra keys. Each constant is
 * implicitly public, static and final as an interface field.
 */
package com.dalberen.epart.configuration;

public interface Constant {

	/**
	 * Name of the private preferences file that Info and UserDetail open to read the stored user
	 * profile and that logout edits.
	 */
	public static final String SHARED_PREFERENCES_NAME = "com.dalberen.epart";
	public static final String NOTIFICATION_COUNTER = "com.dalberen.epart.notification.counter";
	public static final String HOME_UPDATE_TIMESTAMP = "epart.list.timestamp";
	public static final String CURRENT_PHOTO = "1";


	public static final String URL_ABOUT_PAGE = "https://ext.civicportal.example/static/mobile/android/webcontent/about/index.php";
	public static final String URL_GUIDE_PAGE = "https://ext.civicportal.example/static/mobile/ios/WebContent/help/";
	public static final String URL_PRIVACY_PAGE = "https://www.civicportal.example/Info/Privacy";
	public static final String URL_DISCLAIMER_PAGE = "https://www.civicportal.example/Info/Disclaimer";
	public static final String URL_PASSWORD_RECOVERY_PAGE = "https://www.civicportal.example/Account/PasswordRecoveryRequest";
	/**
	 * Service paths carry no scheme or host, only a path starting with a slash.
	 */
	public static final String URL_AUTHENTICATE_SERVICE = "/json/accountservice.svc/authenticate";
	public static final String URL_REGISTER_SERVICE = "/json/accountservice.svc/register";
	public static final String URL_CREATE_REPORT_SERVICE = "/json/reportservice.svc/createreport";
	public static final String URL_MY_REPORTS_SERVICE = "/JSON/ReportService.svc/MyReports";
	public static final String URL_FIND_ORGANIZATION_SERVICE = "/json/reportservice.svc/FindOrganization";


	/**
	 * Keys in the SHARED_PREFERENCES_NAME file: the profile is stored as JSON that parses into
	 * LoginResponse, and logout removes both entries.
	 */
	public static final String CURRENT_USER_PROFILE = "current.user.profile";
	public static final String CURRENT_USER_ACCESS_TOKEN = "current.user.accesstoken";

	/**
	 * Extra keys that Info uses to pass a page URL and a title to WebViewActivity.
	 */
	public static final String GENERIC_WEBVIEW_URL = "com.dalberen.forumpa.generic.webview.url";
	public static final String GENERIC_WEBVIEW_TITLE = "com.dalberen.forumpa.generic.webview.title";

	public static final String PUSH_NOTIFICATION_NO_REPORT_OBJECT = "com.dalberen.epart.push.notification.no.report.object";
	public static final String PUSH_NOTIFICATION_OBJECT = "com.dalberen.epart.push.notification.object";






	/**
	 * Each of the BASE64_n and FILE_n keys equals its own name, so all eight values are distinct.
	 */
	public static final String BASE64_1 = "BASE64_1";
	public static final String BASE64_2 = "BASE64_2";
	public static final String BASE64_3 = "BASE64_3";
	public static final String BASE64_4 = "BASE64_4";

	public static final String FILE_1 = "FILE_1";
	public static final String FILE_2 = "FILE_2";
	public static final String FILE_3 = "FILE_3";
	public static final String FILE_4 = "FILE_4";
}
