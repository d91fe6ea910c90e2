/*
 * Wraps the backend's client endpoints as asynchronous calls made through one shared HTTP client.
 * getInstance lazily builds the only instance, and its constructor sets the base address, which
 * serverUrl can redirect through a system property. Every request method follows the same path: it
 * packs its arguments into a string map, sends it to a relative ".do" path with a GsonParser for
 * the expected model type, and returns the caller's callback as the handle for that request. No
 * per-call state is kept, so calls can be issued in any order.
 */
package com.ralvomex.zhipao.core.api;

import app.net.AsyncHttpClient;
import app.net.HttpTransport.Cancelable;
import app.net.HttpTransport.ResponseCallback;
import app.net.RequestHolder;
import app.json.GsonParser;

import com.ralvomex.zhipao.core.model.CheckCode;
import com.ralvomex.zhipao.core.model.CommentJson;
import com.ralvomex.zhipao.core.model.JsonBase;
import com.ralvomex.zhipao.core.model.PraiseJson;
import com.ralvomex.zhipao.core.model.RankInfo;
import com.ralvomex.zhipao.core.model.SportDataJson;
import com.ralvomex.zhipao.core.model.SportTargetJson;
import com.ralvomex.zhipao.core.model.SystemMsgJson;
import com.ralvomex.zhipao.core.model.UserJson;
import com.ralvomex.zhipao.core.model.UserRank;

import java.util.HashMap;

/**
 * API Client
 */
public class ApiClient extends RequestHolder {
	/**
	 * Created on the first getInstance call and never replaced afterwards.
	 */
	private static ApiClient instance;
	
	private ApiClient() {
		// Each relative path passed to send below is resolved against this base address.
		AsyncHttpClient.Builder builder =
		        new AsyncHttpClient.Builder(serverUrl("http://api.example/Sport/", ""));
		// Caching is turned off and connecting times out after 5000 ms; the charset and debug mode
		// apply to every request made through this client.
		builder.setCacheable(false);
		builder.setConnectTimeout(5000);
		builder.setCharset("Utf-8");
		builder.enableDebug();
		setHttpClient(builder.build());
	}
	
	/**
	 * The address of a backend path: the code's own address, or {@code <server>/Sport/<path>} when the
	 * system property {@code zhipao.server} (e.g. "http://127.0.0.1:8080") points runs and tests elsewhere.
	 */
	public static String serverUrl(String ownUrl, String path) {
		// The property is read on every call, so it must be set before getInstance first runs to
		// affect the shared client. For example, a server value S with path "" gives "S/Sport/".
		String server = System.getProperty("zhipao.server");
		return server == null ? ownUrl : server + "/Sport/" + path;
	}

	public static ApiClient getInstance() {
        // Locking on the class makes concurrent first calls agree on one instance instead of each
        // building its own client.
        synchronized(ApiClient.class) {
            if (instance == null) {
                instance = new ApiClient();
            }
            return instance;
        }
    }

	
	//获取留言列表
	public Cancelable getComments(String targetId , int start , int limit ,  ResponseCallback<CommentJson> callback) {

		// Paging values are sent as decimal strings. For example, start 20 and limit 10 become
		// "20" and "10".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("targetId", targetId);
		params.put("start", start + "" );
		params.put("limit", limit + "" );
		// The GsonParser maps the response body onto CommentJson before the callback receives it.
		getHttpClient().send( "clientComment_getComments.do" , params,  callback,
                new GsonParser(CommentJson.class));
		// The callback itself is returned as the Cancelable handle, so the caller keeps it to
		// cancel the request; every method below ends the same way.
		return callback;
	}
	
	/**
	 * Parses the reply only as JsonBase, while getCodeForResetPwd parses its reply as CheckCode.
	 */
	public Cancelable getCode(String userCode , ResponseCallback<JsonBase> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userCode", userCode);
		getHttpClient().send("clientUser_getCode.do", params,  callback,
                new GsonParser(JsonBase.class));
		return callback;
	}
	
	/**
	 * login, regist and loginWithOther all parse their reply into UserJson.
	 */
	public Cancelable login(String userCode , String loginPwd, ResponseCallback<UserJson> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userCode", userCode);
		params.put("loginPwd", loginPwd);
		getHttpClient().send( "clientUser_login.do", params,  callback,
                new GsonParser(UserJson.class));
		return callback;
	}
	
