/*
 * Collects a candy count and a greeting for a one-to-one candy packet and hands them to the next
 * step. onActivityCreated finds the views and then installs the send listener. The listener
 * validates the input and passes a Bundle to the FragmentNextInterface supplied through
 * setFragmentNextInterface.
 */
package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.FragmentNextInterface;
import com.zalnolix.im.R;
import com.zalnolix.im.util.ToolUtils;

/**
 * Description ：点对点包糖
 */

public class CandyingFragment extends BaseFragment {
    private View rootView;
    private EditText contentEdit;
    private EditText countEdit;
    private Button sendButton;
    /**
     * Must be set before the button is tapped; while it is null, a valid tap does nothing.
     */
    private FragmentNextInterface nextInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       rootView=inflater.inflate(R.layout.fragment_send_packet_layout,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews runs first because setting up the listener needs sendButton. If rootView is
        // null, the views stay null and no listener is installed.
        findViews();
        setSendClickListener();
    }

    private void setSendClickListener() {
        if(sendButton!=null)sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String count=countEdit.getText().toString();
                String message=contentEdit.getText().toString();
                int candyNum;
                // Non-numeric text parses to 0, so "abc", "" and "0" are all rejected with the
                // same prompt.
                try{ candyNum=Integer.parseInt(count); }catch(NumberFormatException e){ candyNum=0; }
                if(count.equals("")||candyNum<1){
                    ToolUtils.toast("请输入包糖颗数");
                    return;
                }
                if(message.equals("")){
                    // An empty greeting is replaced by a default message.
                    message="土豪发糖啦~";
                }
                if(nextInterface!=null){
                    Bundle b=new Bundle();
                    // The raw text is sent rather than candyNum, so "007" passes validation and
                    // goes on as "007".
                    b.putString("count",count);
                    b.putString("content",message);
                    //点对点包糖
                    b.putString("type","p2p");
                    // Every packet from this screen carries type p2p and a fixed num of 1.
                    b.putString("num","1");
                    LogUtils.d("输入的糖个数-----"+count);
                    nextInterface.next(b);
                }
            }
        });
    }

    private void findViews() {
        if(rootView!=null){
             sendButton= (Button) rootView.findViewById(R.id.bt_candying);
             contentEdit= (EditText) rootView.findViewById(R.id.et_candying_content);
             countEdit= (EditText) rootView.findViewById(R.id.et_candying_count);
        }
    }

    public void setFragmentNextInterface(FragmentNextInterface inface){
        this.nextInterface=inface;
    }
}
