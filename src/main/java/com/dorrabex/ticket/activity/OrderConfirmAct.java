/*
 * Shows the trip picked on the previous screen, lets the user set a ticket count and choose the
 * ticket pickup contact, and submits the order. onCreate fills the views from the Scheme passed in
 * the intent, the saved agreement flag and the last saved customer. onClick routes the taps, and
 * the contact pickers report back through onActivityResult with request code 1. Submitting runs
 * OrderSubmitTask with the count and contact fields, and its callback either opens PayOrderAct or
 * shows showReasonPopup. The agreement checkbox and setSubmitEnabled together decide whether the
 * submit bar can be tapped, and a failed submit locks the checkbox until a contact is chosen
 * again.
 */
package com.dorrabex.ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellerex.analytics.session.AppSession;
import com.mellerex.log.Logger;
import com.dorrabex.ticket.R;
import com.dorrabex.ticket.common.AppConstants;
import com.dorrabex.ticket.common.IntentKeys;
import com.dorrabex.ticket.data.DataHub;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.Customer;
import com.dorrabex.ticket.model.Order;
import com.dorrabex.ticket.model.Scheme;
import com.dorrabex.ticket.task.Callback;
import com.dorrabex.ticket.task.OrderSubmitTask;
import com.dorrabex.ticket.util.DensityUtil;
import com.dorrabex.ticket.util.DialogUtil;
import com.dorrabex.ticket.view.CornerView;
import com.dorrabex.ticket.view.MyProgressBar;

import java.util.List;

import us.melretix.bearing.BearingAgent;

/**
 * 选择好车次后，通过此页面进行用户信息填写（选择常用联系人），然后提交订单
 */
