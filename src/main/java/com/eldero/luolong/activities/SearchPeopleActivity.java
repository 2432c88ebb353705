/*
 * Searches for users on a server by keyword and lists the results, page by page. Submitting a
 * non-empty keyword resets page to 1 and calls searchUser, which posts the keyword and page and,
 * on reply, replaces the list on page 1 or appends to it on later pages. Load-more is enabled only
 * after a page returns results, and each load-more raises page and fetches again. Tapping a result
 * opens the user's profile, telling it whether the keyword was that user's mobile number.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.FriendBean;
import com.eldero.luolong.beans.FriendsData;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPeopleActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.searchp_edit)
    EditText searchp_edit;
    @ViewInject(R.id.searchp_clear)
    ImageView searchp_clear;
    @ViewInject(R.id.searchp_submit)
    TextView searchp_submit;
    @ViewInject(R.id.searchp_empty)
    TextView searchp_empty;
    @ViewInject(R.id.searchp_people)
    RecyclerView searchp_people;
    @ViewInject(R.id.searchp_smart)
    SmartRefreshLayout searchp_smart;


    /**
     * Page to fetch next, sent with the keyword. Refresh and a new submit set it back to 1, and
     * load-more raises it.
     */
    private int page = 1;
    /**
     * Accumulates results across pages; a page-1 reply or error, or the clear button, empties it.
     */
    ArrayList<FriendBean> peopleList = new ArrayList<FriendBean>();
    MyRecyclerAdapter adapterPeople = new MyRecyclerAdapter();

    /**
     * Last keyword sent by searchUser; a row click compares it with the user's mobile number.
     */
    private String searchText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchp);
        ViewUtils.inject(this);

        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.add_friend));

        titlebar_left.setOnClickListener(this);
        searchp_clear.setOnClickListener(this);
        searchp_submit.setOnClickListener(this);

        //smartrefresh
        searchp_smart.setEnableHeaderTranslationContent(false);
        // Refresh is switched off here; when it does run, it restarts at page 1 and with an empty
        // box just clears the list instead of calling the server.
        searchp_smart.setEnableRefresh(false);
        searchp_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                String keyword = searchp_edit.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    peopleList.clear();
                    adapterPeople.notifyDataSetChanged();

                    if (searchp_smart.isRefreshing()) {
                        searchp_smart.finishRefresh();
                    }
                } else {
                    searchUser(keyword);
                }
            }
        });
        searchp_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // page is raised before the request, so the fetch asks for the next page; with an
                // empty box nothing is sent.
                page++;
                String keyword = searchp_edit.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    searchUser(keyword);
                }
            }
        });
        // Load-more stays off until a reply brings a non-empty page.
        searchp_smart.setEnableLoadmore(false);


        // Any touch on the results hides the keyboard; returning false leaves scrolling and clicks
        // to the RecyclerView.
        searchp_people.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
                return false;
            }
        });
        searchp_people.setLayoutManager(new LinearLayoutManager(this));
        searchp_people.setAdapter(adapterPeople);

        searchp_edit.setHint(CsUtil.getString(R.string.luolong_input));
        searchp_edit.setHintTextColor(CsUtil.getColor(R.color.main_grad));
    }

    /**
     * The empty label shows only when the box has text and the list is empty, so a blank box never
     * shows it.
     */
    private void showView() {
        searchp_empty.setVisibility(View.GONE);

        if (searchp_edit.getText().toString().length() > 0 && peopleList.size() < 1) {
            searchp_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the current page with the keyword; both callbacks end by stopping any refresh or
     * load-more indicator, redrawing the list and updating the empty label.
     */
    private void searchUser(String keyword) {
        searchText = keyword;
        Map<String, String> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("page", page + "");
        OkUtil.postAsyn("http://www.app-server.example/api/search/user", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // Only a failed first page empties the list; a failed later page keeps the rows
                // already shown.
                if (page == 1) {
                    peopleList.clear();
                }
                adapterPeople.notifyDataSetChanged();

                if (searchp_smart.isRefreshing()) {
                    searchp_smart.finishRefresh();
                }
                if (searchp_smart.isLoading()) {
                    searchp_smart.finishLoadmore();
                }
                showView();
            }

            @Override
            public void onResponse(String response) {
                // The list is emptied before the body is parsed, so on page 1 even an error reply
                // leaves it empty.
                if (page == 1) {
                    peopleList.clear();
                }
                CsUtil.e("SearchPeople: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    // A code of 1 marks success; any other code shows the server's msg, if there
                    // is one.
                    if (code == 1) {

                        // parsing！！
                        FriendsData bean = JsonUtil.parseJsonToBean(response, FriendsData.class);
                        if (bean != null && bean.data != null) {
                            // An empty page turns load-more off; any non-empty page turns it on,
                            // so the last page is recognised only after one more request returns
                            // nothing.
                            if (bean.data.size() == 0) {
                                //没有更多
                                searchp_smart.setEnableLoadmore(false);
                            } else {
                                searchp_smart.setEnableLoadmore(true);
                            }
                            if (bean.data != null) {
                                peopleList.addAll(bean.data);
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
                    // A body that is not valid JSON shows a server-error toast, and the indicators
                    // are still stopped below.
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }

                if (searchp_smart.isRefreshing()) {
                    searchp_smart.finishRefresh();
                }
                if (searchp_smart.isLoading()) {
                    searchp_smart.finishLoadmore();
                }
                adapterPeople.notifyDataSetChanged();
                showView();
            }
        });
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);

        switch (v.getId()) {

            // Clears the box and the results locally without calling the server.
            case R.id.searchp_clear:
                searchp_edit.setText("");
                peopleList.clear();
                adapterPeople.notifyDataSetChanged();
                showView();
                break;
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.searchp_submit:
                // A blank or all-space keyword is ignored; otherwise the search restarts at page
                // 1.
                String keyword = searchp_edit.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    page = 1;
                    searchUser(keyword);
                }
                break;
        }
    }

    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_list, parent, false);
            //创建一个ViewHolder
            MyRecycleHolder holder = new MyRecycleHolder(viewType, view);
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(MyRecycleHolder holder, final int position) {
            final FriendBean bean = peopleList.get(position);
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile gets type 1 when the last keyword equals this user's mobile
                    // number exactly, and type 2 otherwise.
                    int type = 2;

                    if (searchText.equals(bean.mobile)) {
                        type = 1;
                    }

                    startActivityForResult(new Intent(SearchPeopleActivity.this, UserProfileActivity.class)
                            .putExtra("username", bean.id).putExtra("type", type), 1234);
                }
            });

            // The name and avatar come from the user id, and the second line shows the user's
            // sign.
            EaseUserUtils.setNickAvatar(bean.id, holder.avatar, holder.name);
            holder.des.setText(bean.sign);
            holder.add_look.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return peopleList.size();
        }
    }

    /**
     * Holds the views of one result row of item_contact_list, looked up once when the holder is
     * created.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        ImageView avatar;
        TextView name;
        TextView des;
        TextView add_look;


        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View view) {
            itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            des = (TextView) view.findViewById(R.id.des);
            add_look = (TextView) view.findViewById(R.id.add_look);
        }

    }
}
