/*
 * Holds a public map from string keys to string values.
 */
package com.syrira.askmd.models.consultation;

import java.util.Map;

public class HoneycombLogic {
	public Map<String, String> markedIndices;
	
	public HoneycombLogic() {}
}
