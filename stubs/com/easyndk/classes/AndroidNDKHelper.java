/*
 * Stand-in for the EasyNDK bridge between the native game and Java, with the native game's side:
 * a call from the game names a public method of the receiver that takes one JSONObject, and what
 * Java sends to the game is printed.
 */
package com.easyndk.classes;

import org.json.JSONObject;

public class AndroidNDKHelper {

	private static Object receiver;

	public static void SetNDKReceiver(Object ndkReceiver) {
		receiver = ndkReceiver;
	}

	/** Java to the game: the callback's name with its parameters. */
	public static void SendMessageWithParameters(String callback, JSONObject params) {
		System.out.println("game <- " + callback + " " + params);
	}

	/** The game to Java: {"calling_method_name": ..., "calling_method_params": {...}}. */
	public static void callFromGame(JSONObject call) throws Exception {
		String method = call.getString("calling_method_name");
		JSONObject params = call.optJSONObject("calling_method_params");
		System.out.println("game -> " + method + " " + (params == null ? "{}" : params));
		receiver.getClass().getMethod(method, JSONObject.class).invoke(receiver, params == null ? new JSONObject() : params);
	}
}
