/*
 * Checked exception, with or without a message, declared by many CCITPSM native methods.
 */
package com.renlelio.phone;

public final class CCITPSMException extends Exception
{
	private static final long serialVersionUID = -7413037239977551617L;
	
	public CCITPSMException()
	{
		super();
	}
	
	public CCITPSMException(String msg)
	{
		super(msg);
	}
}
