/*
 * Shows the user's coin balance and the available recharge options, and starts a payment through
 * the WeChat open SDK. initView fetches the balance and options with GetCoinAsync, fills the grid
 * and preselects the first option. Grid taps move the selection, which is tracked in
 * currentSelect. Tapping pay checks that the installed app supports payment, asks ChargeAsync for
 * an order for the selected option, and builds a PayReq from the reply. The chosen coin amount,
 * price and prepay id go into GlobalInfo before the request is sent. GlobalInfo.myCoin is shown
 * again on every resume.
 */
package com.ixvavan.readbook.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.MyAccountGridViewAdapter;
import com.ixvavan.readbook.async.ChargeAsync;
import com.ixvavan.readbook.async.GetCoinAsync;
import com.ixvavan.readbook.bean.CoinInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

	private GridView mGridView;
	private TextView tvPay;
	private TextView tvAmount;
	private MyAccountGridViewAdapter adaper;
	private IWXAPI api;
	/**
	 * The same list instance is given to the adapter, so clearing and refilling it, then calling
	 * notifyDataSetChanged, redraws the grid.
	 */
	ArrayList<CoinInfo> coinInfos = new ArrayList<CoinInfo>();
	
	/**
	 * Index into coinInfos of the selected option; the pay handler reads it to choose the option
	 * id, coin and price.
	 */
	private int currentSelect = 0;
	
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_my_account;
	}

	@Override
	protected void initView() {
		mGridView = get(R.id.gv_my_account);
		tvPay = get(R.id.tv_to_pay_account);
		tvPay.setOnClickListener(this);
		tvAmount = get(R.id.tv_amount_account);
		adaper = new MyAccountGridViewAdapter(this);
		adaper.setList(coinInfos);
		mGridView.setAdapter(adaper);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentSelect = position;
				// Keeps the selection exclusive: only the tapped position is marked selected and
				// every other option is cleared.
				for(int i = 0; i < coinInfos.size(); i++){
					if(position == i){
						coinInfos.get(i).setSelect(true);
					}else{
						coinInfos.get(i).setSelect(false);
					}
				}
				adaper.notifyDataSetChanged();
			}
		});
		new GetCoinAsync(true, MyAccountActivity.this, new UpdateUi() {
			@Override
			public void updateUI(Object ob) {
				try {
					// The response is parsed as a JSON string with a numeric "coin" and a "charge"
					// array; optDouble yields NaN for a missing "coin".
					JSONObject jsonObject = new JSONObject((String) ob);
					GlobalInfo.myCoin = jsonObject.optDouble("coin");
					tvAmount.setText(GlobalInfo.myCoin + "");
					
					JSONArray jsonArray = jsonObject.optJSONArray("charge");
					// Options are replaced only when "charge" is a non-empty array; otherwise the
					// previous options stay.
					if(jsonArray != null && jsonArray.length() > 0){
						coinInfos.clear();
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject joCoin = jsonArray.optJSONObject(i);
							CoinInfo coinInfo = new CoinInfo();
							coinInfo.setId(joCoin.optInt("id"));
							coinInfo.setCoin(joCoin.optDouble("coin"));
							coinInfo.setPrice(joCoin.optDouble("price"));
							// The first option is preselected and currentSelect is reset to match
							// it.
							if(i == 0){
								currentSelect = 0;
								coinInfo.setSelect(true);
							}else{
								coinInfo.setSelect(false);
							}
							coinInfos.add(coinInfo);
						}
						adaper.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).execute();
		// The API object is created and registered here, before any pay tap, because onClick calls
		// it directly.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
	}
	
	public void onDetailClick(View v){
		IntentUtils.goTo(this, DetailActivity.class);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads GlobalInfo.myCoin on every resume, so a balance changed while another screen
		// was in front gets shown.
		tvAmount.setText(GlobalInfo.myCoin + "");
	}

	@Override
	public void onClick(View v) {
		// Continues only when Utils.isNotFastDoubleClick() returns true.
		if(!Utils.isNotFastDoubleClick()){
			return;
		}
		if(tvPay == v){
			// Payment is offered only if the installed app's supported API level reaches the SDK's
			// payment minimum.
			boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
			if(isPaySupported){
				new ChargeAsync(true, coinInfos.get(currentSelect).getId(), MyAccountActivity.this, new UpdateUi() {
					@Override
					public void updateUI(Object ob) {
						if(ob != null){
							try {
								JSONObject jsonObject = new JSONObject((String) ob);
								PayReq req = new PayReq();
								// Every PayReq field is copied from the order JSON; a missing key
								// becomes an empty string through optString.
								req.appId = jsonObject.optString("appid");
								req.partnerId = jsonObject.optString("partnerid");
								req.prepayId = jsonObject.optString("prepayid");
								req.nonceStr = jsonObject.optString("noncestr");
								req.timeStamp = jsonObject.optString("timestamp");
								req.packageValue = jsonObject.optString("package");
								req.sign = jsonObject.optString("sign");
								// Stored before sendReq so that later readers of GlobalInfo find
								// this order's coin amount, price and prepay id.
								GlobalInfo.buyCoin = coinInfos.get(currentSelect).getCoin();
								GlobalInfo.buyMoney = coinInfos.get(currentSelect).getPrice();
								GlobalInfo.buyOrderId = req.prepayId;
								api.sendReq(req);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).execute();
			}else{
				Utils.Toast(MyAccountActivity.this, "暂不支持微信支付");
			}
		}
	}

}
