/*
 * Binds a list of push-message records to reusable row views, showing each message's category
 * badge, date, text, store icon and name, and a read or unread look. The caller supplies the
 * records through setpushLists and shares a TreeMap whose keys mark the rows picked for deletion;
 * the adapter only reads that map. While the public isDeleteList flag is true, each row shows a
 * selection image that reflects the map in place of the plain marker, so after changing the flag
 * or the map the caller must refresh the list for rows to redraw.
 */
package com.dalvivo.GOOSEE.push;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.PushListResponse;
import com.dalvivo.GOOSEE.framework.utils.Img;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.TreeMap;

public class PushListAdapter extends BaseAdapter {
    private ArrayList<PushListResponse.Data> pushLists;
    private Context context;
    /**
     * Owned by the caller and read here only; a key present means the row is selected for
     * deletion.
     */
    private TreeMap<String, View> deleteTreeMap;
    private Typeface mTypeface;
    /**
     * Switches every row between delete-selection mode and normal mode on the next redraw.
     */
    public boolean isDeleteList;
    /**
     * Applied to the badge only when a record has no content type.
     */
    public int color;

    public PushListAdapter(Context context, TreeMap<String, View> deleteTreeMap) {
        this.context = context;
        this.deleteTreeMap = deleteTreeMap;
        // Loaded once per adapter so that each row does not read the font asset again.
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Bold.ttf");
    }

    /**
     * Only stores the reference; the caller must call notifyDataSetChanged for the list to show
     * the new data.
     */
    public void setpushLists(ArrayList<PushListResponse.Data> pushLists) {
        this.pushLists = pushLists;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be shown before any data arrives.
        return pushLists != null ? pushLists.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public PushListResponse.Data getItem(int position) {
        return pushLists.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder as a tag, so the child views are looked up
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pushlist_item, null);
            holder = new ViewHolder();
            holder.sort = (TextView) convertView.findViewById(R.id.sort);
            holder.time = (TextView) convertView.findViewById(R.id.publishDate);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.selectedIV = (ImageView) convertView.findViewById(R.id.selectIV);
            holder.readStatus = (ImageView) convertView.findViewById(R.id.readStatus);
            holder.selectSign = (ImageView) convertView.findViewById(R.id.selectSign);
            holder.shopNmae = (TextView) convertView.findViewById(R.id.shopNmae);
            holder.shopIcon = (CircleImageView) convertView.findViewById(R.id.shopIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PushListResponse.Data pushListsInfo = pushLists.get(position);

        if (isDeleteList) {
            holder.selectSign.setVisibility(View.GONE);
            holder.selectedIV.setVisibility(View.VISIBLE);
            // Rows are matched by shop number and push number together, so project_shop_num "12"
            // with num "345" looks up the key "12_345".
            String shopNumAndPushNum = pushListsInfo.project_shop_num + "_" + pushListsInfo.num;
            if (deleteTreeMap.containsKey(shopNumAndPushNum)) {
                holder.selectedIV.setImageResource(R.drawable.push_select);
            } else {
                holder.selectedIV.setImageResource(R.drawable.push_disabled);
            }
        } else {
            holder.selectedIV.setVisibility(View.GONE);
            holder.selectSign.setVisibility(View.VISIBLE);
        }
        holder.content.setTypeface(mTypeface);
        holder.selectSign.setColorFilter(context.getResources().getColor(R.color.item_flag));

        holder.sort.setVisibility(View.VISIBLE);
        // Only "news", "enquete" and "coupon" get a badge; any other value or null hides it, and
        // it is made visible again above because the row view may be reused.
        String type = pushListsInfo.content_type;
        if (type != null) {
            if (type.equals("news")) {
                holder.sort.setText(R.string.news);
                holder.sort.setBackgroundResource(R.color.news_color);
            } else if (type.equals("enquete")) {
                holder.sort.setText(R.string.enquete);
                holder.sort.setBackgroundResource(R.color.enquete_color);
            } else if (type.equals("coupon")) {
                holder.sort.setText(R.string.coupon);
                holder.sort.setBackgroundResource(R.color.coupon_color);
            } else {
                holder.sort.setVisibility(View.GONE);
            }
        } else {
            holder.sort.setVisibility(View.GONE);
            holder.sort.setBackgroundColor(color);
        }

        int read = context.getResources().getColor(R.color.push_list_read);
        int noRead = context.getResources().getColor(R.color.push_list_read_no);
        // read_flag is dereferenced here, so each record needs one; only "1" counts as read, and
        // any other value shows the unread marker and colours.
        if (pushListsInfo.read_flag.equals("1")) {
            holder.readStatus.setVisibility(View.INVISIBLE);
            holder.content.setTextColor(read);
            holder.time.setTextColor(read);
            holder.shopNmae.setTextColor(read);
        } else {
            holder.readStatus.setVisibility(View.VISIBLE);
            holder.content.setTextColor(noRead);
            holder.time.setTextColor(noRead);
            holder.shopNmae.setTextColor(noRead);
        }

        String contentTime = pushListsInfo.push_publish_date;
        holder.time.setText(contentTime);
        holder.content.setText(pushListsInfo.push_comment);
        String shopIconUrl = pushListsInfo.store_icon;
        String shopNmaeBy = "";
        // With no icon URL the name gets a "by " prefix instead, so a store named "Cafe" shows as
        // "by Cafe" without an icon and as "Cafe" with one.
        if (!TextUtils.isEmpty(shopIconUrl)) {
            Img.load(context, shopIconUrl, holder.shopIcon);
            holder.shopIcon.setVisibility(View.VISIBLE);
        } else {
            holder.shopIcon.setVisibility(View.GONE);
            shopNmaeBy = "by ";
        }

        // The name is set to an empty string rather than left alone, so a reused row never keeps
        // the previous store's name.
        if (TextUtils.isEmpty(pushListsInfo.store_name)) {
            holder.shopNmae.setText("");
        } else {
            holder.shopNmae.setText(shopNmaeBy + pushListsInfo.store_name);
        }
        return convertView;
    }

    class ViewHolder {
        TextView sort;
        TextView time;
        TextView content;
        ImageView selectedIV;
        ImageView readStatus, selectSign;
        CircleImageView shopIcon;
        TextView shopNmae;
    }
}
