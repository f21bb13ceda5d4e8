/*
 * Holds one shared integer request code with the value 4.
 */
package com.zalnolix.im.team.model;

public interface TeamRequestCode {


    int REQUEST_CODE = 0x00000004;
}
