/*
 * Stand-in for the device's runtime skinning service (a host, not part of this project): thrown
 * when no skin can be had.
 */
package com.velnenor.runtimeskinning;

public class RuntimeSkinningException extends Exception {

    public RuntimeSkinningException(String message) {
        super(message);
    }
}
