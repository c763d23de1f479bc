/*
 * Holds the push list reply as plain public fields, every value of each item kept as a string,
 * including flags and dates such as read_flag and push_publish_date.
 */
package com.dalvivo.GOOSEE.bean;

import java.util.ArrayList;

/**
 * The server's push list, as parsed by Gson.
 */
public class PushListResponse {

    public ArrayList<Data> data;

    public static class Data {
        public String num;
        public String project_shop_num;
        public String project_id;
        public String content_type;
        public String content_num;
        public String push_comment;
        public String push_publish_date;
        public String read_flag;
        public String store_icon;
        public String store_name;
    }
}
