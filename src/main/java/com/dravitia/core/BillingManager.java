/*
 * Runs in-app purchases against the platform billing service through a lazily created singleton
 * that shares one bound service handle and one context. bindService must run first: its connection
 * callback keeps the service only if billing for inapp items is supported, then consumes any items
 * already owned. purchase maps a small integer to a product id, and launchPurchase opens the
 * purchase screen with request code 1229. The host activity must forward its result to
 * onActivityResult, which consumes the bought item on a background thread and hands the purchase
 * data and signature to the core pay callback.
 */
package com.dravitia.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

public class BillingManager {
	/**
	 * Single shared instance, created by the first getInstance call.
	 */
	private static BillingManager instance;
	/**
	 * Null until the connection callback sees billing supported, and set back to null on
	 * disconnect; launchPurchase and queryPurchases check it before use.
	 */
	private IInAppBillingService billingService;
	private ServiceConnection serviceConnection;
	/**
	 * Taken from the core singleton when this instance is built; launchPurchase casts it to
	 * Activity to start the purchase screen, so it is expected to be an activity.
	 */
	private Context context = GleeCore.getInstance().context;

	private BillingManager() {
	}

	public static BillingManager getInstance() {
		if (instance == null)
			instance = new BillingManager();
		return instance;
	}

	/**
	 * Maps ids 1 to 7 to fixed product ids; any other id yields the empty string, which is still
	 * passed on to getBuyIntent. For example, id 3 gives the id ending in u600.
	 */
	private static String getProductId(int id) {
		String tag = "";
		switch (id) {
		case 1:
			tag = "com.pocketfantasy.u60"; // 60
			break;
		case 2:
			tag = "com.pocketfantasy.u300"; // 300
			break;
		case 3:
			tag = "com.pocketfantasy.u600"; // 600
			break;
		case 4:
			tag = "com.pocketfantasy.u1200"; // 1200
			break;
		case 5:
			tag = "com.pocketfantasy.u3000"; // 3000
			break;
		case 6:
			tag = "com.pocketfantasy.u6000"; // 6000
			break;
		case 7:
			tag = "com.pocketfantasy.mcard";
			break;
		default:
			break;
		}
		return tag;
	}

	/**
	 * Returns the id unchanged, so getBuyIntent receives exactly the id launchPurchase was given.
	 */
	private String identity(String productId) {
		return productId;
	}

	public void purchase(int id) {
		launchPurchase(getProductId(id));
	}

