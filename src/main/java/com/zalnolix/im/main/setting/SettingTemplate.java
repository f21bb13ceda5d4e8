package com.zalnolix.im.main.setting;

/**
 * 设置列表的一项：普通项（标题+说明）、开关项、分隔块、分割线
 */
public class SettingTemplate {

    private int id;
    private String title;
    private int type;
    private String detail;
    private boolean checked;

    public SettingTemplate(int id, String title) {
        this(id, title, SettingType.TYPE_DEFAULE, null, false);
    }

    public SettingTemplate(int id, String title, boolean checked) {
        this(id, title, SettingType.TYPE_DEFAULE, null, checked);
    }

    public SettingTemplate(int id, String title, String detail, boolean checked) {
        this(id, title, SettingType.TYPE_DEFAULE, detail, checked);
    }

    public SettingTemplate(int id, String title, int type, boolean checked) {
        this(id, title, type, null, checked);
    }

    private SettingTemplate(int id, String title, int type, String detail, boolean checked) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.detail = detail;
        this.checked = checked;
    }

    public static SettingTemplate makeSeperator() {
        return new SettingTemplate(-1, null, SettingType.TYPE_SEPERATOR, null, false);
    }

    public static SettingTemplate addLine() {
        return new SettingTemplate(-1, null, SettingType.TYPE_LINE, null, false);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
