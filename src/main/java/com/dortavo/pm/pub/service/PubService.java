/*
 * Declares a service contract, extending Service, whose lookups return string-keyed maps; some
 * take a code argument, and one maps an int to a string.
 */
package com.dortavo.pm.pub.service;

import eb.service.Service;

import java.util.Map;

public interface PubService extends Service {
	
	Map<String, Object> getDqFirst();
	
	Map<String, Object> getDqSecond(String dm);
	
	Map<String, Object> getDqThird(String dm);

	
	Map<String, Object> getZsFirst();
	
	Map<String, Object> getZsSecond(String dm);
	
	Map<String,Object> getMb(String xd);
	
	Map<String,Object> getXxList();
	
	String getJynlzsdj(int gz);
}
