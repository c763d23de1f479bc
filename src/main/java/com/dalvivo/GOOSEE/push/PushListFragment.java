/*
 * Shows the member's pushes from "pushlist" and keeps them in step with the unread badge. The list
 * reloads at each onStart, after each delete and on each PushNumEvent, which arrives only between
 * onStart and onStop. deleteTreeMap is shared with PushListAdapter: in delete mode taps add or
 * remove keys, and the action bar control sends them to "push/delete". Marking an unread push read
 * lowers the stored badge and posts a PushNumEvent.
 */
package com.dalvivo.GOOSEE.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.BaseFragment;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.PushListResponse;
import com.dalvivo.GOOSEE.bean.PushNumEvent;
import com.dalvivo.GOOSEE.framework.net.JsonResponseHandler;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;

import java.util.TreeMap;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The member's pushes. A tap opens the push's content; the action bar's delete control turns on the delete
 * mode, in which taps select pushes, and a second tap deletes those selected.
 */
public class PushListFragment extends BaseFragment {

    /**
     * Kept across view recreations so that the list, the adapter and the listener are built only
     * once; the detach below makes this possible.
     */
    private View rootView;
    private PushListAdapter adapter;
    /**
     * Keys of the selected pushes mapped to their row views, passed to the adapter so it can draw
     * the selection; the sorted keys give a stable delete list.
     */
    private TreeMap<String, View> deleteTreeMap = new TreeMap<>();
    private View deleteView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pushlist, container, false);
            ListView listView = (ListView) rootView.findViewById(R.id.push_list);
            adapter = new PushListAdapter(mActivity, deleteTreeMap);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PushListResponse.Data push = adapter.getItem(position);
                    if (adapter.isDeleteList) {
                        // The key joins shop number and push number, so pushes with the same
                        // number from two shops stay apart: shop "12" and push "5" give "12_5".
                        String key = push.project_shop_num + "_" + push.num;
                        // remove returns null only when the key was absent, so one tap selects a
                        // push and a second tap deselects it.
                        if (deleteTreeMap.remove(key) == null) {
                            deleteTreeMap.put(key, view);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        openPush(push);
                    }
                }
            });
        }
        // A view returned earlier may still sit in an old container, and Android refuses to add a
        // view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        deleteView = mActivity.getActionBar().getCustomView().findViewById(R.id.delete_imageView);
        deleteView.setVisibility(View.VISIBLE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With delete mode on and a selection, the tap deletes. The mode flips either way,
                // so the tap that deletes also leaves delete mode, and a tap with nothing selected
                // just toggles it.
                if (adapter.isDeleteList && !deleteTreeMap.isEmpty()) {
                    deletePushes();
                }
                adapter.isDeleteList = !adapter.isDeleteList;
                adapter.notifyDataSetChanged();
            }
        });
        request();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        deleteView.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushNumEvent(PushNumEvent event) {
        // Runs on the main thread, and the drawer badge is refreshed only when the activity has
        // built its drawer adapter.
        request();
        if (((BaseActivity) mActivity).menuDrawerAdapter != null) {
            ((BaseActivity) mActivity).menuDrawerAdapter.setbadgeView();
        }
    }

    private void request() {
        RestClient.post(mActivity, "pushlist", getShopParams(), new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject info) {
                // Only a successful reply is handled: its JSON is reparsed with Gson and the data
                // list is handed to the adapter.
                adapter.setpushLists(new Gson().fromJson(info.toString(), PushListResponse.class).data);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void deletePushes() {
        RequestParams params = getShopParams();
        // Keys go out comma-joined in the map's string order, so the selected keys "3_1" and
        // "12_5" are sent as "12_5,3_1".
        params.put("deleteList", TextUtils.join(",", deleteTreeMap.keySet()));
        // The selection is cleared at once, whatever the server answers; the list reloads only
        // after a successful delete.
        deleteTreeMap.clear();
        RestClient.post(mActivity, "push/delete", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject info) {
                request();
            }
        });
    }

    /**
     * A push with content opens it as a push (a read one without updating its status again); one without
     * content is marked read.
     */
    private void openPush(PushListResponse.Data push) {
        // Only "1" counts as read; a null or any other flag is unread.
        boolean isRead = "1".equals(push.read_flag);
        if (!TextUtils.isEmpty(push.content_type)) {
            Intent intent = new Intent(mActivity, NewsDetailActivity.class);
            intent.putExtra("contentType", push.content_type);
            intent.putExtra("contentNum", push.content_num);
            intent.putExtra("push_status", true);
            intent.putExtra("INTENT_FROM_PUSHDETAIL", isRead);
            intent.putExtra("projectShopNum", push.project_shop_num);
            intent.putExtra("projectId", push.project_id);
            intent.putExtra("pushNum", push.num);
            intent.putExtra("INTENT_FROM_PREVIOUS", "Push");
            startActivity(intent);
        } else if (!isRead) {
            // The stored badge count, 0 when unset, is lowered by one before the server call is
            // made.
            SPUtil.put(mActivity, "PushBadgerNum", (Integer) SPUtil.get(mActivity, "PushBadgerNum", 0) - 1);
            new PushStatus(mActivity, push.num, push.project_shop_num) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The event reaches onPushNumEvent, so the list and the badge reload once the
                    // server has accepted the status.
                    EventBus.getDefault().post(new PushNumEvent());
                }
            }.updateStatus();
        }
    }
}
