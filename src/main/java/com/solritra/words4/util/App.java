/*
 * Holds the application code as a string constant.
 */
package com.solritra.words4.util;

//应用号
public class App {
	
	public static final String appCode = "1";
}
