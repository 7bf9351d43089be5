package com.dalberen.epart;

/**
 * Wrapper class for static resources. Every variable in this class is wrapper
 * of the values present in <b>res</b> directory.
 * 
 */
public final class R {

	private R() {
	}

	/**
	 * Wrapper class for the color resources.
	 * 
	 */
	public static final class color {
		public static int Approved = 2131034112;
		public static int Completed = 2131034113;
		public static int Pending = 2131034114;
		public static int Rejected = 2131034115;
		public static int Resolved = 2131034116;
		public static int Suspended = 2131034117;
		public static int WorkInProgress = 2131034118;
		public static int WorkflowRestored = 2131034119;
		public static int activated = 2131034147;
		public static int black = 2131034154;
		public static int date = 2131034182;
		public static int divisor = 2131034187;
		public static int hint = 2131034194;
		public static int main_background = 2131034195;
		public static int main_color = 2131034196;
		public static int orange = 2131034212;
		public static int orangeOpacity = 2131034213;
		public static int placeholder = 2131034214;
		public static int send_button = 2131034589;
		public static int white = 2131034598;

		private color() {
		}
	}

	/**
	 * Wrapper class for the dimension resources.
	 * 
	 */
	public static final class dimen {
		public static int activity_horizontal_margin = 2131099729;
		public static int activity_vertical_margin = 2131099730;
		public static int list_padding = 2131099758;
		public static int shadow_width = 2131099788;
		public static int slidingmenu_offset = 2131099789;

		private dimen() {
		}
	}

	/**
	 * Wrapper class for the variables in <b>res/drawable</b> directory.
	 * 
	 */
	public static final class drawable {
		public static int background_actionbar = 2131165266;
		public static int background_button = 2131165267;
		public static int background_edit_login = 2131165268;
		public static int background_layout = 2131165269;
		public static int background_left_corners = 2131165270;
		public static int background_login = 2131165271;
		public static int background_report = 2131165272;
		public static int background_text = 2131165273;
		public static int background_text_bottom = 2131165274;
		public static int background_text_top = 2131165275;
		public static int button_indicator = 2131165284;
		public static int button_text_color = 2131165285;
		public static int divisor_login = 2131165305;
		public static int divisor_report = 2131165306;
		public static int gradient_view = 2131165309;
		public static int list_activated_background = 2131165311;
		public static int notification_icon_epart = 2131165320;
		public static int placeholder = 2131165327;
		public static int shadow = 2131165335;
		public static int switch_selector = 2131165336;
		public static int tab_underline = 2131165337;
		public static int track_bg = 2131165341;

		private drawable() {
		}
	}

