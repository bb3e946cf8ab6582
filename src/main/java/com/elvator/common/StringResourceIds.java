package com.elvator.common;

/**
 * Being final, the class cannot be subclassed. Every member is static, so callers read the values
 * directly, for example StringResourceIds.ok, and never need an instance.
 */
public final class StringResourceIds
{
	public static final int activation = 2131492903;
	public static final int afternoon = 2131492908;
	public static final int anger = 2131492926;
	public static final int app_name = 2131492944;
	public static final int applause = 2131492946;
	public static final int are_you_sure_upgrade = 2131492951;
	public static final int arrogance = 2131492952;
	public static final int at_night = 2131492953;
	public static final int awkward = 2131492958;
	public static final int bad = 2131492967;
	public static final int basketball = 2131492969;
	public static final int beauty = 2131492970;
	public static final int beer = 2131492971;
	public static final int blow_kisses = 2131492976;
	public static final int blow_teeth = 2131492977;
	public static final int bomb = 2131492978;
	public static final int book_download_path = 2131492979;
	/**
	 * The step from cake (2131492988) to chopper (2131493007) is 19. Gaps like this between
	 * neighbours in a block are values used by fields of the other block, such as cent_symbol at
	 * 2131493000 and chinese at 2131493006.
	 */
	public static final int cake = 2131492988;
	public static final int chopper = 2131493007;
	public static final int coffee = 2131493022;
	public static final int cold_sweat = 2131493023;
	public static final int color = 2131493025;
	public static final int cool = 2131493044;
	public static final int crazy = 2131493051;
	public static final int cry = 2131493052;
	public static final int curse = 2131493056;
	/**
	 * d_hours_d_minute, d_minutes_d_seco and d_seconds take three consecutive values, 2131493060
	 * to 2131493062. dash follows in the second block at 2131493063.
	 */
	public static final int d_hours_d_minute = 2131493060;
	public static final int d_minutes_d_seco = 2131493061;
	public static final int d_seconds = 2131493062;
	public static final int decay = 2131493067;
	public static final int despise = 2131493080;
	/**
	 * dot_1 (2131493090) falls between dot (2131493089) and dot_2 (2131493091), which both sit in
	 * the second block. The three names with a shared stem are thus split across blocks yet
	 * adjacent in value.
	 */
	public static final int dot_1 = 2131493090;
	public static final int download_failed_fi = 2131493098;
	public static final int download_failed_pl = 2131493099;
	public static final int download_path = 2131493100;
	public static final int download_successful = 2131493101;
	public static final int downloaded_persent = 2131493103;
	public static final int dummyTagId = 2131493107;
	public static final int early_morning = 2131493108;
	/**
	 * english is 2131493125, and english_1 in the second block is the next value, 2131493126. A
	 * suffixed name here does not share its value with the plain name.
	 */
	public static final int english = 2131493125;
	public static final int excited = 2131493137;
	public static final int expression = 2131493142;
	public static final int fade = 2131493164;
	public static final int fist = 2131493179;
	public static final int football = 2131493182;
	public static final int gift = 2131493192;
	public static final int give_a_kiss = 2131493193;
	public static final int goodbye = 2131493195;
	public static final int grievance = 2131493196;
	/**
	 * The values from h_point_mm_min_ss_s (2131493198) through heartbreak (2131493202) are five
	 * consecutive numbers. The next three, 2131493203 to 2131493205, belong to heifangkuai,
	 * heilingxing and heiyuanquan in the second block.
	 */
	public static final int h_point_mm_min_ss_s = 2131493198;
	public static final int halo = 2131493199;
	public static final int handshake = 2131493200;
	public static final int hatching_fire = 2131493201;
	public static final int heartbreak = 2131493202;
	public static final int high = 2131493215;
	public static final int hold_the_fist = 2131493216;
	public static final int hour_point = 2131493219;
	public static final int hours = 2131493220;
	public static final int hug = 2131493223;
	/**
	 * hum_left and hum_right are adjacent values, 2131493224 and 2131493225, so the right one is
	 * the left one plus 1.
	 */
	public static final int hum_left = 2131493224;
	public static final int hum_right = 2131493225;
	public static final int hungry = 2131493226;
	public static final int i_m_going_to_cry = 2131493228;
	public static final int in_a_daze = 2131493243;
	public static final int input_ok = 2131493263;
	public static final int insidious = 2131493270;
	public static final int install_phonepackage_w = 2131493271;
	public static final int it_s_embarrassing = 2131493273;
	public static final int jump = 2131493278;
	public static final int kiss = 2131493289;
	public static final int knife = 2131493290;
	public static final int knock = 2131493291;
	public static final int kowtow = 2131493296;
	public static final int ladybug = 2131493297;
	/**
	 * left_tai_chi (2131493314) and right_tai_chi (2131493730) are 416 apart. Unlike hum_left and
	 * hum_right, the two sides of this pair are not adjacent in value.
	 */
	public static final int left_tai_chi = 2131493314;
	public static final int lightning = 2131493320;
	/**
	 * love, love_1, love_you, lovely and low run from 2131493342 to 2131493346 without a gap.
	 * lowercase (2131493347) in the second block and m_d_eeee (2131493348) below continue the run.
	 */
	public static final int love = 2131493342;
	public static final int love_1 = 2131493343;
	public static final int love_you = 2131493344;
	public static final int lovely = 2131493345;
	public static final int low = 2131493346;
	/**
	 * The four m_ names hold consecutive values 2131493348 to 2131493351.
	 * m_month_d_h_point_m_without_s is one above m_month_d_h_point_m.
	 */
	public static final int m_d_eeee = 2131493348;
	public static final int m_month_d = 2131493349;
	public static final int m_month_d_h_point_m = 2131493350;
	public static final int m_month_d_h_point_m_without_s = 2131493351;
	public static final int medium = 2131493362;
	public static final int min = 2131493388;
	public static final int minutes = 2131493389;
	/**
	 * mm_dd_yyyy (2131493393) sits one below mm_month_dd_hh_poin (2131493394) in the second block.
	 */
	public static final int mm_dd_yyyy = 2131493393;
	public static final int money = 2131493396;
	public static final int moon = 2131493398;
	public static final int morning = 2131493402;
	public static final int music_download_path = 2131493412;
	public static final int naughty = 2131493417;
	public static final int new_version_detecte = 2131493424;
	public static final int notification_ringto = 2131493450;
	public static final int number_cannot_be_em = 2131493451;
	public static final int open = 2131493458;
	public static final int panic = 2131493465;
	public static final int paused = 2131493473;
	public static final int phone_ringtone_set = 2131493480;
	public static final int pick_your_nose = 2131493482;
	public static final int pig_s_head = 2131493483;
	public static final int ping_pong = 2131493484;
	/**
	 * please_install_a_ne is 2131493489 and point is 2131493502. The 13 values between them are
	 * not used by either block.
	 */
	public static final int please_install_a_ne = 2131493489;
	public static final int point = 2131493502;
	public static final int point_zero = 2131493505;
	public static final int poo = 2131493506;
	public static final int poor = 2131493507;
	public static final int pout = 2131493512;
	/**
	 * The step from pout (2131493512) to pride (2131493679) is 167, the largest between neighbours
	 * in this block. No field in either block takes a value from 2131493513 through 2131493672.
	 */
	public static final int pride = 2131493679;
	public static final int query = 2131493687;
	public static final int rice = 2131493712;
	public static final int right_tai_chi = 2131493730;
	public static final int rose = 2131493732;
	public static final int sad = 2131493733;
	public static final int scare = 2131493736;
	public static final int seconds = 2131493741;
	public static final int seduction = 2131493743;
	public static final int setup_failed_file = 2131493763;
	public static final int shaking = 2131493764;
	public static final int shh = 2131493767;
	public static final int show_of_love = 2131493773;
	public static final int shut_up = 2131493776;
	public static final int shy = 2131493777;
	public static final int simple_smile = 2131493780;
	public static final int skeleton = 2131493783;
	public static final int skipping_rope = 2131493784;
	public static final int sleep = 2131493785;
	public static final int smile = 2131493796;
	public static final int smile_1 = 2131493797;
	public static final int sms_ringtone_set_su = 2131493798;
	public static final int sneer = 2131493799;
	public static final int soldier = 2131493804;
	public static final int spit = 2131493819;
	public static final int start_download = 2131493867;
	public static final int street_dance = 2131493873;
	public static final int strong = 2131493875;
	public static final int struggle = 2131493876;
	public static final int sun = 2131493878;
	public static final int surprised = 2131493880;
	public static final int sweat = 2131493881;
	public static final int swivel = 2131493890;
	public static final int tears = 2131493893;
	public static final int torture = 2131493933;
	public static final int trapped = 2131493936;
	public static final int turn_back = 2131493937;
	public static final int unknown_sim_card_st = 2131493946;
	/**
	 * The values from victory (2131493977) to wipe_the_sweat (2131493994) mix with second-block
	 * ones. For example, white_square_left_p (2131493992) and white_square_right (2131493993) fall
	 * between white_eyes (2131493991) and wipe_the_sweat.
	 */
	public static final int victory = 2131493977;
	public static final int watermelon = 2131493986;
	public static final int wave = 2131493987;
	public static final int weak = 2131493989;
	public static final int white_eyes = 2131493991;
	public static final int wipe_the_sweat = 2131493994;
	public static final int yawn = 2131494001;
	public static final int your_phone_039 = 2131494019;
	/**
	 * zero holds 2131494022, the largest value in the whole class. It is one above
	 * yuanquanneidian, the last field of the second block.
	 */
	public static final int zero = 2131494022;

