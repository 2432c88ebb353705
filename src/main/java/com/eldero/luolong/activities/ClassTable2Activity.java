/*
 * Shows the signed-in user's weekly class timetable as a grid, lets the user edit it, and offers a
 * QR code for sharing. Each time the activity resumes, initData posts the stored user_id to the
 * index endpoint and keeps the returned data array. It then rebinds the adapter, which draws seven
 * weekday columns of ten cells each, plus the separate time column, from that shared array.
 * Tapping a time cell opens the PopupHourMint picker, and confirming it calls setTable and then
 * initData; tapping a class cell opens TableAddActivity. When the intent carries a different
 * user's id, the user is asked to copy that table, and copy clears id so the offer stops.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.HttpUrl;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.eldero.luolong.views.wheel.PopupHourMint;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity is its own click listener for the title bar and overlay views. Every view field is
 * bound by ViewUtils.inject from the layout set in onCreate, so none of them may be touched before
 * that call.
 */
public class ClassTable2Activity extends BaseActivity implements View.OnClickListener {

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
    /**
     * Holds one column per weekday; the span count equals the item count, so all weekdays sit side
     * by side in a single grid row.
     */
    @ViewInject(R.id.table_recycler)
    RecyclerView table_recycler;
    @ViewInject(R.id.table_show)
    LinearLayout table_show;
    /**
     * Share overlay holding the QR code; the title bar's right button shows it, and tapping it or
     * pressing Back hides it.
     */
    @ViewInject(R.id.table_miss)
    LinearLayout table_miss;
    @ViewInject(R.id.table_er)
    ImageView table_er;
    /**
     * Container for the time picker, kept hidden until a time cell is tapped.
     */
    @ViewInject(R.id.time_timell)
    LinearLayout time_timell;
    /**
     * Its height is copied into each column holder's layout when the holder is created.
     */
    @ViewInject(R.id.table2_all)
    LinearLayout table2_all;
    @ViewInject(R.id.table_ervalid)
    TextView table_ervalid;
    @ViewInject(R.id.table2_ll)
    TextView table2_ll;
    /**
     * The table2_timeNf/t/i triples form the time column, bound to column key A when position 0
     * binds; digit N maps to array index N-1, and 0 stands for the tenth row, index 9.
     */
    @ViewInject(R.id.table2_time0f)
    FrameLayout table2_time0f;
    @ViewInject(R.id.table2_time0i)
    ImageView table2_time0i;
    @ViewInject(R.id.table2_time0t)
    TextView table2_time0t;
    @ViewInject(R.id.table2_time1f)
    FrameLayout table2_time1f;
    @ViewInject(R.id.table2_time1i)
    ImageView table2_time1i;
    @ViewInject(R.id.table2_time1t)
    TextView table2_time1t;
    @ViewInject(R.id.table2_time2f)
    FrameLayout table2_time2f;
    @ViewInject(R.id.table2_time2i)
    ImageView table2_time2i;
    @ViewInject(R.id.table2_time2t)
    TextView table2_time2t;
    @ViewInject(R.id.table2_time3f)
    FrameLayout table2_time3f;
    @ViewInject(R.id.table2_time3i)
    ImageView table2_time3i;
    @ViewInject(R.id.table2_time3t)
    TextView table2_time3t;
    @ViewInject(R.id.table2_time4f)
    FrameLayout table2_time4f;
    @ViewInject(R.id.table2_time4i)
    ImageView table2_time4i;
    @ViewInject(R.id.table2_time4t)
    TextView table2_time4t;
    @ViewInject(R.id.table2_time5f)
    FrameLayout table2_time5f;
    @ViewInject(R.id.table2_time5i)
    ImageView table2_time5i;
    @ViewInject(R.id.table2_time5t)
    TextView table2_time5t;
    @ViewInject(R.id.table2_time6f)
    FrameLayout table2_time6f;
    @ViewInject(R.id.table2_time6i)
    ImageView table2_time6i;
    @ViewInject(R.id.table2_time6t)
    TextView table2_time6t;
    @ViewInject(R.id.table2_time7f)
    FrameLayout table2_time7f;
    @ViewInject(R.id.table2_time7i)
    ImageView table2_time7i;
    @ViewInject(R.id.table2_time7t)
    TextView table2_time7t;
    @ViewInject(R.id.table2_time8f)
    FrameLayout table2_time8f;
    @ViewInject(R.id.table2_time8i)
    ImageView table2_time8i;
    @ViewInject(R.id.table2_time8t)
    TextView table2_time8t;
    @ViewInject(R.id.table2_time9f)
    FrameLayout table2_time9f;
    @ViewInject(R.id.table2_time9i)
    ImageView table2_time9i;
    @ViewInject(R.id.table2_time9t)
    TextView table2_time9t;


