/*
 * Data holder produced by EntityParent.jsonTurnEntity for messages whose msg_id is 319 or 1824. It
 * holds the reply's msg_id and rval, several paired space and used-space counts, settings stored
 * as ints, and two version numbers. Gson fills the private fields by name through reflection,
 * bypassing the setters, so each field name must match its JSON key exactly, including case. It
 * carries no logic; callers read the values through the getters after parsing.
 */
package com.fenvofen.s530.entity;

public class EntityGetData extends EntityParent{
	private int msg_id;
	private int rval;
	/**
	 * The space counts are plain ints with no unit conversion here. A key missing from the JSON
	 * leaves the field at 0, and a value that is fractional or outside the int range makes Gson
	 * throw during parsing.
	 */
	private int PhotoSpace;
	private int PhotoUsedSpace;
	private int EvtVideoSpace;
	private int EvtVideoUsedSpace;
	private int NorVideoSpace;
	private int NorVideoUsedSpace;
	private int	TotalSpace;
	private int	UsedSpace;
	private int	AudioRecordStatus;
	private int	ParkMonitorEnable;  
	private int	ParkMonitorSensity; 
	private int	EvtRecordSensity;   
	private int	Resolution;         
	private int	Duration;           
	private int	WaterMark;    
	private int	PakrMonitorTime;
	/**
	 * McuVersion and SocVersion are boxed Doubles, unlike every other field here, so they are null
	 * when the JSON lacks them. A caller unboxing getMcuVersion() or getSocVersion() into a double
	 * must check for null first or it gets a NullPointerException. Decimal values such as 1.5 fit
	 * these two fields, which the int fields would reject.
	 */
	private Double	McuVersion;
	private Double	SocVersion;
	
	public Double getSocVersion() {
		return SocVersion;
	}

	public void setSocVersion(Double socVersion) {
		SocVersion = socVersion;
	}

	public Double getMcuVersion() {
		return McuVersion;
	}

	public void setMcuVersion(Double mcuVersion) {
		McuVersion = mcuVersion;
	}

	public int getPakrMonitorTime() {
		return PakrMonitorTime;
	}

	public void setPakrMonitorTime(int pakrMonitorTime) {
		PakrMonitorTime = pakrMonitorTime;
	}

	public int getTotalSpace() {
		return TotalSpace;
	}

	public void setTotalSpace(int totalSpace) {
		TotalSpace = totalSpace;
	}

	public int getUsedSpace() {
		return UsedSpace;
	}

	public void setUsedSpace(int usedSpace) {
		UsedSpace = usedSpace;
	}

	public int getPhotoSpace() {
		return PhotoSpace;
	}

	public void setPhotoSpace(int photoSpace) {
		PhotoSpace = photoSpace;
	}

	public int getPhotoUsedSpace() {
		return PhotoUsedSpace;
	}

	public void setPhotoUsedSpace(int photoUsedSpace) {
		PhotoUsedSpace = photoUsedSpace;
	}

	public int getEvtVideoSpace() {
		return EvtVideoSpace;
	}

	public void setEvtVideoSpace(int evtVideoSpace) {
		EvtVideoSpace = evtVideoSpace;
	}

	public int getEvtVideoUsedSpace() {
		return EvtVideoUsedSpace;
	}

	public void setEvtVideoUsedSpace(int evtVideoUsedSpace) {
		EvtVideoUsedSpace = evtVideoUsedSpace;
	}

	public int getNorVideoSpace() {
		return NorVideoSpace;
	}

	public void setNorVideoSpace(int norVideoSpace) {
		NorVideoSpace = norVideoSpace;
	}

	public int getNorVideoUsedSpace() {
		return NorVideoUsedSpace;
	}

	public void setNorVideoUsedSpace(int norVideoUsedSpace) {
		NorVideoUsedSpace = norVideoUsedSpace;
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

	public int getWaterMark() {
		return WaterMark;
	}

	public void setWaterMark(int waterMark) {
		WaterMark = waterMark;
	}
	
}
