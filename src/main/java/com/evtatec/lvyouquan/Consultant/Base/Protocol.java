/*
 * Shared constants plus the base URL that the request classes put in front of endpoint paths.
 * setUrl picks the production or test host from typeUrl, then lets a system property override the
 * choice.
 */
package com.evtatec.lvyouquan.Consultant.Base;

public class Protocol {

		/**
		 * Null until setUrl first runs; each request method calls setUrl before reading it.
		 */
		public static String base_url;

		public static void setUrl(){
			if(typeUrl)
				base_url = "https://api.example/";
			else
				base_url = "https://api-test.example/";
			// The system property base_url, where set, points the app at another server.
			base_url = System.getProperty("base_url", base_url);
		}

		/**
		 * Static initializers run when the class loads, before any setUrl call, so setUrl always
		 * sees this value.
		 */
		public static boolean typeUrl = true; //true(用正式包)，false(用测试包)

		public static final int isapp =1;
		public static final int MobileType =2;

		public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
		public static final String GROUP_USERNAME = "item_groups";
		public static final String CHAT_ROOM = "item_chatroom";
		public static final String CHAT_ROBOT = "item_robots";
		public static final String ACCOUNT_REMOVED = "account_removed";

		public static int Type =3;

		public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
		public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
		public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

}
