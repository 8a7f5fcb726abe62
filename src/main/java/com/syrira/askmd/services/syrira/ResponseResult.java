package com.syrira.askmd.services.syrira;

import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of a service call as handed to completions. The parameters map starts empty and holds
 * the call's payload under keys such as "profile" or "consults".
 */
public class ResponseResult {

    public boolean success;
    public int responseCode;
    // Empty rather than null, so callers can test its text without a null check.
    public String errorMessage = "";
    public Map<String, Object> parameters = new HashMap<>();
}
