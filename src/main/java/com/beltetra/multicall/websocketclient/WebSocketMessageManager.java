/*
 * Converts between message-type numbers and wire strings of the form "name:json", where name is
 * the MESSAGE_LIST entry at that number. getWebSocketMessage builds outgoing strings from a type
 * and positional parameters. parseWebSocketMessage decodes an incoming string into static fields,
 * which getMessageType and getMessageParams then read. All callers share these fields, so each
 * read must come after its own parse and before the next parse replaces them.
 */
package com.beltetra.multicall.websocketclient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: WebSocket消息管理类
 **/


public class WebSocketMessageManager {
	public static final int MSG_SOCKET_CONNECTED= 0;            // WebSocket连接已建立

	public static final int MSG_LOGIN           = 1;            // 登录请求
	public static final int MSG_LOGOUT          = 2;			// 注销登录
	public static final int MSG_SEND_MSG        = 3;
	public static final int MSG_START_TALKA     = 4;
	public static final int MSG_START_TALKB     = 5;
	public static final int MSG_STOP_TALKA      = 6;
	public static final int MSG_STOP_TALKB      = 7;

	public static final int MSG_START_ISOA      = 8;
	public static final int MSG_START_ISOB      = 9;

	public static final int MSG_STOP_ISOA       = 10;
	public static final int MSG_STOP_ISOB       = 11;

	public static final int MSG_ADD_TALKA       = 12;
	public static final int MSG_ADD_TALKB       = 13;
	public static final int MSG_DEL_TALKA       = 14;
	public static final int MSG_DEL_TALKB       = 15;

	public static final int MSG_ADD_ISOA        = 16;
	public static final int MSG_ADD_ISOB        = 17;
	public static final int MSG_DEL_ISOA        = 18;
	public static final int MSG_DEL_ISOB        = 19;

	public static final int MSG_STOP_ALL_TALK   = 20;

	public static final int MSG_FORCE_STOP_TALKA= 21;			   // 自己会场被强拆了
	public static final int MSG_FORCE_STOP_TALKB= 22;			   // 自己会场被强拆了

	public static final int MSG_CHANGE_USER_ROLE= 23;               // 改变角色
	public static final int MSG_DATA_SYNC       = 24;			   // 数据同步
	
	public static final int MSG_WANT_CHANGE_ROLE= 25;				// 请求改变角色

	public static final int MSG_ALLOW_CHANGE_ROLE= 26;				// 对改变角色请求的反馈


	/**
	 * The index of each name equals the value of its MSG_ constant from 0 to 26, so both encoding
	 * and decoding rely on this order matching the constants exactly.
	 */
	public static final String[] MESSAGE_LIST = {													// 消息类型与消息名的映射表
		"web_socket_connected", "login", "logout", "send_msg", "start_talka", "start_talkb", "stop_talka", "stop_talkb",
		"start_isoa", "start_isob", "stop_isoa", "stop_isob",
		"add_talka", "add_talkb", "del_talka", "del_talkb",
		"add_isoa", "add_isob", "del_isoa", "del_isob",
		"stop_all_talk", "force_stop_talka", "force_stop_talkb",
		"change_user_role", "data_sync", "want_change_role", "allow_change_role"
	};

	private static int  curMsgType;
	/**
	 * getMessageParams hands out this same list object, and each parse clears and refills it, so a
	 * caller that keeps the reference sees its contents change.
	 */
	private static List<String> curMsgParams = new ArrayList<String>();

	public static int getMessageType() {
		return curMsgType;
	}

	public static List<String> getMessageParams() {
		return curMsgParams;
	}

