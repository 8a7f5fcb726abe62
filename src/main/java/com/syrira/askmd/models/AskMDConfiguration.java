/*
 * Holds four Brightcove token strings, split into published versus user and read versus write, all
 * public and mutable.
 */
package com.syrira.askmd.models;

public class AskMDConfiguration {
	public String brightcovePublishedReadToken;
	public String brightcovePublishedWriteToken;
	public String brightcoveUserReadToken;
	public String brightcoveUserWriteToken;
	
	/**
	 * All four arguments are Strings, so the compiler cannot catch a swap; pass them in the field
	 * order shown.
	 */
	public AskMDConfiguration(String published_read, String published_write, String user_read, String user_write) {
		this.brightcovePublishedReadToken = published_read;
		this.brightcovePublishedWriteToken = published_write;
		this.brightcoveUserReadToken = user_read;
		this.brightcoveUserWriteToken = user_write;
	}
}
