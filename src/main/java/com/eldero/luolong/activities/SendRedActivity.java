/*
 * Builds a red packet for a single chat or a group and pays for it, either from the stored balance
 * or through the Alipay SDK. Edits to the amount and count go through showView, which refreshes
 * the total and the payment label. The submit button only opens the payment overlay; the sixth PIN
 * digit typed on the on-screen keypad triggers submit. submit creates the packet on the server,
 * pay charges it with the collected PIN, and the Alipay path goes through payz first. sent then
 * returns result code 1235 with the packet data and closes the screen. The flags isGroup, isRandom
 * and isAli, plus nums, money and title, are shared across these steps.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.cs.other.NumberTwoWatcher;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.beans.PayResult;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送红包
 *
 */

public class SendRedActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.sendred_list)
    TextView sendred_list;
    @ViewInject(R.id.sendred_money)
    TextView sendred_money;
    @ViewInject(R.id.sendred_people)
    TextView sendred_people;
    @ViewInject(R.id.sendred_have)
    TextView sendred_have;
    @ViewInject(R.id.sendred_typec)
    TextView sendred_typec;
    @ViewInject(R.id.sendred_jine)
    EditText sendred_jine;
    @ViewInject(R.id.sendred_count)
    EditText sendred_count;
    @ViewInject(R.id.sendred_des)
    EditText sendred_des;
    @ViewInject(R.id.sendred_submit)
    TextView sendred_submit;
    @ViewInject(R.id.sendred_miss)
    FrameLayout sendred_miss;
    @ViewInject(R.id.sendred_close)
    ImageView sendred_close;
    @ViewInject(R.id.sendred_need)
    TextView sendred_need;
    @ViewInject(R.id.sendred_forget)
    TextView sendred_forget;
    @ViewInject(R.id.sendred_paytype)
    TextView sendred_paytype;
    @ViewInject(R.id.sendred_pay)
    TextView sendred_pay;
    @ViewInject(R.id.sendred_passll)
    LinearLayout sendred_passll;
    @ViewInject(R.id.sendred_typen)
    TextView sendred_typen;
    @ViewInject(R.id.sendred_jinedes)
    TextView sendred_jinedes;
    @ViewInject(R.id.sendred_moneydes)
    TextView sendred_moneydes;

    @ViewInject(R.id.sendred_group)
    LinearLayout sendred_group;
    @ViewInject(R.id.sendred_typell)
    LinearLayout sendred_typell;
    @ViewInject(R.id.sendred_ll)
    LinearLayout sendred_ll;
    @ViewInject(R.id.sendred_input)
    LinearLayout sendred_input;
    @ViewInject(R.id.sendred_view)
    View sendred_view;

    @ViewInject(R.id.sendred_one)
    LinearLayout sendred_one;
    @ViewInject(R.id.sendred_two)
    LinearLayout sendred_two;
    @ViewInject(R.id.sendred_three)
    LinearLayout sendred_three;
    @ViewInject(R.id.sendred_four)
    LinearLayout sendred_four;
    @ViewInject(R.id.sendred_five)
    LinearLayout sendred_five;
    @ViewInject(R.id.sendred_six)
    LinearLayout sendred_six;
    @ViewInject(R.id.sendred_seven)
    LinearLayout sendred_seven;
    @ViewInject(R.id.sendred_eight)
    LinearLayout sendred_eight;
    @ViewInject(R.id.sendred_nine)
    LinearLayout sendred_nine;
    @ViewInject(R.id.sendred_zero)
    LinearLayout sendred_zero;
    @ViewInject(R.id.sendred_clear)
    LinearLayout sendred_clear;
    @ViewInject(R.id.sendred_pin)
    ImageView sendred_pin;

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    /**
     * Read once from the launching intent; it decides whether the count and type rows are shown
     * and which request fields submit sends.
     */
    private boolean isGroup = false;
    /**
     * False pays from the balance and true pays through Alipay; it is set from the position picked
     * in the pay-type chooser (0 means balance).
     */
    private boolean isAli = false;
    /**
     * Only used in group mode: when true the typed amount is the total, when false showView
     * multiplies it by the count and submit sends type "0".
     */
    private boolean isRandom = false;

    /**
     * Kept as text from SharedpUtil with a default of "0", and parsed again on every showView
     * call; it is read once in initView and is not refreshed afterwards.
     */
    private String balance;//余额
    /**
     * Holds the payment PIN digits in typed order, at most six, filled by addNum and joined into
     * one string by pay.
     */
    private ArrayList<Integer> nums = new ArrayList<Integer>();
    @ViewInject(R.id.sendred_pass1)
    TextView sendred_pass1;
    @ViewInject(R.id.sendred_pass2)
    TextView sendred_pass2;
    @ViewInject(R.id.sendred_pass3)
    TextView sendred_pass3;
    @ViewInject(R.id.sendred_pass4)
    TextView sendred_pass4;
    @ViewInject(R.id.sendred_pass5)
    TextView sendred_pass5;
    @ViewInject(R.id.sendred_pass6)
    TextView sendred_pass6;
    /**
     * Chat target from the intent: used as the group id for the group lookup, as "wid" in the
     * create request, and as the message recipient.
     */
    private String id;
    /**
     * The raw amount text captured in submit; for fixed group packets this is the per-packet
     * value, not the multiplied total shown on screen.
     */
    private String money;
    /**
     * The greeting captured in submit, falling back to the red_des string when the field is empty.
     */
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewUtils.inject must run before anything touches the annotated fields, which stay null
        // until then. The extras are read before initView because it branches on isGroup and looks
        // the group up by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendred);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this,false);
        id = this.getIntent().getStringExtra("id");
        isGroup = this.getIntent().getBooleanExtra("isGroup",false);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen that finishes with 1235 makes this screen pass the same code up, without
        // data, and close as well.
        if(resultCode==1235) {
            setResult(1235);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Wires every clickable view to onClick and attaches watchers to the amount, count and
     * greeting fields. The type toggle only gets a listener in group mode, so it does nothing in a
     * single chat.
     */
    private void initView() {
        // 顶部导航栏整体内容
        titlebar_text.setText(CsUtil.getString(R.string.red_title));
        titlebar_rightt.setText(CsUtil.getString(R.string.red_list));
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        sendred_list.setOnClickListener(this);
        sendred_ll.setOnClickListener(this);
        sendred_submit.setOnClickListener(this);
        sendred_jine.addTextChangedListener(new MyWatcher(sendred_jine));
        sendred_count.addTextChangedListener(new MyWatcher(sendred_count));
        sendred_des.addTextChangedListener(new EmojiTextWatcher(sendred_des));
        sendred_miss.setOnClickListener(this);
        sendred_close.setOnClickListener(this);
        sendred_forget.setOnClickListener(this);
        sendred_paytype.setOnClickListener(this);
        sendred_pay.setOnClickListener(this);
        sendred_passll.setOnClickListener(this);
        sendred_one.setOnClickListener(this);
        sendred_two.setOnClickListener(this);
        sendred_three.setOnClickListener(this);
        sendred_four.setOnClickListener(this);
        sendred_five.setOnClickListener(this);
        sendred_six.setOnClickListener(this);
        sendred_seven.setOnClickListener(this);
        sendred_eight.setOnClickListener(this);
        sendred_nine.setOnClickListener(this);
        sendred_zero.setOnClickListener(this);
        sendred_clear.setOnClickListener(this);
        // The balance label uses the cached value, so it stays as it was when the screen opened.
        balance = SharedpUtil.getString(KeyBean.balance,"0");
        sendred_have.setText(CsUtil.getString(R.string.red_have)+":￥"+balance);
        if(isGroup) {
            sendred_typec.setOnClickListener(this);
            group = EMClient.getInstance().groupManager().getGroup(id);
            // Member count comes from the local group object; the closing parenthesis is stripped
            // from the people string before it is appended.
            sendred_people.setText(CsUtil.getString(R.string.this_group)+group.getMemberCount()+CsUtil.getString(R.string.people).replace(")",""));
            showType();
            sendred_group.setVisibility(View.VISIBLE);
            sendred_typell.setVisibility(View.VISIBLE);
        }else{
            sendred_group.setVisibility(View.GONE);
            sendred_typell.setVisibility(View.GONE);
        }
    }

    /**
     * Only updates labels. In group mode typen names the current type and typec offers the other
     * one; both branches hide sendred_pin. A single chat just gets the plain amount label.
     */
    private void showType() {
        if(isGroup) {
            if (isRandom) {
                sendred_pin.setVisibility(View.GONE);
                sendred_jinedes.setText(CsUtil.getString(R.string.all) + CsUtil.getString(R.string.red_jine));
                sendred_typen.setText(CsUtil.getString(R.string.red_typenow) + CsUtil.getString(R.string.red_type2) + ",");
                sendred_typec.setText(CsUtil.getString(R.string.red_typechange) + CsUtil.getString(R.string.red_type1));
            } else {
                sendred_jinedes.setText(CsUtil.getString(R.string.red_jinege) + CsUtil.getString(R.string.red_jine));
                sendred_pin.setVisibility(View.GONE);
                sendred_typen.setText(CsUtil.getString(R.string.red_typenow) + CsUtil.getString(R.string.red_type1) + ",");
                sendred_typec.setText(CsUtil.getString(R.string.red_typechange) + CsUtil.getString(R.string.red_type2));
            }
        }else {
            sendred_jinedes.setText(CsUtil.getString(R.string.red_jine));
        }
    }

    /**
     * Keypad handler, where -1 means backspace. A digit typed when six are already held is
     * ignored. Otherwise every call redraws the six PIN dots so that dot k is visible only while
     * more than k-1 digits are held; for example, with three digits dots 1 to 3 show and 4 to 6
     * are invisible.
     */
    private void addNum(int num) {
        if(num==-1) {
            // Backspace on an empty PIN is a no-op, but the dots are still redrawn.
            if (nums.size() > 0) {
                nums.remove(nums.size() - 1);
            }
        }else {
            if (nums.size() < 6) {
                nums.add(num);
            } else {
                // Returning here keeps submit from firing again while six digits are already held;
                // a backspace followed by a new digit will fire it again.
                return;
            }
        }
        if(nums.size()>0){
            sendred_pass1.setVisibility(View.VISIBLE);
        }else {
            sendred_pass1.setVisibility(View.INVISIBLE);
        }
        if(nums.size()>1){
            sendred_pass2.setVisibility(View.VISIBLE);
        }else {
            sendred_pass2.setVisibility(View.INVISIBLE);
        }

        if(nums.size()>2){
            sendred_pass3.setVisibility(View.VISIBLE);
        }else {
            sendred_pass3.setVisibility(View.INVISIBLE);
        }

        if(nums.size()>3){
            sendred_pass4.setVisibility(View.VISIBLE);
        }else {
            sendred_pass4.setVisibility(View.INVISIBLE);
        }
        if(nums.size()>4){
            sendred_pass5.setVisibility(View.VISIBLE);
        }else {
            sendred_pass5.setVisibility(View.INVISIBLE);
        }
        // Reaching six digits hides the keypad and starts the network flow at once. nums is not
        // cleared, so pay sends these same digits.
        if(nums.size()>5){
            sendred_pass6.setVisibility(View.VISIBLE);
            sendred_input.setVisibility(View.GONE);
            sendred_view.setVisibility(View.GONE);
            submit();
        }else {
            sendred_pass6.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Recomputes the displayed total from the two fields and relabels the payment method. An empty
     * field counts as 0; in a single chat the count is never applied. Example: group, fixed type,
     * amount 2.5 and count 4 give 10.0; random type with 10 typed shows 10.0.
     */
    private void showView() {
        String jine = sendred_jine.getText().toString();
        String count = sendred_count.getText().toString();
        double money = 0;
        int ge = 0;
        if(!TextUtils.isEmpty(jine)) {
            money = Double.parseDouble(jine);
        }
        if(!TextUtils.isEmpty(count)) {
            ge = Integer.parseInt(count);
        }
        if(isGroup){
            if(!isRandom){
                // In fixed mode each packet carries the typed amount, so the total is amount times
                // count.
                money = money*ge;
            }
        }
        sendred_moneydes.setVisibility(View.VISIBLE);
        sendred_money.setText(""+money);
        sendred_need.setText(""+money);
        // The balance check only adds an insufficient-funds note to the label; it does not block
        // payment.
        if(!isAli) {
            double have = Double.parseDouble(balance);
            if (have < money) {
                sendred_paytype.setText(CsUtil.getString(R.string.money_yue) + "(" + CsUtil.getString(R.string.money_yuenone) + ")");
            } else {
                sendred_paytype.setText(CsUtil.getString(R.string.money_yue));
            }
        }else{
            sendred_paytype.setText(CsUtil.getString(R.string.money_zfb));
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first closes the soft keyboard, so the on-screen keypad and overlays are not
        // hidden behind it.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                startActivity(new Intent(this,RedListActivity.class));
                break;
            case R.id.sendred_list:
                startActivity(new Intent(this,RedListActivity.class));
                break;

            case R.id.sendred_miss:
                // Tapping the overlay background only hides the keypad; the overlay itself stays
                // open until close is tapped.
                sendred_view.setVisibility(View.GONE);
                sendred_input.setVisibility(View.GONE);
                break;

            case R.id.sendred_close:
                sendred_miss.setVisibility(View.GONE);
                break;
            case R.id.sendred_forget:
                // With no stored payment password the user is sent to create one; otherwise they
                // go to the change screen with the isPay flag.
                String payPwd = SharedpUtil.getString(KeyBean.pay_pwd, "");
                if(TextUtils.isEmpty(payPwd)){
                    startActivity(new Intent(this, SetPayActivity.class));
                } else {
                    startActivity(new Intent(this, SetPassActivity.class).putExtra("isPay", true));
                }
                break;
            case R.id.sendred_submit:
                // Only opens the payment overlay; nothing is sent to the server until six PIN
                // digits are typed.
                sendred_miss.setVisibility(View.VISIBLE);
                break;
            case R.id.sendred_one:
                addNum(1);
                break;
            case R.id.sendred_two:
                addNum(2);
                break;
            case R.id.sendred_three:
                addNum(3);
                break;
            case R.id.sendred_four:
                addNum(4);
                break;
            case R.id.sendred_five:
                addNum(5);
                break;
            case R.id.sendred_six:
                addNum(6);
                break;
            case R.id.sendred_seven:
                addNum(7);
                break;
            case R.id.sendred_eight:
                addNum(8);
                break;
            case R.id.sendred_nine:
                addNum(9);
                break;
            case R.id.sendred_zero:
                addNum(0);
                break;
            case R.id.sendred_clear:
                addNum(-1);
                break;

            case R.id.sendred_pay:
                // Swaps the pay button for the PIN boxes and opens the keypad.
                sendred_pay.setVisibility(View.GONE);
                sendred_passll.setVisibility(View.VISIBLE);
                sendred_view.setVisibility(View.VISIBLE);
                sendred_input.setVisibility(View.VISIBLE);
                break;
            case R.id.sendred_passll:
                // Toggles the keypad based on whether it is currently on screen.
                if(sendred_input.isShown()) {
                    sendred_view.setVisibility(View.GONE);
                    sendred_input.setVisibility(View.GONE);
                }else {
                    sendred_view.setVisibility(View.VISIBLE);
                    sendred_input.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.sendred_paytype:
                // The overlay is hidden while the chooser is open and reopened after a choice;
                // showView then refreshes the payment label.
                sendred_miss.setVisibility(View.GONE);
                ArrayList<String> items = new ArrayList<String>();
                items.add(CsUtil.getString(R.string.money_yue));
                items.add(CsUtil.getString(R.string.money_zfb));
                showTextCenter(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        closeDialog();
                        isAli = position==0?false:true;
                        showView();
                        sendred_miss.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case R.id.sendred_typec:
                // Flipping the type only relabels; the total is recomputed by showView on the next
                // edit of the amount or count.
                isRandom = isRandom?false:true;
                showType();
                break;
        }
    }

    /**
     * Keeps NumberTwoWatcher's handling of the text first, then recomputes the total so the
     * summary follows each edit.
     */
    public class MyWatcher extends NumberTwoWatcher {
        public MyWatcher(EditText edit) {
            super(edit);
        }
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            showView();
        }
    }

    /**
     * Assigned only in group mode by initView; it stays null in a single chat.
     */
    EMGroup group;
    /**
     * Validates the input and creates the packet on the server. Field values: single chat gives
     * wtype "0" and number "1" with no type; group gives wtype "1", the typed count, and type "1"
     * for random or "0" for fixed. The loading dialog stays open on success because pay continues
     * the flow.
     */
    public void submit() {
        money = sendred_jine.getText().toString();
        // These early returns happen after the keypad has already closed with six digits held and
        // before any loading dialog is shown.
        if(TextUtils.isEmpty(money)){
            ToastUtil.showToastN(CsUtil.getString(R.string.please_input)+CsUtil.getString(R.string.red_jine));
            return;
        }

        title = sendred_des.getText().toString();
        if(TextUtils.isEmpty(title)){
            title = CsUtil.getString(R.string.red_des);
        }

        Map<String, String> map = new HashMap<>();
        map.put("title",title);
        map.put("sum",money);
        if(isGroup) {
            String count = sendred_count.getText().toString();
            if(TextUtils.isEmpty(count)){
                ToastUtil.showToastN(CsUtil.getString(R.string.please_input)+CsUtil.getString(R.string.red_count));
                return;
            }
            map.put("number",count);
            map.put("wtype", "1");
            if(isRandom) {
                map.put("type", 1+"");
            }else{
                map.put("type", 0+"");
            }
        }else{
            map.put("wtype", "0");
            map.put("number", 1+"");
        }

        map.put("wid",id);
        showLoading();
        OkUtil.postAsyn("https://www.redpacket-app.example/api/red/add", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }
            @Override
            public void onResponse(String response) {
                CsUtil.e("remove: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String error = json.optString("msg");
                    // A non-empty msg is toasted whatever the code, so success messages show too.
                    if (!TextUtils.isEmpty(error)) ToastUtil.showToastN(error);
                    int code = json.optInt("code");
                    // On code 1, data holds the new packet id, which pay charges; any other code
                    // ends the flow.
                    if (code == 1) {// 处理成功
                        pay(json.optString("data"));
                    } else {
                        closeDialog();
                    }
                } catch (JSONException e) {
                    closeDialog();
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Charges the created packet: type "1" is Alipay and "0" is balance. The PIN is the held
     * digits joined in order, so [1,2,3,4,5,6] becomes "123456"; the empty check only starts the
     * string, and the result is the same as plain appending.
     */
    public void pay(final String redId) {
        Map<String, String> map = new HashMap<>();
        map.put("id", redId);
        if(isAli) {
            map.put("type", 1+"");
        }else {
            map.put("type", 0+"");
        }
        String pass = "";
        for(int i=0;i<nums.size();i++) {
            if(TextUtils.isEmpty(pass)) {
                pass = ""+nums.get(i);
            }else{
                pass+=nums.get(i);
            }
        }
        map.put("pay_pwd",pass);
        OkUtil.postAsyn("https://www.redpacket-app.example/api/red/pay", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                // The dialog closes here in every case; the Alipay path reopens it inside payz.
                closeDialog();
                CsUtil.e("remove: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String error = json.optString("msg");
                    if (!TextUtils.isEmpty(error)) ToastUtil.showToastN(error);
                    int code = json.optInt("code");
                    // For Alipay, data is the order string passed to the payment SDK. For balance,
                    // the server has already charged, so the packet is returned directly.
                    if (code == 1 && isAli) {
                        payz(redId, json.optString("data"));
                    } else if (code == 1) {// 处理成功
                        sent(redId);
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Returns the packet to the caller with code 1235 and closes the screen. The type is "1" only
     * for a random group packet and "0" otherwise; money is the raw typed text.
     */
    private void sent(String redId) {
        Intent intent = new Intent();
        intent.putExtra("redpacketId",redId);
        String type = "0";
        if(isGroup)
            if(isRandom) type = "1";
        intent.putExtra("redpacketType",type);
        intent.putExtra("money",money);
        intent.putExtra("greeting",title);
        setResult(1235,intent);
        finish();
    }

    /**
     * payV2 blocks, so it runs on its own thread; the packet is sent once the payment service
     * answers paid ("9000").
     */
    private void payz(final String redId, final String orderInfo) {
        // The UI-thread hop is needed because the result closes the dialog, shows a toast or
        // finishes the activity.
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 returns the raw result, which PayResult wraps so its status can be read.
                final PayResult payResult = new PayResult(new PayTask(SendRedActivity.this).payV2(orderInfo, true));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                            sent(redId);
                        } else {
                            // Any other status, including a cancelled payment, shows the same
                            // fixed failure toast and leaves the screen open.
                            ToastUtil.showToastN("支付失败");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 发送红包消息
     */
    private void sendMessage(String redId) {
        // Builds a text message whose body is the greeting and whose recipient is id.
        // redpacketType is added to the packet attribute only in group mode.
        EMMessage message = EMMessage.createTxtSendMessage(title, id);
        try {
            JSONObject object = new JSONObject();
            object.put("redpacketId", redId);
            if(isGroup){
                if(isRandom) {
                    object.put("redpacketType", "1");
                }else{
                    object.put("redpacketType", "0");
                }
            }
            // The packet id and type, and the amount and greeting, are stored in two separate JSON
            // attributes; a JSON failure is only logged, and the message is still sent.
            message.setAttribute("redpacketDic",object);

            JSONObject object2 = new JSONObject();
            object2.put("money",money);
            object2.put("greeting",title);
            message.setAttribute("RedpacketViewModel",object2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The sender is set to the stored user id, empty if none is saved, and the chat type
        // follows isGroup.
        String user_id = SharedpUtil.getString(KeyBean.user_id, "");
        message.setFrom(user_id);
        if(isGroup){
            message.setChatType(EMMessage.ChatType.GroupChat);
        }else{
            message.setChatType(EMMessage.ChatType.Chat);
        }

        // Sends the message, then closes the dialog and the screen.
        EMClient.getInstance().chatManager().sendMessage(message);
        closeDialog();
        finish();
    }
}