	public static final int accent = 2131492902;
	public static final int acute = 2131492904;
	public static final int all_selected = 2131492910;
	public static final int ampersand = 2131492923;
	/**
	 * answer_key_long_press (2131492927) comes directly before a run of 16 consecutive
	 * answer_key_plus_ values, 2131492928 to 2131492943. The digits come first: answer_key_plus_d
	 * equals answer_key_plus_0 plus d, so answer_key_plus_7 is 2131492928 + 7 = 2131492935. Then
	 * come down, left, pound, right, star and up, in that order.
	 */
	public static final int answer_key_long_press = 2131492927;
	public static final int answer_key_plus_0 = 2131492928;
	public static final int answer_key_plus_1 = 2131492929;
	public static final int answer_key_plus_2 = 2131492930;
	public static final int answer_key_plus_3 = 2131492931;
	public static final int answer_key_plus_4 = 2131492932;
	public static final int answer_key_plus_5 = 2131492933;
	public static final int answer_key_plus_6 = 2131492934;
	public static final int answer_key_plus_7 = 2131492935;
	public static final int answer_key_plus_8 = 2131492936;
	public static final int answer_key_plus_9 = 2131492937;
	public static final int answer_key_plus_down = 2131492938;
	public static final int answer_key_plus_left = 2131492939;
	public static final int answer_key_plus_pound = 2131492940;
	public static final int answer_key_plus_right = 2131492941;
	public static final int answer_key_plus_star = 2131492942;
	public static final int answer_key_plus_up = 2131492943;
	public static final int approx = 2131492947;
	public static final int are_you_sure_del = 2131492948;
	public static final int at_symbol = 2131492954;
	public static final int attention_each_symbol = 2131492955;
	public static final int back = 2131492959;
	public static final int bar = 2131492968;

