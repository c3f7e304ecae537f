/*
 * Looks up resource ids by name and type, with a static cache in front of Resources.getIdentifier.
 */
package app.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.util.ErrorLogger;

public class ResourceUtils {

    public static Map<String, Integer> resourceIdCache = new HashMap<>();

    public static int getResourceId(String resourceName, Class<?> resourceClass, Context context) {
        // The type comes from the lowercased simple name of the R inner class, e.g. R.drawable
        // gives "drawable". The cache key is the name plus that simple name, so "icon" with
        // R.drawable is keyed "icondrawable".
        String resourceClassName = resourceClass.getSimpleName().toLowerCase();
        Integer resourceId = resourceIdCache.containsKey(resourceName + resourceClass.getSimpleName())
                ? resourceIdCache.get(resourceName + resourceClass.getSimpleName())
                : null;
        if (resourceId != null) {
            return resourceId;
        }
        try {
            resourceId = context.getResources().getIdentifier(resourceName, resourceClassName, context.getPackageName());
        } catch (Exception e) {
            ErrorLogger.logError("ResourceFromString", e);
            resourceId = -1;
        }
        // Failures are cached too: an exception stores -1, and a name getIdentifier cannot find
        // stores its 0, so later calls return these without asking Resources again.
        resourceIdCache.put(resourceName + resourceClass.getSimpleName(), resourceId);
        return resourceId;
    }
}
