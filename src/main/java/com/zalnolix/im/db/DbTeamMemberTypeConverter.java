/*
 * Lets xUtils store NIM's TeamMemberType in an INTEGER column. fieldValue2DbValue writes the
 * type's numeric value, and getFieldValue maps the stored int back through typeOfValue.
 */
package com.zalnolix.im.db;

import android.database.Cursor;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

public class DbTeamMemberTypeConverter implements ColumnConverter<TeamMemberType> {

    @Override
    public TeamMemberType getFieldValue(Cursor cursor, int i) {
        // Reads back the numeric value that fieldValue2DbValue writes.
        return TeamMemberType.typeOfValue(cursor.getInt(i));
    }

    @Override
    public Object fieldValue2DbValue(TeamMemberType teamMemberType) {
        return teamMemberType.getValue();
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
