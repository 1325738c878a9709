/*
 * Lets the user pick take-profit and stop-loss levels as percentages of an opening amount, using
 * two seek bars, and shows the resulting money amounts. onCreate binds the views, so setData,
 * which writes to the bars and labels, only works once the dialog has been created. setMListener
 * must come before that, because initView attaches confirmListener to the OK button only once. The
 * bars' listener keeps the percentages and amounts in fields, and cancel or back resets both bars
 * to zero and closes.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.util.StringUtils;
import com.zm.jinshimall.auxiliary.widget.ui.MSeekBar;

import java.math.BigDecimal;

/**
 * 止，赢 止损
 */

public class ProfitPdamageDialog2 extends Dialog implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{

    private TextView openPriceView;//开仓金额
    private TextView winPriceView;//盈利金额
    private TextView losePriceView;//亏损金额

    private MSeekBar winSeekBar;
    private MSeekBar loseSeekBar;

    private TextView cancelView;
    private TextView okView;
    /**
     * Opening amount from setData; every seek-bar amount is this value times progress / 100.
     */
    private double price;
    private int quantity;

    private Context context;

    /**
     * Whole percent, e.g. a ratio of 0.15 from setData becomes 15; the seek-bar listener
     * overwrites it with the bar's progress.
     */
    private int winProgress;//止盈百分比
    private int loseProgress;//止损百分比
    private double winProfit=0;//止盈金额
    private double loseLoss=0;//止损金额

    private View.OnClickListener confirmListener; //点确定后的监听

    public ProfitPdamageDialog2(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stopprofit_stopdamage2);

        initView();

    }



    private void initView(){
        openPriceView = (TextView) findViewById(R.id.tv_stop_win_lose_opnePrice);
        winPriceView = (TextView) findViewById(R.id.tv_stop_win_lose_winPrice);
        losePriceView = (TextView) findViewById(R.id.tv_stop_win_lose_losePrice);
        winSeekBar = (MSeekBar) findViewById(R.id.sb_stop_win_lose_winSeekBar);
        loseSeekBar = (MSeekBar) findViewById(R.id.sb_stop_win_lose_loseSeekBar);
        winSeekBar.setOnSeekBarChangeListener(this);
        loseSeekBar.setOnSeekBarChangeListener(this);
        cancelView = (TextView) findViewById(R.id.tv_dialog_stop_lose_win_cancel);
        okView = (TextView) findViewById(R.id.tv_dialog_stop_lose_win_ok);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        // Attaches whatever listener is set at this moment; a later setMListener call does not
        // reach the button.
        okView.setOnClickListener(confirmListener);
    }

    /**
     * 需要传入相应的参数
     */
    public void setData(double openPrice,int cnt,double profitPercent,double lossPracent,int productId){

        price = openPrice;
        // Ratios become whole percents by truncation, so 0.157 gives 15.
        winProgress = (int) (profitPercent*100);
        loseProgress =(int) (lossPracent*100);
        this.quantity = cnt;

        if (profitPercent > 0){
            // The bars are limited to 200 percent for profit and 90 percent for loss, so a ratio
            // of 2.5 puts the bar at 200. The label, written after the bar, still shows openPrice
            // * ratio rounded down to cents.
            winSeekBar.setProgress(winProgress>200? 200:winProgress);
            winPriceView.setText("+"+roundDown(openPrice * profitPercent));
        }else {
            winPriceView.setText("-- --");
        }
        if (lossPracent > 0){
            loseSeekBar.setProgress(loseProgress>90? 90:loseProgress);
            losePriceView.setText("-"+roundDown(openPrice * lossPracent));
        }else {
            losePriceView.setText("-- --");
        }

        openPriceView.setText(""+openPrice);
        // The product id rides on the OK view's tag, so the confirm listener can read it from the
        // view it receives.
        okView.setTag(productId);

    }

    /**
     * The three helpers all round to 2 places. They differ only in the rounding mode passed to
     * StringUtils.round.
     */
    private double roundHalfUp(double price){
        // 四舍五入
        return StringUtils.round(price,2,BigDecimal.ROUND_HALF_UP);
    }

    private double roundUp(double price) {
        return StringUtils.round(price,2,BigDecimal.ROUND_UP);
    }

    private double roundDown(double price) {
        return StringUtils.round(price,2,BigDecimal.ROUND_DOWN);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.equals(winSeekBar)){
            winProgress = progress;
            // Progress 0 means no level: the stored amount becomes 0 and the label shows the
            // placeholder.
            if (progress == 0){
                winProfit = 0;
                winPriceView.setText("-- --");
            }else {
                // For a price of 123.45 at 15 percent, the raw 18.5175 becomes 18.51 here; the
                // same input on the loss bar gives 18.52.
                winProfit = roundDown(price * progress / 100);
                winPriceView.setText("+"+roundHalfUp(winProfit));//止盈金额保留两位小数
            }
        }else if (seekBar.equals(loseSeekBar)){
            loseProgress = progress;
            if (progress == 0){
                loseLoss = 0;
                losePriceView.setText("-- --");
            }else {
                // The loss amount is rounded up, while the profit amount is rounded down.
                loseLoss = roundUp(price * progress / 100f);
                losePriceView.setText("-"+roundHalfUp(loseLoss));//止损金额保留两位小数
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setMListener(View.OnClickListener listener){
        confirmListener = listener;
    }


    /**
     * When a bar was above 0, setting it to 0 runs through onProgressChanged, which clears the
     * stored amount and label before the dialog closes. Both cancel and the back key end here.
     */
    public void reset(){
        loseSeekBar.setProgress(0);
        winSeekBar.setProgress(0);
        dismiss();
    }

    @Override
    public void onBackPressed() {
        reset();
    }

    /**
     * Returns the percent from whichever came last, setData or the bar.
     */
    public int getWinProgress() {
        return winProgress;
    }

    public int getLoseProgress() {
        return loseProgress;
    }
}
