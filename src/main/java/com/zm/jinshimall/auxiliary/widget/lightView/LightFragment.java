/*
 * Reads the product code from the "typeCode" argument in onCreate and hands it to the inflated
 * LightningView. While that view exists, the fragment receives price lists from the default
 * EventBus on the main thread and adds each price whose productId matches.
 */
package com.zm.jinshimall.auxiliary.widget.lightView;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zm.jinshimall.R;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 闪电图：把该商品的每次最新价加到 LightningView 上
 */
public class LightFragment extends Fragment {

	private String typeCode;
	private LightningView lightningView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			typeCode = getArguments().getString("typeCode");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_light, container, false);
		lightningView = (LightningView) rootView.findViewById(R.id.lightning_view);
		lightningView.setTypeCode(typeCode);
		// Paired with the unregister in onDestroyView, so no event reaches a lightningView that is
		// gone.
		EventBus.getDefault().register(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	//最新价列表（HomeDataHelper 定时发出）
	public void onEventMainThread(List<NewPriceEntity> list) {
		for (NewPriceEntity entity : list) {
			// productId is turned into a string for the comparison. With no arguments, typeCode
			// stays null and nothing matches.
			if (String.valueOf(entity.productId).equals(typeCode)) {
				lightningView.addValue(entity.productPrice);
			}
		}
	}
}
