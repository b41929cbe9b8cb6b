/*
 * Serializable holder for one server reply: code, message content, JSON payload and success flag.
 */
package com.melmebex.network;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class ResponseEntity implements Serializable{

	public String code;
	public String content;
	public JsonObject data;
	public boolean success;

}