	/**
	 * Acts only on request code 1229, the code launchPurchase uses. Success needs both RESULT_OK
	 * and a RESPONSE_CODE of 0, and a missing extra also reads as 0; anything else counts as a
	 * cancellation and shows a toast.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付返回
		if (requestCode == 1229) {
			try {
				int pay_response_code = data
						.getIntExtra("RESPONSE_CODE", 0);
				String pay_purchase_data = data
						.getStringExtra("INAPP_PURCHASE_DATA");
				String pay_data_signature = data
						.getStringExtra("INAPP_DATA_SIGNATURE");
				// 付款成功
				if (resultCode == Activity.RESULT_OK && pay_response_code == 0) {
					Log.d("Orin-PayResult", "# Purchase Succeed #");
					// 获取付款后的消息
					JSONObject jo = new JSONObject(pay_purchase_data);
					// The purchase JSON must carry purchaseToken; if it is missing or the data is
					// not JSON, the catch below logs it, and neither consumption nor the pay
					// callback happens.
					String purchaseToken = jo.getString("purchaseToken");// 获取TokenId
					// Consuming lets the same product be bought again; it runs on its own thread,
					// so the callback below does not wait for it.
					consumePurchase(purchaseToken);
					// The callback receives one JSON string holding the raw purchase data and its
					// signature.
					JSONObject jObject = new JSONObject();
					jObject.put("purchaseData", pay_purchase_data);
					jObject.put("dataSignature", pay_data_signature);
					GleeCore.getInstance().payCallback.onPaySuccess(jObject
							.toString());
				} else {
					Log.d("Orin-PayResult", "# Purchase Canceled #");
					Toast.makeText(context, R.string.paycancel,
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Orin-PayResult", "errorMsg : " + e.getMessage());
			}
		}
	}

	/**
	 * Asks the service for a buy intent with API version 3 and item type inapp; a nonzero response
	 * code is shown to the user, appended to a localized message.
	 */
	public void launchPurchase(String productId) {
		try {
			if (billingService != null) {
				Bundle buyIntentBundle = billingService
						.getBuyIntent(3, context.getPackageName(),
								identity(productId), "inapp", "Sample Works");
				int getBuyPayResponseCode = buyIntentBundle
						.getInt("RESPONSE_CODE");
				if (getBuyPayResponseCode == 0) {
					// 跳转到支付界面
					PendingIntent pendingIntent = buyIntentBundle
							.getParcelable("BUY_INTENT");
					// The pending intent's sender is started for a result with request code 1229,
					// which onActivityResult matches; the empty Intent and zero flags add nothing.
					try {
						((Activity) context).startIntentSenderForResult(
								pendingIntent.getIntentSender(),
								1229, new Intent(),
								0, 0, 0);
						Log.d("Orin-PayRequest",
								"# Purchase request send successfully. #");
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.payfailanderrcode)
									+ getBuyPayResponseCode, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Log.d("Orin-PayRequest","# Bind Google Servcie Failed. # mService is NULL");
				Toast.makeText(context, R.string.googleserviceconnectfail,
						Toast.LENGTH_LONG).show();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds to the store package's billing service with BIND_AUTO_CREATE; the callbacks arrive
	 * later, so billingService stays null until onServiceConnected runs.
	 */
	public void bindService() {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name,
					IBinder service) {
				// Stored before the support check so that the check can use it; it is cleared
				// again if support is not reported.
				billingService = IInAppBillingService.Stub.asInterface(service);
				try {
					// check if billing is supported!
					int response = billingService.isBillingSupported(3, context
							.getPackageName(), "inapp");
					if (response == 0) {
						Log.d("Orin-BindService", "# Google Service bind OK. #");
						// A null token starts from the first page of owned items, so leftovers
						// from earlier purchases are consumed.
						queryPurchases(null);
					} else {
						billingService = null;
						Log.d("Orin-BindService","# Bind Google Servcie Failed. # mService is NULL");
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing the handle makes later launches and queries report the connection
				// failure instead of calling the service.
				billingService = null;
				Toast.makeText(context, R.string.googleserviceconnectfail,
						Toast.LENGTH_LONG).show();
				Log.d("Orin-BindService","# Bind Google Servcie Failed # mService is NULL");
			}
		};
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		context.bindService(serviceIntent, serviceConnection,Context.BIND_AUTO_CREATE);
	}

	/**
	 * Starts a new thread for each call; a result of 0 means the item was consumed, and any other
	 * code is only logged.
	 */
	public void consumePurchase(final String purchaseToken) {
		new Thread() {
			@Override
			public void run() {
				try {
					int res = billingService.consumePurchase(3, context
							.getPackageName(), purchaseToken);
					if (res == 0) {
						// 消耗成功
						Log.d("Orin-ConsumeItem", "# Consume purchased item SUCCEED #");
					} else {
						Log.d("Orin-ConsumeItem", "# Consume purchased item FAILED#");
					}

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Unbinds only while the service handle is held; after a disconnect or unsupported billing the
	 * handle is null and nothing is unbound.
	 */
	public void unbindService() {
		if (billingService != null && serviceConnection != null) {
			context.unbindService(serviceConnection);
		}
	}

	/**
	 * Reads one page of owned inapp items. With code 0, each item's token is consumed, and a
	 * continuation token makes the method call itself for the next page until none is returned.
	 * Any failure, including a missing list or token, is caught and only printed.
	 */
	public void queryPurchases(String continueToken) {
		try {
			if (billingService != null) {
				Bundle bundle = billingService.getPurchases(3, context
						.getPackageName(), "inapp", continueToken);
				// 判断item是否已经购买
				int res = bundle.getInt("RESPONSE_CODE");
				// 返回的是json字段，包含购买的产品Id
				Log.d("ORIN",bundle.toString());
				// 如果购买成功则消耗物品
				if (res == 0) {
					// item queried;
					ArrayList<String> purchaseDataList = bundle
							.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					// 拿到之前购买且未消耗的产品
					if (purchaseDataList.size() > 0) {
						for (int i = 0; i < purchaseDataList.size(); i++) {
							JSONObject jo = new JSONObject(purchaseDataList.get(i));
							String purchaseToken = jo.getString("purchaseToken");
							consumePurchase(purchaseToken);
						}
						Log.d("Orin-QueryItem", "# Queried "+ purchaseDataList.size() +  " Items consumed successfully #");
					}
					// 如果还有后续的item则继续查询
					String contineToken = bundle
							.getString("INAPP_CONTINUATION_TOKEN");
					if (contineToken != null) {
						queryPurchases(contineToken);
					}
				}
			} else {
				Log.d("Orin-QueryItems","# Bind Google Servcie Failed # mService is NULL");
				Toast.makeText(context, R.string.googleserviceconnectfail, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
