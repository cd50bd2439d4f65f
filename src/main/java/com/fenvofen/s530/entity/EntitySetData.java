/*
 * Carries a command's token, msg_id and a numeric param and type when sent, and exposes rval and
 * param from a reply; rval has no setter here.
 */
package com.fenvofen.s530.entity;

/**
 * Request carrying one setting value, and the reply for 1799, 1800, 321, 1821 and 7.
 */
public class EntitySetData extends EntityParent {
	private int token;
	private int msg_id;
	private int rval;
	private int param;
	private int type;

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

	public void setParam(int param) {
		this.param = param;
	}

	public void setType(int type) {
		this.type = type;
	}
}
