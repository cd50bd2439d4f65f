/*
 * Data holder that EntityParent.jsonTurnEntity creates for messages whose msg_id is 1796. It
 * carries the reply's token, rval and msg_id plus a set of device state values as ints. Gson
 * matches each JSON key to the identically spelled field and writes it by reflection, so the
 * getters and setters serve only code that reads or builds the object afterwards.
 */
package com.fenvofen.s530.entity;

public class EntityHeartbeat  extends EntityParent {
	private int token;
	private int rval;
	private int msg_id;
	
	private int WorkAPPMode;       
	private int WorkStatus;
	private int record_time;
	private int SdcardStatus;
	private int DVREnable;
	private int AudioRecordStatus;
	private int	ParkMonitorEnable;  
	private int	ParkMonitorSensity; 
	private int	EvtRecordSensity;   
	private int	Resolution;         
	private int	Duration;           
	private int	WaterMark;    
	/**
	 * Speed starts at 0 like the other ints and keeps that value when the heartbeat JSON has no
	 * Speed key. Gson creates the object through its no-argument constructor and only overwrites
	 * the keys it finds.
	 */
	private int Speed=0; 
	public int getMicStatus() {
		return MicStatus;
	}

	public void setMicStatus(int micStatus) {
		MicStatus = micStatus;
	}
	/**
	 * MicStatus is declared after its accessors, which Java allows; its JSON key is still
	 * MicStatus, and an absent key leaves it at 0.
	 */
	private int MicStatus;
	public int getSpeed() {
		return Speed;
	}

	public void setSpeed(int speed) {
		Speed = speed;
	}

	public int getToken() {
		return token;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public int getRval() {
		return rval;
	}

	public void setRval(int rval) {
		this.rval = rval;
	}

	public int getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public int getWorkAPPMode() {
		return WorkAPPMode;
	}

	public void setWorkAPPMode(int workAPPMode) {
		WorkAPPMode = workAPPMode;
	}

	public int getWorkStatus() {
		return WorkStatus;
	}

	public void setWorkStatus(int workStatus) {
		WorkStatus = workStatus;
	}

	public int getRecord_time() {
		return record_time;
	}

	public void setRecord_time(int record_time) {
		this.record_time = record_time;
	}

	public int getDVREnable() {
		return DVREnable;
	}

	public void setDVREnable(int dVREnable) {
		DVREnable = dVREnable;
	}

	public int getAudioRecordStatus() {
		return AudioRecordStatus;
	}

	public void setAudioRecordStatus(int audioRecordStatus) {
		AudioRecordStatus = audioRecordStatus;
	}

	public int getParkMonitorEnable() {
		return ParkMonitorEnable;
	}

	public void setParkMonitorEnable(int parkMonitorEnable) {
		ParkMonitorEnable = parkMonitorEnable;
	}

	public int getParkMonitorSensity() {
		return ParkMonitorSensity;
	}

	public void setParkMonitorSensity(int parkMonitorSensity) {
		ParkMonitorSensity = parkMonitorSensity;
	}

	public int getEvtRecordSensity() {
		return EvtRecordSensity;
	}

	public void setEvtRecordSensity(int evtRecordSensity) {
		EvtRecordSensity = evtRecordSensity;
	}

	public int getResolution() {
		return Resolution;
	}

	public void setResolution(int resolution) {
		Resolution = resolution;
	}

	public int getDuration() {
		return Duration;
	}

	public void setDuration(int duration) {
		Duration = duration;
	}

    public int getSdcardStatus() {
        return SdcardStatus;
    }

    public void setSdcardStatus(int sdcardStatus) {
        SdcardStatus = sdcardStatus;
    }

    public int getWaterMark() {
		return WaterMark;
	}

	public void setWaterMark(int waterMark) {
		WaterMark = waterMark;
	}
	
}
