/*
 * Carries the outcome of an operation as an error flag, a one-line message, an optional exception
 * summary and a free value slot, and renders the flag and both texts as JSON through SRJson.
 */
package com.beldelia.common.utils;

import com.beldelia.common.srjson.SRJson;

public class CallResult
{
	public boolean error=false;
	public String message="";
	public String exception="";

	public Object value=null;

	public CallResult(boolean err,String msg){
		error=err;
		message=msg;
	}

	public CallResult(){};


	public static CallResult success(){
		return new CallResult(false,"");
	}

	public static CallResult success(String message){
		return new CallResult(false,message);
	}

	public static CallResult error(String msg){
		if(msg==null) msg="";
		// Each run of line breaks becomes one space, so "a\r\n\nb " turns into "a b".
		msg=msg.replaceAll("\\R+"," ").trim();
		return new CallResult(true,msg);
	}

	public static CallResult error(String msg,Exception e){
		if(msg==null) msg="";
		msg=msg.replaceAll("\\R+"," ").trim();
		CallResult res=new CallResult(true,msg);

		if(e==null) return res;

		// With no cause the text reads like "IOException Cause:>message"; a null message appears
		// as "null".
		res.exception = e.getClass().getSimpleName() + " Cause:" +((e.getCause()!=null)?e.getCause().getClass().getSimpleName():"")+">" + e.getMessage();
		return res;
	}


	public String json(){
		SRJson json=new SRJson();
		// The flag is inverted, so an error result gives success false.
		json.add("success", !error);
		json.add("error", message);
		json.add("exception", exception);

		return json.toString();
	}


	
}