	public static String getWebSocketMessage(int msgType, List<String> params) {
		// Type 0 and numbers outside the table return null, so the connected notice cannot be
		// encoded; for example, 27 gives null.
		if (msgType <= 0 || msgType >= MESSAGE_LIST.length)
			return null;
		String msgStr = MESSAGE_LIST[msgType] + ":";
		if (params == null)
			return msgStr;
		JSONObject json = null;
		try {
			json = new JSONObject();
			// Parameters are read by position, so the list must hold as many entries as the case
			// reads; a shorter list throws IndexOutOfBoundsException, which is not caught here.
			// Types with no case, such as logout, leave the object empty.
			switch (msgType) {
				case MSG_LOGIN:
					json.put("phone_number", params.get(0));
					json.put("auth_code", params.get(1));
					break;
				case MSG_START_TALKA:
				case MSG_START_TALKB:
				case MSG_STOP_TALKA:
				case MSG_STOP_TALKB:
				case MSG_WANT_CHANGE_ROLE:
					json.put("phone_number", params.get(0));
					break;
				case MSG_SEND_MSG:
					json.put("CONF_ID", params.get(0));
					json.put("MSG_CONTENT", params.get(1));
					break;
				case MSG_ADD_TALKA:
				case MSG_ADD_TALKB:
					json.put("phone_number", params.get(0));
					json.put("phone_list", params.get(1));
					break;
				case MSG_DEL_TALKA:
				case MSG_DEL_TALKB:
					json.put("phone_number", params.get(0));
					json.put("del_number", params.get(1));
					break;
				case MSG_START_ISOA:
				case MSG_START_ISOB:
				case MSG_STOP_ISOA:
				case MSG_STOP_ISOB:
				case MSG_ADD_ISOA:
				case MSG_ADD_ISOB:
				case MSG_DEL_ISOA:
				case MSG_DEL_ISOB:
					json.put("phone1", params.get(0));
					json.put("phone2", params.get(1));
					break;
				case MSG_STOP_ALL_TALK:
				case MSG_DATA_SYNC:
					json.put("phone_number", params.get(0));
					break;
				case MSG_CHANGE_USER_ROLE:
					json.put("phone_number", params.get(0));
					json.put("role", params.get(1));
					break;
				case MSG_ALLOW_CHANGE_ROLE:
					json.put("phone_number", params.get(0));
					json.put("result", params.get(1));
					break;
			}
		} catch (JSONException e) {
			// If a put fails, json is set to null, so only the "name:" prefix is returned.
			e.printStackTrace();
			json = null;
		}
		// For example, logout with null params gives "logout:", while logout with an empty list
		// gives "logout:{}".
		return json != null ? msgStr + json.toString() : msgStr;
	}

	public static void parseWebSocketMessage(String msg) {
		// The input must contain a colon. It is split at the first colon, so the JSON part may
		// itself contain colons.
		String msgType   = msg.substring(0, msg.indexOf(':'));
		String msgParams = msg.substring(msg.indexOf(':') + 1);

		// 获取消息类型的枚举值
		curMsgType = 0;
		curMsgParams.clear();
		// A name that is not in the table leaves the type at 0, the same value as
		// MSG_SOCKET_CONNECTED.
		for (int i = 0; i < MESSAGE_LIST.length; i++) {
			if (msgType.equals(MESSAGE_LIST[i])) {
				curMsgType = i;
				break;
			}
		}

		// With no text after the colon, the parameter list stays empty.
		if (msgParams.length() == 0)        // 没有参数
			return;

		// 获取消息的参数
		try {
			JSONObject json = new JSONObject(msgParams);
			// Parameters come out in this fixed order, not in the order used for sending. For
			// example, send_msg yields [content, sender name, conference id], while it is encoded
			// from [conference id, content].
			switch (curMsgType) {
				case MSG_SOCKET_CONNECTED:
				case MSG_LOGIN:
				case MSG_LOGOUT:
				case MSG_START_TALKA:
				case MSG_START_TALKB:
					break;
				case MSG_SEND_MSG:
					curMsgParams.add(json.getString("MSG_CONTENT"));
					curMsgParams.add(json.getString("SENDER_NAME"));
					curMsgParams.add(json.getString("CONF_ID"));
					break;
				case MSG_STOP_TALKA:
				case MSG_STOP_TALKB:
					curMsgParams.add(json.getString("remain"));
					break;
				case MSG_START_ISOA:
				case MSG_START_ISOB:
					curMsgParams.add(json.getString("result"));
					curMsgParams.add(json.getString("initiator"));
					curMsgParams.add(json.getString("roomname"));
					break;
				case MSG_STOP_ISOA:
				case MSG_STOP_ISOB:
					curMsgParams.add(json.getString("roomname"));
					break;
				case MSG_CHANGE_USER_ROLE:
				case MSG_DATA_SYNC:
					curMsgParams.add(json.getString("is_main"));
					curMsgParams.add(json.getString("main_userid"));
					break;
				case MSG_WANT_CHANGE_ROLE:
					curMsgParams.add(json.getString("phone_number"));
					curMsgParams.add(json.getString("user_name"));
					break;
				case MSG_ALLOW_CHANGE_ROLE:
					curMsgParams.add(json.getString("result"));
					break;
			}
		} catch (JSONException e) {
			// On invalid JSON or a missing key, the type stays set and the list keeps whatever was
			// added before the failure. For example, if SENDER_NAME is missing, the list holds
			// only the content.
			e.printStackTrace();
		}
	}
}
