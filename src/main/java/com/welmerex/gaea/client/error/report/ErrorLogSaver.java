/*
 * Merges one crash report into the emperrorlog_ data file and then, if asked, kills the process.
 * UmsAgent posts it to its handler as a Runnable rather than starting it as a thread, so saves run
 * one at a time in the order they were posted. The file holds a single JSON object whose errorInfo
 * value grows into an array as reports accumulate.
 */
package com.welmerex.gaea.client.error.report;

import android.content.Context;

import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class ErrorLogSaver extends Thread {
    public JsonObject errorInfo;
    public Context context;
    public boolean killProcess;

    public ErrorLogSaver(Context context, JsonObject errorInfo, boolean b){
	this.errorInfo = errorInfo;
	this.context = context;
	this.killProcess = b;
    }
    
    @Override
    public void run() {
	// With no Runnable target, Thread.run does nothing here.
	super.run();
	try{
	    StringBuffer buffer = new StringBuffer();
	    String path = CommonUtils.getStoragePath("data", "emperrorlog_");
	    File errorFile = new File(path);
	    if(!errorFile.exists()){
		errorFile.createNewFile();
	    }
	    FileInputStream fis = new FileInputStream(path);
	    byte[] tmp = new byte[4096];
	    int count;
	    do {
		count = fis.read(tmp);
		if (count != -1) {
		    buffer.append(new String(tmp, 0, count));
		}
	    } while (count != -1);
	    fis.close();
	    
	    // An empty or newly created file receives a copy of the request as it is, so the first
	    // report is stored as a single errorInfo object, not an array.
	    if(buffer.length() == 0){
		JsonObject obj = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : this.errorInfo.entrySet()) {
        		String key = entry.getKey();
        		JsonElement jsonElement = entry.getValue();
        		obj.add(key, jsonElement);
		}
		    
		FileOutputStream fos = new FileOutputStream(path,false);
		byte[] tmpPen = obj.toString().getBytes();
		fos.write(tmpPen);
		fos.flush();
		fos.close();
	    }else{
		JsonObject workingObject = new JsonObject();
		JsonStreamParser parser = new JsonStreamParser(
			buffer.toString());
		// The file may hold several JSON objects one after another; their keys are merged, and a
		// later value replaces an earlier one.
		while (parser.hasNext()) {
		    JsonElement element = parser.next();
		    JsonObject json = element.getAsJsonObject();
		    for (Map.Entry<String, JsonElement> entry : json
			    .entrySet()) {
			workingObject.add(entry.getKey(), entry.getValue());
		    }
		}
		
		// saved "errorInfo" entries are collected into one array
		JsonArray errorItems = null;
		JsonObject errorItem = null;
		// Example: a file holding {errorInfo: A} plus a new report B becomes {errorInfo: [A, B]};
		// a third report C then gives [A, B, C].
		if(workingObject.get("errorInfo") instanceof JsonArray){
		    errorItems = workingObject.getAsJsonArray("errorInfo");
		}else{
		    errorItem = workingObject.getAsJsonObject("errorInfo");
		}
		
		if(errorItems == null){
		    errorItems = new JsonArray();
		    errorItems.add(errorItem);
		}
		
		for (Map.Entry<String, JsonElement> entry : this.errorInfo.entrySet()) {
        		String key = entry.getKey();
        		JsonElement jsonElement = entry.getValue();
        		// Only the errorInfo key, matched without regard to case, is appended; any other
        		// key replaces its stored value.
        		if (key.equalsIgnoreCase("errorInfo")) {
        		    errorItems.add(jsonElement);
        		} else {
        		    workingObject.add(key, jsonElement);
        		}
		}
		workingObject.add("errorInfo", errorItems);

		FileOutputStream fos = new FileOutputStream(path,false);
		byte[] tmpPen = workingObject.toString().getBytes();
		fos.write(tmpPen);
		fos.flush();
		fos.close();
	    }
	    
	    
	}catch (IOException e) {
	    Logger.log(e.getMessage());
	} catch (Exception e) {
	    Logger.log(e.getMessage());
	} finally {
	    // This also runs after a failed read, parse or write, so a save that asked for kill always
	    // ends the process.
	    if(this.killProcess) {
		android.os.Process.killProcess(android.os.Process.myPid());
	    }
	}
	
    }
    
}
