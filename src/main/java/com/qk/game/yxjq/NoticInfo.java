/*
 * Holds one notice's id, text, weekday, time of day and repeat count, filled by the activity and
 * read when its alarm is scheduled.
 */
package com.qk.game.yxjq;

public class NoticInfo {
	int noticeId;
	String content;
	int timeHour;
	int timeMin;
	int timeSecond;
	int repeatCount;
	int type;
	int week;
	
	public String getContent(){
		return content;
	}
	public void setContent(String sContent){
		this.content = sContent;
	}
	public int getNoticeId(){
		return noticeId;
	}
	public void setNoticeId(int nId){
		this.noticeId = nId;
	}
	
	/**
	 * Sums the time fields in seconds; for example, 1 h 30 min 15 s gives 3600 + 1800 + 15 = 5415.
	 * Fields are not range-checked, so a minute value of 90 adds 5400.
	 */
	public int getInterval(){
		return  timeHour*3600 + timeMin*60 + timeSecond;
	}
	public void setHour(int timeHour){
		this.timeHour = timeHour;
	}
	public void setWeek(int timeWeek){
		this.week = timeWeek;
	}
	public void setMin(int timeMin){
		this.timeMin = timeMin;
	}
	public void setSecond(int timeSec){
		this.timeSecond = timeSec;
	}
	public int getWeek(){
		return week;
	}
	public int getHour(){
		return timeHour;
	}
	public int getMin(){
		return timeMin;
	}
	public int getSecond(){
		return timeSecond;
	}
	public void setType(int typeid){
		this.type = typeid;
	}
	public int getType(){
		return this.type;
	}
	public void setRepeate(int repCount){
		this.repeatCount = repCount;
	}
	public int getRepeate(){
		return this.repeatCount;
	}
}
