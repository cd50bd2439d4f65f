/*
 * Plain data holder that EntityParent.jsonTurnEntity fills with Gson when an incoming message's
 * msg_id is 1804. As a subclass of EntityParent it can also be turned into an outgoing frame by
 * splicingByte or sendJsonByte. The default Gson built in EntityParent maps JSON keys to field
 * names exactly, so each field's spelling, case and underscores included, is its wire key, and
 * renaming one silently drops that value. Gson writes the private fields directly by reflection,
 * so the setters play no part in parsing.
 */
package com.fenvofen.s530.entity;

public class EntityAbout  extends EntityParent {
	private String verify_code;
	private String hardware_ver;
	private String mcu_info;
	private String pre_serial_no;
	public String getVerify_code() {
		return verify_code;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}

	public String getHardware_ver() {
		return hardware_ver;
	}

	public void setHardware_ver(String hardware_ver) {
		this.hardware_ver = hardware_ver;
	}

	public String getMcu_info() {
		return mcu_info;
	}

	public void setMcu_info(String mcu_info) {
		this.mcu_info = mcu_info;
	}

	public String getPre_serial_no() {
		return pre_serial_no;
	}

	public void setPre_serial_no(String pre_serial_no) {
		this.pre_serial_no = pre_serial_no;
	}

	/**
	 * Int fields keep 0 when their key is absent from the incoming JSON, so a real 0 cannot be
	 * told apart from a missing value. The String fields stay null instead, and Gson's default
	 * leaves null fields out when this object is serialized.
	 */
	private int DVRVersion;
	private int token;
	private int rval;
	private int	msg_id;
	private int McuVersion;
	private int HardWareVersion;
	private  String  date_time ;
	private  String  camera_type;
	private  String  firm_ver;
	private  String  firm_date;
	private  String  param_version;
	private  String  serial_num;
	
	public int getDVRVersion() {
		return DVRVersion;
	}

	public void setDVRVersion(int dVRVersion) {
		DVRVersion = dVRVersion;
	}

	public int getMcuVersion() {
		return McuVersion;
	}

	public void setMcuVersion(int mcuVersion) {
		McuVersion = mcuVersion;
	}

	public int getHardWareVersion() {
		return HardWareVersion;
	}

	public void setHardWareVersion(int hardWareVersion) {
		HardWareVersion = hardWareVersion;
	}

	public int getToken() {
		return token;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public int getRval() {
		return rval;
	}

	public void setRval(int rval) {
		this.rval = rval;
	}

	public int getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public String getCamera_type() {
		return camera_type;
	}

	public void setCamera_type(String camera_type) {
		this.camera_type = camera_type;
	}

	public String getFirm_ver() {
		return firm_ver;
	}

	public void setFirm_ver(String firm_ver) {
		this.firm_ver = firm_ver;
	}

	public String getFirm_date() {
		return firm_date;
	}

	public void setFirm_date(String firm_date) {
		this.firm_date = firm_date;
	}

	public String getParam_version() {
		return param_version;
	}

	public void setParam_version(String param_version) {
		this.param_version = param_version;
	}

	public String getSerial_num() {
		return serial_num;
	}

	public void setSerial_num(String serial_num) {
		this.serial_num = serial_num;
	}
	
}
