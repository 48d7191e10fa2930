/*
 * Holds one message (date, sender, recipient, subject and body) as a CosmosObject whose six named
 * fields are read and written through getValue and setValue. MsgDate and MsgTime share the single
 * msgDate value: the time is formatted from it, and parsing a time rewrites its hours, minutes and
 * seconds in place.
 */
package cosmos.android.msync;

import android.text.format.DateFormat;

import cosmos.android.dataacess.CosmosNativeObject;
import cosmos.android.dataacess.CosmosObject;

import java.lang.reflect.Type;
import java.util.Date;

public class MSyncMessage extends CosmosObject {

	private Date msgDate=new Date();
	private String msgFrom="";
	private String msgTo="";
	private String msgSubject="";
	private String msgMessage="";
	private static final String[] MSG_FIELDS = new String[]{
		"MsgDate", "MsgTime", "MsgFrom", "MsgTo", "MsgSubject", "MsgMessage"
	};

	public String getMsgTime(){
		return DateFormat.format("kk:mm:ss", msgDate).toString();
	}
	/**
	 * Only an eight-character hh:mm:ss string is applied; any other length is ignored. "14:05:30"
	 * sets hours 14, minutes 5 and seconds 30 and leaves the date part unchanged. Non-digits in
	 * those positions throw NumberFormatException.
	 */
	public void setMsgTime(String time){
		if (time.length()==8){
			msgDate.setHours(Integer.parseInt(time.substring(0,2)));
			msgDate.setMinutes(Integer.parseInt(time.substring(3,5)));
			msgDate.setSeconds(Integer.parseInt(time.substring(6,8)));
			
		}
	}
	public Date getMsgDate() {
		return msgDate;
	}
	public void setMsgDate(Date msgDate) {
		this.msgDate = msgDate;
	}
	public String getMsgFrom() {
		return msgFrom;
	}
	public void setMsgFrom(String msgFrom) {
		this.msgFrom = msgFrom;
	}
	public String getMsgTo() {
		return msgTo;
	}
	public void setMsgTo(String msgTo) {
		this.msgTo = msgTo;
	}
	public String getMsgSubject() {
		return msgSubject;
	}
	public void setMsgSubject(String msgSubject) {
		this.msgSubject = msgSubject;
	}
	public String getMsgMessage() {
		return msgMessage;
	}
	public void setMsgMessage(String msgMessage) {
		this.msgMessage = msgMessage;
	}
	
	@Override
	public Object getValue(String property) {
		// A new CosmosNativeObject wraps this message on each call; no wrapper is kept between
		// calls.
		CosmosNativeObject nativeObject = new CosmosNativeObject(this);
		return nativeObject.getValue(property);
	}
	@Override
	public void setValue(String property, Object value) {
		CosmosNativeObject nativeObject = new CosmosNativeObject(this);
		nativeObject.setValue(property, value);
	}
	@Override
	public String getFieldName(int i) {
		// i must be 0 to 5; other values throw ArrayIndexOutOfBoundsException.
		return MSG_FIELDS[i];
	}
	@Override
	public int getFieldCount() {
		return MSG_FIELDS.length;
	}
	@Override
	public Type getFieldClass(String property) {
		// Returns null for every property.
		return null;
	}
	
	
	
}
