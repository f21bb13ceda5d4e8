/*
 * Outer status with success flag and error text wrapping a nested DataEntity that carries update
 * details such as forced-update flag and download link.
 */
package com.zalnolix.im.protocol;

public class VersionProtocol {

    public DataEntity data;
    public String errorMsg;
    public boolean success;

    public static class DataEntity {

        public boolean must_update;
        public String random_num;
        public String version_desc;
        public String version_name;
        public String download_link;
    }
}
