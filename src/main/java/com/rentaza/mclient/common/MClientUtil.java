/*
 * Holds string constants in nested holder classes: ButtonActionType values are compared with
 * buttonForwardAction's buttonType, and UserInfoEntity matches the credential keys in
 * convertIdToDemoName's map.
 */
package com.rentaza.mclient.common;

public class MClientUtil {
	/**
	 * Private, so the outer class cannot be instantiated.
	 */
	private MClientUtil(){
	}

	public static class ButtonActionType {
		public final static String BUTTON_VIEW_FORM	= "view_form";
		public final static String BUTTON_EDIT_FORM	= "edit_form";
		public final static String BUTTON_LIST_FORM = "list_form";
		public final static String BUTTON_LIST_REC  = "list_rec";
	}

	public static class UserInfoEntity {
		 public final static String PARTY_ID = "partyId";
		 public final static String USER_ID  = "userId";
		 public final static String PASSWORD = "password";
		 public final static String URL      = "url";
	}

}