    /**
     * One JSONObject per period row, index 0 for row 1; each maps a column letter to a JSON string
     * whose name field is displayed. Null until the first load; after any server response it is
     * non-null, and a non-success reply keeps the previous value.
     */
    private JSONArray array;

    /**
     * Owner of a table passed in as the username extra. When it is non-empty and differs from the
     * signed-in user_id, each load offers to copy that table; copy resets it to empty, which stops
     * further offers.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table2);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        // Read once here, before onResume runs initData, so the first load already sees it.
        id = getIntent().getStringExtra("username");

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes saved in TableAddActivity when the user comes
        // back from it.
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

        // item3 has eight keys, so the span is 7, matching getItemCount and the seven labels in
        // item4.
        table_recycler.setLayoutManager(new GridLayoutManager(this, item3.length - 1));

        // 根据屏幕宽度来确定二维码的宽度
        int width = getWindowManager().getDefaultDisplay().getWidth();
        float height = CsUtil.getDimension(R.dimen.main_height);
        float margin = CsUtil.getDimension(R.dimen.main_margin);
        // Two heights and two margins are taken off the screen width; for example, a 1080px screen
        // with height 120 and margin 40 gives 1080 - 240 - 80 = 760px, used for both sides of the
        // square image.
        width = (int) (width - height - height - margin - margin);
        table_er.setLayoutParams(new LinearLayout.LayoutParams(width, width));

        String user_id = SharedpUtil.getString(KeyBean.user_id, "");
        // The QR image is requested for the signed-in user's id; if it fails to load, the view
        // shows the main_white color instead.
        Glide.with(this).load(HttpUrl.getEr(2, user_id)).error(R.color.main_white).diskCacheStrategy(DiskCacheStrategy.RESULT).into(table_er);

        popupHm = new PopupHourMint(this);
        popupHm.setOnHmListener(new PopupHourMint.OnHmListener() {
            @Override
            public void onDoing() {
                // getState tells whether the picked range is acceptable. Only then does the range
                // become name and get saved through setTable, which also uses the column and row
                // stored when the time cell was tapped.
                if (popupHm.getState()) {
                    name = popupHm.getDate();
                    CsUtil.e(name);
                    setTable();
                    // Hidden only after a valid pick, so an invalid range leaves the picker open
                    // behind the toast.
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
        popupHm.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The picker is built once and stays inside time_timell, which is shown and hidden around
        // it.
        time_timell.addView(popupHm);
        time_timell.setVisibility(View.GONE);

    }

    /**
     * Asks the server to copy the table of user id into the signed-in account. id is cleared on
     * both outcomes so initData will not offer the copy again. A network error reloads the table
     * unchanged, and a code 1 reply reloads it to show the copy.
     */
    private void copy() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("user_id", id);

        OkUtil.postAsyn("http://www.tableapp.example/api/table/copy", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                id = "";
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
                initData();
            }

            @Override
            public void onResponse(String response) {
                id = "";
                closeDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    if (json.optInt("code") == 1) {
                        initData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Loads the signed-in user's table and rebinds the adapter, on success and on network error
     * alike, so the grid always renders. Afterwards, if a different user's id is pending, a yes/no
     * dialog names that user from the cached value stored under id plus KeyBean.cachen and calls
     * copy on yes.
     */
    private void initData() {
        showLoading();
        final String user_id = SharedpUtil.getString(KeyBean.user_id, "");

        Map<String, String> map = new HashMap<>();
        map.put("user_id", user_id);

        OkUtil.postAsyn("http://www.tableapp.example/api/table/index", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));

                // After a failure array may still be null; setTableContent then treats every row
                // as an empty object, so all cells come out blank.
                table_recycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                if (!TextUtils.isEmpty(id) && !id.equals(user_id)) {
                    showYesNo(CsUtil.getString(R.string.table_info1) + SharedpUtil.getString(id + KeyBean.cachen, "") + CsUtil.getString(R.string.table_info2), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            copy();
                        }
                    });
                }
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("ClassTable: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (json.optInt("code") == 1) {
                        // optJSONArray returns null when data is missing or not an array; the null
                        // check below swaps in an empty array.
                        array = json.optJSONArray("data");
                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }

