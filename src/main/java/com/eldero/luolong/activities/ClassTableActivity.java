/*
 * Shows the signed-in user's weekly timetable as a RecyclerView grid and lets the user edit it.
 * Each time the activity resumes, initData posts the stored user_id to the index endpoint. The
 * response fills two things: the raw array, whose row objects supply the cell text, and the parsed
 * list, whose size sets the row count. Tapping a time cell opens the PopupHourMint panel, and
 * confirming it posts the new time through setTable and then reloads; tapping a weekday cell opens
 * TableAddActivity with that row's JSON. When the screen is launched with a username other than
 * the signed-in user, a prompt offers copy, which posts that username to the copy endpoint and
 * reloads on success.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.HttpUrl;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.beans.TableData;
import com.eldero.luolong.beans.TableItem;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.eldero.luolong.views.wheel.PopupHourMint;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/***
 * 课表主界面
 */
public class ClassTableActivity extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;

    @ViewInject(R.id.table_show)
    LinearLayout table_show;
    @ViewInject(R.id.table_er)
    ImageView table_er;
    @ViewInject(R.id.table_ervalid)
    TextView table_ervalid;
    /**
     * Overlay shown by the title-bar right button; tapping it or pressing Back hides it again.
     */
    @ViewInject(R.id.table_miss)
    LinearLayout table_miss;
    @ViewInject(R.id.table_recycler)
    RecyclerView table_recycler;

    /**
     * Container that holds the PopupHourMint panel; it stays hidden until a time cell is tapped.
     */
    @ViewInject(R.id.time_timell)
    LinearLayout time_timell;

    /**
     * Username passed by the launching intent, or null if absent. It is cleared once the copy
     * prompt has been shown.
     */
    private String id;
    /**
     * The "data" array from the last index response, one JSONObject per period row with keys "A"
     * to "H" for the cells. It is null before the first response, and an empty array after a
     * failed one.
     */
    private JSONArray array;
    /**
     * column, row and name are the parameters of the next add request. column and row are set when
     * a time cell is tapped (row is 1-based), and name when the popup is confirmed.
     */
    private String column;
    private String row;
    private String name;
    /**
     * Optional add parameters, put into the request only when non-empty.
     */
    private String location;
    private String week;
    private String length;
    private String teacher;
    private PopupHourMint popupHm;

    /**
     * Entries parsed from the index response; the adapter uses only their count.
     */
    ArrayList<TableItem> list = new ArrayList<>();
    /**
     * Reads list and array straight from the activity, so notifyDataSetChanged after changing
     * either refreshes the grid.
     */
    MyRecyclerAdapter adapter = new MyRecyclerAdapter<>();

    /**
     * Header row texts: index 0 is the blank corner cell, 1 the period column, 2 the time column,
     * and 3 to 9 the seven weekdays.
     */
    String[] item1 =
            {"", CsUtil.getString(R.string.table_count),
                    CsUtil.getString(R.string.table_time), CsUtil.getString(R.string.table_week1),
                    CsUtil.getString(R.string.table_week2), CsUtil.getString(R.string.table_week3),
                    CsUtil.getString(R.string.table_week4), CsUtil.getString(R.string.table_week5),
                    CsUtil.getString(R.string.table_week6), CsUtil.getString(R.string.table_week7)};
    /**
     * Period-number labels for the ten period rows, looked up by the row index computed in
     * onBindViewHolder.
     */
    String[] item2 = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        // ViewUtils.inject resolves the @ViewInject fields against the layout just set, so it must
        // follow setContentView; initView relies on those fields.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        id = this.getIntent().getStringExtra("username");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate makes the table reload every time the screen
        // returns to the foreground, including after TableAddActivity closes.
        initData();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.find_classcard));
        titlebar_rightt.setText(CsUtil.getString(R.string.share));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        table_show.setOnClickListener(this);
        table_miss.setOnClickListener(this);
        time_timell.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        table_recycler.setLayoutManager(manager);
        table_recycler.setAdapter(adapter);

        WindowManager wm = this.getWindowManager();
        int pwidth = wm.getDefaultDisplay().getWidth();
        float height = CsUtil.getDimension(R.dimen.main_height);
        float margin = CsUtil.getDimension(R.dimen.main_margin);
        // The image is a square sized to the screen width minus two main_height and two
        // main_margin. For example, 1080 - 100 - 100 - 40 - 40 gives 800 px.
        pwidth = (int) (pwidth - height - height - margin - margin);
        LinearLayout.LayoutParams ll =
                new LinearLayout.LayoutParams(pwidth, pwidth);
        table_er.setLayoutParams(ll);

        String user_id = SharedpUtil.getString(KeyBean.user_id, "");
        // If the load fails, the view shows the main_white colour; RESULT caches the resized image
        // on disk.
        Glide.with(this).load(HttpUrl.getEr(2, user_id)).error(R.color.main_white).diskCacheStrategy(DiskCacheStrategy.RESULT).into(table_er);

        popupHm = new PopupHourMint(this);
        popupHm.setOnHmListener(new PopupHourMint.OnHmListener() {

            @Override
            public void onDoing() {
                // When getState is false, only a toast is shown and the panel stays open, so the
                // user can correct the time.
                if (popupHm.getState()) {
                    // The popup's text becomes the name sent by setTable, together with the column
                    // and row stored when the cell was tapped.
                    name = popupHm.getDate();
                    CsUtil.e(name);
                    setTable();
                    time_timell.setVisibility(View.GONE);
                } else {
                    ToastUtil.showToastN(CsUtil.getString(R.string.dateerror));
                }
            }

            @Override
            public void onCancing() {
                time_timell.setVisibility(View.GONE);
            }
        });
        popupHm.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The popup is added to the container once; afterwards only the container's visibility
        // changes.
        time_timell.addView(popupHm);
        time_timell.setVisibility(View.GONE);
    }

    /**
     * 课表复制
     */
    private void copy() {
        // The loading dialog shown here is closed in both callbacks.
        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        // Sends the username from the intent, i.e. the user whose table is copied, not the stored
        // user_id.
        map.put("user_id", getIntent().getStringExtra("username"));
        OkUtil.postAsyn("https://www.classtable.example/api/table/copy", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
                // A network failure still reloads the grid, so it shows whatever the server now
                // holds.
                initData();
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    int code = json.optInt("code");
                    if (code == 1) {
                        // Only code 1 counts as success; any message is shown either way.
                        initData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    private void initData() {
        showLoading();
        // Falls back to an empty user_id when none is stored.
        String user_id = SharedpUtil.getString(KeyBean.user_id, "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user_id);
        OkUtil.postAsyn("https://www.classtable.example/api/table/index", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                list.clear();
                // An empty array rather than null lets the period rows rebind with blank,
                // unselected cells; with list cleared the grid shows the 13 default rows.
                array = new JSONArray();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                list.clear();
                // Both sources are reset before parsing, so a non-1 code or malformed JSON leaves
                // an empty grid instead of the previous table.
                array = new JSONArray();
                CsUtil.e("ClassTable: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    if (code == 1) {
                        // optJSONArray returns null when "data" is missing or not an array. In
                        // that case onBindViewHolder leaves the cells untouched.
                        array = json.optJSONArray("data");
                        // The whole response is parsed again into TableData; only the size of its
                        // data list reaches the adapter.
                        TableData data = JsonUtil.parseJsonToBean(
                                response, TableData.class);
                        if (data != null) {
                            if (data.data != null) {
                                list.addAll(data.data);
                            }
                        } else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }

                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }

                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                adapter.notifyDataSetChanged();

                // id comes from the launching intent and differs from the signed-in user when
                // another user's table is shown; only then is the copy prompt offered. id is reset
                // as the prompt is shown, so whatever the answer it does not reappear on a reload.
                if (!TextUtils.isEmpty(id) && !id.equals(user_id)) {
                    // The prompt text wraps the value cached under the key id + KeyBean.cachen
                    // between the two table_info strings.
                    String text = CsUtil.getString(R.string.table_info1) + SharedpUtil.getString(id + KeyBean.cachen, "") + CsUtil.getString(R.string.table_info2);
                    id = "";
                    showYesNo(text, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            copy();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden before any click is dispatched.
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // The title-bar right button, labelled share, reveals the table_miss overlay.
                table_miss.setVisibility(View.VISIBLE);
                break;
            case R.id.table_miss:
                table_miss.setVisibility(View.GONE);
                break;
            case R.id.time_timell:
                time_timell.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void setTable() {
        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        // column, row and name hold whatever the last time-cell tap and popup confirmation set;
        // HashMap accepts null values if they were never set.
        map.put("column", column);
        map.put("row", row);
        map.put("name", name);
        if (!TextUtils.isEmpty(location)) {
            map.put("location", location);
        }
        if (!TextUtils.isEmpty(week)) {
            map.put("week", week);
        }
        if (!TextUtils.isEmpty(length)) {
            map.put("length", length);
        }
        if (!TextUtils.isEmpty(teacher)) {
            map.put("teacher", teacher);
        }
        OkUtil.postAsyn("https://www.classtable.example/api/table/add", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("setTable: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    int code = json.optInt("code");
                    if (code == 1) {
                        // On success the whole table is reloaded, so the edited time cell shows
                        // the server's value.
                        initData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean intercept = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open overlay and consumes the key; otherwise the default
            // handling applies.
            if (table_miss.isShown()) {
                table_miss.setVisibility(View.GONE);
                intercept = true;
            } else {
                intercept = super.onKeyDown(keyCode, event);
            }
        } else {
            intercept = super.onKeyDown(keyCode, event);
        }
        return intercept;
    }

    /**
     * Builds each grid row from the activity's list and array; it keeps no data of its own.
     */
    @SuppressWarnings("rawtypes")
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {

            // Type 1 (the divider rows) uses the single-text item layout. The header and the
            // period rows both use the grid row layout.
            if (viewType != 1) {
                View view = LayoutInflater.from(ClassTableActivity.this)
                        .inflate(R.layout.item_table_list, parent, false);
                MyRecycleHolder holder = new MyRecycleHolder(viewType, view);
                return holder;
            } else {
                // 实例化展示的view
                View view = LayoutInflater.from(ClassTableActivity.this)
                        .inflate(R.layout.item_table_item, parent, false);
                // 实例化viewholder
                MyRecycleHolder holder = new MyRecycleHolder(viewType, view);
                return holder;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // An empty list still shows 13 rows: the header, two dividers and ten periods.
            // Otherwise the count is the list size plus those three rows, so 10 entries also give
            // 13.
            return list.size() < 1 ? 13 : list.size() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 5 and 10 are the morning and afternoon divider rows and use the
            // single-text layout; every other position uses the grid row layout, the header as a
            // type of its own (2) so that no course row's holder is reused for it.
            return position == 5 || position == 10 ? 1 : position == 0 ? 2 : 0;
        }

        /**
         * Fills one cell from the key count of the row object and attaches its click action; index
         * is the 0-based period row.
         */
        public void setTableContent(TextView textView, final JSONObject jsonObject, final String count, final int index) {
            String name = "";
            try {
                String jsonValue = jsonObject.optString(count);
                // The cell value is parsed again because it may be stored as JSON text. An empty
                // value makes nextValue throw; that is caught and leaves name empty.
                Object object = new JSONTokener(jsonValue).nextValue();
                if (object instanceof JSONObject) {
                    JSONObject obj = (JSONObject) object;
                    name = obj.optString("name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The selected state marks cells that hold a name, so the layout can style filled and
            // empty cells differently.
            if (TextUtils.isEmpty(name)) {
                textView.setSelected(false);
            } else {
                textView.setSelected(true);
            }
            textView.setText(name);
            // A copy is kept for the listener, because name is reassigned above.
            final String nameTemp = name;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Column "A" is the time column: it opens the time popup instead of the add
                    // screen.
                    if ("A".equals(count)) {
                        column = count;
                        // Rows are sent 1-based: index 0 becomes "1".
                        row = "" + (index + 1);
                        if (TextUtils.isEmpty(nameTemp)) {
                            // An empty time cell opens the popup at a zero placeholder range.
                            popupHm.setData("00:00-00:00");
                        } else {
                            popupHm.setData(nameTemp);
                        }
                        time_timell.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            // column and row are written into the row object itself, which is the
                            // element held in array when the row exists. That object then also
                            // carries these keys on later binds.
                            jsonObject.put("column", count);
                            jsonObject.put("row", "" + (index + 1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // After TableAddActivity finishes, onResume reloads the table.
                        startActivity(new Intent(ClassTableActivity.this, TableAddActivity.class).putExtra("json", jsonObject.toString()));
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            String count = "", time = "", week1 = "", week2 = "", week3 = "", week4 = "", week5 = "", week6 = "", week7 = "", am = "";
            // The divider rows set only their single text; no other views exist in that layout.
            if (position == 5 || position == 10) {
                if (position == 5) {
                    holder.item.setText(CsUtil.getString(R.string.table_amam));
                } else {
                    holder.item.setText(CsUtil.getString(R.string.table_pmpm));
                }
            } else {
                // The header row shows the item1 titles on the main_shi background, with
                // transparent cells.
                if (position == 0) {
                    am = item1[0];
                    count = item1[1];
                    time = item1[2];
                    week1 = item1[3];
                    week2 = item1[4];
                    week3 = item1[5];
                    week4 = item1[6];
                    week5 = item1[7];
                    week6 = item1[8];
                    week7 = item1[9];
                    holder.time.setText(time);
                    holder.week1.setText(week1);
                    holder.week2.setText(week2);
                    holder.week3.setText(week3);
                    holder.week4.setText(week4);
                    holder.week5.setText(week5);
                    holder.week6.setText(week6);
                    holder.week7.setText(week7);
                    holder.ll.setBackgroundResource(R.color.main_shi);
                    holder.time.setBackgroundResource(R.color.transparent);
                    holder.week1.setBackgroundResource(R.color.transparent);
                    holder.week2.setBackgroundResource(R.color.transparent);
                    holder.week3.setBackgroundResource(R.color.transparent);
                    holder.week4.setBackgroundResource(R.color.transparent);
                    holder.week5.setBackgroundResource(R.color.transparent);
                    holder.week6.setBackgroundResource(R.color.transparent);
                    holder.week7.setBackgroundResource(R.color.transparent);
                } else {
                    // Maps a position to a period index by skipping the header and any dividers
                    // above it. Position 3 gives 2, position 7 gives 5 (skipping 0 and 5), and
                    // position 11 gives 8 (skipping 0, 5 and 10).
                    int index = 0;
                    if (position < 5) {
                        index = position - 1;
                    } else if (position < 10) {
                        index = position - 2;
                    } else {
                        index = position - 3;
                    }
                    count = item2[index];
                    // aml is shown only on positions 4 and 9, the rows just above each divider. It
                    // is hidden elsewhere so a recycled holder does not keep it.
                    if (position == 4 || position == 9) {
                        holder.aml.setVisibility(View.VISIBLE);
                    } else {
                        holder.aml.setVisibility(View.GONE);
                    }
                    // Labels come in pairs on rows 2/3, 7/8 and 11/12. The first row's label is
                    // aligned to the bottom and the second's to the top, so the two halves meet at
                    // the row boundary. All other rows get an empty label.
                    if (position == 2) {
                        am = CsUtil.getString(R.string.table_am1);
                        holder.am.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    } else if (position == 3 || position == 8) {
                        am = CsUtil.getString(R.string.table_am2);
                        holder.am.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    } else if (position == 7) {
                        am = CsUtil.getString(R.string.table_pm1);
                        holder.am.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    } else if (position == 11) {
                        am = CsUtil.getString(R.string.table_night1);
                        holder.am.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    } else if (position == 12) {
                        am = CsUtil.getString(R.string.table_am1);
                        holder.am.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    }

                    // Cells are only filled once an index response has set array (a failed one sets
                    // it empty); until then the period rows show labels but keep whatever cell text
                    // and listeners a recycled holder carried.
                    if (array != null) {
                        JSONObject jsonObject;
                        // A row past the end of array gets an empty object, so its cells bind
                        // blank and unselected but stay clickable.
                        if (array.length() > index) {
                            jsonObject = array.optJSONObject(index);
                        } else {
                            jsonObject = new JSONObject();
                        }
                        // Keys "A" to "H" map to the time column and the seven weekday columns, in
                        // that order.
                        setTableContent(holder.time, jsonObject, "A", index);
                        setTableContent(holder.week1, jsonObject, "B", index);
                        setTableContent(holder.week2, jsonObject, "C", index);
                        setTableContent(holder.week3, jsonObject, "D", index);
                        setTableContent(holder.week4, jsonObject, "E", index);
                        setTableContent(holder.week5, jsonObject, "F", index);
                        setTableContent(holder.week6, jsonObject, "G", index);
                        setTableContent(holder.week7, jsonObject, "H", index);
                    }

                }
                // The label and period number are set on every grid row, even when empty, so
                // recycled holders lose their old text.
                holder.am.setText(am);
                holder.count.setText(count);
            }
        }
    }

    /**
     * Holds either the grid row views or the single divider text, depending on the view type it
     * was created for.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        TextView am;
        View aml;
        TextView count;
        TextView time;
        LinearLayout ll;
        TextView week1;
        TextView week2;
        TextView week3;
        TextView week4;
        TextView week5;
        TextView week6;
        TextView week7;
        TextView item;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            // For type 1 only item is looked up and the grid fields stay null. onBindViewHolder
            // touches only item at positions 5 and 10, which are the type-1 rows.
            if (viewType != 1) {
                am = (TextView) convertView.findViewById(R.id.table_am);
                aml = (View) convertView.findViewById(R.id.table_aml);
                count = (TextView) convertView.findViewById(R.id.table_count);
                time = (TextView) convertView.findViewById(R.id.table_time);
                ll = (LinearLayout) convertView
                        .findViewById(R.id.table_weekll);
                week1 = (TextView) convertView.findViewById(R.id.table_week1);
                week2 = (TextView) convertView.findViewById(R.id.table_week2);
                week3 = (TextView) convertView.findViewById(R.id.table_week3);
                week4 = (TextView) convertView.findViewById(R.id.table_week4);
                week5 = (TextView) convertView.findViewById(R.id.table_week5);
                week6 = (TextView) convertView.findViewById(R.id.table_week6);
                week7 = (TextView) convertView.findViewById(R.id.table_week7);
            } else {
                item = (TextView) convertView.findViewById(R.id.table_item);
            }
        }
    }
}
