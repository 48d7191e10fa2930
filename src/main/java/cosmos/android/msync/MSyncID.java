/*
 * Builds and sends the ID command that identifies the device and user to the server. Device
 * details are gathered at construction: the Android release, the app version, the device id, the
 * operator and phone number, and the current time. The request lists them as KEY=value lines
 * ending with a zero byte. A reply starting with ERR raises MobileSyncException.
 */
package cosmos.android.msync;

import android.os.Build;
import android.text.format.DateFormat;

import cosmos.android.CosmosUtils;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

public class MSyncID extends MSyncCommand {

	private String group="";
	private String user="";
	private String password="";
	private String ver = Build.VERSION.RELEASE;
	private String app = "Cosmos " + CosmosUtils.getAppVersion();
	private String plm = "";
	private String msver = "0.0.1";
	/**
	 * Sent as TIM; defaults to 30 and is changed by setTimeOut before the request is built.
	 */
	private String tim = "30";
	private String dat = "";
	private String fsp = "";
	private String bat = "";
	private String sn = "";
	private String obs = "";


	public MSyncID(Socket socket, String group, String user, String password, String obs) {
		super(socket);
		this.group = group;
		this.user = user;
		this.password = password;
		// The timestamp is fixed when the object is created, not when the command is sent.
		dat = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date()).toString();
		sn=CosmosUtils.getDeviceId();
		plm=CosmosUtils.getDevicePhoneOperator()+" - "+CosmosUtils.getDevicePhoneNumber();
		this.obs=obs;
	}

	@Override
	public String toCmdString() {
		// ID\nGRP=<user group>\nUSR=<user id>\nPWD=<password>\nSYS=<system>\nAPP=<app ver>\nPLM=<platform>\nVER=<ver>\nTIM=<timeout>\nDAT=<dd/mm/yyyy
		// hh:mm:ss>\nFSP=<fsp>\nBAT=<bat>\nSNR=<serial>\nOBS=<obs>\n'\0'
		return "ID\nGRP="+group+"\nUSR="+user+"\nPWD="+password+"\nSYS="+ver+"\nAPP="+app+"\nPLM="+plm+"\nVER="+msver+"\nTIM="+tim+"\nDAT="+dat+"\nFSP="+fsp+"\nBAT="+bat+"\nSNR="+sn+"\nOBS="+obs+"\n"+'\0';		
	}

	@Override
	public void execute() throws IOException,MobileSyncException {
		setTask("Identificando usu\u00e1rio");
		setProgress(0,0,0);
		send();
		String response=getResultString();		
		if (response.startsWith("ERR"))
			throw new MobileSyncException(response.substring(4));		
	}
	/**
	 * Example: setTimeOut(60) makes the request carry TIM=60 and makes getTimeOut return 60.
	 */
	public void setTimeOut(int tmOut){
		tim=String.valueOf(tmOut);		
	}
	public int getTimeOut(){
		return Integer.parseInt(tim);
	}
}
