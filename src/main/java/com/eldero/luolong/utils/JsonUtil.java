package com.eldero.luolong.utils;

import android.text.TextUtils;

import com.eldero.luolong.beans.AddMessageBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chatuidemo.domain.EaseUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description JSON转换工具类
 * 
 */
public class JsonUtil {
	/**
	 * @Description 将Map转换成json
	 * @param map数据
	 * @return json字符串
	 */
	public static String parseMapToJson(Map<?, ?> map) {
		// Stays null if serialization throws; the exception is swallowed, so callers must check
		// for null.
		String json = null;
		try {
			Gson gson = new Gson();
			json = gson.toJson(map);
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * @Description 将json解析成javabean
	 * @param json数据
	 * @param type javabean字节码
	 * @return javabean对象
	 */
	public static <T> T parseJsonToBean(String json, Class<T> type) {
		// Malformed JSON is logged and turned into a null result; Gson also yields null for null
		// or empty input.
		T itembean = null;
		Gson gson = new Gson();
		try {
			itembean = gson.fromJson(json, type);
		} catch (Exception e) {
			CsUtil.e(e.getMessage());
		}
		return itembean;
	}

	/**
	 * @Description 将json解析成map
	 * @param json数据
	 * @return map数据
	 */
	public static Map<String, String> parseJsonToMap(String json) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic parameters at runtime so Gson builds
		// a map of strings.
		Type type = new TypeToken<HashMap<String, String>>() {
		}.getType();
		Map<String, String> map = null;
		try {
			map = gson.fromJson(json, type);
		} catch (Exception e) {

		}
		return map;
	}

	/**
	 * @Description 将json解析成list
	 * @param json数据
	 * @param type列表范型
	 * @return 列表数据
	 */
	public static List<?> parseJsonToList(String json, Type type) {
		Gson gson = new Gson();
		List<?> listInfo = null;
		try {
			// The caller's Type decides the element class; with a raw List type, Gson fills the
			// list with its default object forms, not beans.
			listInfo = gson.fromJson(json, type);
		} catch (Exception e) {
		}
		return listInfo;
	}

	/**
	 * @Description: 将ArrayList< String >转换Json 数据
	 * @param msg
	 *            ArrayList< String >数据
	 * @return Json数据
	 */
	public static String parseListToJson(ArrayList<String> msg) {
		String json = null;
		try {
			Gson gson = new Gson();
			json = gson.toJson(msg);

		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * @Description: 将Map< String, AddMessageBean >转换Json 数据
	 * @param msg
	 *            Map< String, AddMessageBean >数据
	 * @return Json数据
	 */
	public static String parseAddMessageToJson(
			LinkedHashMap<String, AddMessageBean> msg) {
		String json = null;
		try {
			Gson gson = new Gson();
			json = gson.toJson(msg);

		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * @Description: 将json转换Map< String, AddMessageBean >
	 * @param json
	 *            数据
	 * @return LinkedHashMap< String, AddMessageBean > 数据
	 */
	public static LinkedHashMap<String, AddMessageBean> parseJsonToAddMessage(
			String json) {
		Gson gson = new Gson();
		LinkedHashMap<String, AddMessageBean> map = null;
		try {
			// Parsing into LinkedHashMap keeps entries in the order they appear in the JSON text.
			map = gson.fromJson(json,
					new TypeToken<LinkedHashMap<String, AddMessageBean>>() {
					}.getType());

		} catch (Exception e) {
		}
		return map;
	}

	/**
	 * @Description: 将List< EMConversation >转换Json 数据
	 * @param msg
	 *            List< EMConversation >数据
	 * @return Json数据
	 */
	public static String parseEMConversationToJson(List<EMConversation> msg) {
		String json = null;
		try {
			Gson gson = new Gson();
			json = gson.toJson(msg);

		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * @Description: 将json转换List< EMConversation >
	 * @param json
	 *            数据
	 * @return List< EMConversation > 数据
	 */
	public static List<EMConversation> parseJsonToEMConversation(String json) {
		Gson gson = new Gson();
		List<EMConversation> list = null;
		try {
			// Any parse failure returns null, not an empty list.
			list = gson.fromJson(json,
					new TypeToken<List<EMConversation>>() {
					}.getType());

		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * @Description: 将List< EaseUser >转换Json 数据
	 * @param msg
	 *            List< EaseUser >数据
	 * @return Json数据
	 */
	public static String parseEaseUserToJson(List<EaseUser> msg) {
		String json = null;
		try {
			Gson gson = new Gson();
			json = gson.toJson(msg);

		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * @Description: 将json转换List< EaseUser >
	 * @param json
	 *            数据
	 * @return List< EaseUser > 数据
	 */
	public static List<EaseUser> parseJsonToEaseUser(String json) {
		Gson gson = new Gson();
		List<EaseUser> list = null;
		try {
			list = gson.fromJson(json,
					new TypeToken<List<EaseUser>>() {
					}.getType());

		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * 将数据转换Json
	 * @return Json 数据
	 */
	public static String parseBeanToJson(Object Bean) {
		String json = null;
		try {
			Gson gson = new Gson();
			json = gson.toJson(Bean);

		} catch (Exception e) {
		}
		return json;
	}
	
    /**
     * 获取特定字段的值
     * @param json 所有的json数据
     * @param key 对应的字段
     * @return 返回获取的值
     */
    public static String getFieldValue(String json, String key) {
        // Null or empty input returns null, while a key absent from the text returns an empty
        // string, so callers can tell the two cases apart.
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            //判断json数据里面是否存在此字段，不存在就返回空串
            if (!json.contains(key)) {
                return "";
            }

            String value = null;
            try {
                JSONObject js = new JSONObject(json);
                // optString gives the empty string when the key is missing at the top level, as for
                // a key absent from the text.
                value = js.optString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return value;
        }
    }
}