	/**
	 * Wrapper class for the id resources.
	 * 
	 */
	public static final class id {
		public static int about = 2131230726;
		public static int action_settings = 2131230777;
		public static int adView = 2131230781;
		public static int address = 2131230783;
		public static int all_list = 2131230788;
		public static int attach = 2131230791;
		public static int back = 2131230793;
		public static int btn_login = 2131230802;
		public static int btn_registration = 2131230803;
		public static int button_content = 2131230805;
		public static int categories_spinner = 2131230807;
		public static int category = 2131230808;
		public static int category_layout = 2131230809;
		public static int category_text = 2131230810;
		public static int change_category = 2131230814;
		public static int change_description = 2131230815;
		public static int change_object = 2131230816;
		public static int check_all = 2131230817;
		public static int clock = 2131230823;
		public static int common = 2131230825;
		public static int content_frame = 2131230828;
		public static int continueBtn = 2131230829;
		public static int date = 2131230833;
		public static int date_text = 2131230834;
		public static int delete = 2131230837;
		public static int deleteAccount = 2131230838;
		public static int description = 2131230839;
		public static int divisor = 2131230842;
		public static int divisor1 = 2131230843;
		public static int divisor2 = 2131230844;
		public static int divisor3 = 2131230845;
		public static int divisor4 = 2131230846;
		public static int divisor5 = 2131230847;
		public static int divisor6 = 2131230848;
		public static int drawer = 2131230849;
		public static int driver_name = 2131230850;
		public static int driver_operator = 2131230851;
		public static int edit_email = 2131230852;
		public static int edit_name = 2131230853;
		public static int edit_surname = 2131230855;
		public static int email = 2131230856;
		public static int emailtext = 2131230857;
		public static int emptyLayout = 2131230858;
		public static int epart = 2131230861;
		public static int feedback = 2131230864;
		public static int friend = 2131230870;
		public static int genericWebView = 2131230872;
		public static int hidden = 2131230874;
		public static int history = 2131230875;
		public static int horizontal_scroll = 2131230878;
		public static int image = 2131230884;
		public static int imageView = 2131230885;
		public static int imageView2 = 2131230886;
		public static int imageView3 = 2131230887;
		public static int imageView4 = 2131230888;
		public static int imageView5 = 2131230889;
		public static int imgDisplayCustom = 2131230890;
		public static int info = 2131230891;
		public static int info1 = 2131230892;
		public static int info2 = 2131230893;
		public static int info3 = 2131230894;
		public static int is_send = 2131230895;
		public static int item_update = 2131230898;
		public static int last_update = 2131230899;
		public static int last_update_text = 2131230900;
		public static int layoutmap = 2131230902;
		public static int link = 2131230907;
		public static int list = 2131230908;
		public static int llMain = 2131230911;
		public static int logout = 2131230912;
		public static int map = 2131230913;
		public static int menu_frame = 2131230916;
		public static int name = 2131230920;
		public static int nametext = 2131230921;
		public static int networkSearchView = 2131230922;
		public static int no_geocoding = 2131230924;
		public static int not_registered = 2131230927;
		public static int note = 2131230928;
		public static int object = 2131230932;
		public static int office = 2131230934;
		public static int office_text = 2131230935;
		public static int onoff = 2131230940;
		public static int pager = 2131230946;
		public static int password = 2131230948;
		public static int password_forgot = 2131230949;
		public static int password_repeat = 2131230950;
		public static int passwordrepeattext = 2131230951;
		public static int passwordtext = 2131230952;
		public static int photo1 = 2131230953;
		public static int photo2 = 2131230954;
		public static int photo3 = 2131230955;
		public static int photo4 = 2131230956;
		public static int photo_container = 2131230957;
		public static int playstore = 2131230976;
		public static int privacy = 2131230977;
		public static int privacypolicy = 2131230978;
		public static int problem = 2131230979;
		public static int relativeLayout = 2131230983;
		public static int relativeLayout1 = 2131230984;
		public static int relativeLayout2 = 2131230985;
		public static int relativeLayout3 = 2131230986;
		public static int report = 2131230987;
		public static int reportListView = 2131230988;
		public static int row_icon = 2131230992;
		public static int row_title = 2131230993;
		public static int save = 2131230995;
		public static int scrollView = 2131230999;
		public static int search = 2131231000;
		public static int searchListView = 2131231001;
		public static int send = 2131231014;
		public static int site_problem = 2131231019;
		public static int state = 2131231029;
		public static int state_text = 2131231030;
		public static int surname = 2131231034;
		public static int surnametext = 2131231035;
		public static int terms = 2131231050;
		public static int termsofservice = 2131231051;
		public static int text1 = 2131231054;
		public static int text2 = 2131231055;
		public static int title = 2131231059;
		public static int title1 = 2131231060;
		public static int title2 = 2131231061;
		public static int title_text = 2131231064;
		public static int tvFragmentName = 2131231067;
		public static int update_list = 2131231071;
		public static int username = 2131231073;
		public static int usernametext = 2131231074;
		public static int xlistview_footer_content = 2131231083;
		public static int xlistview_footer_hint_textview = 2131231084;
		public static int xlistview_footer_progressbar = 2131231085;
		public static int xlistview_header_arrow = 2131231086;
		public static int xlistview_header_content = 2131231087;
		public static int xlistview_header_hint_textview = 2131231088;
		public static int xlistview_header_progressbar = 2131231089;
		public static int xlistview_header_text = 2131231090;
		public static int xlistview_header_time = 2131231091;

