package com.fenvofen.s530.entity;

/**
 * Reply for msg_id 1286, whether the cam accepts an upload.
 */
public class EntityUploadFile extends EntityParent {
	private int msg_id;
	private int rval;

	public int getRval() {
		return rval;
	}
}
