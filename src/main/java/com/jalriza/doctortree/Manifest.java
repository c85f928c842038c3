/*
 * Holds the custom permission name string for the Getui push service.
 */
package com.jalriza.doctortree;

public final class Manifest { 
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
