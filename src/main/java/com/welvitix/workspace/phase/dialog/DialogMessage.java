package com.welvitix.workspace.phase.dialog;

/**
 * Class contains object of Error message 
 */
public class DialogMessage {

	private String sTitle;                         // message title
	private String sMsg;                           // message text
	private int iType;                             // message type
	
	public void ErrorMessage() {
		
		// Being a void method rather than a constructor, it fills these fields only when called.
		sTitle="Error";
		sMsg="Please Input Value";
		iType = 0;
	}
}