	/**
	 * bibliographic_file (2131492973) follows bar (2131492968) after a gap of 5. The values in
	 * that gap, 2131492969 to 2131492971, are basketball, beauty and beer in the first block.
	 */
	public static final int bibliographic_file = 2131492973;
	public static final int bookfilelist_w = 2131492980;
	public static final int break_vertical_bar = 2131492982;
	public static final int by_number_or_center_key = 2131492986;
	public static final int bytes = 2131492987;
	public static final int cancel_return = 2131492992;
	public static final int cellphone_card_not = 2131492999;
	public static final int cent_symbol = 2131493000;
	public static final int chinese = 2131493006;
	public static final int click = 2131493009;
	public static final int close = 2131493014;
	public static final int closing_bracket = 2131493015;
	public static final int closing_parenthesis = 2131493016;
	public static final int clover = 2131493019;
	public static final int clv_serial_num_report = 2131493020;
	public static final int cm = 2131493021;
	public static final int colon = 2131493024;
	public static final int comma = 2131493026;
	public static final int common_currency_sym = 2131493028;
	public static final int communication_scena = 2131493034;
	public static final int confirmdialog_w = 2131493036;
	public static final int convert = 2131493042;
	public static final int copyright_symbol = 2131493050;
	public static final int currency_symbol = 2131493053;
	public static final int dash = 2131493063;
	public static final int delete = 2131493070;
	public static final int deselected = 2131493077;
	public static final int directory = 2131493082;
	public static final int directory_file_list = 2131493083;
	public static final int diverter = 2131493085;
	public static final int do_switch = 2131493086;
	public static final int dollar_sign = 2131493087;
	public static final int dont = 2131493088;
	public static final int dot = 2131493089;
	public static final int dot_2 = 2131493091;
	public static final int double_click = 2131493092;
	public static final int double_quotes = 2131493093;
	/**
	 * doubleclick_f3, doubleclick_volume_down, doubleclick_volume_up and down_arrow take
	 * consecutive values 2131493094 to 2131493097. They continue on from double_quotes
	 * (2131493093).
	 */
	public static final int doubleclick_f3 = 2131493094;
	public static final int doubleclick_volume_down = 2131493095;
	public static final int doubleclick_volume_up = 2131493096;
	public static final int down_arrow = 2131493097;
	public static final int drag_up_and_down_wi = 2131493105;
	public static final int ellipsis = 2131493115;
	public static final int english_1 = 2131493126;
	public static final int enter = 2131493129;
	public static final int enter_multi_select = 2131493132;
	public static final int enterkey = 2131493134;
	public static final int equal_sign = 2131493135;
	public static final int euro_symbol = 2131493136;
	public static final int exclamation_mark = 2131493138;
	public static final int exit_multi_select_m = 2131493140;
	public static final int expression_input = 2131493143;
	/**
	 * The f3_key_plus_ run repeats the answer_key_plus_ layout with 16 consecutive values,
	 * 2131493147 to 2131493162. f3_key_plus_d is f3_key_plus_0 plus d, for example f3_key_plus_4 =
	 * 2131493147 + 4 = 2131493151. Each name in this run is 219 above the answer_key_plus_ name
	 * with the same suffix.
	 */
	public static final int f3_key_plus_0 = 2131493147;
	public static final int f3_key_plus_1 = 2131493148;
	public static final int f3_key_plus_2 = 2131493149;
	public static final int f3_key_plus_3 = 2131493150;
	public static final int f3_key_plus_4 = 2131493151;
	public static final int f3_key_plus_5 = 2131493152;
	public static final int f3_key_plus_6 = 2131493153;
	public static final int f3_key_plus_7 = 2131493154;
	public static final int f3_key_plus_8 = 2131493155;
	public static final int f3_key_plus_9 = 2131493156;
	public static final int f3_key_plus_down = 2131493157;
	public static final int f3_key_plus_left = 2131493158;
	public static final int f3_key_plus_pound = 2131493159;
	public static final int f3_key_plus_right = 2131493160;
	public static final int f3_key_plus_star = 2131493161;
	public static final int f3_key_plus_up = 2131493162;
	public static final int f_megabytes = 2131493163;
	public static final int fahrenheit = 2131493165;
	public static final int files_selected_count_w = 2131493172;
	public static final int full_text_reading = 2131493188;
	public static final int full_width_quotatio = 2131493189;
	public static final int fullwidth_apostroph = 2131493190;
	/**
	 * heifangkuai, heilingxing and heiyuanquan take 2131493203 to 2131493205, one past heartbreak
	 * (2131493202) in the first block.
	 */
	public static final int heifangkuai = 2131493203;
	public static final int heilingxing = 2131493204;
	public static final int heiyuanquan = 2131493205;
	public static final int image_or_button_translation = 2131493234;
	public static final int item_setselected_w = 2131493277;
	public static final int kilograms = 2131493286;
	public static final int kilometers = 2131493287;
	public static final int kongxinghao = 2131493292;
	public static final int launch_dmvoice = 2131493299;
	/**
	 * left_angle_bracket through left_bracket take five consecutive values, 2131493301 to
	 * 2131493305. left_hexagon_parent then skips to 2131493308.
	 */
	public static final int left_angle_bracket = 2131493301;
	public static final int left_angle_bracket_1 = 2131493302;
	public static final int left_arrow = 2131493303;
	public static final int left_book_name = 2131493304;
	public static final int left_bracket = 2131493305;
	public static final int left_hexagon_parent = 2131493308;
	public static final int left_pointing_doubl = 2131493309;
	public static final int left_pointing_singl = 2131493310;
	public static final int left_single_dan = 2131493312;
	public static final int left_slash = 2131493313;
	public static final int letters_index_w = 2131493317;
	public static final int line_feed = 2131493322;
	public static final int lingxing = 2131493323;
	/**
	 * long_press_key_0 through long_press_key_9 take 2131493327 to 2131493336, so long_press_key_d
	 * is 2131493327 + d. long_press_key_pound (2131493337) and long_press_key_star (2131493338)
	 * come next. Unlike the two key runs above, there are no direction names here.
	 */
	public static final int long_press_key_0 = 2131493327;
	public static final int long_press_key_1 = 2131493328;
	public static final int long_press_key_2 = 2131493329;
	public static final int long_press_key_3 = 2131493330;
	public static final int long_press_key_4 = 2131493331;
	public static final int long_press_key_5 = 2131493332;
	public static final int long_press_key_6 = 2131493333;
	public static final int long_press_key_7 = 2131493334;
	public static final int long_press_key_8 = 2131493335;
	public static final int long_press_key_9 = 2131493336;
	public static final int long_press_key_pound = 2131493337;
	public static final int long_press_key_star = 2131493338;
	/**
	 * longpress_f3, longpress_volume_down and longpress_volume_up continue the long_press_key_ run
	 * at 2131493339 to 2131493341. That gives 15 consecutive values from long_press_key_0.
	 */
	public static final int longpress_f3 = 2131493339;
	public static final int longpress_volume_down = 2131493340;
	public static final int longpress_volume_up = 2131493341;
	public static final int lowercase = 2131493347;
	/**
	 * The ten mapp_ names take consecutive values 2131493352 to 2131493361, ending at mapp_timer.
	 * medium in the first block holds the next value, 2131493362.
	 */
	public static final int mapp_appmarket = 2131493352;
	public static final int mapp_appsmanager = 2131493353;
	public static final int mapp_browser = 2131493354;
	public static final int mapp_calllog = 2131493355;
	public static final int mapp_contact = 2131493356;
	public static final int mapp_filemanager = 2131493357;
	public static final int mapp_phonecall = 2131493358;
	public static final int mapp_settings = 2131493359;
	public static final int mapp_sms = 2131493360;
	public static final int mapp_timer = 2131493361;
	public static final int memory_card = 2131493363;
	public static final int micro_symbol = 2131493383;
	public static final int mill = 2131493385;
	public static final int milligrams = 2131493386;
	public static final int millimeters = 2131493387;
	/**
	 * mm_month_dd_hh_poin is 2131493394, one above mm_dd_yyyy in the first block.
	 */
	public static final int mm_month_dd_hh_poin = 2131493394;
	public static final int move_left = 2131493404;
	public static final int move_right = 2131493406;
	public static final int multiplication_sign = 2131493411;
	public static final int music_file = 2131493413;
	public static final int musicfilelist_w = 2131493414;
	public static final int need_to_enter_pin_o = 2131493421;
	public static final int need_to_enter_puk_c = 2131493422;
	public static final int next_page = 2131493426;
	public static final int nextstep = 2131493427;
	public static final int no_files_in_this_di = 2131493437;
	public static final int no_selected_items = 2131493441;
	public static final int no_sim_card_found = 2131493442;
	public static final int non_symbolic = 2131493444;
	public static final int not_equal_to = 2131493445;
	public static final int not_selected = 2131493447;
	public static final int not_sign = 2131493448;
	public static final int ok = 2131493454;
	public static final int open_brace = 2131493459;
	public static final int open_double_quotati = 2131493460;
	public static final int opening_parenthesis = 2131493461;
	public static final int or = 2131493462;
	public static final int other_files = 2131493463;
	public static final int page_reading = 2131493464;
	/**
	 * percent_sign (2131493474) and period (2131493475) are adjacent, with paused (2131493473)
	 * from the first block directly below them.
	 */
	public static final int percent_sign = 2131493474;
	public static final int period = 2131493475;
	public static final int phone_call_error = 2131493478;
	public static final int phone_card_network = 2131493479;
	public static final int plus = 2131493501;
	public static final int popup_more_actions = 2131493509;
	public static final int pound_no = 2131493510;
	public static final int pound_sign = 2131493511;
	/**
	 * press_and_hold_th (2131493673) follows pound_sign (2131493511) after a step of 162. No field
	 * uses the values from 2131493512 up to 2131493672 except pout, which sits in the first block
	 * at 2131493512.
	 */
	public static final int press_and_hold_th = 2131493673;
	public static final int press_ok = 2131493674;
	public static final int press_volume_down_up_at_the_same_time = 2131493675;
	public static final int previous_page = 2131493677;
	public static final int question_mark = 2131493688;
	public static final int question_mark_1 = 2131493689;
	public static final int quit_select_all = 2131493690;
	public static final int registered_trademar = 2131493698;
	public static final int reversed_sigh = 2131493711;
	/**
	 * The right_ names from right_angle_bracket to right_bracket (2131493713 to 2131493717) and
	 * from right_hexagon_paren to right_slash (2131493720 to 2131493726) form two consecutive
	 * runs. right_stroke_call at 2131493727 extends the second run.
	 */
	public static final int right_angle_bracket = 2131493713;
	public static final int right_angle_bracket_1 = 2131493714;
	public static final int right_angle_left_do = 2131493715;
	public static final int right_arrow = 2131493716;
	public static final int right_bracket = 2131493717;
	public static final int right_double_quotat = 2131493718;
	public static final int right_hexagon_paren = 2131493720;
	public static final int right_pointed_doubl = 2131493721;
	public static final int right_pointed_singl = 2131493722;
	public static final int right_right_double = 2131493723;
	public static final int right_shumin = 2131493724;
	public static final int right_single_dan = 2131493725;
	public static final int right_slash = 2131493726;
	public static final int right_stroke_call = 2131493727;
	public static final int rmb_symbol = 2131493731;
	public static final int scale = 2131493735;
	public static final int scenario = 2131493737;
	public static final int search = 2131493738;
	public static final int section_symbol = 2131493742;
	public static final int select = 2131493744;
	public static final int select_all = 2131493745;
	public static final int selected = 2131493753;
	public static final int semicolon = 2131493757;
	public static final int send = 2131493758;
	public static final int short_dash = 2131493768;
	public static final int short_horizontal = 2131493769;
	public static final int sijiao = 2131493779;
	public static final int single_dan_quot = 2131493781;
	public static final int size = 2131493782;
	public static final int space = 2131493807;
	public static final int speek_test_text = 2131493818;
	public static final int square_meter = 2131493820;
	public static final int square_root = 2131493821;
	/**
	 * The 43 st_ names take every value from 2131493822 to 2131493864 with no gap: st_undefined is
	 * 2131493822 + 42. star (2131493865) holds the next value. square_meter, square_root and
	 * st_call_someone (2131493820 to 2131493822) lead into the run.
	 */
	public static final int st_call_someone = 2131493822;
	public static final int st_content_changed_prompt = 2131493823;
	public static final int st_dmvoice_notepad = 2131493824;
	public static final int st_focus_first_edittext = 2131493825;
	public static final int st_focus_last_edittext = 2131493826;
	public static final int st_launch_system_settings = 2131493827;
	public static final int st_list_scroll_last_page = 2131493828;
	public static final int st_list_scroll_next_page = 2131493829;
	public static final int st_move_focus_bottom = 2131493830;
	public static final int st_move_focus_top = 2131493831;
	public static final int st_next_frequency_fmradio = 2131493832;
	public static final int st_notify_state = 2131493833;
	public static final int st_open_close_data_roaming = 2131493834;
	public static final int st_open_close_fmradio = 2131493835;
	public static final int st_open_close_wifi = 2131493836;
	public static final int st_open_dm_apps = 2131493837;
	public static final int st_open_notification_bar = 2131493838;
	public static final int st_open_system_apps = 2131493839;
	public static final int st_open_virtual_window = 2131493840;
	public static final int st_openclose_dmphoneapp = 2131493841;
	public static final int st_openclose_revert_counter = 2131493842;
	public static final int st_openclose_voice = 2131493843;
	public static final int st_popup_menu = 2131493844;
	public static final int st_previous_frequency_fmradio = 2131493845;
	public static final int st_recent_apps = 2131493846;
	public static final int st_recognize = 2131493847;
	public static final int st_repeat_all = 2131493848;
	public static final int st_repeat_remain = 2131493849;
	public static final int st_report_time_and_revertcounter = 2131493850;
	public static final int st_screencap = 2131493851;
	public static final int st_show_app_shortcut_menu = 2131493852;
	public static final int st_simulate_longpress = 2131493853;
	public static final int st_start_pause_dmbook = 2131493854;
	public static final int st_start_pause_dmmusic = 2131493855;
	public static final int st_start_record = 2131493856;
	public static final int st_start_stop_dmrecord = 2131493857;
	public static final int st_start_universal_gestures = 2131493858;
	public static final int st_super_reading = 2131493859;
	public static final int st_suspendcontinue_revert_counter = 2131493860;
	public static final int st_switch_screen_dim_state = 2131493861;
	public static final int st_third_app_handup_activation = 2131493862;
	public static final int st_toggle_audio_output_fmradio = 2131493863;
	public static final int st_undefined = 2131493864;
	/**
	 * star holds 2131493865, directly after the st_ run. The first block's start_download
	 * (2131493867) is two above it.
	 */
	public static final int star = 2131493865;
	public static final int stroke_right_to_con = 2131493874;
	public static final int super_edit = 2131493879;
	public static final int switch_on = 2131493884;
	public static final int switch_to_multi_sel = 2131493888;
	public static final int tap_and_hold = 2131493892;
	public static final int text_edit = 2131493894;
	public static final int thai_baht = 2131493897;
	public static final int thousand_semicolon = 2131493909;
	/**
	 * toggle_bluetooth_enable through toggle_tp_state take four consecutive values, 2131493929 to
	 * 2131493932.
	 */
	public static final int toggle_bluetooth_enable = 2131493929;
	public static final int toggle_flashlight = 2131493930;
	public static final int toggle_locationservice_enable = 2131493931;
	public static final int toggle_tp_state = 2131493932;
	public static final int trademark_symbols = 2131493935;
	public static final int uncheck = 2131493940;
	public static final int underline = 2131493943;
	public static final int unselect = 2131493947;
	public static final int up_arrow = 2131493949;
	public static final int upper_case = 2131493952;
	/**
	 * value_switch_off (2131493972) and value_switch_on (2131493973) are adjacent, with off one
	 * lower than on.
	 */
	public static final int value_switch_off = 2131493972;
	public static final int value_switch_on = 2131493973;
	public static final int vcf_file_search_w = 2131493974;
	public static final int vertical_bar = 2131493976;
	/**
	 * white_square_left_p and white_square_right (2131493992 and 2131493993) sit between
	 * white_eyes (2131493991) and wipe_the_sweat (2131493994) in the first block.
	 */
	public static final int white_square_left_p = 2131493992;
	public static final int white_square_right = 2131493993;
	public static final int wrong_number = 2131493999;
	public static final int xinhao = 2131494000;
	public static final int yen = 2131494003;
	public static final int you_have_not_select_1 = 2131494011;
	public static final int yuanquan = 2131494020;
	/**
	 * yuanquanneidian holds 2131494021, the largest value in this block, one below zero. The whole
	 * class spans 2131494022 minus 2131492902, which is 1120. Its 459 distinct values therefore
	 * fill under half of that range.
	 */
	public static final int yuanquanneidian = 2131494021;
}
