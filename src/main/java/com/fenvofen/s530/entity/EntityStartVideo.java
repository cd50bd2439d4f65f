package com.fenvofen.s530.entity;

/**
 * Request and reply for msg_id 1795, the event recording.
 */
public class EntityStartVideo extends EntityParent {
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
