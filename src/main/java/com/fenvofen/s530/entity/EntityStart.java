package com.fenvofen.s530.entity;

/**
 * Request and reply for msg_id 257. The reply's param is the session token for later commands.
 */
public class EntityStart extends EntityParent {
	private int token;
	private int msg_id;
	private int rval;
	private int param;
	private String client_type;

	public void setToken(int token) {
		this.token = token;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public int getRval() {
		return rval;
	}

	public int getParam() {
		return param;
	}

	public void setClient_type(String client_type) {
		this.client_type = client_type;
	}
}