                // Also reached after a parse error, so array is non-null for the adapter whenever
                // a response arrives.
                if (array == null) {
                    array = new JSONArray();
                }

                // Setting the adapter on each load is what attaches it the first time;
                // notifyDataSetChanged then redraws every cell, time column included, from the new
                // array.
                table_recycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                if (!TextUtils.isEmpty(id) && !id.equals(user_id)) {
                    showYesNo(CsUtil.getString(R.string.table_info1) + SharedpUtil.getString(id + KeyBean.cachen, "") + CsUtil.getString(R.string.table_info2), new View.OnClickListener() {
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
        // The soft keyboard is hidden before any click is handled.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            // The share button reveals the QR overlay; Back or a tap on the overlay hides it
            // again.
            case R.id.titlebar_right:
                table_miss.setVisibility(View.VISIBLE);
                break;
            case R.id.time_timell:
                time_timell.setVisibility(View.GONE);
                break;
            case R.id.table_miss:
                table_miss.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Produces seven column holders, one per weekday. Position p shows label item4[p] and reads
     * column key item3[p + 1], so position 0 reads B and position 6 reads H. Column A lives in the
     * activity layout and is refreshed when position 0 binds.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ClassTable2Activity.this).inflate(R.layout.item_table2_item, parent, false);
            return new MyRecycleHolder(viewType, view);
        }

        @Override
        public int getItemCount() {
            return item3.length - 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Every column uses the same layout, so a single view type is enough.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            // Only the first column carries the am/pm labels and refreshes the time column. The
            // other positions clear the labels because recycled holders may still show them.
            if (position == 0) {
                holder.table2_am.setText(CsUtil.getString(R.string.table_amam));
                holder.table2_pm.setText(CsUtil.getString(R.string.table_pmpm));
                setTableContent(table2_time1f, table2_time1t, table2_time1i, item3[position], 0);
                setTableContent(table2_time2f, table2_time2t, table2_time2i, item3[position], 1);
                setTableContent(table2_time3f, table2_time3t, table2_time3i, item3[position], 2);
                setTableContent(table2_time4f, table2_time4t, table2_time4i, item3[position], 3);
                setTableContent(table2_time5f, table2_time5t, table2_time5i, item3[position], 4);
                setTableContent(table2_time6f, table2_time6t, table2_time6i, item3[position], 5);
                setTableContent(table2_time7f, table2_time7t, table2_time7i, item3[position], 6);
                setTableContent(table2_time8f, table2_time8t, table2_time8i, item3[position], 7);
                setTableContent(table2_time9f, table2_time9t, table2_time9i, item3[position], 8);
                // The cell numbered 0 is the tenth period, so it reads index 9.
                setTableContent(table2_time0f, table2_time0t, table2_time0i, item3[position], 9);
            } else {
                holder.table2_am.setText("");
                holder.table2_pm.setText("");
            }

            holder.table2_week.setText(item4[position]);
            // Cells 1 to 9 read indexes 0 to 8 and cell 0 reads index 9, the same row order as the
            // time column.
            setTableContent(holder.table2_week1f, holder.table2_week1t, holder.table2_week1i, item3[position + 1], 0);
            setTableContent(holder.table2_week2f, holder.table2_week2t, holder.table2_week2i, item3[position + 1], 1);
            setTableContent(holder.table2_week3f, holder.table2_week3t, holder.table2_week3i, item3[position + 1], 2);
            setTableContent(holder.table2_week4f, holder.table2_week4t, holder.table2_week4i, item3[position + 1], 3);
            setTableContent(holder.table2_week5f, holder.table2_week5t, holder.table2_week5i, item3[position + 1], 4);
            setTableContent(holder.table2_week6f, holder.table2_week6t, holder.table2_week6i, item3[position + 1], 5);
            setTableContent(holder.table2_week7f, holder.table2_week7t, holder.table2_week7i, item3[position + 1], 6);
            setTableContent(holder.table2_week8f, holder.table2_week8t, holder.table2_week8i, item3[position + 1], 7);
            setTableContent(holder.table2_week9f, holder.table2_week9t, holder.table2_week9i, item3[position + 1], 8);
            setTableContent(holder.table2_week0f, holder.table2_week0t, holder.table2_week0i, item3[position + 1], 9);
        }

        /**
         * Fills one cell from array[index][count] and wires its click. The stored value is itself
         * JSON text, and only when it parses to an object is its name field shown. For example, if
         * array[2] has key C holding the text {"name":"Math"}, then count C with index 2 shows
         * Math in row 3 of the column for C. A missing row, a missing key or unparsable text
         * leaves name empty.
         */
        public void setTableContent(FrameLayout frame, TextView textView, ImageView image, final String count, final int index) {
            JSONObject jsonObject;
            // Rows past the end of the array fall back to an empty object, so a short or empty
            // array gives blank cells instead of failing.
            if (array != null && array.length() > index) {
                jsonObject = array.optJSONObject(index);
            } else {
                jsonObject = new JSONObject();
            }

            String name = "";
            try {
                String content = jsonObject.optString(count);
                // An empty string makes JSONTokener throw, which the catch below absorbs, leaving
                // name empty.
                Object parsed = new JSONTokener(content).nextValue();
                if (parsed instanceof JSONObject) {
                    JSONObject obj = (JSONObject) parsed;
                    name = obj.optString("name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The placeholder image is visible only while the cell has no name.
            if (TextUtils.isEmpty(name)) {
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }
            textView.setText(name);

            // The name and row object are captured at bind time for the click listener below.
            final String nameTemp = name;
            final JSONObject target = jsonObject;
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Key A is the time column. The click records column and row for setTable,
                    // preloads the picker with the current range or 00:00-00:00, and shows it; for
                    // index 4 the row sent is 5.
                    if ("A".equals(count)) {
                        column = count;
                        row = (index + 1) + "";
                        if (TextUtils.isEmpty(nameTemp)) {
                            popupHm.setData("00:00-00:00");
                        } else {
                            popupHm.setData(nameTemp);
                        }
                        time_timell.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            // Other columns add their column and row to the row object, so key D
                            // at index 0 gives column D and row 1. The object's JSON text then
                            // goes to TableAddActivity. When the row came from array, the stored
                            // object gains these keys too.
                            target.put("column", count);
                            target.put("row", (index + 1) + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(new Intent(ClassTable2Activity.this, TableAddActivity.class).putExtra("json", target.toString()));
                    }
                }
            });
        }
    }

    /**
     * Saves the time-column entry chosen in the picker: column and row come from the tapped cell,
     * and name holds the picked range. location, week, length and teacher are sent only when
     * non-empty, and TextUtils.isEmpty treats null as empty. Any msg is shown whatever the code,
     * and only code 1 reloads the table.
     */
    private void setTable() {
        showLoading();
        Map<String, String> map = new HashMap<>();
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

        OkUtil.postAsyn("http://www.tableapp.example/api/table/add", map, new OkUtil.ResultCallback<String>() {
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
                    if (json.optInt("code") == 1) {
                        initData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Holds one weekday column: its label, the am/pm markers and ten cells, each made of a frame,
     * a text and a placeholder image, all looked up once in getholder.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout table2_ll;
        TextView table2_week, table2_am, table2_pm;
        FrameLayout table2_week1f, table2_week2f, table2_week3f, table2_week4f, table2_week5f,
                table2_week6f, table2_week7f, table2_week8f, table2_week9f, table2_week0f;
        TextView table2_week1t, table2_week2t, table2_week3t, table2_week4t, table2_week5t,
                table2_week6t, table2_week7t, table2_week8t, table2_week9t, table2_week0t;
        ImageView table2_week1i, table2_week2i, table2_week3i, table2_week4i, table2_week5i,
                table2_week6i, table2_week7i, table2_week8i, table2_week9i, table2_week0i;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            table2_ll = (LinearLayout) convertView.findViewById(R.id.table2_ll);
            table2_week = (TextView) convertView.findViewById(R.id.table2_week);
            table2_am = (TextView) convertView.findViewById(R.id.table2_am);
            table2_pm = (TextView) convertView.findViewById(R.id.table2_pm);

            table2_week1f = (FrameLayout) convertView.findViewById(R.id.table2_week1f);
            table2_week2f = (FrameLayout) convertView.findViewById(R.id.table2_week2f);
            table2_week3f = (FrameLayout) convertView.findViewById(R.id.table2_week3f);
            table2_week4f = (FrameLayout) convertView.findViewById(R.id.table2_week4f);
            table2_week5f = (FrameLayout) convertView.findViewById(R.id.table2_week5f);
            table2_week6f = (FrameLayout) convertView.findViewById(R.id.table2_week6f);
            table2_week7f = (FrameLayout) convertView.findViewById(R.id.table2_week7f);
            table2_week8f = (FrameLayout) convertView.findViewById(R.id.table2_week8f);
            table2_week9f = (FrameLayout) convertView.findViewById(R.id.table2_week9f);
            table2_week0f = (FrameLayout) convertView.findViewById(R.id.table2_week0f);

            table2_week1t = (TextView) convertView.findViewById(R.id.table2_week1t);
            table2_week2t = (TextView) convertView.findViewById(R.id.table2_week2t);
            table2_week3t = (TextView) convertView.findViewById(R.id.table2_week3t);
            table2_week4t = (TextView) convertView.findViewById(R.id.table2_week4t);
            table2_week5t = (TextView) convertView.findViewById(R.id.table2_week5t);
            table2_week6t = (TextView) convertView.findViewById(R.id.table2_week6t);
            table2_week7t = (TextView) convertView.findViewById(R.id.table2_week7t);
            table2_week8t = (TextView) convertView.findViewById(R.id.table2_week8t);
            table2_week9t = (TextView) convertView.findViewById(R.id.table2_week9t);
            table2_week0t = (TextView) convertView.findViewById(R.id.table2_week0t);

            table2_week1i = (ImageView) convertView.findViewById(R.id.table2_week1i);
            table2_week2i = (ImageView) convertView.findViewById(R.id.table2_week2i);
            table2_week3i = (ImageView) convertView.findViewById(R.id.table2_week3i);
            table2_week4i = (ImageView) convertView.findViewById(R.id.table2_week4i);
            table2_week5i = (ImageView) convertView.findViewById(R.id.table2_week5i);
            table2_week6i = (ImageView) convertView.findViewById(R.id.table2_week6i);
            table2_week7i = (ImageView) convertView.findViewById(R.id.table2_week7i);
            table2_week8i = (ImageView) convertView.findViewById(R.id.table2_week8i);
            table2_week9i = (ImageView) convertView.findViewById(R.id.table2_week9i);
            table2_week0i = (ImageView) convertView.findViewById(R.id.table2_week0i);

            // Sizes the column to the height table2_all has when the holder is created, and keeps
            // that value in wwhh.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) table2_ll.getLayoutParams();
            wwhh = table2_all.getHeight();
            params.height = wwhh;
            table2_ll.setLayoutParams(params);
        }
    }

    /**
     * A single adapter instance is reused; initData reattaches it after each load.
     */
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();
    private int wwhh;
    String[] item1 = {"", CsUtil.getString(R.string.table_count), CsUtil.getString(R.string.table_time),
            CsUtil.getString(R.string.table_week1), CsUtil.getString(R.string.table_week2),
            CsUtil.getString(R.string.table_week3), CsUtil.getString(R.string.table_week4),
            CsUtil.getString(R.string.table_week5), CsUtil.getString(R.string.table_week6),
            CsUtil.getString(R.string.table_week7)};
    /**
     * Seven weekday labels, one per adapter position.
     */
    String[] item4 = {
            CsUtil.getString(R.string.table_week1), CsUtil.getString(R.string.table_week2),
            CsUtil.getString(R.string.table_week3), CsUtil.getString(R.string.table_week4),
            CsUtil.getString(R.string.table_week5), CsUtil.getString(R.string.table_week6),
            CsUtil.getString(R.string.table_week7)};
    String[] item2 = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    /**
     * Column keys into each row object: A is the time column and B to H are the weekdays. Its
     * length minus one sets both the grid span and the item count.
     */
    String[] item3 = {"A", "B", "C", "D", "E", "F", "G", "H"};

    private PopupHourMint popupHm;
    private String column, row;//专用于以上控件
    /**
     * name carries the picked time range into setTable; the other four are optional fields of the
     * same request.
     */
    private String name, location, week, length, teacher;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the share overlay and consumes the event; only when the overlay is not
        // shown does Back take its normal action.
        if (keyCode == KeyEvent.KEYCODE_BACK && table_miss.isShown()) {
            table_miss.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
