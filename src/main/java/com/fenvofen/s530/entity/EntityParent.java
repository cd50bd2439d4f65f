/*
 * Base class of the message entities plus static helpers that frame outgoing entities and route
 * incoming JSON to entity subclasses. An outgoing frame is ASCII text: the fixed sendTop prefix,
 * then the JSON body's byte length as eight hex digits, then the JSON itself. Incoming text is
 * dispatched on its msg_id and parsed by a static Gson that only the constructor assigns. An
 * EntityParent or subclass must therefore be constructed before the static helpers run.
 */
package com.fenvofen.s530.entity;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityParent {
	 static byte[] messageByte = new byte[]{0x00,0x00,(byte) 0xAB,(byte) 0xBC,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF};
	private static Gson gson = null;
	private static GsonBuilder builder = null;	

	public static String sendTop="0000ABBC00000001";
	public static byte[] sendByte = new byte[]{
			0x00,0x00,0x00,0x01,
			0x00,0x00,0x00,0x00};

	
	/**
	 * Each construction, including those Gson performs while parsing, replaces the shared gson
	 * with a fresh default instance. Until the first construction, gson is null and the static
	 * helpers fail.
	 */
	public EntityParent() {
		builder = new GsonBuilder();
		gson = builder.create();
	}
	
	public static String entityTurnJson(EntityParent entity){
    	String json = null;
    	try {
    		json =gson.toJson(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return json;
	}
	
	/**
	 *  json转byte[]
	 */
	public static byte[] jsonTurnByte(String json){
		byte[] send = null;
		try{
			// getBytes() with no charset uses the platform default, which is UTF-8 on Android, so
			// the byte count used for the header can exceed the character count for non-ASCII
			// text. A null json throws here, and the method then returns null.
			send = json.getBytes();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return send;
	}
	
	/**
	 *  byte[]转String
	 */
	public static String byteTurnString(byte[] data){
		String receiveStr = null;
		try{
			receiveStr = new String(data);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return receiveStr;
	}

	
	/**
	 * 按照msg_id，来解析成对应的entity对象
	 */
	public static EntityParent jsonTurnEntity(String json){
		EntityParent entity = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			int msg_id = jsonObject.getInt("msg_id");
			// The first matching branch wins, so msg_id 7 yields EntityStatus. An unlisted msg_id
			// returns null, as do a missing msg_id and malformed JSON, since both raise
			// JSONException. Gson errors caused by mistyped values are not JSONExceptions and
			// reach the caller.
			if (msg_id == 257) {
				entity = gson.fromJson(json, EntityStart.class);
			}else if (msg_id == 769||msg_id == 2049) {
				entity = gson.fromJson(json, EntityPhoto.class);
			}else if (msg_id == 1795) {
				entity = gson.fromJson(json, EntityStartVideo.class);
			}else if(msg_id == 1288 || msg_id == 1289 || msg_id == 1290 ||msg_id == 1797 ){
				entity = gson.fromJson(json, EntityPlayback.class);
			}else if (msg_id == 4) {
				entity = gson.fromJson(json, EntityFormat.class);
			}else if (msg_id == 12) {
				entity = gson.fromJson(json, EntityReset.class);
			}else if (msg_id == 32) {
				entity = gson.fromJson(json, EntityRestarting.class);
			}else if (msg_id == 320 || msg_id == 322 || msg_id == 323 || 
					  msg_id == 324 || msg_id == 328|| msg_id == 329 || msg_id == 334 
					  || msg_id == 327 || msg_id == 335) {
				entity = gson.fromJson(json, EntitySet.class);
			}else if (msg_id == 332||msg_id == 333) {
				entity = gson.fromJson(json, EntityGsensor.class);
			}else if(msg_id == 1798){
				entity = gson.fromJson(json, EntitySound.class);	
			}else if(msg_id == 1804){
				entity = gson.fromJson(json, EntityAbout.class);
			}else if(msg_id == 7){
				entity = gson.fromJson(json, EntityStatus.class);
			}else if(msg_id == 1556){
				entity = gson.fromJson(json, EntityWifi.class);
			}else if(msg_id == 1794){
				entity = gson.fromJson(json, EntityPlayback.class);
			}else if(msg_id ==1796){
				entity = gson.fromJson(json, EntityHeartbeat.class);
			}else if(msg_id ==1821||msg_id==1800||msg_id==321||msg_id==1799||msg_id==7){
				entity = gson.fromJson(json, EntitySetData.class);
			}else if(msg_id ==319||msg_id==1824){
				entity = gson.fromJson(json, EntityGetData.class);
			}else if(msg_id == 1291){
				entity = gson.fromJson(json, EntityLog.class);
			}else if(msg_id == 1286){
				entity = gson.fromJson(json, EntityUploadFile.class);
			}else if(msg_id == 261){
				entity = gson.fromJson(json, EntityUploadType.class);
            }else if(msg_id == 1849){
				entity = gson.fromJson(json, EntityLog.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 *  拼接发送的byte[]
	 */
	public static byte[] splicingByte(EntityParent entity){
		byte[] send = null;
		try {
			String json = entityTurnJson(entity);
			// Worked example: a 300-byte JSON body gives hex 12c, which getMessageHeader pads to
			// 0000012c and appends to sendTop. The frame is then those 24 header characters
			// followed by the JSON.
			String length=Integer.toHexString(jsonTurnByte(json).length);
			String header= getMessageHeader(length);
			send = jsonTurnByte(header+json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return send;
	}
	
	public static String getMessageHeader(String hexString){
		// %8s left-pads with spaces, which are then turned into zeros. An int length has at most
		// eight hex digits, so the header is always sendTop plus exactly eight characters.
		hexString = String.format("%8s", hexString).replaceAll("\\s", "0");
		return sendTop+hexString;
	}

	/***
	 * 拼slice之后的byte
	 */
	public static byte[] sendJsonByte(EntityParent entity){
		byte[] send = null;
		try {
			String json = entityTurnJson(entity);
            // Apart from this debug log, the frame is built exactly as in splicingByte.
            Log.d("command send", "--------------\n" + json);
			String length = Integer.toHexString(jsonTurnByte(json).length);
			String header= getMessageHeader(length);
			send = jsonTurnByte(header+json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return send;
	}
}
