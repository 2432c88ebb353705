/*
 * Lets the user pick a nearby place as their location and hands the pick back to the calling
 * screen. One fix from the Baidu location client triggers a reverse geocode. The POI list from
 * that geocode fills the shared list, which the recycler shows below a fixed "no location" row at
 * position 0. Tapping a row writes location, lat and lng. The confirm button returns those values
 * with result code 1236. Because the location callback uses geo, onCreate builds the views (which
 * creates geo) before it starts locating.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.utils.CsUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity implements View.OnClickListener {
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
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;

    /**
     * Place name passed in by the caller. While no row has been tapped, the row whose title
     * matches this text is shown as selected.
     */
    private String address;
    /**
     * Name of the chosen place, or the "none" string for row 0. It stays null until a row is
     * tapped, and that null is what lets the preselection by address in onBindViewHolder happen.
     */
    private String location;
    /**
     * Coordinates as text. They are first set from the device fix and then overwritten when a row
     * is tapped; row 0 sets both to "".
     */
    private String lat;
    private String lng;

    /**
     * POIs from the latest reverse geocode. Adapter position p shows list.get(p - 1), because
     * position 0 is the "none" row.
     */
    ArrayList<PoiInfo> list = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        address = getIntent().getStringExtra("address");
        initView();
        // Must run after initView, because the location callback calls geo.reverseGeoCode and geo
        // is only created there.
        initLocation();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.address_title));
        titlebar_rightt.setText(CsUtil.getString(R.string.yes));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
            }
        });
        // Pull-to-refresh and load-more are both switched off, so the empty listeners above never
        // fire; the list is filled only by the geocode callback.
        list_smart.setEnableRefresh(false);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

            }
        });
        list_smart.setEnableLoadmore(false);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);

        // Reverse geocoder shared with MyLocationListenner; only its reverse-geocode callback does
        // any work.
        geo = GeoCoder.newInstance();
        geo.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                String name = reverseGeoCodeResult.getAddress();
                List<PoiInfo> businessList = reverseGeoCodeResult.getPoiList();
                // A null POI list leaves the previous entries in place. A non-null one, even an
                // empty one, replaces them all.
                if (businessList != null) {
                    list.clear();
                    list.addAll(businessList);
                }
                // Runs in both cases, so the "none" row is always drawn once a result arrives.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initLocation() {
        LocationClient mLocationClient;
        mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
        mLocationClient.registerLocationListener(new MyLocationListenner()); //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll asks for coordinates in Baidu's own latitude/longitude system. These are the same
        // values that are stored in lat/lng and passed to the geocoder.
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();  //开始定位
    }

    GeoCoder geo;

    /**
     * Location callback. Of all the values it reads, only latitude and longitude are used: they
     * are stored, and then sent to the reverse geocoder.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // A null fix is ignored, so no geocode is started and the list stays empty apart from
            // the "none" row.
            if (location != null) {
                lat = location.getLatitude() + "";
                lng = location.getLongitude() + "";
                double radius = location.getRadius();
                String addr = location.getAddrStr();
                String country = location.getCountry();
                String province = location.getProvince();
                String city = location.getCity();
                String district = location.getDistrict();
                String street = location.getStreet();
                String locationDescribe = location.getLocationDescribe();
                location.getPoiList();// POI信息
                geo.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            // If the user confirms without tapping a row, location is still null and lat/lng hold
            // the device fix (or null if no fix has arrived yet).
            case R.id.titlebar_right:
                setResult(1236, new Intent()
                        .putExtra("location", location)
                        .putExtra("lat", lat)
                        .putExtra("lng", lng));
                finish();
                break;
        }
    }

    MyRecyclerAdapter adapter = new MyRecyclerAdapter();

    /**
     * Binds one row per POI plus the leading "none" row. The adapter also tracks which row's check
     * image is currently selected.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AddressActivity.this).inflate(R.layout.item_address_list, parent, false);
            return new MyRecycleHolder(viewType, view);
        }

        /**
         * Check image of the currently selected row. Only one row at a time is kept selected
         * through this reference.
         */
        ImageView selectedChoose;

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // 第一项为“不显示位置”
        @Override
        public int getItemCount() {
            // For example, 3 POIs give 4 rows: row 0 is "none" and rows 1 to 3 map to list indexes
            // 0 to 2.
            return AddressActivity.this.list.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
        @Override
        public void onBindViewHolder(final MyRecycleHolder holder, final int position) {
            // Holders are recycled, so the check mark is cleared before this row decides whether
            // it is selected.
            holder.choose.setSelected(false);
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time decides what gets stored when the row is
                    // tapped.
                    if (position == 0) {
                        location = CsUtil.getString(R.string.address_none);
                        lat = "";
                        lng = "";
                    } else {
                        PoiInfo info = list.get(position - 1);
                        location = info.name;
                        lat = info.location.latitude + "";
                        lng = info.location.longitude + "";
                    }
                    // Clears the previous selection first, so only one check mark is shown.
                    if (selectedChoose != null) {
                        selectedChoose.setSelected(false);
                    }
                    selectedChoose = holder.choose;
                    selectedChoose.setSelected(true);
                }
            });
            if (position == 0) {
                holder.name.setText(CsUtil.getString(R.string.address_none));
                holder.des.setText("");
            } else {
                PoiInfo info = list.get(position - 1);
                holder.name.setText(info.name);
                holder.des.setText(info.address);
            }
            // Preselects the row that matches the passed-in address, but only until the user has
            // tapped a row (location still empty).
            if (TextUtils.isEmpty(location)&&address.equals(holder.name.getText().toString())) {
                selectedChoose = holder.choose;
                holder.choose.setSelected(true);
            }
        }
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout listLayout;
        LinearLayout itemClick;
        TextView name;
        TextView des;
        ImageView choose;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        /**
         * Looks up the row's views once per holder; viewType is not used.
         */
        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            listLayout = (LinearLayout) convertView.findViewById(R.id.list_ll);
            name = (TextView) convertView.findViewById(R.id.address_title);
            des = (TextView) convertView.findViewById(R.id.address_des);
            choose = (ImageView) convertView.findViewById(R.id.address_choose);
        }
    }
}