		private id() {
		}
	}

	/**
	 * Wrapper class for the integer resources.
	 * 
	 */
	public static final class integer {

		/** The num_cols to consider to round images */
		public static int num_cols = 2131296261;

		private integer() {
		}
	}

	/**
	 * Wrapper class for the variables in <b>res/layout</b> directory.
	 * 
	 */
	public static final class layout {
		public static int activity_base = 2131427356;
		public static int activity_descrition = 2131427357;
		public static int activity_gallery = 2131427358;
		public static int activity_historical = 2131427359;
		public static int activity_login = 2131427360;
		public static int activity_main = 2131427361;
		public static int activity_push_receive = 2131427362;
		public static int activity_registration = 2131427363;
		public static int activity_report = 2131427364;
		public static int activity_report_detail = 2131427365;
		public static int activity_search = 2131427366;
		public static int activity_setting = 2131427367;
		public static int activity_splash_screen = 2131427368;
		public static int activity_view_description = 2131427369;
		public static int activity_view_photo = 2131427370;
		public static int activity_view_report = 2131427371;
		public static int content_frame = 2131427375;
		public static int custom_actionbar = 2131427376;
		public static int custom_actionbar_home = 2131427377;
		public static int custom_search_actionbar = 2131427379;
		public static int empty_list_item = 2131427380;
		public static int first_step_report_fragment = 2131427381;
		public static int horizontal_list_item = 2131427382;
		public static int image_gallery_fragment = 2131427383;
		public static int info = 2131427384;
		public static int item_list_history = 2131427385;
		public static int item_list_my_report = 2131427386;
		public static int list = 2131427387;
		public static int menu_frame = 2131427388;
		public static int my_reports = 2131427389;
		public static int row = 2131427415;
		public static int second_sep_report_fragment = 2131427416;
		public static int user_details = 2131427422;
		public static int web_view = 2131427423;
		public static int xlistview_footer = 2131427424;
		public static int xlistview_header = 2131427425;

		private layout() {
		}
	}

	/**
	 * Wrapper class for the variables in <b>res/menu</b> directory.
	 * 
	 */
	public static final class menu {
		public static int menu_base = 2131492864;
		public static int menu_contextual = 2131492865;
		public static int menu_descrition = 2131492866;
		public static int menu_gallery = 2131492867;
		public static int menu_historical = 2131492868;
		public static int menu_login = 2131492869;
		public static int menu_main = 2131492870;
		public static int menu_registration = 2131492871;
		public static int menu_report = 2131492872;
		public static int menu_report_detail = 2131492873;
		public static int menu_sample_list = 2131492874;
		public static int menu_search = 2131492875;
		public static int menu_setting = 2131492876;
		public static int menu_view_description = 2131492877;
		public static int menu_view_photo = 2131492878;
		public static int menu_view_report = 2131492879;

		private menu() {
		}
	}

	/**
	 * Wrapper class for the variables in <b>res/mipmap</b> directory.
	 * 
	 */
	public static final class mipmap {
		public static int add_photo = 2131558400;
		public static int arrow = 2131558401;
		public static int bg_login = 2131558402;
		public static int check = 2131558403;
		public static int check_off = 2131558404;
		public static int clock = 2131558405;
		public static int close = 2131558406;
		public static int epart_logo = 2131558407;
		public static int guida = 2131558408;
		public static int home = 2131558409;
		public static int ic_launcher = 2131558410;
		public static int icon_chek_all = 2131558411;
		public static int icon_chiusa = 2131558412;
		public static int icon_history = 2131558413;
		public static int icon_inapprovazione = 2131558414;
		public static int icon_incarico = 2131558415;
		public static int icon_insospeso = 2131558416;
		public static int icon_item_update = 2131558417;
		public static int icon_riufiutata = 2131558418;
		public static int icon_wip = 2131558419;
		public static int info = 2131558420;
		public static int logo_epart_menu = 2131558421;
		public static int logo_epart_sidemenu = 2131558422;
		public static int no_image = 2131558423;
		public static int profilo = 2131558424;