public class OrderConfirmAct extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag used with Logger in the popup key listener and in onActivityResult.
     */
    static final String TAG = OrderConfirmAct.class.getSimpleName();
    /**
     * Self-reference kept so the anonymous listeners and callbacks can use the activity as a
     * context.
     */
    Activity activity;
    CheckBox selectCheckBox;
    private RelativeLayout bottomCenterLayout;
    private TextView bottomCenterText, noContentText;
    private MyProgressBar progressBar;
    /**
     * Trip read from the intent in onCreate and forwarded to OrderSubmitTask and PayOrderAct; when
     * the extra is absent it is null and the trip views are left unfilled.
     */
    Scheme scheme;
    private ScrollView contentScrollView;
    private TextView startCityText, startStationText, endCityText, endStationText, startTimeText, priceText, totalText,
            numText;
    private ImageView minusButton, addButton;

    private LinearLayout addContactLayout, contactInfoLayout, contactInfoLayout2;
    private CornerView idNumberView;
    private TextView nameText, phoneText, agreeText;
    /**
     * Set from the last saved customer or from a picker result and passed to PayOrderAct on
     * success; the submit check reads the phone view, not this field.
     */
    Customer customer;// 当前取票联系人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.order_confirm_act);
        super.onCreate(savedInstanceState);
        activity = this;
        progressBar = (MyProgressBar) findViewById(R.id.progressBar);
        noContentText = (TextView) findViewById(R.id.tv_noContent);
        contentScrollView = (ScrollView) findViewById(R.id.sv_content);
        startCityText = (TextView) findViewById(R.id.tv_start_city);
        startStationText = (TextView) findViewById(R.id.tv_start_station);
        endCityText = (TextView) findViewById(R.id.tv_end_city);
        endStationText = (TextView) findViewById(R.id.tv_end_station);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        priceText = (TextView) findViewById(R.id.tv_price);
        totalText = (TextView) findViewById(R.id.tv_total);
        minusButton = (ImageView) findViewById(R.id.iv_minus);
        addButton = (ImageView) findViewById(R.id.iv_add);
        numText = (TextView) findViewById(R.id.tv_num);

        addContactLayout = (LinearLayout) findViewById(R.id.ll_add_contact);
        contactInfoLayout = (LinearLayout) findViewById(R.id.ll_contact_info);
        contactInfoLayout2 = (LinearLayout) findViewById(R.id.ll_contact_info2);
        idNumberView = (CornerView) findViewById(R.id.tv_id_number);
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone_number);
        selectCheckBox = (CheckBox) findViewById(R.id.cb_select);
        agreeText = (TextView) findViewById(R.id.tv_agree);

        minusButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addContactLayout.setOnClickListener(this);
        contactInfoLayout2.setOnClickListener(this);

        selectCheckBox.setOnClickListener(this);
        agreeText.setOnClickListener(this);
        // Fixes the submit bar at full width and 50 dp high, converted to pixels for the screen
        // density.
        LayoutParams bottomCenterParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(activity, 50f));
        View bottomLayout = findViewById(R.id.bottom_layout);
        bottomCenterLayout = (RelativeLayout) findViewById(R.id.bottom_center_rl);
        bottomCenterLayout.setLayoutParams(bottomCenterParams);
        bottomCenterLayout.setOnClickListener(this);
        bottomCenterLayout.setBackgroundResource(R.drawable.bottom_layout_selector);
        bottomCenterLayout.setVisibility(View.VISIBLE);
        bottomCenterText = (TextView) findViewById(R.id.bottom_center_tv);
        bottomCenterText.setTextAppearance(activity, R.style.text_white_20);
        bottomCenterText.setText("提交订单");

        // Every trip view below is filled only if this extra is present.
        scheme = (Scheme) getIntent().getSerializableExtra(IntentKeys.selectSchemeKey);
        if (scheme != null) {
            startCityText.setText(scheme.startCity.cityname);
            startStationText.setText(scheme.startStation.stname);
            endCityText.setText(scheme.endCity.cityName);
            endStationText.setText(scheme.destname);
            // 格式化时间
            if (scheme.selectDate != null && scheme.selectDate.length() >= 8) {
                // Turns the first eight characters of selectDate into a dashed form followed by
                // the time, e.g. "12345678" with time "08:30" gives "1234-56-78 08:30"; a null or
                // shorter date leaves the view unset.
                startTimeText.setText(scheme.selectDate.substring(0, 4) + "-" + scheme.selectDate.substring(4, 6) + "-"
                        + scheme.selectDate.substring(6, 8) + " " + scheme.time);
            }
            priceText.setText(activity.getString(R.string.label_price) + scheme.price);
            // 默认购买一张票，所以显示1
            numText.setText("1");
            // The total starts at one ticket's price, the same base that adjustCount later
            // multiplies.
            totalText.setText(activity.getString(R.string.label_price) + scheme.price + getString(R.string.reference_price));
        }

        DataHub.getInstance();
        // Restores the agreement choice saved by the cb_select branch of onClick, so the submit
        // bar starts enabled only if the user agreed earlier.
        if (DataHub.getPreferenceStore(activity).getAgreeBookProtocol()) {
            selectCheckBox.setChecked(true);
            setSubmitEnabled(true);
        } else {
            selectCheckBox.setChecked(false);
            setSubmitEnabled(false);
        }

        Customer customerInfo = TicketStore.getLatestCustomer(activity);
        // 显示上次填写的用户信息
        if (customerInfo != null) {
            customer = customerInfo;
            nameText.setText(customer.name);
            phoneText.setText(customer.phone);
            idNumberView.setText(customer.idCard);
            addContactLayout.setVisibility(View.GONE);
            contactInfoLayout.setVisibility(View.VISIBLE);
        } else {
            // With no saved customer, only the add-contact prompt is shown and the phone view
            // stays empty, which blocks submitting.
            addContactLayout.setVisibility(View.VISIBLE);
            contactInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both states keep the same label; disabling makes the bar unclickable so taps no longer reach
     * onClick and swaps in the disabled background, while enabling restores the selector
     * background.
     */
    private void setSubmitEnabled(boolean isEnabled) {
        if (isEnabled) {
            bottomCenterLayout.setClickable(true);
            bottomCenterLayout.setBackgroundResource(R.drawable.bottom_layout_selector);
            bottomCenterText.setText("提交订单");
        } else {
            bottomCenterLayout.setClickable(false);
            bottomCenterLayout.setBackgroundResource(R.drawable.bottom_bg_disable);
            bottomCenterText.setText("提交订单");
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // Shows the back area in the title bar and sends its taps to onClick, where R.id.ll_left
        // leads to exitPage.
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(this);
        leftIcon.setVisibility(View.VISIBLE);
        leftTitle.setText("订单确认");
    }

    // 统计页面时长
    @Override
    public void onPause() {
        super.onPause();
        BearingAgent.onPagePause(this);
        // Ends the timed event begun in onResume under the same id string.
        BearingAgent.endEvent(activity, "dp_ddqr_ddqr_jm");

        AppSession.onPageEnd("0730020067");
    }

    // 统计页面时长
    @Override
    public void onResume() {
        super.onResume();
        BearingAgent.onPageResume(this);
        BearingAgent.beginEvent("dp_ddqr_ddqr_jm");
        AppSession.onPageStart();
    }

    /**
     * Reads the current count from numText, adds offset and writes it back only if the result
     * stays in range; out-of-range results are ignored, so count and total stay as they were. The
     * total is count times Float.parseFloat(scheme.price), e.g. price "12.5" with count 2 gives
     * "25.0".
     */
    private void adjustCount(int offset) {
        int num = Integer.parseInt(numText.getText().toString()) + offset;

        // 该出发城市每单最多3张，其余城市最多5张
        if (scheme.startCity != null && scheme.startCity.cityid != null && "270002".equals(scheme.startCity.cityid)) {
            // For the start city whose id is "270002", valid counts are 1 to 3: at 3 pressing add
            // gives 4 and nothing changes, and at 1 pressing minus gives 0 and nothing changes.
            if (num > 0 && num < 4) {
                numText.setText(String.valueOf(num));
                String price = String.valueOf(num * Float.parseFloat(scheme.price));
                totalText.setText(activity.getString(R.string.label_price) + price + getString(R.string.reference_price));
            }
        } else {
            // Other start cities allow 1 to 5 tickets.
            if (num > 0 && num < 6) {
                numText.setText(String.valueOf(num));
                String price = String.valueOf(num * Float.parseFloat(scheme.price));
                totalText.setText(activity.getString(R.string.label_price) + price + getString(R.string.reference_price));
            }
        }
    }

    /**
     * Holds the popup from the latest showReasonPopup call; its listeners read this field, so each
     * call replaces the window they dismiss.
     */
    PopupWindow popupWindow;

    // 订单创建不成功弹出框
    public final void showReasonPopup(String reason) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.scheme_detail_popup_menu, null);
        // Full-screen and focusable so it receives key events; with outside touch enabled, the
        // interceptor below dismisses it on ACTION_OUTSIDE.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        // 使其聚集
        view.setFocusableInTouchMode(true);
        // 设置监听键盘事件
        OnKeyListener keyListener = new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.log(TAG, "@@...kyt...setOnKeyListener isShowing = " + popupWindow.isShowing());
                // Back closes the popup and consumes the key, so the activity's onBackPressed and
                // exitPage do not also run; other keys pass through.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        };
        view.setOnKeyListener(keyListener);

        TextView tvView = (TextView) view.findViewById(R.id.tv);
        LinearLayout llContent = (LinearLayout) view.findViewById(R.id.ll_content);

        Animation menuInAnimation = AnimationUtils.loadAnimation(activity, R.anim.menu_in);
        Animation fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade);
        // The content block slides in with menu_in while the text view fades in.
        llContent.setAnimation(menuInAnimation);
        tvView.setAnimation(fadeAnimation);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Shown anchored to the bottom of the R.id.bg view.
        popupWindow.showAtLocation((View) findViewById(R.id.bg), Gravity.BOTTOM, 0, 0);
        popupWindow.update();

        BearingAgent.trackEvent(activity, "dp_dpsb_dpsb_dd");

        TextView txReason = (TextView) view.findViewById(R.id.reason);

        // An empty reason keeps whatever text the layout already has.
        if (!TextUtils.isEmpty(reason)) {
            txReason.setText(reason);
        }
        // 返回列表
        TextView backSchemeList = (TextView) view.findViewById(R.id.tv_back_scheme_list);
        backSchemeList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BearingAgent.trackEvent(activity, "dp_dpsb_fhlb_dd");
                // Closes both this page and the trip detail page through the static
                // SchemeDetailAct.activity reference.
                activity.finish();
                SchemeDetailAct.activity.finish();
            }

        });
        // 有电话信息
        if (scheme != null && scheme.startStation != null && !TextUtils.isEmpty(scheme.startStation.phone)) {
            // The station line and call row are shown only when the start station has a phone;
            // otherwise they keep the layout's own visibility.
            TextView tv_station = (TextView) view.findViewById(R.id.tv_station);
            tv_station.setVisibility(View.VISIBLE);
            tv_station.setText(activity.getResources().getString(R.string.station_consult_phone,
                    scheme.startStation.stname));

            LinearLayout llPhone = (LinearLayout) view.findViewById(R.id.ll_phone);
            llPhone.setVisibility(View.VISIBLE);
            llPhone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BearingAgent.trackEvent(activity, "dp_dpsb_dh_dd");
                    // Opens the dialer with the station number, then closes the popup.
                    callPhone(activity, scheme.startStation.phone);
                    popupWindow.dismiss();
                }
            });

            TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            tv_phone.setText(" " + scheme.startStation.phone);
        }
    }

    /**
     * Uses ACTION_DIAL, which opens the dialer with the number filled in rather than placing the
     * call. A null number does nothing, surrounding whitespace is trimmed, and any exception from
     * starting the activity is printed and swallowed.
     */
    public static void callPhone(Activity context, String phoneNumber) {
        try {
            if (phoneNumber != null) {
                phoneNumber = phoneNumber.trim();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.ll_left:
                exitPage();
                break;
            // 提交订单
            case R.id.bottom_center_rl:
                // The only input check before submitting is that a phone number is shown; name and
                // id number are sent as they stand.
                if (TextUtils.isEmpty(phoneText.getText().toString())) {
                    DialogUtil.showToast(activity, "请添加取票人信息！");
                } else {
                    OrderSubmitTask task = new OrderSubmitTask(activity, scheme);
                    task.setCallback(new Callback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResult(Object result) {
                            Order order = (Order) result;
                            // 服务端返回成功码时为true，订单号为空也另行提示
                            boolean isAccepted = true;
                            // Default message for a null result; replaced by order.msg whenever an
                            // order object comes back.
                            String reason = activity.getString(R.string.load_info_failed);
                            if (order != null) {
                                reason = order.msg;
                                // Three outcomes: a success code with an order id opens
                                // PayOrderAct; a success code with an empty id disables submit and
                                // shows the server message; a different code or a null result
                                // additionally locks the agreement checkbox before the popup.
                                if (AppConstants.defaultCode.equals(order.errorcode)) {
                                    if (!TextUtils.isEmpty(order.orderId)) {
                                        Logger.log(TAG, "@@...kyt...order info = " + order.toString());
                                        // Keeps submit enabled so the user can come back from
                                        // payment and submit again.
                                        setSubmitEnabled(true);
                                        Intent intent = new Intent(activity, PayOrderAct.class);
                                        // PayOrderAct receives the trip, the order and the contact
                                        // under their IntentKeys.
                                        intent.putExtra(IntentKeys.selectSchemeKey, scheme);
                                        intent.putExtra(IntentKeys.orderKey, order);
                                        intent.putExtra(IntentKeys.customerKey, customer);
                                        activity.startActivity(intent);
                                    } else {
                                        setSubmitEnabled(false);
                                        showReasonPopup(reason);
                                    }
                                } else {
                                    isAccepted = false;
                                }
                            } else {
                                isAccepted = false;
                            }
                            if (!isAccepted) {
                                // Locks the checkbox so toggling agreement cannot re-enable
                                // submit; onActivityResult unlocks it once a new contact is
                                // chosen.
                                selectCheckBox.setClickable(false);
                                setSubmitEnabled(false);
                                showReasonPopup(reason);
                            }
                        }
                    });
                    // Arguments in the order the task receives them: ticket count, name, id
                    // number, phone, each taken as a string from the views.
                    task.execute(numText.getText().toString(), nameText.getText().toString(), idNumberView.getText()
                            .toString(), phoneText.getText().toString());
                    // 统计
                    BearingAgent.trackEvent(activity, "dp_ddqr_tjdd_dd");

                    AppSession.onEvent("0730020018", "订单确认页，点击“提交订单”按钮", null);
                }
                break;
            // 减
            case R.id.iv_minus:
                adjustCount(-1);
                break;
            // 加
            case R.id.iv_add:
                adjustCount(1);
                break;
            // 不在同一页面则调到另一页面进行添加或选择联系人
            case R.id.ll_add_contact:
                // 统计
                BearingAgent.trackEvent(activity, "dp_ddqr_tjlx_dd");
            // 联系人信息列表点击
            case R.id.ll_contact_info2:
                Intent intent = null;
                List<Customer> customers = TicketStore.getCustomers(activity);
                // With saved customers the list picker opens, otherwise the edit page to create
                // one; customerSelKey marks the launch as a selection, and request code 1 is the
                // one onActivityResult handles.
                if (customers != null && !customers.isEmpty()) {
                    intent = new Intent(this, CustomerListAct.class);
                } else {
                    intent = new Intent(this, CustomerEditAct.class);
                }
                intent.putExtra(IntentKeys.customerSelKey, true);
                startActivityForResult(intent, 1);
                break;
            // 是否选择同意汽车票务购票协议
            case R.id.cb_select:
                DataHub.getInstance();
                // Saves the new checked state so onCreate restores it next time, and ties the
                // submit bar to it.
                DataHub.getPreferenceStore(activity).setAgreeBookProtocol(selectCheckBox.isChecked());
                setSubmitEnabled(selectCheckBox.isChecked());
                break;
            // 查看购票协议
            case R.id.tv_agree:
                startActivity(new Intent(activity, HelpPage.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through exitPage so it is tracked like the title-bar back.
        exitPage();
    }

    private void exitPage() {
        // 统计
        BearingAgent.trackEvent(activity, "dp_ddqr_fh_dd");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "@@...kyt...onActivityResult");
        // Cancelled results leave the current contact and submit state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        // A null data intent throws here and is caught below, leaving the page
                        // unchanged.
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Customer selCustomer = (Customer) bundle.getSerializable(IntentKeys.customerKey);
                            if (selCustomer != null) {
                                // 显示选定联系人信息
                                contactInfoLayout.setVisibility(View.VISIBLE);
                                addContactLayout.setVisibility(View.GONE);
                                nameText.setText(selCustomer.name);
                                phoneText.setText(selCustomer.phone);
                                idNumberView.setText(selCustomer.idCard);
                                customer = selCustomer;
                                // 存储信息
                                TicketStore.saveCustomer(activity, customer);
                                // Undoes the lock set after a failed submit; the submit bar then
                                // follows the current agreement state.
                                selectCheckBox.setClickable(true);
                                setSubmitEnabled(selectCheckBox.isChecked());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
