/*
 * Immutable result of a server call: a code, a message and an optional payload, set once by a
 * constructor and read through getters.
 */
package com.rentaza.mclient.dao;

/**
 * 服务器请求的返回对象：错误码（0为成功）、提示信息、返回数据。
 */
public class DAOReturnObject {
	private int returnCode;				//错误码
	private String returnMessage;		//提示信息
	private Object returnObject;		//返回数据

	/**
	 * Leaves the payload null, for results carrying only a code and message.
	 */
	public DAOReturnObject(int returnCode, String returnMessage) {
		this(returnCode, returnMessage, null);
	}

	public DAOReturnObject(int returnCode, String returnMessage, Object returnObject) {
		this.returnCode = returnCode;
		this.returnMessage = returnMessage;
		this.returnObject = returnObject;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public Object getReturnObject() {
		return returnObject;
	}
}
