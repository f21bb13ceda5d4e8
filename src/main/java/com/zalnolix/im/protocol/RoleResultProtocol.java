package com.zalnolix.im.Protocol;

import com.google.gson.annotations.Expose;

public class RoleResultProtocol {
    @Expose
    public String name;
    @Expose
    public String code;
}
