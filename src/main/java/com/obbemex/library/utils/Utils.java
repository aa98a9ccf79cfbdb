package com.obbemex.library.utils;

import android.content.Context;

public class Utils {

    /**
     * Looks resources up by name in the app's own package, so the library can read the arrays
     * that each app defines.
     */
    public static class ResourcesHelper {

        /**
         * Returns the id of the array resource with this name; getIdentifier gives 0 for an
         * unknown name, which is reported as a NullPointerException naming it.
         */
        public static int getArrayResourceByName(Context context, String name) throws Exception {
            int resId = context.getResources().getIdentifier(name, "array",
                    context.getPackageName());
            if (resId == 0) {
                throw new NullPointerException("Resource not found Exception " + name);
            }
            return resId;
        }
    }
}
