/*
 * Holds an airline's name and code; the JSON constructor reads the "name" and "code" keys, passing
 * "" as default.
 */
package com.dradavex.model.flight;

import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

public class Airline {
	
	public String name;
	public String code;
	
	public Airline() {
		
	}
	
	public Airline(JsonObject object) {
		this.name = JsonService.asString(JsonService.getProperty(object, "name"), "");
		this.code = JsonService.asString(JsonService.getProperty(object, "code"), "");
	}

}
