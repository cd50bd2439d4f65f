package com.fenvofen.s530.entity;

/**
 * Request for msg_id 258, which ends the session.
 */
public class EntityStop extends EntityParent {
	private int token;
	private int msg_id;

	public void setToken(int token) {
		this.token = token;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}
}
