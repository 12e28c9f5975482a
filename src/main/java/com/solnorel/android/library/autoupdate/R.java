package com.solnorel.android.library.autoupdate;

public final class R {

	public static final class string {

		public static final int aus__update_latest_version_title = 0x7f060026;

		public static final int aus__is_latest_version_label = 0x7f06001a;
		public static final int aus__has_new_version_label = 0x7f060018;
		
		public static final int aus__latest_version_title =0x7f06001e;
		public static final int aus__latest_version_time =0x7f06001d;
		public static final int aus__update = 0x7f060024;
		public static final int aus__ignore = 0x7f060019;
		public static final int aus__later_on_wifi = 0x7f06001b;
		public static final int aus__start_download = 0x7f060022;
		public static final int aus__start_install = 0x7f060023;
		public static final int aus__update_version_just_in_wifi = 0x7f060027;
		public static final int aus__network_not_activated = 0x7f060020;
		
		public static final int aus__later_update_tip = 0x7f06001c;
		public static final int aus__update_downloading = 0x7f060025;
		public static final int aus__download_failure = 0x7f060016;
		
		public static final int aus__network_error=0x7f06001f;
		
		public static final int aus__check_new_version = 0x7f060015;
		public static final int aus__error_check_update = 0x7f060017;
	
		public static final int aus__apk_file_start_valldate = 0x7f060014;
		public static final int aus__apk_file_invalid = 0x7f060012;
		public static final int aus__apk_file_not_exists = 0x7f060013;
		
		public static final int aus__sdcard_not_mounted=0x7f060021;
		
	}


	public static final class style {
		public static final int aus__dialog =0x7f0a00a6;
		public static final int aus__button = 0x7f0a00a4;

		
		public static final int aus__checkbox =0x7f0a00a5;
	}
	
	public static final class drawable {

		public static final int aus__ic_launcher = 0x7f020077;
		public static final int aus__dialog_background = 0x7f020076;

		public static final int aus__button_orange = 0x7f02006d;
		public static final int aus__button_orange_light = 0x7f02006e;
		public static final int aus__button_orange_light_normal = 0x7f02006f;
		public static final int aus__button_orange_light_pressed = 0x7f020070;
		public static final int aus__button_orange_normal = 0x7f020071;
		public static final int aus__button_orange_pressed = 0x7f020072;

		public static final int aus__checkbox_icon = 0x7f020073;
		public static final int aus__checkbox_no = 0x7f020074;
		public static final int aus__checkbox_yes = 0x7f020075;
	}
	
	public static final class layout {
		public static final int aus__dialog_found_version = 0x7f03006e;
	}
	
	public static final class id {
		public static final int aus__update = 0x7f0d0256;
		public static final int aus__ignore = 0x7f0d0255;
		public static final int aus__only_wifi = 0x7f0d0257;
		public static final int aus__time = 0x7f0d0254;
		public static final int aus__title = 0x7f0d0252;
		public static final int aus__feature = 0x7f0d0253;
		
	}
}