	/**
	 * checkCode is the value the user received after getCode.
	 */
	public Cancelable regist(String userCode, String loginPwd , String  checkCode,  ResponseCallback<UserJson> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userCode" ,userCode);
		params.put("loginPwd" ,loginPwd);
		params.put("checkCode", checkCode);
		getHttpClient().send( "clientUser_regist.do" , params,  callback,
                new GsonParser(UserJson.class));
		return callback;
	}
	
	/**
	 * otherId and otherType identify the outside account; userName and gender go out as given.
	 */
	public Cancelable loginWithOther(String otherId , String otherType , String userName, String gender, ResponseCallback<UserJson> callback) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("otherId" , otherId);
		params.put("otherType" , otherType);
		params.put("userName" , userName);
		params.put("gender" , gender);
		
		getHttpClient().send("clientUser_loginWithOther.do", params,  callback,
                new GsonParser(UserJson.class));
		return callback;
	}
	
	
	/**
	 * Posts to the same path as saveSimpleComment, and additionally sends reUserName.
	 */
	public Cancelable saveComment(String targetId , String userId , String  content , String token, String userName , String reUserName, ResponseCallback<JsonBase> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("targetId", targetId);
		params.put("userId",userId);
		params.put("content", content);
		params.put("userName", userName);
		params.put("reUserName", reUserName);
		getHttpClient().send("clientComment_saveComment.do", params,  callback,
                new GsonParser(JsonBase.class));
		return callback;
	}
	
	/**
	 * All measurements are sent exactly as the caller formatted them; no unit conversion happens
	 * here.
	 */
	public Cancelable addSportData(String userId ,String  startTime ,String  endTime ,String  distance,
			String  timeLength,String  calori , String deviceType, ResponseCallback<JsonBase> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId",userId );
		params.put("startTime",startTime );
		params.put("endTime",endTime );
		params.put("distance",distance );
		params.put("timeLength",timeLength );
		params.put("calori",calori );
		params.put("deviceType",deviceType );
		getHttpClient().send( "clientSportData_addSportData.do", params,  callback,
                new GsonParser(JsonBase.class));
		return callback;
	}
	
	/**
	 * Every profile field is sent on each call, together with userId and token.
	 */
	public Cancelable modifyInfo(String userName ,String  gender ,String  userId ,String token , String favorite 
			,String  height , String weight , String  bir , ResponseCallback<UserJson> callback ){
		HashMap<String , String> params = new HashMap<String , String >();
		params.put("userName" , userName);
		params.put("gender", gender);
		params.put("token", token);
		params.put("userId",  userId);
		params.put("favorite" , favorite);
		params.put("height", height);
		params.put("weight", weight);
		params.put("bir", bir);
		getHttpClient().send( "clientUser_modifyInfo.do" , params,  callback,
                new GsonParser(UserJson.class));
		return callback;
	}


	
	/**
	 * Uses the same start/limit paging as getComments.
	 */
	public Cancelable getRank( String userId , int start , int limit , ResponseCallback<RankInfo> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("start", start + "");
		params.put("limit", limit + "");
		getHttpClient().send("clientRank_getRank.do", params,  callback,
                new GsonParser(RankInfo.class));
		return callback;
	}
	
	
	/**
	 * Requests a code used by resetPwd, with the reply parsed as CheckCode.
	 */
	public Cancelable getCodeForResetPwd(String userCode , ResponseCallback<CheckCode> callback) {
		HashMap<String , String > params = new HashMap<String, String>();
		params.put("userCode", userCode);
		getHttpClient().send( "clientUser_getCode4ResetPwd.do" , params,  callback,
                new GsonParser(CheckCode.class));
		return callback;
	}
	
	
	/**
	 * Both userId and token are sent with the request.
	 */
	public Cancelable getUserInfoById(String userId ,String token , ResponseCallback<UserJson> callback) {
		HashMap<String , String > params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("token", token);
		getHttpClient().send( "clientUser_getUserInfoById.do", params,  callback,
                new GsonParser(UserJson.class));
		return callback;
	}
	
	/**
	 * checkCode should be the one obtained through getCodeForResetPwd.
	 */
	public Cancelable resetPwd(String userCode, String newPwd , String checkCode  , ResponseCallback<CheckCode> callback) {
		HashMap<String, String > params = new HashMap<String, String>();
		params.put("userCode", userCode);
		params.put("checkCode", checkCode);
		params.put("newPwd", newPwd);
		getHttpClient().send( "clientUser_resetPwd.do", params,  callback,
                new GsonParser(CheckCode.class));
		return callback;
	}
	
	/**
	 * novPwd goes out under the key "newPwd", and the current password goes under "loginPwd".
	 */
	public Cancelable modifyPwd(String userId , String loginPwd , String novPwd , String token, ResponseCallback<JsonBase> callback) {
		HashMap<String ,String > params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("loginPwd", loginPwd);
		params.put("newPwd" , novPwd);
		params.put("token", token);
		getHttpClient().send( "clientUser_modifyPwd.do", params,  callback,
                new GsonParser(JsonBase.class));
		return callback;
	}

	/**
	 * Only userId is sent; the reply is parsed into SystemMsgJson.
	 */
	public Cancelable getMsg( String userId , ResponseCallback<SystemMsgJson> callback) {
		HashMap<String , String > params = new HashMap<String, String>();
		params.put("userId", userId );
		getHttpClient().send("clientMessage_getMsg.do", params,  callback,
                new GsonParser(SystemMsgJson.class));
		return callback;
	}

	/**
	 * The reply is parsed into PraiseJson rather than JsonBase.
	 */
	public Cancelable savePraise(String targetId, String userId, ResponseCallback<PraiseJson> callback) {
		HashMap<String ,String > params = new HashMap<String, String>();
		params.put("targetId", targetId);
		params.put("userId", userId);
		getHttpClient().send("clientComment_savePraise.do", params,  callback,
	                new GsonParser(PraiseJson.class));
		return callback;
	}

	/**
	 * beginDate and endDate are passed through as strings in whatever format the caller uses.
	 */
	public Cancelable getSportData( String userId , String beginDate , String endDate, ResponseCallback<SportDataJson> callback) {
		HashMap<String , String > params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		getHttpClient().send("clientSportData_getSportData.do", params,  callback,
                new GsonParser(SportDataJson.class));
		return callback;
	}

	/**
	 * Sends only targetId, userId, content and userName to the comment-saving path.
	 */
	public Cancelable saveSimpleComment(String targetId, String userId, String content, String userName,
			ResponseCallback<JsonBase> callback) {
		HashMap<String ,String > params = new HashMap<String, String>();
		params.put("targetId", targetId);
		params.put("userId", userId);
		params.put("content", content);
		params.put("userName", userName);
		getHttpClient().send("clientComment_saveComment.do", params,  callback,
                new GsonParser(JsonBase.class));
		return callback;
	}
	
	/**
	 * Reads the target that saveSportTarget stores.
	 */
	public Cancelable getSportTarget(String userId ,ResponseCallback<SportTargetJson> callback){
		HashMap<String ,String > params = new HashMap<String, String>();
		params.put("userId", userId);
		getHttpClient().send("clientTarget_getSportTarget.do", params,  callback,
                new GsonParser(SportTargetJson.class));
		return callback;
	}
	
	/**
	 * The distance and time targets are strings formatted by the caller.
	 */
	public Cancelable saveSportTarget(String userId , String targetDistance ,String targetTime, ResponseCallback<JsonBase> callback) {
		HashMap<String ,String > params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("targetDistance", targetDistance);
		params.put("targetTime", targetTime);
		getHttpClient().send("clientTarget_saveSportTarget.do", params,  callback,
                new GsonParser(JsonBase.class));
		return callback;
	}
	
	/**
	 * Unlike getRank, this sends no paging values.
	 */
	public Cancelable getUserRank(String userId ,ResponseCallback<UserRank> callback) {
		HashMap<String ,String > params = new HashMap<String, String>();
		params.put("userId", userId);
		getHttpClient().send("clientRank_getUserRank.do", params,  callback,
                new GsonParser(UserRank.class));
		return callback;
	}
}