		/** The search used for change the background of the searchview in action bar. */
		public static int search = 2131558425;
		public static int splash = 2131558426;

		private mipmap() {
		}
	}

	/**
	 * Wrapper class for the string resources.
	 * 
	 */
	public static final class string {
		public static int REPORT = 2131689472;
		public static int ability_locale_system = 2131689500;
		public static int abort_report = 2131689501;
		public static int about = 2131689502;
		public static int acquired_position = 2131689503;
		public static int action_registration = 2131689504;
		public static int action_settings = 2131689505;
		public static int action_sign_in = 2131689506;
		public static int add_photo = 2131689507;
		public static int address = 2131689508;
		public static int address_in_progress = 2131689509;
		public static int ads_application_id = 2131689510;
		public static int ads_unit_id = 2131689511;
		public static int ads_unit_id_test = 2131689512;
		public static int all = 2131689513;
		public static int all_read = 2131689514;
		public static int allegato = 2131689515;
		public static int already_associated = 2131689516;
		public static int and_email_address = 2131689517;
		public static int app_name = 2131689519;
		public static int attach_photo = 2131689520;
		public static int attached = 2131689521;
		public static int base_url = 2131689522;
		public static int camera_permission_mandatory = 2131689523;
		public static int cancel = 2131689524;
		public static int category = 2131689525;
		public static int category_detail = 2131689526;
		public static int citizen = 2131689527;
		public static int clear = 2131689528;
		public static int com_google_firebase_crashlytics_mapping_file_id = 2131689529;
		public static int common = 2131689530;
		public static int data_account = 2131689550;
		public static int default_web_client_id = 2131689551;
		public static int delete_account = 2131689552;
		public static int deleting_success = 2131689553;
		public static int description = 2131689554;
		public static int displays = 2131689555;
		public static int email = 2131689556;
		public static int email_detail = 2131689557;
		public static int email_text = 2131689558;
		public static int empty_list = 2131689559;
		public static int empty_update_list = 2131689560;
		public static int esc = 2131689561;
		public static int exit_confirm = 2131689562;
		public static int feedback_text = 2131689567;
		public static int firebase_database_url = 2131689568;
		public static int friend_email = 2131689569;
		public static int gallery_permission_mandatory = 2131689570;
		public static int gcm_defaultSenderId = 2131689571;
		public static int go_on = 2131689572;
		public static int google_api_key = 2131689573;
		public static int google_app_id = 2131689574;
		public static int google_crash_reporting_api_key = 2131689575;
		public static int google_storage_bucket = 2131689576;
		public static int guide_menu = 2131689577;
		public static int hello_world = 2131689578;
		public static int hidden_data = 2131689579;
		public static int historical = 2131689580;
		public static int import_from_roll = 2131689581;
		public static int impossible_retrieve_address = 2131689582;
		public static int info_menu = 2131689583;
		public static int insert = 2131689584;
		public static int insert_valid_email = 2131689585;
		public static int invite_friends = 2131689586;
		public static int last_update_detail = 2131689587;
		public static int list_view_last_update = 2131689588;
		public static int location_permission_mandatory = 2131689589;
		public static int login_errors = 2131689594;
		public static int login_in_progress = 2131689595;
		public static int login_success = 2131689596;
		public static int logout = 2131689597;
		public static int logout_detail = 2131689598;
		public static int name = 2131689599;
		public static int name_detail = 2131689600;
		public static int negative_notification_button = 2131689604;
		public static int new_notification = 2131689605;
		public static int no = 2131689606;
		public static int no_connection = 2131689607;
		public static int no_internet_connection = 2131689608;
		public static int no_report = 2131689609;
		public static int not_available = 2131689610;
		public static int not_registered = 2131689611;
		public static int of = 2131689617;
		public static int office_detail = 2131689618;
		public static int ok = 2131689626;
		public static int operator = 2131689627;
		public static int other = 2131689628;
		public static int parse_app_id = 2131689629;
		public static int parse_client_key = 2131689630;
		public static int password = 2131689631;
		public static int password_chars = 2131689632;
		public static int password_errors = 2131689633;
		public static int password_forgot = 2131689634;
		public static int password_min = 2131689635;
		public static int password_recovery = 2131689636;
		public static int password_repeat = 2131689637;
		public static int personal_data = 2131689641;
		public static int photogallery = 2131689642;
		public static int positive_notification_button = 2131689651;
		public static int privacy_policy = 2131689652;
		public static int privacy_policy_info = 2131689653;
		public static int problem = 2131689654;
		public static int profile_menu = 2131689655;
		public static int project_id = 2131689656;
		public static int prompt_email = 2131689657;
		public static int prompt_password = 2131689658;
		public static int quit_report = 2131689659;
		public static int registration = 2131689660;
		public static int registration_1 = 2131689661;
		public static int registration_2 = 2131689662;
		public static int registration_3 = 2131689663;
		public static int registration_4 = 2131689664;
		public static int registration_5 = 2131689665;
		public static int registration_errors = 2131689666;
		public static int registration_in_progress = 2131689667;
		public static int registration_success = 2131689668;
		public static int registration_success_message_1 = 2131689669;
		public static int registration_success_message_2 = 2131689670;
		public static int report = 2131689671;
		public static int report_date_detail = 2131689672;
		public static int report_detail = 2131689673;
		public static int report_menu = 2131689674;
		public static int report_not_send = 2131689675;
		public static int report_send_succesfully = 2131689676;
		public static int save = 2131689684;
		public static int save_report = 2131689685;
		public static int search_report = 2131689687;

