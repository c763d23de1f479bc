/*
 * Builds the drawer rows from the menu JSON array kept in preferences and shows the stored unread
 * count only on the row tagged top_push. The constructor loads both values. setDrawerLayoutDatas
 * and setbadgeView read them from preferences again. Only setbadgeView also redraws the list, so a
 * caller that reloads the menu must notify the adapter itself.
 */
package com.dalvivo.GOOSEE.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The items of the shop's menu ("menuinfo": {"tag", "name"}), with the unread push count on the push item.
 */
public class DrawerAdapter extends BaseAdapter {

    private Context context;
    private JSONArray menuinfo;
    private int badgeNum;

    public DrawerAdapter(Context context) {
        this.context = context;
        setDrawerLayoutDatas();
        badgeNum = (Integer) SPUtil.get(context, "PushBadgerNum", 0);
    }

    /** Reads the stored menu again. */
    public void setDrawerLayoutDatas() {
        try {
            menuinfo = new JSONArray((String) SPUtil.get(context, "menuinfo", "[]"));
        } catch (JSONException e) {
            // A stored menu that is not a JSON array leaves the drawer empty instead of failing.
            menuinfo = new JSONArray();
        }
    }

    /** Reads the unread push count again and shows it. */
    public void setbadgeView() {
        badgeNum = (Integer) SPUtil.get(context, "PushBadgerNum", 0);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menuinfo.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return menuinfo.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);
        }
        JSONObject item = getItem(position);
        ((TextView) convertView.findViewById(R.id.drawer_name)).setText(item.optString("name"));
        TextView badge = (TextView) convertView.findViewById(R.id.drawer_badge);
        // Any other row hides the badge, and so does the push row when the count is zero or less.
        // With a count of 3 the push row shows the text 3.
        if ("top_push".equals(item.optString("tag")) && badgeNum > 0) {
            badge.setText(String.valueOf(badgeNum));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
        return convertView;
    }
}
