package com.fenvofen.s530.entity;

/**
 * Request and reply for msg_id 769 (and reply 2049).
 */
public class EntityPhoto extends EntityParent {
	private int token;
	private int msg_id;
	private int rval;

	public void setToken(int token) {
		this.token = token;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public int getRval() {
		return rval;
	}
}
