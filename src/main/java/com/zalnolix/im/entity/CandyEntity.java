/*
 * Holds a red packet's summary strings plus the GrabCandyPersonProtocol records of the people who
 * took a share.
 */
package com.zalnolix.im.entity;

import java.util.List;

/**
 * 类描述：领取了红包
 */
public class CandyEntity {

    public String gantPhoto;
    public String gantName;
    public String gantRemark;
    public String sum;
    public String receiveNum;
    public String residueNum;
    public String id;
    public String maxUserId;
    public List<GrabCandyPersonProtocol> list;
}
