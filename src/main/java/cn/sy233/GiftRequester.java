/*
 * Process-wide singleton that posts signed requests to fetch a game's gift list and to claim a
 * gift. Each result is reported through CallbackDispatcher, using the callback names and target
 * supplied by the caller. Each request uses its URL as the HTTP tag and cancels any pending
 * request with that tag before enqueueing. enqueueAs parses the responses into GiftParser or
 * GiftCode.
 */
package cn.sy233;

import android.content.Context;

import cn.sy233.sdk.usercenter.controller.PayController;
import cn.sy233.sdk.usercenter.model.GiftCode;
import cn.sy233.sdk.usercenter.model.GiftParser;

public class GiftRequester {


	private Context context;
	
	private GiftRequester(Context context){
		this.context = context;
	}
	
	private static GiftRequester instance;
	
	/**
	 * The first caller's application context is kept; contexts passed on later calls are ignored.
	 */
	public static synchronized GiftRequester getInstance(Context context) {
		if (instance == null) {
			synchronized (PayController.class) {
				if (instance == null) {
					instance = new GiftRequester(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	public void requestGifts(final String target,String sonId,final String successCallback, final String failureCallback){
		String tag = "https://api.sdkservice.example/sdk/game/gifts";
		HttpManager.getInstance().cancel(tag);
		
		// The URL doubles as the tag, which is what the cancel call above matches on.
		ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder().useSignedPost().setUrl(tag).setTag(tag);
		builder.putParam("sonid",sonId);

		builder.build().enqueueAs(new HttpCallback(){

			@Override
			public void onSuccess(int code, HttpResponse response) {
				// The response data is expected to be a GiftParser, and only its gifts list is
				// dispatched.
				GiftParser parser = (GiftParser)response.data;
				CallbackDispatcher.getInstance().dispatch(
						successCallback,
						target,
						true,
						parser.gifts
				);
			}

			@Override
			public void onFailure(int code, String msg) {
				// List failures dispatch no code or message, unlike claim failures.
				CallbackDispatcher.getInstance().dispatch(
						failureCallback,
						target,
						true
				);
			}
			
		},GiftParser.class);
	}
	
	
	/**
	 * The position is not sent to the server; it is passed back unchanged to the success callback
	 * so the caller can match the result to a row.
	 */
	public void receiveGift(final String target, String giftId, String sonId, final int position,final String successCallback, final String failureCallback){
		String tag = "https://api.sdkservice.example/sdk/game/giftreceive";
		HttpManager.getInstance().cancel(tag);
		ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder().useSignedPost().setUrl(tag).setTag(tag);
		builder.putParam("giftId",giftId);
		builder.putParam("sonid",sonId);

		builder.build().enqueueAs(new HttpCallback(){

			@Override
			public void onSuccess(int code, HttpResponse response) {
				CallbackDispatcher.getInstance().dispatch(
						successCallback,
						target,
						true,
						response.data,
						position
				);
			}

			@Override
			public void onFailure(int code, String msg) {
				// The HTTP code and message are forwarded to the failure callback.
				CallbackDispatcher.getInstance().dispatch(
						failureCallback,
						target,
						true,
						code,
						msg
				);
			}

		},GiftCode.class);
	}
}
