/*
 * Reads context fields from a JSON error string and turns them into readable text. Each
 * single-field getter parses the string again through extractJsonField and falls back to a default
 * when the input is blank, cannot be parsed or lacks the key. Parse failures are logged only at
 * debug level. createEnhancedErrorMessage appends a bracketed tag for each field it finds, and
 * extractAllContext lists all six known fields.
 */
package co.lornevex.board.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorDataParser {
    private static final String TAG = Constants.LOG_TAG_MAIN + "-ErrorDataParser";
    
    /**
     * Defaults to "unknown", while the other getters default to null.
     */
    public static String extractOperation(String errorData) {
        return extractJsonField(errorData, "operation", "unknown");
    }
    
    public static String extractValidationField(String errorData) {
        return extractJsonField(errorData, "validationField", null);
    }
    
    public static String extractStorageContext(String errorData) {
        return extractJsonField(errorData, "storageContext", null);
    }
    
    public static String extractSaveId(String errorData) {
        return extractJsonField(errorData, "saveId", null);
    }
    
    public static String extractAppId(String errorData) {
        return extractJsonField(errorData, "appId", null);
    }
    
    public static String extractProfileId(String errorData) {
        return extractJsonField(errorData, "profileId", null);
    }
    
    /**
     * Null or blank errorData returns originalMessage unchanged, and each tag parses the JSON
     * again. For example, {"operation":"load","saveId":"s1"} turns "Failed" into "Failed
     * [Operation: load] [Save: s1]". profileId and storageContext are never appended.
     */
    public static String createEnhancedErrorMessage(String originalMessage, String errorData) {
        if (errorData == null || errorData.trim().isEmpty()) {
            return originalMessage;
        }
        
        StringBuilder enhanced = new StringBuilder(originalMessage);
        
        String operation = extractOperation(errorData);
        // An operation whose JSON value is literally "unknown" is treated the same as a missing
        // one and skipped.
        if (!"unknown".equals(operation)) {
            enhanced.append(" [Operation: ").append(operation).append("]");
        }
        
        String validationField = extractValidationField(errorData);
        if (validationField != null) {
            enhanced.append(" [Field: ").append(validationField).append("]");
        }
        
        String saveId = extractSaveId(errorData);
        if (saveId != null) {
            enhanced.append(" [Save: ").append(saveId).append("]");
        }
        
        String appId = extractAppId(errorData);
        if (appId != null) {
            enhanced.append(" [App: ").append(appId).append("]");
        }
        
        return enhanced.toString();
    }
    
    /**
     * A JSONException from parsing or from getString is caught and logged, then defaultValue is
     * returned, so a caller cannot tell a missing key from malformed JSON.
     */
    private static String extractJsonField(String errorData, String fieldName, String defaultValue) {
        if (errorData == null || errorData.trim().isEmpty()) {
            return defaultValue;
        }
        
        try {
            JSONObject json = new JSONObject(errorData);
            if (json.has(fieldName)) {
                return json.getString(fieldName);
            }
        } catch (JSONException e) {
            Log.d(TAG, "Failed to parse JSON error data: " + e.getMessage());
        }
        
        return defaultValue;
    }
    
    /**
     * Compares against the operation field, which reads as "unknown" when absent; so
     * isErrorType(data, "unknown") is true for blank or unparsable data.
     */
    public static boolean isErrorType(String errorData, String errorType) {
        String operation = extractOperation(errorData);
        return errorType.equals(operation);
    }
    
    /**
     * Fields appear in a fixed order, each followed by ", "; for example,
     * {"saveId":"s1","appId":"a"} gives "Save: s1, App: a".
     */
    public static String extractAllContext(String errorData) {
        if (errorData == null || errorData.trim().isEmpty()) {
            return "No error context available";
        }
        
        try {
            JSONObject json = new JSONObject(errorData);
            StringBuilder context = new StringBuilder();
            
            if (json.has("operation")) {
                context.append("Operation: ").append(json.getString("operation")).append(", ");
            }
            if (json.has("validationField")) {
                context.append("Field: ").append(json.getString("validationField")).append(", ");
            }
            if (json.has("saveId")) {
                context.append("Save: ").append(json.getString("saveId")).append(", ");
            }
            if (json.has("appId")) {
                context.append("App: ").append(json.getString("appId")).append(", ");
            }
            if (json.has("profileId")) {
                context.append("Profile: ").append(json.getString("profileId")).append(", ");
            }
            if (json.has("storageContext")) {
                context.append("Storage: ").append(json.getString("storageContext")).append(", ");
            }
            
            // Remove trailing comma and space
            if (context.length() > 2) {
                context.setLength(context.length() - 2);
            }
            
            // Valid JSON that has none of the six keys gives "No specific context available".
            return context.length() > 0 ? context.toString() : "No specific context available";
        } catch (JSONException e) {
            Log.d(TAG, "Failed to parse JSON error data for context extraction: " + e.getMessage());
            // When errorData is not valid JSON, the raw text is echoed in the result.
            return "Error parsing context: " + errorData;
        }
    }
}
