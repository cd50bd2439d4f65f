package com.fenvofen.s530.entity;

import java.util.List;

/**
 * Request and reply for msg_id 1794, one page of a folder's file list (path 0 NOR, 1 EVT, 2 PHO),
 * and the reply for 1797, deleting files.
 */
public class EntityPlayback extends EntityParent {
	private int token;
	private int msg_id;
	private int rval;
	private int path;
	private int num;
	private int validTotal;
	private List<FileItem> file;

	public void setToken(int token) {
		this.token = token;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public int getRval() {
		return rval;
	}

	public int getPath() {
		return path;
	}

	public void setPath(int path) {
		this.path = path;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public List<FileItem> getFile() {
		return file;
	}

	/**
	 * One file on the card: off is the thumbnail's offset in the file, date is
	 * "yyyyMMdd_HHmmss", suf is 0 for MP4 and 1 for JPG, index is the cam's id for the file.
	 */
	public static class FileItem {
		private int size;
		private int off;
		private String date;
		private int suf;
		private int index;

		public int getSize() {
			return size;
		}

		public int getOff() {
			return off;
		}

		public String getDate() {
			return date;
		}

		public int getSuf() {
			return suf;
		}

		public int getIndex() {
			return index;
		}
	}
}
