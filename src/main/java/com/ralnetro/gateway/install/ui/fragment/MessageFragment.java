/*
 * Shows a paged list of server messages, newest first, with pull-to-refresh and load-more.
 * refresh() and LoadMoreBegin() set the page size and time cursor, then call
 * putAllReq("news_center"). The base class then calls getReqStr() to build the request body and
 * handleReq() with the reply. handleReq() merges the reply into the shared list and decides
 * whether the end of the data has been reached. That decision adds or removes the footer view and
 * swaps the pull handler between pd and pd2. onResume triggers a refresh, so the list reloads each
 * time the fragment is shown.
 */
package com.ralnetro.gateway.install.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetro.gateway.install.R;
import com.ralnetro.gateway.install.StaticManager;
import com.ralnetro.gateway.install.bean.Message;
import com.ralnetro.gateway.install.tools.Tools;
import com.ralnetro.gateway.install.ui.base.ListFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends ListFragment {

    /**
     * Number of messages asked for, sent as "size"; a refresh uses the larger of the shown count
     * and screenSize, a load-more uses screenSize.
     */
    private long postsize;
    /**
     * Time cursor sent as "max_time" on load-more; a refresh also sets it, but getReqStr leaves it
     * out of the request.
     */
    private long posttime;
    MessageAdapter adapter = new MessageAdapter();
    List<Message> list = new ArrayList<>();
    private boolean isrefresh = false;
    /**
     * True while the end-of-list footer is attached, so the footer is added at most once and
     * removed only when a full page arrives.
     */
    private boolean isnomore = false;
    private View nomore;
    public MessageFragment() {
        super(R.layout.main_refresh_list, R.layout.message_nolist);
    }

    @Override
    public void onCreateView(View view, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(view, inflater, container, savedInstanceState);
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.mipmap.ic_back);
        title.setText("消息中心");
        view.findViewById(R.id.serchview).setVisibility(View.GONE);
        listView.setAdapter(adapter);
    }

    @Override
    public void refresh() {
        posttime = System.currentTimeMillis();
        // Reloads at least as many rows as are on screen: with 25 shown and screenSize 10 the size
        // is 25; with 4 shown it is 10.
        postsize = list.size()<screenSize? screenSize:list.size();
        // A refresh asks for the newest messages, so its request carries no max_time.
        isrefresh = true;
        putAllReq("news_center");
    }

    @Override
    public void LoadMoreBegin(PtrFrameLayout ptr) {
        // The list is kept newest first, so its last entry is the oldest; with an empty list the
        // current time is used, which asks for the newest page.
        posttime = list.size()>0?list.get(list.size()-1).getTime():System.currentTimeMillis();
        postsize = screenSize;
        putAllReq("news_center");
    }

    @Override
    public void LoadRefreshBegin(PtrFrameLayout ptr) {
        refresh();
    }

    @Override
    public JSONObject getReqStr(String act) throws Throwable{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("size",postsize);
        // The flag is consumed here: a refresh sends size alone, and a load-more sends the oldest
        // shown message's time as max_time, so the server answers the older ones.
        if (isrefresh) {
            isrefresh = false;
        } else {
            jsonObject.put("max_time",posttime);
        }
        return jsonObject;
    }

    @Override
    public synchronized void handleReq(JSONObject res) {
        if (res.has("data") && !res.isNull("data")) {
            try {
                JSONArray arrays = res.getJSONArray("data");
                Message first = null,last=null;
                if (list.size()>0) {
                    first = list.get(0);
                    last = list.get(list.size()-1);
                }
                if (arrays.length()>0){
                    JSONObject object = arrays.getJSONObject(0);
                    Message message = new Message();
                    message.setContent(object.getString("content"));
                    message.setTime(object.getLong("time"));
                    message.setTitle(object.getString("title"));
                    // Merge by the reply's newest time t. With list times [50,40,30] and t=40,
                    // every entry at or older than 40 is dropped, leaving [50], and the reply is
                    // then appended. If t is older than all shown (a load-more), nothing is
                    // dropped. If t is newer than the list's head, or the list is empty, the list
                    // is cleared.
                    if (first!=null&&first.getTime()>=message.getTime()){//判断请求的数据与已获取的数据是否可以直接衔接，不能衔接，直接清空重新请求
                        if (last==null || last.getTime() <= message.getTime()){
                            //如果所请求的数据与已有数据间无隔断，继续往上刷新，已有的数据与最新的数据若有时间重叠，已最新为准
                            for(int i=0;i<list.size();i++){
                                if (list.get(i).getTime()<=message.getTime())
                                    list.remove(i--);
                            }
                        }
                    }else
                        list.clear();
                    // The reply is appended in server order, which keeps the list newest first.
                    for(int i=0;i<arrays.length();i++){
                        object = arrays.getJSONObject(i);
                        message = new Message();
                        message.setContent(object.getString("content"));
                        message.setTime(object.getLong("time"));
                        message.setTitle(object.getString("title"));
                        list.add(message);
                    }
                }
                // Treated as the end of the data: an empty reply while rows exist, or a reply
                // shorter than screenSize. An empty reply with an empty list skips this and leaves
                // the empty view to checkEmptyView.
                if ((arrays.length()==0&&list.size()>0) || (arrays.length()>0&&arrays.length()<screenSize)) {
                    checkEmptyView(adapter);
                    adapter.notifyDataSetChanged();
                    refreshLayout.refreshComplete();
                    empty.refreshComplete();
                    if (!isnomore){
                        isnomore = true;
                        listView.addFooterView(nomore = View.inflate(getContext(),R.layout.messagefoot,null));
                    }
                    // The pull handler is switched to pd here and back to pd2 when a full page
                    // arrives.
                    refreshLayout.setPtrHandler(pd);
                    return;
                }
                // A full page means older messages may follow again: the footer goes and
                // load-more comes back.
                if (isnomore && arrays.length()>0) {
                    isnomore = false;
                    listView.removeFooterView(nomore);
                    refreshLayout.setPtrHandler(pd2);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Common tail for full pages, empty replies with no rows, and parse failures: update the
        // empty view and the adapter, then stop both refresh indicators.
        checkEmptyView(adapter);
        adapter.notifyDataSetChanged();
        refreshLayout.refreshComplete();
        empty.refreshComplete();
    }

    @Override
    public void Click_Title_Left() {
        activityInterface.back();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showDialog(StaticManager.Dialog_Type_Loding_Msg,null,"加载中，请稍后",null,null,-1);
    }

    private class MessageAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null on an empty list instead of indexing into it.
            return list.size()>0?list.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Body body;
            // View-holder pattern: the three TextViews are looked up once per inflated row and
            // kept in the tag for recycled rows.
            if (convertView==null){
                convertView = getLayoutInflater().inflate(R.layout.message_item,null);
                body = new Body();
                body.time = convertView.findViewById(R.id.time);
                body.message_body = convertView.findViewById(R.id.message_body);
                body.message_title = convertView.findViewById(R.id.message_title);
                convertView.setTag(body);
            }else
                body = (Body) convertView.getTag();
            Message message = list.get(position);
            body.time.setText(Tools.formatData(message.getTime()));
            body.message_title.setText(message.getTitle());
            body.message_body.setText(message.getContent());
            return convertView;
        }

        class Body{
            TextView time,message_title,message_body;
        }
    }
}
