/*
 * Holds meeting settings decoded from a JSON object string in a map, with typed getters for the
 * known keys. decodeMeetingConfig copies every top-level key into the map without clearing it
 * first, so repeated calls merge and later values overwrite earlier ones. clear empties the map.
 * String getters return null and int getters return 0 when their key is absent.
 */
package tb.mtguiengine.mtgui.model;

import android.support.v4.util.ArrayMap;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tb.mtgengine.mtg.macros.MtgErrorType;

public class MtgUIMeetingConfig {

	private Logger LOG = LoggerFactory.getLogger(getClass());

	/**
	 * Raw values as JSONObject.get returned them, so their types follow the JSON text.
	 */
	private ArrayMap<String, Object> mMtgConfigMap;

	public static final String kMeetingConfigKeyMeetingToken = "meetingToken";
	public static final String kMeetingConfigKeyMeetingId = "meetingId";
	public static final String kMeetingConfigKeyDisplayName = "displayName";
	public static final String kMeetingConfigKeyUserName = "userName";
	public static final String kMeetingConfigKeyHostPwd = "hostPwd";
	public static final String kMeetingConfigKeyHostDisplayName = "hostDisplayName";
	public static final String kMeetingConfigKeyMeetingPrivacy = "meetingPrivacy";
	//会议密码
	public static final String kMeetingConfigKeyMeetingPwd = "meetingPwd";
	public static final String kMeetingConfigKeyDuration = "duration";

	public MtgUIMeetingConfig() {
		mMtgConfigMap = new ArrayMap<>();
	}

	/**
	 * Returns 0 on success. Malformed JSON throws in the constructor before any put, so the map is
	 * left unchanged and kErrorInvalidParam is returned.
	 */
	public int decodeMeetingConfig(String meetingConfig) {
		int nRetCode = 0;
		try {
			JSONObject jsonContent = new JSONObject(meetingConfig);
			Iterator<String> it = jsonContent.keys();
			while (it.hasNext()) {
				String key = it.next();
				mMtgConfigMap.put(key, jsonContent.get(key));
			}
		} catch (JSONException e) {
			nRetCode = MtgErrorType.kErrorInvalidParam;
			e.printStackTrace();
			LOG.warn("decodeMeetingConfig,json error,meetingConfig=" + meetingConfig);
		}
		return nRetCode;
	}

	public boolean containsKey(Object key) {
		return mMtgConfigMap.containsKey(key);
	}

	public String getMeetingToken() {
		// toString turns a non-string value into its text. For example, a token of 123 returns
		// "123", and a JSON null returns "null".
		return !mMtgConfigMap.containsKey(kMeetingConfigKeyMeetingToken) ? null : mMtgConfigMap.get(kMeetingConfigKeyMeetingToken).toString();
	}

	public int getMeetingId() {
		// The cast needs an Integer value. A value such as "12" as a string, or 3000000000 as a
		// Long, throws ClassCastException.
		return !mMtgConfigMap.containsKey(kMeetingConfigKeyMeetingId) ? 0 : (int) mMtgConfigMap.get(kMeetingConfigKeyMeetingId);
	}

	public String getDisplayName() {
		return !mMtgConfigMap.containsKey(kMeetingConfigKeyDisplayName) ? null : mMtgConfigMap.get(kMeetingConfigKeyDisplayName).toString();
	}

	public String getUserName() {
		return !mMtgConfigMap.containsKey(kMeetingConfigKeyUserName) ? null : mMtgConfigMap.get(kMeetingConfigKeyUserName).toString();
	}

	public String getHostPwd() {
		return !mMtgConfigMap.containsKey(kMeetingConfigKeyHostPwd) ? null : mMtgConfigMap.get(kMeetingConfigKeyHostPwd).toString();
	}

	public String getHostDisplayName() {
		return !mMtgConfigMap.containsKey(kMeetingConfigKeyHostDisplayName) ? null : mMtgConfigMap.get(kMeetingConfigKeyHostDisplayName).toString();
	}

	public int getMeetingPrivacy() {
		return !mMtgConfigMap.containsKey(kMeetingConfigKeyMeetingPrivacy) ? 0 : (int) mMtgConfigMap.get(kMeetingConfigKeyMeetingPrivacy);
	}

	public String getMeetingPwd() {
		return !mMtgConfigMap.containsKey(kMeetingConfigKeyMeetingPwd) ? null : mMtgConfigMap.get(kMeetingConfigKeyMeetingPwd).toString();
	}

	public int getDuration() {
		// This getter and getMeetingPrivacy have the same Integer requirement as getMeetingId.
		return !mMtgConfigMap.containsKey(kMeetingConfigKeyDuration) ? 0 : (int) mMtgConfigMap.get(kMeetingConfigKeyDuration);
	}

	public void clear() {
		mMtgConfigMap.clear();
	}
}
