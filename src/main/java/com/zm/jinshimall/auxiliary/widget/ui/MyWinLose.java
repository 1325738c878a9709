/*
 * Panel with two seek bars for the "止盈" and "止损" percentages, each with a text view showing its
 * value. setPrice stores the price and resets both bars. For a price of exactly 58 or 62.80 the
 * bars get fixed values, and the listener forces them back whenever they move. Any other price
 * starts both at 0 and lets each bar update its own percent and label.
 */
package com.zm.jinshimall.auxiliary.widget.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zm.jinshimall.R;

public class MyWinLose extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    TextView winValueView;
    TextView loseValueView;
    SeekBar winSeekBar;
    SeekBar loseSeekBar;
    View contentView;
    double price;
    private int winPercent;//止盈百分比
    private int losePercent;//止损百分比
    public MyWinLose(Context context) {
        super(context);
        initViews();
    }

    public MyWinLose(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MyWinLose(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    private void initViews(){
        // With a null parent the root's layout_ attributes are not applied; addView then gives it
        // this LinearLayout's default params.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.g_win_lose, null, false);
        winValueView = contentView.findViewById(R.id.tv_g_win_lose_winValue);
        loseValueView = contentView.findViewById(R.id.tv_g_win_lose_loseValue);
        winSeekBar = contentView.findViewById(R.id.sb_g_win_lose_win);
        loseSeekBar = contentView.findViewById(R.id.sb_g_win_lose_lose);

        winSeekBar.setOnSeekBarChangeListener(this);
        loseSeekBar.setOnSeekBarChangeListener(this);
        addView(contentView);
    }

    /**
     * 进度栏初始化数据
     */
    private void iniData(){
        // Exact double comparison, so a computed price that differs by any rounding error falls
        // through to the zero branch.
        if (price==58){
            winSeekBar.setProgress(10);
            loseSeekBar.setProgress(20);
            // Assigned directly, because in the preset branches onProgressChanged never writes the
            // percents.
            winPercent=10;
            losePercent=20;
            winValueView.setText("止盈10%");
            loseValueView.setText("止损20%");
        }else if (price==62.80){
            winSeekBar.setProgress(13);
            loseSeekBar.setProgress(30);
            winPercent=13;
            losePercent=30;
            winValueView.setText("止盈13%");
            loseValueView.setText("止损30%");
        }else {
            winSeekBar.setProgress(0);
            loseSeekBar.setProgress(0);
            winPercent=0;
            losePercent=0;
            winValueView.setText("止盈0%");
            loseValueView.setText("止损0%");
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar,  int progress, boolean fromUser) {
        //针对 价格58.00和62.80，分别固定 止盈10% 止损20% ；止盈13% 止损30%
        if (price==58){
            winSeekBar.setProgress(10);
            loseSeekBar.setProgress(20);

        }else if (price==62.80){
            winSeekBar.setProgress(13);
            loseSeekBar.setProgress(30);

        }else{
            // Each bar's progress feeds only its own percent and label, whether the change came
            // from the user or from setProgress.
            if (seekBar.equals(winSeekBar)){
                this.winPercent =progress;
                winValueView.setText("止盈"+progress+"%");
            }else if(seekBar.equals(loseSeekBar)){
                this.losePercent=progress;
                loseValueView.setText("止损"+progress+"%");
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     *
     * @param price 价格默认金额
     */
    public void setPrice(double price){
        // Until this is called the price is 0, so the bars move freely through the default branch
        // of the listener.
        this.price=price;
        iniData();
    }

    public  int getWinPercent(){
            return winPercent;
    }
    public  int getLosePercent(){
            return losePercent;
    }
}
