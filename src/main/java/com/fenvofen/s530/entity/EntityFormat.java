package com.fenvofen.s530.entity;

/**
 * Reply for msg_id 4, formatting the card. param names the drive, e.g. "C".
 */
public class EntityFormat extends EntityParent {
	private int token;
	private int msg_id;
	private int rval;
	private String param;

	public int getRval() {
		return rval;
	}

	public void setParam(String param) {
		this.param = param;
	}
}
