package com.fenvofen.s530.entity;

/**
 * Request with only msg_id and token, used to ask for the settings (319).
 */
public class EntityHeartbeats extends EntityParent {
	private int token;
	private int msg_id;

	public void setToken(int token) {
		this.token = token;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}
}
