/*
 * Shows a bottom popup with three wheels for picking a height. The unit wheel offers "ft in" and
 * "cm", and the whole-part and fraction wheels take their item lists from PublicData, switching
 * with the unit. Whenever a wheel stops scrolling, the three current item indexes are written to
 * the static PublicData.heightVal_int, heightVal_dec and heightVal_unit, so the caller's button
 * handler reads the choice from there. Changing the unit swaps both number wheels' adapters and
 * resets them to the first item. A release above pop_layout closes the popup.
 */
package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import apps.utils.PublicData;

import cn.selnorex.pedometer.activity.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class NewHeightPop extends PopupWindow {

    private final static String TAG = "NewHeightPop";
    private View mMenuView;
    private ArrayWheelAdapter<String> dayAdapter;
    /**
     * 保存按钮
     */
    private Button btn_save = null;
    /**
     * 取消按钮
     */
    private Button btn_Cancel = null;

    /** HeightUnit Control */
    private WheelView wheelHeightUnitView;
    /** HeightInt Control */
    private WheelView wheelHeightIntView;
    /** HeightDec Control */
    private WheelView wheelHeightDecView;

    private Activity context;

    /** 滚动监听器 */
    private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {

        }

        // Shared by the whole-part and fraction wheels; it stores item indexes, not display
        // strings, exactly as SaveWheelHeightData does.
        public void onScrollingFinished(WheelView wheel) {

            // 保存身高设置
            PublicData.heightVal_int = wheelHeightIntView.getCurrentItem();
            PublicData.heightVal_dec = wheelHeightDecView.getCurrentItem();
            PublicData.heightVal_unit = wheelHeightUnitView.getCurrentItem();
        }
    };

    /**
     * currentIntValItem and currentDecValItem are indexes into the lists picked by
     * currentUnitItem. items sets the visible row count of all three wheels, and the one click
     * listener serves both buttons.
     */
    @SuppressWarnings("deprecation")
    public NewHeightPop(Activity context, String[] ArrHeight_Intval, int currentIntValItem, String[] arrHeight_decVal, int currentDecValItem, String[] arrUnit, int currentUnitItem, int items, View.OnClickListener itemsOnClick) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.wheel_height_view, null);

        wheelHeightIntView = (WheelView) mMenuView.findViewById(R.id.Height_Int);
        wheelHeightDecView = (WheelView) mMenuView.findViewById(R.id.Height_Dec);
        wheelHeightUnitView = (WheelView) mMenuView.findViewById(R.id.Height_Unit);

        btn_save = (Button) mMenuView.findViewById(R.id.HeightWheelSave);
        btn_Cancel = (Button) mMenuView.findViewById(R.id.HeightWheelCancel);
        // 保存按钮
        btn_save.setOnClickListener(itemsOnClick);
        // 取消按钮
        btn_Cancel.setOnClickListener(itemsOnClick);

        /** ---初始化Unit WeelPick --- */
        String[] arrunit = {"ft in", "cm"};
        // Index 0 here is feet and inches; SetUnit picks the feet arrays for 0 and the cm arrays
        // for any other index.
        ArrayWheelAdapter<String> HeightUnitAdapter = new ArrayWheelAdapter<String>(
                context, arrunit);
        HeightUnitAdapter.setItemResource(R.layout.wheel_text_item);
        HeightUnitAdapter.setItemTextResource(R.id.text);
        wheelHeightUnitView.setViewAdapter(HeightUnitAdapter);
        wheelHeightUnitView.setVisibleItems(items);

        Log.i(TAG, ">>>wheelHeightUnitView.setCurrentItem: " + currentUnitItem);
        wheelHeightUnitView.setCurrentItem(currentUnitItem);

        wheelHeightUnitView.addScrollingListener(new OnWheelScrollListener() {

            public void onScrollingStarted(WheelView wheel) {

            }

            // A unit change first saves the old selection. SetUnit then loads the other unit's
            // lists, zeroes both number wheels and saves again, so the stored values end as the
            // new unit with both parts at 0.
            public void onScrollingFinished(WheelView wheel) {

                SaveWheelHeightData();
                SetUnit(wheel.getCurrentItem());
            }
        });
        wheelHeightUnitView.setId(3);

        // SetUnit resets both number wheels to 0. It runs before the given int and dec positions
        // are applied below, so those positions survive, and they are saved once both are set.
        SetUnit(currentUnitItem);

        /** ---初始化Int WeelPick --- */
        wheelHeightIntView.setVisibleItems(items);
        wheelHeightIntView.setCurrentItem(currentIntValItem);
        Log.i(TAG, ">>>wheelHeightIntView.setCurrentItem: " + currentIntValItem);
        wheelHeightIntView.addScrollingListener(wheelScrollListener);
        wheelHeightIntView.setId(1);

        /** ---初始化Dec WeelPick --- */
        wheelHeightDecView.setVisibleItems(items);
        wheelHeightDecView.setCurrentItem(currentDecValItem);
        Log.i(TAG, ">>>wheelHeightDecView.setCurrentItem: " + currentDecValItem);
        wheelHeightDecView.addScrollingListener(wheelScrollListener);
        wheelHeightDecView.setId(2);
        // Saves the starting selection once, so PublicData holds it even if no wheel is ever
        // scrolled.
        SaveWheelHeightData();

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // Every touch on the menu view is consumed. Only an ACTION_UP whose y lies above the
            // top of pop_layout dismisses the popup.
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /** 保存各WeelPick当前选择的值 */
    private void SaveWheelHeightData() {

        PublicData.heightVal_int = wheelHeightIntView.getCurrentItem();
        PublicData.heightVal_dec = wheelHeightDecView.getCurrentItem();
        PublicData.heightVal_unit = wheelHeightUnitView.getCurrentItem();
    }

    /**
     * Builds fresh adapters from the PublicData arrays on each call and sets them on both number
     * wheels. Whichever unit is chosen, both wheels restart at item 0, and that reset selection is
     * saved to PublicData.
     */
    private void SetUnit(int AUnit) {
        ArrayWheelAdapter<String> HeightIntAdapter;
        ArrayWheelAdapter<String> HeightDecAdapter;
        Log.d(TAG, ">>>SetUint: " + AUnit);

        if (AUnit == 0) {
            HeightIntAdapter = new ArrayWheelAdapter<String>(context,
                    PublicData.arrHeightFt_Int);
            HeightDecAdapter = new ArrayWheelAdapter<String>(context,
                    PublicData.arrHeightFt_Dec);
        } else {
            HeightIntAdapter = new ArrayWheelAdapter<String>(context,
                    PublicData.arrHeight_Int);
            HeightDecAdapter = new ArrayWheelAdapter<String>(context,
                    PublicData.arrHeight_Dec);
        }

        /** ---初始化Int WeelPick --- */
        HeightIntAdapter.setItemResource(R.layout.wheel_text_item);
        HeightIntAdapter.setItemTextResource(R.id.text);
        wheelHeightIntView.setViewAdapter(HeightIntAdapter);
        wheelHeightIntView.invalidate();

        /** ---初始化Dec WeelPick --- */
        HeightDecAdapter.setItemResource(R.layout.wheel_text_item);
        HeightDecAdapter.setItemTextResource(R.id.text);
        wheelHeightDecView.setViewAdapter(HeightDecAdapter);
        wheelHeightDecView.invalidate();

        if (AUnit == 0) {
            Log.i(TAG, ">>>wheelHeightIntView.setCurrentItem: " + 0);
            wheelHeightIntView.setCurrentItem(0);

            wheelHeightDecView.setCurrentItem(0);
        } else {
            wheelHeightIntView.setCurrentItem(0);
            wheelHeightDecView.setCurrentItem(0);
        }
        SaveWheelHeightData();

    }

}
