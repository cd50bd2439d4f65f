package com.fenvofen.s530.entity;

/**
 * Request for msg_id 261, offering an upload; param is the phone's IP address, type the transport.
 */
public class EntityUploadType extends EntityParent {
	private int token;
	private int msg_id;
	private String param;
	private String type;

	public void setToken(int token) {
		this.token = token;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setType(String type) {
		this.type = type;
	}
}
