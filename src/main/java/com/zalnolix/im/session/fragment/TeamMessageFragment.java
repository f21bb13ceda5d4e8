/*
 * A team chat variant of the message screen: it allows sending only while the team given through
 * setTeam is present and the user is still a member, and otherwise shows a short toast.
 */
package com.zalnolix.im.session.fragment;

import android.widget.Toast;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.im.R;

public class TeamMessageFragment extends MessageFragment {

    private Team team2;
    @Override
    public boolean isAllowSendMessage(final IMMessage message) {
        // check whether in teams
        boolean handleResId = false;
        if (team2 != null && team2.isMyTeam()) {
            handleResId = true;
        } else {
            Toast.makeText(getActivity(), R.string.team_send_message_not_allow, Toast.LENGTH_SHORT).show();
        }
        return handleResId;
    }

    public void setTeam(Team team) {
        team2 = team;
    }
}
