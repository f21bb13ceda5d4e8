/*
 * Drives a team's file flow through the app's own screens: one member sends three files, written
 * first to external storage, into an advanced team. The other member then lists those files,
 * searches them, filters them by sender, downloads, pauses, resumes, opens and forwards them.
 * openTeam and sendFile move through the team list, the chat's actions grid and the file browser.
 * row and button read the file list's laid-out rows, and files() counts file messages in
 * NimStandIn's team history. Each step relies on the state left by the one before it, such as a
 * finished download before 查看 or the forward before the count of four.
 */
package com.zalnolix.im.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.file.activity.FileActivity;
import com.zalnolix.im.file.activity.FileBrowserActivity;
import com.zalnolix.im.file.activity.NewFileActivity;
import com.zalnolix.im.file.activity.PdfViewActivity;
import com.zalnolix.im.main.activity.NewTeamListActivity;
import com.zalnolix.im.session.activity.MsgTransmitActivity;
import com.zalnolix.im.session.activity.TeamMessageActivity;
import com.zalnolix.im.team.activity.AdvancedTeamInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A team's files: send, list, search, download, pause, resume, open, forward. */
@RunWith(RobolectricTestRunner.class)
public class FileTest {

    /**
     * Writes size bytes (new byte[size] holds zeros) at the external storage root so the file
     * browser has files to list. mkdirs covers a root that does not exist yet, and
     * try-with-resources closes the stream even when the write throws.
     */
    private static void localFile(String name, int size) throws IOException {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[size]);
        }
    }

    /**
     * Goes through TeamTest.teams (contacts tab to the team list), taps the team's row by its
     * shown name, then waits up to 2000 ms for the team chat.
     */
    private static TeamMessageActivity openTeam(Host host, MainActivity main, String name) {
        NewTeamListActivity list = TeamTest.teams(host, main);
        Steps.tapRow(host, (ExpandableListView) list.findViewById(R.id.team_expand_listview), name);
        return host.runUntil(TeamMessageActivity.class, 2000);
    }

    /** "+" → 文件 → pick the file in the phone's storage; it is sent to the chat. */
    private static void sendFile(Host host, TeamMessageActivity chat, String name) {
        // The more-functions button opens the actions panel; the 200 ms run lets it lay out before
        // its first child is read as the GridView.
        Host.click(chat, R.id.buttonMoreFuntionInText);
        host.run(200);
        GridView actions = (GridView) ((ViewGroup) chat.findViewById(R.id.actionsLayout)).getChildAt(0);
        // The tile is matched by the input_panel_file string, so the tap follows whatever text the
        // app shows.
        Steps.tapRow(host, actions, chat.getString(R.string.input_panel_file));
        FileBrowserActivity browser = host.runUntil(FileBrowserActivity.class, 2000);
        Steps.tapRow(host, (ListView) browser.findViewById(R.id.file_browser_listview), name);
        // Waiting for the team chat again confirms the browser closed after the pick, so the next
        // sendFile starts from the chat.
        host.runUntil(TeamMessageActivity.class, 2000);
    }

    /**
     * Searches only the ListView's current children, not adapter positions, so a row that is not
     * laid out is not found; the error then includes the whole screen's text. The match is by
     * substring, and the first row whose texts contain name wins.
     */
    private static View row(NewFileActivity files, String name) {
        ListView list = files.findViewById(R.id.lv_search_file_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Steps.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + Host.screen(files));
    }

    /**
     * The button's text serves as the download state in the test: 暂停 while a download runs, 继续
     * once it is paused, 查看 once it is done.
     */
    private static String button(View row) {
        return ((Button) row.findViewById(R.id.btn_file)).getText().toString();
    }

    /**
     * Keeps only file-type messages from the team history as account sees it. This gives 3 after
     * the three sends and 4 after the forward.
     */
    private static List<IMMessage> files(String account, String tid) {
        List<IMMessage> files = new ArrayList<>();
        for (IMMessage m : NimStandIn.history(account, tid, SessionTypeEnum.Team)) {
            if (m.getMsgType() == MsgTypeEnum.file) {
                files.add(m);
            }
        }
        return files;
    }

    @Test
    public void sentFileIsListedSearchedDownloadedPausedOpenedAndForwarded() throws IOException {
        Host host = new Host();
        String b = Host.user("13812300002", Steps.PW);
        String a = Host.user("13812300001", Steps.PW);
        String tid = NimStandIn.createTeam(a, "项目组", TeamTypeEnum.Advanced, Arrays.asList(b));
        // The two 1 MiB files (1024 * 1024 = 1048576 bytes) are larger than the 64 KiB doc.
        localFile("季度报告.pdf", 1024 * 1024);
        localFile("名单.txt", 1024 * 1024);
        localFile("合同.doc", 64 * 1024);
        TeamMessageActivity chat = openTeam(host, (MainActivity) host.login("13812300001", Steps.PW), "项目组");
        sendFile(host, chat, "季度报告.pdf");
        sendFile(host, chat, "名单.txt");
        sendFile(host, chat, "合同.doc");
        // Counts from the second member's side, so all three files reached the team.
        assertEquals(3, files(b, tid).size());

        // The other member opens the team's files
        MainActivity main = host.switchTo("13812300002", Steps.PW);
        chat = openTeam(host, main, "项目组");
        Host.click(chat, R.id.top_right_textview);
        Steps.tap(host, host.runUntil(AdvancedTeamInfoActivity.class, 2000), "群文件");
        NewFileActivity files = host.runUntil(NewFileActivity.class, 2000);
        host.run(500);
        String shown = Host.screen(files);
        // Besides both names, the sender's masked number must be listed.
        assertTrue(shown, shown.contains("季度报告.pdf") && shown.contains("名单.txt") && shown.contains("138****0001"));

        // Search by name; a name that no file has gets the hint
        Host.type(files, R.id.et_search_file, "周报");
        // A name that matches no file gets the 很抱歉 hint, and typing a matching name removes it.
        assertTrue(Host.screen(files).contains("很抱歉，在本群没有找到“周报”相关文件"));
        Host.type(files, R.id.et_search_file, "季度");
        assertTrue(Host.screen(files), !Host.screen(files).contains("很抱歉"));
        // The search is cleared before typing again, and the 100 ms run lets the filter apply
        // before checking that only the pdf remains.
        Host.click(files, R.id.tv_clear_search_content);
        Host.type(files, R.id.et_search_file, "季度");
        host.run(100);
        assertTrue(Host.screen(files).contains("季度报告.pdf") && !Host.screen(files).contains("名单.txt"));
        Host.click(files, R.id.tv_clear_search_content);
        host.run(100);

        // One member's files (tap the sender), then back
        row(files, "名单.txt").findViewById(R.id.tv_file_source_name).performClick();
        host.run(500);
        shown = Host.screen(files);
        // The member-files view is shown with the team_member_files title; onBackPressed returns
        // to the full list.
        assertTrue(shown, shown.contains(files.getString(R.string.team_member_files)) && shown.contains("名单.txt"));
        files.onBackPressed();
        host.run(300);

        // Download from the list, pause, resume, then 查看
        View pdf = row(files, "季度报告.pdf");
        // The first click starts the download, and the second click pauses it.
        pdf.findViewById(R.id.btn_file).performClick();
        assertEquals("暂停", button(pdf));
        pdf.findViewById(R.id.btn_file).performClick();
        assertEquals("继续", button(pdf));
        assertTrue(Steps.texts(pdf).contains("有效期至"));
        host.run(300);
        // After 300 ms the button still reads 继续, so a paused download does not finish on its own.
        assertEquals("继续", button(pdf));
        pdf.findViewById(R.id.btn_file).performClick();
        // The third click resumes the download. The row is looked up again inside the condition
        // because the list's rows may be rebuilt while the download runs.
        assertTrue(Steps.until(host, () -> "查看".equals(button(row(files, "季度报告.pdf")))));

        // Its detail opens it in the PDF reader
        row(files, "季度报告.pdf").findViewById(R.id.btn_file).performClick();
        host.run(300);
        // The first click only leads to a state that offers 用其他应用打开; the second click opens the
        // pdf in PdfViewActivity.
        Host.click(files, R.id.btn_open_apply);
        assertTrue(Steps.until(host, () -> Host.screen(files).contains("用其他应用打开")));
        Host.click(files, R.id.btn_open_apply);
        PdfViewActivity reader = host.runUntil(PdfViewActivity.class, 2000);
        reader.finish();
        // Finishing the reader returns to the same NewFileActivity, whose detail views are still
        // reached through files.
        host.runUntil(NewFileActivity.class, 2000);

        // Forward it from the detail to a team picked in the team list
        Host.click(files, R.id.btn_transmit);
        MsgTransmitActivity transmit = host.runUntil(MsgTransmitActivity.class, 2000);
        ListView targets = transmit.findViewById(R.id.lv_last_chat_person);
        // Position 1 of the recent-chats list leads to the team list picker, as the next wait
        // shows.
        targets.performItemClick(null, 1, 1);
        NewTeamListActivity pick = host.runUntil(NewTeamListActivity.class, 2000);
        host.run(300);
        // In pick mode the team list hides its top-right menu; the last check of the test shows it
        // comes back.
        assertEquals(View.GONE, pick.findViewById(R.id.top_right_textview).getVisibility());
        Steps.tapRow(host, (ExpandableListView) pick.findViewById(R.id.team_expand_listview), "项目组");
        Steps.tapDialog(host, "确定");
        // The forwarded copy shows up as a fourth file message in the sender's history of the same
        // team.
        assertTrue(Steps.until(host, () -> files(a, tid).size() == 4));
        host.runUntil(NewFileActivity.class, 2000);
        files.onBackPressed();
        host.run(300);

        // Download from the detail screen, pause and resume it, then open it with another app
        row(files, "名单.txt").performClick();
        host.run(300);
        Host.click(files, R.id.btn_open_apply);
        Host.click(files, R.id.iv_pause_download);
        host.run(100);
        // Pausing from the detail screen turns its open/apply button into 继续, and the next click
        // resumes the download.
        assertEquals("继续", ((Button) files.findViewById(R.id.btn_open_apply)).getText().toString());
        Host.click(files, R.id.btn_open_apply);
        assertTrue(Steps.until(host, () -> Host.screen(files).contains("用其他应用打开")));
        Host.click(files, R.id.btn_open_apply);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The .txt file is offered to other apps as an ACTION_VIEW intent typed text/plain.
        assertEquals("text/plain", view.getType());

        // Back in the chat, the file message opens its own screen: download it, then open it
        files.finish();
        // Finishing the files screen and then the team info returns to the team chat, which is
        // reassigned here.
        host.runUntil(AdvancedTeamInfoActivity.class, 2000).finish();
        chat = host.runUntil(TeamMessageActivity.class, 2000);
        ListView messages = chat.findViewById(R.id.messageListView);
        View doc = null;
        // The loop keeps the last visible message row that mentions the doc.
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (Steps.texts(messages.getChildAt(i)).contains("合同.doc")) {
                doc = messages.getChildAt(i);
            }
        }
        doc.findViewById(R.id.message_item_content).performClick();
        FileActivity screen = host.runUntil(FileActivity.class, 2000);
        Host.click(screen, R.id.bt_open_file);
        // Steps.toast waits up to 3 s for the text because the download completes asynchronously.
        assertEquals("下载完成", Steps.toast(host, "下载完成"));
        assertTrue(Host.screen(screen), Steps.until(host, () -> Host.screen(screen).contains("打开文件") && Host.screen(screen).contains("100%")));
        Host.click(screen, R.id.bt_open_file);
        // The .doc file is handed out with the application/msword type.
        assertEquals("application/msword", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());

        // Once the forward is done, the team list opened from the contacts has its menu again
        screen.finish();
        chat.finish();
        host.runUntil(NewTeamListActivity.class, 2000).finish();
        host.runUntil(MainActivity.class, 2000);
        // The team list is opened again from the contacts tab; outside pick mode its top-right
        // menu is visible.
        assertEquals(View.VISIBLE, TeamTest.teams(host, main).findViewById(R.id.top_right_textview).getVisibility());
    }
}
