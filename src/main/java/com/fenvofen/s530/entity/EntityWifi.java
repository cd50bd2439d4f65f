/*
 * Data holder parsed by EntityParent.jsonTurnEntity for msg_id 1556, which can also be framed by
 * EntityParent's helpers. Gson maps each field by its exact name, so WIFI_MODE, ESSID and PASSWORD
 * are upper-case JSON keys. Null Strings are left out of the serialized JSON, while unset ints go
 * out as 0.
 */
package com.fenvofen.s530.entity;

public class EntityWifi extends EntityParent {
	private String WIFI_MODE;
	private String ESSID;
	private String PASSWORD;
	private int rval;
	private int token;
	private int msg_id;
	
	public int getRval() {
		return rval;
	}
	public void setRval(int rval) {
		this.rval = rval;
	}
	public int getToken() {
		return token;
	}
	public void setToken(int token) {
		this.token = token;
	}
	public int getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}
	public String getWIFI_MODE() {
		return WIFI_MODE;
	}
	public void setWIFI_MODE(String wIFI_MODE) {
		WIFI_MODE = wIFI_MODE;
	}
	public String getESSID() {
		return ESSID;
	}
	public void setESSID(String eSSID) {
		ESSID = eSSID;
	}
	public String getPASSWORD() {
		return PASSWORD;
	}
	public void setPASSWORD(String pASSWORD) {
		PASSWORD = pASSWORD;
	}
	
}