		/** The activity selected in the navigation drawer. */
		public static int selected = 2131689688;
		public static int send = 2131689689;
		public static int send_feedback = 2131689690;
		public static int send_in_progress = 2131689691;
		public static int send_report = 2131689692;
		public static int settings = 2131689693;
		public static int site = 2131689694;
		public static int site2 = 2131689695;
		public static int splash_screen = 2131689696;
		public static int state_detail = 2131689697;
		public static int subject = 2131689699;
		public static int surname = 2131689700;
		public static int surname_detail = 2131689701;
		public static int take_photo = 2131689702;
		public static int term_service = 2131689703;
		public static int term_service_info = 2131689704;
		public static int the_username = 2131689705;
		public static int title_about = 2131689706;
		public static int title_activity_descrition = 2131689707;
		public static int title_activity_gallery = 2131689708;
		public static int title_activity_historical = 2131689709;
		public static int title_activity_login = 2131689710;
		public static int title_activity_push_receive = 2131689711;
		public static int title_activity_registration = 2131689712;
		public static int title_activity_report = 2131689713;
		public static int title_activity_report_detail = 2131689714;
		public static int title_activity_sample_list_fragment = 2131689715;
		public static int title_activity_search = 2131689716;
		public static int title_activity_view_description = 2131689717;
		public static int title_activity_view_photo = 2131689718;
		public static int title_activity_view_report = 2131689719;
		public static int title_activity_webview = 2131689720;
		public static int title_guide = 2131689721;
		public static int title_info = 2131689722;
		public static int title_my_reports = 2131689723;
		public static int title_user_detail = 2131689724;
		public static int unable_to_continue = 2131689725;
		public static int update = 2131689726;
		public static int username = 2131689727;
		public static int username_registration = 2131689728;
		public static int vote_epart = 2131689729;
		public static int wait = 2131689730;
		public static int wait_position = 2131689731;
		public static int with_epart_report = 2131689733;
		public static int yes = 2131689734;
		public static int your_info = 2131689735;

		private string() {
		}
	}

	/**
	 * Wrapper class for the style resources.
	 * 
	 */
	public static final class style {
		public static int ActionBar = 2131755008;
		public static int AppTheme = 2131755014;
		public static int MyMenuTextAppearance = 2131755175;
		public static int TitleTextStyle = 2131755301;

		private style() {
		}
	}

	/**
	 * Wrapper class for the variables in <b>res/xml</b> directory.
	 * 
	 */
	public static final class xml {
		public static int provider_paths = 2131886083;

		private xml() {
		}
	}
}
