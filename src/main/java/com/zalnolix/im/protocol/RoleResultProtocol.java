/*
 * Role entry with a name and a code, read by Gson.
 */
package com.zalnolix.im.protocol;

import com.google.gson.annotations.Expose;

public class RoleResultProtocol {
    @Expose
    public String name;
    @Expose
    public String code;
}
